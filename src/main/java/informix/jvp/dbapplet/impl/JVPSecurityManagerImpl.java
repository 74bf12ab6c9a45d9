package informix.jvp.dbapplet.impl;

import java.security.Permission;

/**
 * The JVP's security manager: a Java UDR may not end the JVM, which the server runs in; every
 * other action is allowed.
 */
@SuppressWarnings("removal")
public class JVPSecurityManagerImpl extends SecurityManager {

	@Override
	public void checkPermission(Permission perm) {
		if (Thread.currentThread() instanceof DBAThreadImpl && perm.getName().startsWith("exitVM")) {
			throw new SecurityException("A Java UDR may not end the JVP");
		}
	}
}
