/*
 * Cleans up either the table descriptor, when it holds a non-zero handle, or else the scan
 * descriptor.
 */
package informix.jvti;

import java.sql.SQLException;

public class JvtiUtil {
	
	private JvtiUtil () {};	// empty private constructor to prevent external instantiation
	
    static public int JvtiClean(TableDesc tabDesc,  ScanDesc scanDesc)  throws  SQLException  {
        if (tabDesc.getHandle() != 0) {
            tabDesc.JvtiCleanUp();
        }	else	{
            scanDesc.JvtiCleanUp();
        }
        return 0;
    }
}
