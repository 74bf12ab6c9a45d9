/*
 * Stand-in for the driver's com.informix.jdbc.IfxStruct (the maker's driver may not be used): a row
 * value as a java.sql.Struct, for a row type without an SQLData class or mapped to java.sql.Struct.
 */
package com.informix.jdbc;

import java.sql.Struct;
import java.util.Map;

public class IfxStruct implements Struct {

	private final String typeName;
	private final Object[] attributes;

	IfxStruct(String typeName, Object[] attributes) {
		this.typeName = typeName;
		this.attributes = attributes;
	}

	@Override
	public String getSQLTypeName() {
		return typeName;
	}

	@Override
	public Object[] getAttributes() {
		return attributes;
	}

	@Override
	public Object[] getAttributes(Map<String, Class<?>> map) {
		return attributes;
	}
}
