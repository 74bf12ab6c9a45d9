/*
 * Stand-in for the driver's com.informix.lang.IfxTypes (the maker's driver may not be used): names
 * and JDBC types of the server's type codes.
 */
package com.informix.lang;

import java.sql.Types;

public class IfxTypes {

	private static final String[] NAMES = new String[103];

	static {
		// Codes 11 and 12, the server's byte and text types, have no entry here, so they get "type
		// 11", "type 12" and Types.OTHER, whereas the driver knows both.
		String[] pairs = { "0 char", "1 smallint", "2 integer", "3 float", "4 smallfloat", "5 decimal",
				"6 serial", "7 date", "8 money", "10 datetime", "13 varchar", "14 interval", "15 nchar",
				"16 nvarchar", "17 int8", "18 serial8", "19 set", "20 multiset", "21 list", "22 row",
				"40 udtvar", "41 udtfixed", "43 lvarchar", "44 sendrecv", "45 boolean", "46 impexp",
				"47 impexpbin", "52 bigint", "53 bigserial", "101 clob", "102 blob" };
		for (String pair : pairs) {
			String[] p = pair.split(" ");
			NAMES[Integer.parseInt(p[0])] = p[1];
		}
	}

	private IfxTypes() {
	}

	public static String IfxTypeToName(int type) {
		return type >= 0 && type < NAMES.length && NAMES[type] != null ? NAMES[type] : "type " + type;
	}

	public static int FromIfxToJDBCType(int type) {
		switch (type) {
		case 0:
		case 15:
			return Types.CHAR;
		case 1:
			return Types.SMALLINT;
		case 2:
		case 6:
			return Types.INTEGER;
		case 3:
			return Types.DOUBLE;
		case 4:
			return Types.REAL;
		case 5:
		case 8:
			return Types.DECIMAL;
		case 7:
			return Types.DATE;
		case 10:
			return Types.TIMESTAMP;
		case 13:
		case 14:
		case 16:
		case 43:
			return Types.VARCHAR;
		case 17:
		case 18:
		case 52:
		case 53:
			return Types.BIGINT;
		case 19:
		case 20:
		case 21:
			return Types.ARRAY;
		case 22:
			return Types.STRUCT;
		case 45:
			return Types.BOOLEAN;
		case 101:
			return Types.CLOB;
		case 102:
			return Types.BLOB;
		default:
			return Types.OTHER;
		}
	}
}
