/*
 * Provides a static check that logs the given message as proof the embedded Java VM is running,
 * returning 1 on success or -1 if logging throws.
 */
package informix.jvp.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JVPStartUpImpl
{
    private static final Logger logger = LoggerFactory.getLogger(JVPStartUpImpl.class);

    public static int hello (String msg)
	{
        try
        {
            logger.info("Java VM embedded okay: {}", msg);
			return 1;
        }
        catch (Exception ex)
        {
			logger.error("Exception logging a message?", ex);
			return -1;
        }
	}
}
