package udr;

import com.informix.udr.UDRManager;

import informix.jvp.dbapplet.impl.DBAThreadImpl;
import informix.jvti.JvtiUtil;
import informix.jvti.QualDesc;
import informix.jvti.RowDesc;
import informix.jvti.RowId;
import informix.jvti.ScanDesc;
import informix.jvti.TableDesc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.VtiNatives;

/**
 * A virtual-table access method: the rows inserted into a table are kept in memory; a scan returns
 * those its qualifier, evaluated by the server, accepts. What the purpose functions see goes to
 * the JVP log and to seen.
 */
public class VtAm {

	public static final List<String> seen = new ArrayList<String>();
	private static final Map<String, List<Object[]>> tables = new HashMap<String, List<Object[]>>();

	private static void log(String s) {
		seen.add(s);
		UDRManager.getUDREnv().getLog().log("vtam: " + s);
	}

	public static int open(TableDesc td) throws SQLException {
		log("open " + td.getOwner() + "." + td.getName() + " source=" + td.getProperty("source") + " mode " + td.getMode());
		td.setUserData(new int[1]);
		if (td.getProperty("iorows") != null) {
			td.setNumIoRows(Integer.parseInt(td.getProperty("iorows")));
		}
		return 0;
	}

	public static int beginscan(ScanDesc sd) throws SQLException {
		log("scan " + Arrays.toString(sd.getProjection()) + " iso " + sd.getIsoLevel() + " lock " + sd.getLockType()
				+ " update " + sd.forUpdate());
		QualDesc qd = sd.getQualDesc();
		if (qd != null) {
			log("where " + describe(qd));
			QualDesc found;
			while ((found = qd.findQual(0, "equal")) != null) {
				log("found " + describe(found));
			}
		}
		return 0;
	}

	private static String describe(QualDesc qd) throws SQLException {
		String not = qd.getNegate() ? "not " : "";
		if (qd.getNodeType() != QualDesc.QUAL_TYPE_FUNC) {
			return not + "(" + describe(qd.getLeft()) + (qd.getNodeType() == QualDesc.QUAL_TYPE_AND ? " and " : " or ")
					+ describe(qd.getRight()) + ")";
		}
		Object c = qd.getConstant();
		return not + qd.getFuncName() + "(" + qd.getColName() + ", " + c + " " + c.getClass().getSimpleName() + ")";
	}

	/**
	 * The next rows the qualifier accepts: one, or up to the table's number of I/O rows given with
	 * setNextRow.
	 */
	public static int getnext(ScanDesc sd, RowId rid) throws SQLException {
		TableDesc td = sd.getTableDesc();
		int[] pos = (int[]) td.getUserData();
		List<Object[]> rows = tables.getOrDefault(td.getName(), new ArrayList<Object[]>());
		RowDesc rd = td.getRowDesc();
		QualDesc qd = sd.getQualDesc();
		int n = 0;
		while (pos[0] < rows.size() && n < td.getNumIoRows()) {
			rd.createRow(rows.get(pos[0]++));
			if (qd == null || qd.evaluate(rd)) {
				if (td.getNumIoRows() == 1) {
					rid.setId(pos[0]);
					return TableDesc.MI_ROWS;
				}
				rd.setNextRow(pos[0]);
				n++;
			}
		}
		return n > 0 ? TableDesc.MI_ROWS : TableDesc.MI_NO_MORE_RESULTS;
	}

	/**
	 * Resets the qualifier, then cleans the scan up: its user data is released.
	 */
	public static int endscan(ScanDesc sd) throws SQLException {
		QualDesc qd = sd.getQualDesc();
		if (qd != null) {
			int value = qd.getValue();
			qd.initQual();
			log("value " + value + " -> " + qd.getValue() + ", found again " + (qd.findQual(0, "equal") != null)
					+ ", request back " + (((DBAThreadImpl) Thread.currentThread()).getSAPIReqFromThreadCache() != null));
		}
		sd.setUserData("scan data");
		JvtiUtil.JvtiClean(new TableDesc(), sd);
		log("endscan user data " + sd.getUserData());
		return 0;
	}

	public static int insert(TableDesc td, RowDesc rd, RowId rid) throws SQLException {
		ResultSet rs = rd.getResultSet();
		rs.next();
		Object[] row = new Object[rs.getMetaData().getColumnCount()];
		for (int i = 0; i < row.length; i++) {
			row[i] = rs.getObject(i + 1);
		}
		List<Object[]> rows = tables.computeIfAbsent(td.getName(), k -> new ArrayList<Object[]>());
		rows.add(row);
		rid.setId(rows.size());
		log("insert " + Arrays.toString(row) + " as " + rid.getId());
		return 0;
	}

	/**
	 * Cleans the table up twice: the row descriptor's cache goes, the user data only once it is
	 * set through this descriptor.
	 */
	public static int close(TableDesc td) throws SQLException {
		long rd = td.getRowDesc().getHandle();
		String state = "user data " + (td.getUserData() != null) + " cache " + (VtiNatives.getcache(rd) != null);
		JvtiUtil.JvtiClean(td, null);
		state += " -> " + (td.getUserData() != null) + " " + (VtiNatives.getcache(rd) != null);
		td.setUserData(td.getUserData());
		JvtiUtil.JvtiClean(td, null);
		log("close " + state + " -> " + (td.getUserData() != null));
		return 0;
	}
}
