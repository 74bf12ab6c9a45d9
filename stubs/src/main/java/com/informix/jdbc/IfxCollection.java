/*
 * Stand-in for the driver's com.informix.jdbc.IfxCollection (the maker's driver may not be used): a
 * set, multiset or list value.
 */
package com.informix.jdbc;

import java.lang.reflect.Array;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

public class IfxCollection extends IfxObject {

	IfxCollection(String typeName) {
		super(typeName);
	}

	public void fromObject(Object o, String typeName) throws SQLException {
		this.typeName = typeName;
		fromObject(o);
	}

	/**
	 * The elements as a Java array of their class.
	 */
	public Object toArray() throws SQLException {
		Object[] elements = elements();
		Object array = Array.newInstance(elements.length > 0 && elements[0] != null ? elements[0].getClass() : Object.class,
				elements.length);
		System.arraycopy(elements, 0, array, 0, elements.length);
		return array;
	}

	/**
	 * The elements, a row among them (its fields as an Object[]) as a row value gives it.
	 */
	private Object[] elements() throws SQLException {
		Object[] elements = members.clone();
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof Object[]) {
				IfxRow row = new IfxRow(typeName.substring(typeName.indexOf('(') + 1, typeName.lastIndexOf(')'))
						.replaceAll("(?i)\\s+not\\s+null$", "").trim());
				row.setTypeMap(typeMap);
				row.members = (Object[]) elements[i];
				elements[i] = row.toObject();
			}
		}
		return elements;
	}

	/**
	 * The elements of a java.sql.Array or a Collection, a row among them (a Struct or SQLData) as
	 * its fields.
	 */
	@Override
	public void fromObject(Object o) throws SQLException {
		members = o instanceof java.sql.Array ? (Object[]) ((java.sql.Array) o).getArray() : ((Collection<?>) o).toArray();
		for (int i = 0; i < members.length; i++) {
			if (members[i] instanceof Struct || members[i] instanceof SQLData) {
				IfxRow row = new IfxRow(null);
				row.setTypeMap(typeMap);
				row.fromObject(members[i]);
				members[i] = row.members;
			}
		}
	}

	/**
	 * A Collection of the class the type map gives the kind (set, multiset, list), else a set as a
	 * HashSet, a multiset or list as an ArrayList.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object toObject() throws SQLException {
		String kind = typeName.replaceAll("\\s*\\(.*", "");
		Class<?> mapped = typeMap == null ? null : typeMap.get(kind);
		Collection<Object> res;
		try {
			res = mapped != null && Collection.class.isAssignableFrom(mapped)
					? (Collection<Object>) mapped.getDeclaredConstructor().newInstance()
					: kind.equals("set") ? new HashSet<Object>() : new ArrayList<Object>();
		} catch (ReflectiveOperationException e) {
			throw new SQLException("Cannot make a " + mapped.getName() + ": " + e, "IX000", -9451);
		}
		res.addAll(Arrays.asList(elements()));
		return res;
	}
}
