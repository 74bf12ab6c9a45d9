/*
 * Reads JVP settings on top of JVPProperties.DEFAULT_PROPERTIES and adds helpers that resolve a
 * file name against the home directory and derive a per-VP monitor port.
 */
package informix.jvp.impl;

import com.informix.util.AdvancedUppercaseProperties;

import informix.jvp.dbapplet.impl.UDRDBAContextImpl;

public class JVPPropertiesImpl extends AdvancedUppercaseProperties
{
	private static final long serialVersionUID = 1;
	
	public JVPPropertiesImpl()
	{
		super(JVPProperties.DEFAULT_PROPERTIES);
	}
	
	public String getAbsolutePath(String name)
	{
		String path = null;
		
		// A name counts as absolute if it starts with '/' or has ':' as its second character; an
		// empty name throws StringIndexOutOfBoundsException at charAt(0), as does a one-character
		// name not starting with '/' at charAt(1).
		if ( ( (name.charAt(0) == '/') || (name.charAt(1) == ':') ) )
		{
			path = name;
		}
		else
		{
			if ( (path = getProperty(JVPProperties.jvpHome)) != null)
			{
				// The home value is joined without a separator, so it needs its own trailing one:
				// home "/opt/jvp/" and name "lib/x.so" give "/opt/jvp/lib/x.so".
				path += name;
			}
			else
				path = "/vobs/tristarm/jvp/" + name;
		}
		return path;
	}

	public int getJVPControlPort()
	{
		int res = asInt("JVP.monitor.port", 0);
		// A port of 0, which is also the result when JVP.monitor.port is absent, means no port and
		// returns 0 without adding vpid; otherwise a base of 5000 with vpid 3 gives 5003.
		if (res == 0)
			return 0;
		return res + UDRDBAContextImpl.vpid;
	}

	public boolean getEnableTypeCache()	{	return asBool(JVPProperties.jvpTypeCache);	}

}
