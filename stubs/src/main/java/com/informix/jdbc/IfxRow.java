/*
 * Stand-in for the driver's com.informix.jdbc.IfxRow (the maker's driver may not be used): a row
 * value.
 */
package com.informix.jdbc;

import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.Vector;

import javax.sql.rowset.serial.SQLInputImpl;
import javax.sql.rowset.serial.SQLOutputImpl;

public class IfxRow extends IfxObject {

	IfxRow(String typeName) {
		super(typeName);
	}

	public void fromObject(Object o, String typeName, IfxConnection conn) throws SQLException {
		this.typeName = typeName;
		fromObject(o);
	}

	/**
	 * The fields an SQLData object writes, a Struct's attributes or an array's elements.
	 */
	@Override
	public void fromObject(Object o) throws SQLException {
		if (o instanceof SQLData) {
			Vector<Object> fields = new Vector<Object>();
			((SQLData) o).writeSQL(new SQLOutputImpl(fields, typeMap));
			members = fields.toArray();
		} else {
			members = o instanceof Struct ? ((Struct) o).getAttributes() : (Object[]) o;
		}
	}

	/**
	 * An object of the SQLData class the type map gives the row's type, which reads the fields;
	 * else a Struct.
	 */
	@Override
	public Object toObject() throws SQLException {
		Class<?> mapped = typeMap == null ? null : typeMap.get(typeName);
		if (mapped == null || !SQLData.class.isAssignableFrom(mapped)) {
			return new IfxStruct(typeName, members);
		}
		SQLData row;
		try {
			row = (SQLData) mapped.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SQLException("Cannot make a " + mapped.getName() + ": " + e, "IX000", -9451);
		}
		row.readSQL(new SQLInputImpl(members, typeMap), typeName);
		return row;
	}
}
