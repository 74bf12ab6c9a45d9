/*
 * Part of the database server stand-in: the server side of the informix.jvti natives, which
 * stubs/native/jvpnatives.c forwards to the static methods of the same name here. The handles are
 * those of the descriptors Vti keeps; natives of the same name in two classes read the same values.
 */
package standin;

import com.informix.lang.JavaToIfxType;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;

public final class VtiNatives {

	private VtiNatives() {
	}

	private static Vti.Table table(long h) {
		return (Vti.Table) Handles.get(h);
	}

	private static Vti.Scan scan(long h) {
		return (Vti.Scan) Handles.get(h);
	}

	private static Vti.Qual qual(long h) {
		return (Vti.Qual) Handles.get(h);
	}

	// Table descriptors, scan descriptors and row ids

	public static int getid(long h) {
		return ((Vti.Desc) Handles.get(h)).id;
	}

	public static void setid(long h, long id) {
		((Vti.Desc) Handles.get(h)).id = (int) id;
	}

	public static Object getuserdata(long h) {
		return ((Vti.Desc) Handles.get(h)).userData;
	}

	/**
	 * Sets the user data; the reference returned is what jvticleanup releases.
	 */
	public static Object setuserdata(long h, Object userData) {
		((Vti.Desc) Handles.get(h)).userData = userData;
		return userData;
	}

	public static int jvticleanup(long h, Object userData) {
		((Vti.Desc) Handles.get(h)).userData = null;
		return 0;
	}

	public static long getrowdesc(long h) {
		return table(h).rowDesc;
	}

	public static int getmode(long h) {
		return table(h).mode;
	}

	public static String getname(long h) {
		return table(h).name;
	}

	public static String getowner(long h) {
		return table(h).owner;
	}

	/**
	 * The table's properties as "key=value,key=value", null when it has none.
	 */
	public static String getproperty(long h) {
		return table(h).props;
	}

	public static int getniorows(long h) {
		return table(h).ioRows;
	}

	public static void setniorows(long h, int rows) {
		table(h).ioRows = rows;
	}

	// A virtual table of the stand-in lies in no space and has one fragment, its table.

	public static int getpartnum(long h) {
		return table(h).id;
	}

	public static String getspaceloc(long h) {
		return null;
	}

	public static char getspacetype(long h) {
		return 0;
	}

	public static String getspacename(long h) {
		return null;
	}

	public static int getnumfrags(long h) {
		return 1;
	}

	public static boolean forupdate(long h) {
		return scan(h).forUpdate;
	}

	public static int getisolevel(long h) {
		return scan(h).isolation;
	}

	/**
	 * 2 (exclusive) for a select for update, else 1 (shared).
	 */
	public static int getlocktype(long h) {
		return scan(h).forUpdate ? 2 : 1;
	}

	public static short[] getprojection(long h) {
		return scan(h).projection;
	}

	/**
	 * Each scan of the stand-in is a first scan, with its qualifiers new.
	 */
	public static boolean newquals(long h) {
		return true;
	}

	public static long getqualdesc(long h) {
		return scan(h).qual;
	}

	public static long gettabdesc(long h) {
		return scan(h).table.handle;
	}

	// Row descriptors: the table's columns and the cache of its row and result set makers

	public static int getnumcols(long h) {
		return table(h).cols.size();
	}

	public static int getcoltype(long h, int col) {
		return table(h).types.get(col).code;
	}

	public static Object getcache(long h) {
		return table(h).cache;
	}

	public static void setcache(long h, Object cache) {
		table(h).cache = cache;
	}

	public static int cleanup(long h, Object cache) {
		table(h).cache = null;
		return 0;
	}

	// Qualifiers

	public static int getnodetype(long h) {
		return qual(h).type;
	}

	public static long getleft(long h) {
		return qual(h).left == null ? 0 : qual(h).left.handle;
	}

	public static long getright(long h) {
		return qual(h).right == null ? 0 : qual(h).right.handle;
	}

	/**
	 * The operands of an AND or OR, 0 for a function.
	 */
	public static int getnumquals(long h) {
		return qual(h).left == null ? 0 : 2;
	}

	public static boolean getnegate(long h) {
		return qual(h).negate;
	}

	public static int getvalue(long h) {
		return qual(h).value;
	}

	public static void setvalue(long h, int value) {
		qual(h).value = value;
	}

	public static int getcolnum(long h) {
		return qual(h).col;
	}

	public static String getcolname(long h) {
		return qual(h).table.cols.get(qual(h).col);
	}

	public static String getfuncname(long h) {
		return qual(h).func;
	}

	/**
	 * The position of the function among the server's comparison functions, from 1; 0 for another.
	 */
	public static int getfuncid(long h) {
		return Vti.FUNCS.indexOf(qual(h).func) + 1;
	}

	/**
	 * The constants of the stand-in's where clauses are literals, known when the scan begins.
	 */
	public static boolean isknownconst(long h) {
		return qual(h).constant != null;
	}

	/**
	 * The constant's type: its column's.
	 */
	public static int getconsttype(long h) {
		return qual(h).constType().code;
	}

	public static long getstringconst(long h, int[] len) {
		byte[] b = qual(h).constant.toString().getBytes(StandardCharsets.UTF_8);
		len[0] = b.length;
		return qual(h).table.keep(b);
	}

	public static short getshortconst(long h) {
		return ((Number) qual(h).constant).shortValue();
	}

	public static int getintconst(long h) {
		return ((Number) qual(h).constant).intValue();
	}

	public static long getbigintconst(long h) {
		return ((Number) qual(h).constant).longValue();
	}

	public static double getdoubleconst(long h) {
		return ((Number) qual(h).constant).doubleValue();
	}

	public static float getfloatconst(long h) {
		return ((Number) qual(h).constant).floatValue();
	}

	public static int getboolconst(long h) {
		return (Boolean) qual(h).constant ? 1 : 0;
	}

	public static int getconstmaxlen(int kind) {
		return 64;
	}

	/**
	 * The constant in the bytes IfxToJavaType decodes, by kind: 1 date, 2 int8, 4 decimal, 6
	 * datetime, 7 interval; the qualifier of a datetime or interval in encLen[0].
	 */
	public static void getconstvalue(long h, int kind, byte[] buf, int[] encLen) {
		Vti.Qual q = qual(h);
		Object c = q.constant;
		byte[] data = kind == 1 ? JavaToIfxType.JavaToIfxDate((Date) c)
				: kind == 2 ? JavaToIfxType.JavaToIfxLongInt((Long) c)
						: kind == 4 ? JavaToIfxType.JavaToIfxDecimal((BigDecimal) c)
								: kind == 6 ? JavaToIfxType.JavaToIfxDateTime((Timestamp) c)
										: (Values.intervalText(c) + "\0").getBytes(StandardCharsets.UTF_8);
		System.arraycopy(data, 0, buf, 0, data.length);
		if (encLen != null) {
			encLen[0] = q.constType().qualifier;
		}
	}
}
