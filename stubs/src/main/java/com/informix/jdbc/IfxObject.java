/*
 * Stand-in for the driver's com.informix.jdbc.IfxObject (the maker's driver may not be used): a
 * collection or row value and its Java object. Its bytes are its members as a serialized Object[],
 * as the server stand-in holds them.
 */
package com.informix.jdbc;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Map;

import standin.UdtData;

public abstract class IfxObject {

	protected Map<String, Class<?>> typeMap;
	protected boolean isNull = false;
	/** The SQL type's name; null when not known. */
	protected String typeName;
	/** The elements of a collection, the fields of a row. */
	protected Object[] members = new Object[0];

	IfxObject(String typeName) {
		this.typeName = typeName;
	}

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

	public void fromIfx(byte[] data) throws SQLException {
		members = UdtData.decode(data, data.length);
	}

	public byte[] toIfx() throws SQLException {
		return UdtData.encode(Arrays.asList(members));
	}
}
