/*
 * Pairs a class loader with a class; both are fixed at construction and exposed only through
 * read-only getters.
 */
package informix.jvp.dbapplet.impl;

class UDRClassCacheEntry
{
	private final ClassLoader classLoader;
	private final Class dbaClass;

	/**
	 * Neither argument is checked, so a null is stored as given and returned unchanged by the
	 * getters.
	 */
	protected UDRClassCacheEntry(ClassLoader udrLoader, Class udrClass)
	{
		classLoader = udrLoader;
		dbaClass = udrClass;
	}
	
	protected ClassLoader getClassLoader()
	{
		return classLoader;
	}

	protected Class getDBAClass()
	{
		return dbaClass;
	}

}
