/*
 * Stand-in for the maker's UDR API com.informix.udr.UDREnv (which may not be used): what a running
 * UDR learns of its call and keeps across calls.
 */
package com.informix.udr;

import java.util.Properties;

public interface UDREnv {

	String getName();

	String getClientLocale();

	String getDBLocale();

	String[] getParamTypeName();

	String getReturnTypeName();

	void setUDRState(Object state);

	Object getUDRState();

	int getSetIterationState();

	void setSetIterationIsDone(boolean done);

	UDRTraceable getTraceable();

	UDRLog getLog();

	Properties getProperties();
}
