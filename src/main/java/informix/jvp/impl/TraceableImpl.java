package informix.jvp.impl;

import com.informix.udr.UDRTraceable;
import com.informix.util.TraceFlag;

import informix.jvp.JVP;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All instances share one static zone table. A zone's level also covers its dotted sub-zones
 * unless a sub-zone sets its own.
 */
@Deprecated
public class TraceableImpl implements UDRTraceable {
    // Data Members
    private static final Hashtable<String, Integer> zoneTable = new Hashtable<String, Integer>(10);

    /**
     * 
     * zoneTabInit method: Use string provided by properties file to initialize
     * zone table. Zones and levels are separated by '=' or ','.
     * Example: UDT_Ctor = 1, Blob = 3, CASTFLOW = 2
     * 
     * 
     * @param property
     *            The properties file format string
     */
    public static void zoneTabInit(String property) 
    {
    	if (property == null) {
    		JVP.log.warn("TraceableImpl: trace settings property is null");
    		return;
    	}
    	
    	// '=' and ',' are treated alike, so tokens pair up by position: "A=1,B=2" and "A,1=B,2"
    	// both set A to 1 and B to 2. Zone names are trimmed, so "Blob = 3" is stored under
    	// "Blob".
    	StringTokenizer tok = new StringTokenizer(property, "=,");
        while (tok.hasMoreTokens()) {
            String zone=tok.nextToken().trim();
            try {
	            //Trim will clean up spaces in strings like "= 2"
	            String levelStr = tok.nextToken().trim();
	            try {
	            	zoneTable.put(zone,Integer.valueOf(levelStr));
	            } catch (NumberFormatException nfe) {
	    			// A bad level skips only this pair, and parsing goes on with the next zone.
	    			JVP.log.error("TraceableImpl: Poorly formatted trace zone settings:" + zone + " = " + levelStr);
	            }
            } catch (NoSuchElementException nse) {
    			// A trailing zone with no level ends here, because no tokens remain.
    			JVP.log.error("TraceableImpl: Poorly formatted trace zone settings:" + property);
            } 
        }
    }

    public TraceableImpl(PrintWriter traceStream) {
    }

    // Returns a zone corresponding to the provided flag.
    public String flagToZone(int flag) {
        // Every flag maps to this one zone, so all flag-based calls share a single level.
        return "JVP.JavaAPI";
    }

    // returns the part of zone before its final period, or null if it has none
    private String stripZone(String zone) {
        String superZone;

        // "JVP.JavaAPI" gives "JVP", and "JVP" gives null.
        int ind = zone.lastIndexOf('.');

        if (ind < 0) {
            superZone = null;
        } else {
            superZone = zone.substring(0, ind);
        }

        return superZone;
    }

    // Implementation of tracePrint for basic traces.
    @Override
    public void tracePrint(int flag, int traceLevel, String traceMessage) {
        tracePrint(flagToZone(flag), traceLevel, traceMessage);
    }

    // Implementation of tracePrint for byte arrays.
    @Override
    public void tracePrint(int flag, int traceLevel, byte[] ba) {
        tracePrint(flagToZone(flag), traceLevel, ba);
    }

    // Implementation of traceLevel to return trace level of current
    // handler.
    @Override
    public int traceLevel(int flag) {
        return traceLevel(flagToZone(flag));
    }

    // Implementation of traceSet; always succeeds.
    @Override
    public boolean traceSet(int flag, int level) {
        traceSet(flagToZone(flag), level);
        return true;
    }

    // Falls back to enclosing zones; -1 when no level is set.
    @Override
    public int traceLevel(String zone) {

        Integer level = zoneTable.get(zone);
        // The lookup walks "a.b.c", then "a.b", then "a". The first zone with a set level wins, so
        // a specific zone overrides its parents.
        while (level == null && (zone = stripZone(zone)) != null) {
            level = zoneTable.get(zone);
        }

        return (level == null ? -1 : level);
    }

    @Override
    public void traceSet(String zone, int traceLev) {
    	zoneTable.put(zone, traceLev);
    }

    @Override
    public void tracePrint(String zone, int traceLevel, String traceMessage) {
        // This variant does not read the zone table. The level only picks the slf4j method, and
        // levels outside 1 to 5 print nothing.
        switch (traceLevel) {
        case 1:
        case 2:
        	LoggerFactory.getLogger(zone).info(traceMessage);
        	break;
        case 3:
        case 4:
        	LoggerFactory.getLogger(zone).debug(traceMessage);
        	break;
        case 5:
        	LoggerFactory.getLogger(zone).trace(traceMessage);
        	break;
        default:
        	break;
        }
    }

