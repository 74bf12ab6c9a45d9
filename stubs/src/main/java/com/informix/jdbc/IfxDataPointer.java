/*
 * Stand-in for the driver's com.informix.jdbc.IfxDataPointer (the maker's driver may not be used):
 * the argument of the types sendrecv, impexp and impexpbin, and the routines IfxDataInput and
 * IfxDataOutput that registerJUDTfuncs registers as a user-defined type's casts from and to
 * lvarchar, sendrecv, impexp and impexpbin. The text forms (lvarchar, impexp) are the value's
 * attributes separated by blanks; the binary ones (sendrecv, impexpbin) are its UDT data.
 */
package com.informix.jdbc;

import com.informix.udr.UDRManager;

import informix.jvp.dbapplet.impl.SQLJParamImpl;
import informix.jvp.dbapplet.impl.UDREnvImpl;
import informix.jvp.dbapplet.impl.UDRLMInfo;

import java.lang.invoke.MethodType;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringJoiner;

public class IfxDataPointer {

	public final long lminfo;
	public int written = 0;
	/** The text of an impexp argument; null for the binary forms. */
	private final String text;
	/** The UDT data of a binary argument, or of the return value (i -1). */
	private final long data;
	private final int length;

	public IfxDataPointer(long lminfo, int i, String in) {
		this.lminfo = lminfo;
		text = in;
		data = in != null ? 0 : i == -1 ? UDRLMInfo.getUDTRetDataHandle(lminfo) : UDRLMInfo.getUDTArgDataHandle(lminfo, i);
		length = in != null || i == -1 ? 0 : UDRLMInfo.getUDTLength(lminfo, i);
	}

	/**
	 * The cast of text (lvarchar), an impexp or a sendrecv or impexpbin value to the user-defined
	 * type the routine returns: an object of the type's external name class, which reads the
	 * value's attributes.
	 */
	public static Object IfxDataInput(Object in) throws SQLException {
		String[] name = new String[1];
		SQLData value = (SQLData) SQLJParamImpl.makeParamObject(UDRManager.getUDREnv(), -1, name);
		IfxDataPointer p = in instanceof IfxDataPointer ? (IfxDataPointer) in : null;
		value.readSQL(p != null && p.text == null ? new IfmxSQLInStream(null, 0, p.data, p.length)
				: textInput(p == null ? (String) in : p.text), name[0]);
		return value;
	}

	/**
	 * The cast of a user-defined type's value to the routine's return type: lvarchar or impexp as
	 * text, sendrecv or impexpbin as the value's data.
	 */
	public static Object IfxDataOutput(SQLData value) throws SQLException {
		UDREnvImpl env = (UDREnvImpl) UDRManager.getUDREnv();
		String format = env.getReturnTypeName();
		if (format.equals("sendrecv") || format.equals("impexpbin")) {
			IfxDataPointer p = new IfxDataPointer(env.lminfo, -1, null);
			IfmxSQLOutStream out = new IfmxSQLOutStream(null, 0, p.data);
			value.writeSQL(out);
			p.written = out.length();
			return p;
		}
		StringJoiner text = new StringJoiner(" ");
		value.writeSQL((SQLOutput) Proxy.newProxyInstance(IfxDataPointer.class.getClassLoader(),
				new Class<?>[] { SQLOutput.class }, (proxy, m, args) -> {
					text.add(String.valueOf(args[0]));
					return null;
				}));
		return text.toString();
	}

	/**
	 * Reads the words of text, each as the type the read method returns (its valueOf(String)).
	 */
	private static SQLInput textInput(String text) {
		Iterator<String> words = Arrays.asList(text.trim().split("\\s+")).iterator();
		return (SQLInput) Proxy.newProxyInstance(IfxDataPointer.class.getClassLoader(), new Class<?>[] { SQLInput.class },
				(proxy, m, args) -> {
					if (m.getName().equals("wasNull")) {
						return false;
					}
					String word = words.next();
					Class<?> type = MethodType.methodType(m.getReturnType()).wrap().returnType();
					return type == String.class ? word : type == BigDecimal.class ? new BigDecimal(word)
							: type.getMethod("valueOf", String.class).invoke(null, word);
				});
	}
}
