package informix.jvp.dbapplet.impl;

import com.informix.udr.UDREnv;
import com.informix.udr.UDRLog;
import com.informix.udr.UDRTraceable;

import informix.jvp.JVP;
import informix.jvp.impl.JVPPropertiesImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class UDREnvImpl implements UDREnv {

    /**
     ** Maximum identifier length; buffers are one byte larger.
     **/
    public static final int IDENTSIZE = 255;

    public static native int copyCString(long addr, byte [] buf);
    public static native void copyCStringWithLen (long addr, byte[] buf, int len);
    
    private Object udrState; 
    public final long lminfo;
    private String name;
    private String[] paramTypeName;
    private String returnTypeName;
    private Connection jdbcConn = null;

	private String client_locale = null;
	private String db_locale = null;


    public UDREnvImpl(long lm) {
        lminfo = lm;
    }

	/**
	 **	Returns the SQL name of the UDR, copied from native memory.
	 **/
	@Override
	public synchronized String getName() {

		// Each getter copies from native memory once and caches the result. Later changes on the
		// native side are not seen.
		if (name == null) {

			byte[] buf = new byte[IDENTSIZE+1];

			int len= copyCString(
				UDRLMInfo.getSQLName(lminfo), buf);
			// Only the returned len bytes are used, decoded with the platform default charset.
			name = new String(buf, 0, len);
			
		}
		return name;
	}

	@Override
	public String getClientLocale () {

		if (client_locale == null) {

			byte[] buf = new byte[IDENTSIZE+1];

			int len= copyCString(
				UDRLMInfo.getClientLocale(lminfo), buf);
			client_locale = new String(buf, 0, len);
		}
		return client_locale;
	}

	@Override
	public String getDBLocale () {

		if (db_locale == null) {

			byte[] buf = new byte[IDENTSIZE+1];

			int len= copyCString(
				UDRLMInfo.getDBLocale(lminfo), buf);
			db_locale = new String(buf, 0, len);
		}
		return db_locale;
	}

	@Override
	public synchronized String[] getParamTypeName() {

		if (paramTypeName == null) {
			int num= UDRLMInfo.getTotalParams(lminfo);
			// One buffer serves all parameters, because each string is copied out before the next
			// copy overwrites it.
			byte[] buf = new byte[IDENTSIZE+1];
			paramTypeName = new String[num];
			int len;

			for (int i = 0;i < num;i++) {
				len= copyCString(UDRLMInfo.getParamTypeName(lminfo, i), buf);			
				paramTypeName[i] = new String(buf, 0, len);
			}
		}
		// Returns the cached array itself, so a caller that changes it changes what later calls
		// return.
		return paramTypeName;
	}

	@Override
	public synchronized String getReturnTypeName() {

		if (returnTypeName == null) {

			byte[] buf = new byte[IDENTSIZE+1];

			int len= copyCString(
				UDRLMInfo.getReturnTypeName(lminfo), buf);
			returnTypeName = new String(buf, 0, len);
		}
		return returnTypeName;
	}


	/*
	* Sets a Java object to be the state of the UDR
	* to be reused between invocations
	*
	*/
	@Override
	public synchronized void setUDRState(Object state) {
		// Kept for the life of this environment, so the same object is returned on later
		// invocations.
		udrState = state;
	}

	/*
	* Returns the object set to be the UDR state
	*
	*/
	@Override
	public synchronized Object getUDRState() {
		return udrState;
	}

    /**
     ** Return the SET iteration state of the UDR.
     **/
    @Override
    public synchronized int getSetIterationState() {
        return UDRLMInfo.getSetIterationState(lminfo);
    }

    /**
     ** Iterator function calls this function to tell
     ** that the iterator is done
     **/
	@Override
	public synchronized void setSetIterationIsDone (boolean done) {
		// The boolean is passed to native code as 1 or 0.
		if (done) UDRLMInfo.setSetIterationIsDone(lminfo, 1);
		else UDRLMInfo.setSetIterationIsDone(lminfo, 0);
	}

    /**
     ** Returns a traceable object for tracing in UDRs.
     **/
	@Override
	public UDRTraceable getTraceable () {
		return JVP.traceable;
	}

    /**
     ** Returns the UDRLog attached to this environment.
     **/
    @Override
    public UDRLog getLog () {
        return JVP.log;
    }

    @Override
    public JVPPropertiesImpl getProperties () {
		return JVP.properties;
	}

    public Connection getJdbcConn() throws SQLException {
        // One connection per environment, created on first use and then reused.
        if (jdbcConn == null) {

            // Make a direct connection to the server
            String url = "jdbc:informix-direct::";

			// add tracing 
			if (JVP.traceable.traceLevel("JVP") > 0) {
				// With both options on, the URL becomes
				// "jdbc:informix-direct::tracefile=/tmp/jdbc.out;trace=200;enable_type_cache=true".
				url = url + "tracefile=/tmp/jdbc.out;trace=200;" ;
			}
			if (JVP.properties.getEnableTypeCache()) {
				url = url + "enable_type_cache=true" ;
			}
            jdbcConn = DriverManager.getConnection(url);
        }
        return jdbcConn;
    }
}