    @Override
    public void tracePrint(String zone, int traceLevel, byte[] ba) {
        int traceLev;

        // The dump runs only when the zone's effective level is nonzero and at least the requested
        // one. An unset zone (-1) fails for any positive request.
        if ((traceLev = traceLevel(zone)) != 0 && traceLev >= traceLevel) {
            // 'H' means hex only, so the ASCII column branch is never taken from here.
            dumpByteArray(zone, ba, 'H');
        }
    }

    @Override
    public String toString() {
    	return TraceableImpl.zoneTable.toString();
    }

    private void dumpByteArray(String zone, byte[] byteData, char format) {
        int j = 0;
        boolean hexOnly = true;
        StringBuilder strAscii = null;
        StringBuilder strHex = null;
        StringBuilder line = new StringBuilder();
        Logger logger = LoggerFactory.getLogger(zone);
        
        // A row holds 22 bytes in hex-only mode and 16 when the ASCII column is shown.
        int bytesDisplayed = 22;
        // The global TraceFlag is checked before any header line is logged.
        if (!TraceFlag.isTraceEnabled()) {
            return;
        }
        if (format == 'b' || format == 'B') {
            hexOnly = false;
            bytesDisplayed = 16;
            strAscii = new StringBuilder(bytesDisplayed);
        }

        strHex = new StringBuilder(bytesDisplayed * 4);
        try {
            if (hexOnly) {
                logger.info("=================================-========================================");
                logger.info("Index:   Hex:");
            } else {
                logger.info("========================================================      ================");
                logger.info("Index:   Hex:                                                 Ascii:");
            }
            if (byteData == null) {
                logger.info("   ***** NULL data *****  ");
                return;
            }

            int size = byteData.length;
            for (int i = 0; i < size; i++) {
                int intValue = byteData[i];

                if (j == 0) {
                    strHex.append("0x");

                    // The offset is padded to four hex digits: i = 16 gives "0x0010:  ". From 4096
                    // on there is no padding.
                    if (i < 16) {
                        strHex.append("000");
                    } else if (i < 256) {
                        strHex.append("00");
                    } else if (i < 4096) {
                        strHex.append("0");
                    }
                    strHex.append(Integer.toHexString(i));
                    strHex.append(":  ");
                }

                // The mask undoes sign extension, so byte -1 prints as "ff", not "ffffffff".
                intValue = intValue & 0xff;

                // Need to add zero before single byte in hex display
                if (intValue < 16) {
                    strHex.append("0");
                }
                strHex.append(Integer.toHexString(intValue));
                strHex.append(" ");

                if (!hexOnly) {
                    intValue = intValue & 0xff;

                    // Only printable ASCII from 0x20 to 0x7e is shown. Every other byte shows as
                    // '.'.
                    if (intValue >= 0x20 && intValue <= 0x7e) {
                        strAscii.append((char) intValue);
                    } else {
                        strAscii.append(".");
                    }
                }

                // Each full row is logged as a line of its own; the unfinished row is logged after
                // the loop.
                if (j == bytesDisplayed - 1) {
                    line.append(strHex.toString());

                    strHex = new StringBuilder(bytesDisplayed * 4);

                    if (!hexOnly) {
                        line.append("     ");
                        line.append(strAscii.toString());

                        strAscii = new StringBuilder(bytesDisplayed);
                    }

                    logger.info("{}", line);
                    line = new StringBuilder();
                    // j++ below brings this to 0, so the next byte starts a new row with its
                    // offset.
                    j = -1;
                }
                j++;
            }

            // After the loop, j is the number of bytes in the unfinished row, or 0 when the data
            // filled whole rows.
            if (j > -1) {
                line.append(strHex.toString());

                if (!hexOnly) {
                    // Each missing byte gets three spaces, the width of one "xx " entry, so the
                    // ASCII column lines up.
                    for (; j < bytesDisplayed; j++) {
                        line.append("   ");
                    }
                    line.append("     ");
                    line.append(strAscii.toString());
                }
            }

            logger.info("{}",line);
            if (hexOnly) {
            	logger.info("==========================================================================");
            } else {
            	logger.info("==============================================================================");
            }
            logger.info("");
        } catch (Exception e) {
            logger.error("Exception in tracePrint(bytearray)", e);
        }
    }
}
