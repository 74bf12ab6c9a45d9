package informix.jvti;

import com.informix.jdbc.IfxResultSetCreate;
import com.informix.jdbc.IfxRowCreate;

import java.sql.Connection;

/**
 * Holds cached result set and row creators together with their connections.
 */
class Cache {

    /**
     * Each creator is kept alongside the connection it belongs to.
     */
    IfxResultSetCreate RSC = null;

    Connection RSCconn = null;

    IfxRowCreate RC = null;

    Connection RCconn = null;
}
