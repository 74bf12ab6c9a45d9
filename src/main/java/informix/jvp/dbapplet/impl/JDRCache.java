/*
 * Caches one long per thread, starting at 0 and reset to 0, so a value cached by one thread is not
 * seen by others.
 */
package informix.jvp.dbapplet.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDRCache {
	private static final Logger logger = LoggerFactory.getLogger(JDRCache.class);
	private static final ThreadLocal<Long> LOB_JDR_POINTER = ThreadLocal.withInitial(() -> 0L);
	private JDRCache() {
	}
	
	public static long getLOBJDRPointer() {
        logger.debug("Returning cached LOB JDR: {}", LOB_JDR_POINTER.get());
        return LOB_JDR_POINTER.get();
    }

    public static void resetLOBJDRPointer() {        
        LOB_JDR_POINTER.set(0L);
    }

    public static void cacheLOBJDRPointer(long value) {
    	LOB_JDR_POINTER.set(value);
    }
}
