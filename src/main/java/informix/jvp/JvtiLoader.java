package informix.jvp;

import informix.jvp.impl.JVPProperties;

/**
 * Loads the native library of the informix.jvti classes, once.
 */
public class JvtiLoader {

	private static boolean loaded = false;

	private JvtiLoader() {
	}

	public static synchronized void loadLibrary() {
		if (!loaded) {
			System.load(JVP.properties.getProperty(JVPProperties.jvpHome)
					+ JVP.properties.getProperty(JVPProperties.nativeLibrary));
			loaded = true;
		}
	}
}
