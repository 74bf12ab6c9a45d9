/*
 * Stand-in for the maker's com.informix.judr.JUDRUtils (which may not be used): the SQL statements
 * that register the public static methods of a class as routines. A method whose parameter or
 * return type has no SQL type here is left out.
 */
package com.informix.judr;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JUDRUtils {

	private static final Map<String, String> SQL_TYPES = Map.ofEntries(Map.entry("int", "integer"),
			Map.entry("java.lang.Integer", "integer"), Map.entry("short", "smallint"), Map.entry("java.lang.Short", "smallint"),
			Map.entry("long", "bigint"), Map.entry("java.lang.Long", "bigint"), Map.entry("float", "smallfloat"),
			Map.entry("java.lang.Float", "smallfloat"), Map.entry("double", "float"), Map.entry("java.lang.Double", "float"),
			Map.entry("boolean", "boolean"), Map.entry("java.lang.Boolean", "boolean"), Map.entry("java.lang.String", "lvarchar"),
			Map.entry("java.math.BigDecimal", "decimal"), Map.entry("java.sql.Date", "date"),
			Map.entry("java.sql.Timestamp", "datetime year to fraction(5)"), Map.entry("void", ""));

	private JUDRUtils() {
	}

	/**
	 * create function|procedure prefix+method(sql types) [returns sql type] external name
	 * 'jarName:class.method(java types)' language java
	 */
	public static List<String> getInstallSqlStatementsFromClassFile(Class<?> cls, String jarName, String prefix) {
		List<String> res = new ArrayList<String>();
		for (Method m : methods(cls)) {
			String ret = SQL_TYPES.get(m.getReturnType().getName());
			List<String> javaTypes = new ArrayList<String>();
			for (Class<?> p : m.getParameterTypes()) {
				javaTypes.add(p.getTypeName());
			}
			res.add("create " + routine(m, prefix) + (ret.isEmpty() ? "" : " returns " + ret) + " external name '" + jarName
					+ ":" + cls.getName() + "." + m.getName() + "(" + String.join(", ", javaTypes) + ")' language java");
		}
		return res;
	}

	/**
	 * grant execute on function|procedure prefix+method(sql types) to grantees
	 */
	public static List<String> getGrantPermissionCommands(Class<?> cls, String prefix, String grantees) {
		List<String> res = new ArrayList<String>();
		for (Method m : methods(cls)) {
			res.add("grant execute on " + routine(m, prefix) + " to " + grantees);
		}
		return res;
	}

	/**
	 * drop function|procedure prefix+method(sql types)
	 */
	public static List<String> getUninstallSqlStatementsFromClassFile(Class<?> cls, String prefix) {
		List<String> res = new ArrayList<String>();
		for (Method m : methods(cls)) {
			res.add("drop " + routine(m, prefix));
		}
		return res;
	}

	/**
	 * The public static methods of the class whose types all have SQL types.
	 */
	private static List<Method> methods(Class<?> cls) {
		List<Method> res = new ArrayList<Method>();
		for (Method m : cls.getDeclaredMethods()) {
			boolean mapped = SQL_TYPES.containsKey(m.getReturnType().getName());
			for (Class<?> p : m.getParameterTypes()) {
				mapped &= SQL_TYPES.containsKey(p.getName());
			}
			if (mapped && Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers())) {
				res.add(m);
			}
		}
		return res;
	}

	/**
	 * "function|procedure prefix+method(sql types)"
	 */
	private static String routine(Method m, String prefix) {
		List<String> sqlTypes = new ArrayList<String>();
		for (Class<?> p : m.getParameterTypes()) {
			sqlTypes.add(SQL_TYPES.get(p.getName()));
		}
		return (m.getReturnType() == void.class ? "procedure " : "function ") + prefix + m.getName() + "("
				+ String.join(", ", sqlTypes) + ")";
	}
}
