/*
 * Stand-in for the driver's com.informix.jdbc.IfxCollection (the maker's driver may not be used): a
 * set, multiset or list value.
 */
package com.informix.jdbc;


import java.lang.reflect.Array;
import java.sql.SQLException;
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
	public Object toArray() {
		Object array = Array.newInstance(members.length > 0 && members[0] != null ? members[0].getClass() : Object.class,
				members.length);
		System.arraycopy(members, 0, array, 0, members.length);
		return array;
	}

	/**
	 * The elements of a java.sql.Array or a Collection.
	 */
	@Override
	public void fromObject(Object o) throws SQLException {
		members = o instanceof java.sql.Array ? (Object[]) ((java.sql.Array) o).getArray() : ((Collection<?>) o).toArray();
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
		res.addAll(Arrays.asList(members));
		return res;
	}
}
