package informix.jvp.impl;

import informix.jvp.Semaphore;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * P() waits until count is nonzero and then resets it to 0, so several V() calls release only one
 * P().
 */
public class SemaphoreImpl implements Semaphore
{

    private static final Logger logger = LoggerFactory.getLogger(
        MethodHandles.lookup().lookupClass());

    private int count;
    private String name = null;

    public SemaphoreImpl(String semaphoreName)
    {
		name = semaphoreName;
		if (name == null) name = "<unknown>";
        logger.trace("New {} {}", name, this);
        count = 0;
    }

    /**
     * Sets the starting count, so any positive value lets the first P() through without waiting.
     */
    public SemaphoreImpl(int count)
    {
		name = "unknown";
        this.count = count;
    }

    @Override
    public void P()
    {
        synchronized(this)
        {
            // Note: If the client calls V() twice in a row, the semaphore
            // will be up and the client's next call to P() will not
            // block, bypassing the semantics of the Semaphore. But, if the
            // client calls V() to unblock a call in P() on another thread, he
            // won't eventually call P().

            while (count == 0)
            {
                logger.trace("P() waits {}", name);
                try
                {
                    // Waits inside the loop, so a wakeup with count still 0 waits again. An
                    // exception is logged and waiting resumes.
                    wait();
                }
                catch (Exception ex)
                {
                    logger.error("P() exception", ex);
                }
            }

            // Reset the semaphore
            count = 0;
            logger.trace("P() ends {}", name);
        }
    }

    @Override
    public void V()
    {
        synchronized(this)
        {
            count++;
            logger.trace("V() ends {} {}", name, count);
            // Waking one waiter is enough, because P() consumes the whole count.
            notify();
        }
    }

    @Override
    public void statelessV()
    {
        synchronized(this)
        {
            // Raises count only from 0, so it never goes above 1 here, however often it is called.
            if (count == 0)
            {
                count++;
                logger.trace("statelessV() ends {} {}", name, count);
	        }
            // Note: Thread.notify() wakes up a single thread that is waiting
			// for the object's monitor. It leaves the object unlocked till it
			// exits the synchronized block of statement.

            notify();
        }
    }

	public String getName()
	{
		return name;
	}
}
