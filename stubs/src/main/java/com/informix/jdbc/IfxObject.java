/*
 * Stand-in for the driver's com.informix.jdbc.IfxObject (the maker's driver may not be used): a collection or row value and its Java object.
 */
package com.informix.jdbc;


import java.sql.SQLException;
import java.util.Map;

public abstract class IfxObject {

	protected Map<String, Class<?>> typeMap;
	protected boolean isNull = false;

	public void setTypeMap(Map<String, Class<?>> map) {
		typeMap = map;
	}

	public void nullify() {
		isNull = true;
	}

	public boolean isNull() {
		return isNull;
	}

	public abstract void fromObject(Object o) throws SQLException;

	public abstract Object toObject() throws SQLException;

	public abstract void fromIfx(byte[] data) throws SQLException;

	public abstract byte[] toIfx() throws SQLException;
}
