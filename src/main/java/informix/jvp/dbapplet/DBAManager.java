/*
 * Loads UDR classes by module name and unloads those of a jar.
 */
package informix.jvp.dbapplet;

public interface DBAManager {

	void loadUDRClass(String moduleName) throws ClassNotFoundException;

	boolean unloadUDRClasses(String jarName);

	Class<?> getLoadedClass(String name) throws ClassNotFoundException;
}
