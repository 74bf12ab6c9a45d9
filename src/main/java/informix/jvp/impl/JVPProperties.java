/*
 * Holds the key names for JVP configuration, plus a shared table of default values that is filled
 * once when the class initializes. The private constructor leaves only the static members for use.
 * DEFAULT_PROPERTIES is public and mutable, and it is handed to JVPPropertiesImpl's constructor,
 * so values set on it are visible to every JVPPropertiesImpl.
 */
package informix.jvp.impl;

import com.informix.util.AdvancedUppercaseProperties;

public class JVPProperties
{
	private JVPProperties() {}
	
	/**
	 * jvpHome, remotePortNo and remoteLoggingSwitch get no default below; when jvpHome is missing,
	 * JVPPropertiesImpl.getAbsolutePath falls back to a fixed directory.
	 */
	public final static String jvpHome 					= "JVP.home.dir";
	public final static String propSourceFile 			= "JVP.properties.sourcefile";
	public final static String nativeLibrary 			= "JVP.libs.native";
	public final static String setuidID					= "JVP.setuid.id";
    public final static String remoteAccessSwitch   	= "JVP.RemoteAccess";
	public final static String remotePortNo             = "JVP.RemotePortNo";
	public final static String remoteLoggingSwitch		= "JVP.remote.logging.on";
	public final static String dbappletInterface		= "JVP.dbapplet.interface.class";
	public final static String jvpBuildVersion  		= "JVP.version.build";
	public final static String jvpTraceTimestampFormat	= "JVP.trace.timestampformat";
	public final static String jvpTraceVerbose	= "JVP.trace.verbose";
	public final static String jvpBuildDate     		= "JVP.date.build";
	public final static String jvpSecurityManager       = "JVP.security-manager.enable";
	public final static String JVP_USE_GETEXEC          = "JVP.use-getexec.enable";
	public final static String JVP_SERVICE_MONITOR      = "JVP.service-monitor.enable";
	public final static String JVP_JDR_CACHE      = "JVP.jdr-cache.enable";
	public final static String jvpTypeCache =	"JVP.enable_type_cache";

	/**
	 * The static block below runs on the first access to DEFAULT_PROPERTIES, so the defaults are
	 * already in place when JVPPropertiesImpl passes it to its superclass.
	 */
	public final static AdvancedUppercaseProperties DEFAULT_PROPERTIES = new AdvancedUppercaseProperties();
	
	static
	{
		DEFAULT_PROPERTIES.setProperty (propSourceFile, ".jvpprops");
		DEFAULT_PROPERTIES.setProperty (nativeLibrary, "lib/jvpnatives.so");
		DEFAULT_PROPERTIES.setProperty (setuidID, "root");
         DEFAULT_PROPERTIES.setProperty (remoteAccessSwitch, "false");
         DEFAULT_PROPERTIES.setProperty (dbappletInterface, "informix.dbapplet.DBApplet");
		DEFAULT_PROPERTIES.setProperty (remoteAccessSwitch, "false");
         DEFAULT_PROPERTIES.setProperty (jvpBuildVersion, "12.50");
         DEFAULT_PROPERTIES.setProperty (jvpBuildDate, "2018/07/17"); 
		 // All the on/off switches default to the string "false", not a boolean, and readers such
		 // as asBool parse them.
		 DEFAULT_PROPERTIES.setProperty (jvpSecurityManager, "false");
         DEFAULT_PROPERTIES.setProperty (jvpTypeCache, "false");
		 DEFAULT_PROPERTIES.setProperty (jvpTraceVerbose, "false");
		 DEFAULT_PROPERTIES.setProperty (JVP_USE_GETEXEC, "false");
		 DEFAULT_PROPERTIES.setProperty (JVP_SERVICE_MONITOR, "false");
		 DEFAULT_PROPERTIES.setProperty (JVP_JDR_CACHE, "false");
		  DEFAULT_PROPERTIES.setProperty (jvpTraceTimestampFormat, "yyyy-MM-dd HH:mm:ss");
 	}

}
