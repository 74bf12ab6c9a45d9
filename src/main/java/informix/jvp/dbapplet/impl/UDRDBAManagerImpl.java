package informix.jvp.dbapplet.impl;

import informix.jvp.dbapplet.DBAManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 ** UDRDBAManagerImpl loads UDR classes from jars, keeping one
 ** class loader per jar.
 **/

public class UDRDBAManagerImpl implements DBAManager {

	private static final Logger logger = LoggerFactory.getLogger(UDRDBAManagerImpl.class);
	/**
	 * Static, so it is shared by every manager instance. It holds one loader per jar name.
	 */
	public static final Map<String, JVPClassLoader> jarMap= new ConcurrentHashMap<String, JVPClassLoader>();
	
	/*
	* the solano classloader
	*/
	private final JVPClassLoader solanoLoader;

	public boolean passwordCheck= true;
		
	public UDRDBAManagerImpl () {		
		solanoLoader = new JVPClassLoader(true);
	}
	
	@Override
	public void loadUDRClass (
		String moduleName
	) throws ClassNotFoundException {
		
		loadClassWorkhorse (moduleName);
		return;
	}
	
	/* This does the actual work of loading classes.
	 * The module name is "jar:class"; a class loader is created for the jar
	 * if none exists yet or if the jar was removed, one at a time.
	 */ 
	synchronized void loadClassWorkhorse(String moduleName) throws ClassNotFoundException {

		JVPClassLoader loader = null;
		boolean addRef = false;
		String jarName = null;
		
		// The module name must contain ':'. Without one, substring(0, -1) throws
		// StringIndexOutOfBoundsException. For "a.jar:pkg.C", jarName is "a.jar" and the full name
		// goes to loadClass.
		int pos = moduleName.indexOf(':');
		jarName = moduleName.substring(0, pos);

		loader = jarMap.get(jarName);
		if (loader == null) {
			// Set only when no loader existed. A loader replaced after a jar removal does not add
			// the reference again.
			addRef = true;
		}
		
		// unloadUDRClasses runs only when a loader already exists. A true result replaces that
		// loader, so classes come fresh from the new jar.
		if (loader == null || unloadUDRClasses(jarName)) {
			
			loader = new JVPClassLoader(jarName);
			jarMap.put(jarName, loader);
			logger.debug("ADDING TO JARMAP JarName: '{}' Loader: '{}'", jarName, loader);
		}
		loader.loadClass(moduleName, true);

		// jars are only added to our jarList once
		if (JarHandler.thisOS.startsWith(JarHandler.WINOS) == false && addRef) {
			int ret = UDRLMInfo.addJarReferenceToList(jarName,  UDRDBAContextImpl.javaLangHandle, UDRDBAContextImpl.vpid);
			if (ret == -1) throw new ClassNotFoundException("Error adding jar " + jarName + " reference to global JVP list");  
		}

		return;
	}

	/**
	 ** Removes the jar's class loader from the map if the jar
	 ** is flagged as removed. Never done on Windows.
	 **/
	@Override
	public synchronized boolean unloadUDRClasses(String jarName) 
	{

		boolean returnValue = false;

		// On Windows loaders are never dropped, and loadClassWorkhorse never adds jar references.
		if (JarHandler.thisOS.startsWith(JarHandler.WINOS))
			return (false);

		if (null == jarName)
			return false;

		/**
		 * Only when the jar is removed do we remove the
		 * ClassLoader as well, so a following load of a jar with the same path
		 * will create a new classloader.
		 */
		if (UDRLMInfo.getJarRemoveFlag(
				UDRDBAContextImpl.javaLangHandle, UDRDBAContextImpl.vpid,
				jarName) == true) {
			jarMap.remove(jarName);
			returnValue = true;
		}

		return (returnValue);
	}

	@Override
	public Class<?> getLoadedClass(String name) throws ClassNotFoundException {

		JVPClassLoader loader = null;
		String jarName = null;

		int pos = name.indexOf(':');
		// If there is no ':', pos is -1 and substring(0) yields the whole name, which then goes to
		// Class.forName. For "j:pkg.C", jar "j" is searched for "pkg.C".
		String clsName = name.substring(pos + 1);

		if (pos != -1) {

			jarName = name.substring(0, pos);
			loader = jarMap.get(jarName);
			if (loader == null)
				throw new ClassNotFoundException(name);
			return loader.getFromCache(clsName);

		}

		// not a jar file then its from CLASSPATH use default.
		return Class.forName(clsName);
	}

	public JVPClassLoader getsolanoLoader(){
		return solanoLoader;
	}
		
	private native void addJarToList(String jName);

}
