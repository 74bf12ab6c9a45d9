/*
 * Sends the print, println and write overloads through one synchronized emit method. Trace text
 * goes either to a separate trace file or to the shared log. When the target is the log's own
 * stream, each chunk becomes one log entry. Otherwise each new line in the file starts with a
 * timestamp. The no-argument constructor picks the target from the JVP.trace.file property.
 */
package informix.jvp.impl;

import informix.jvp.JVP;
import informix.jvp.TimeStamp;
import informix.jvp.TraceStream;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Implementation of a 'TraceStream'
 */
public class TraceStreamImpl extends PrintWriter implements TraceStream
{
    /**
     * True when the next chunk starts a new line. The file branch uses it to decide whether to add
     * a timestamp, and it starts true so the first output is stamped.
     */
    private boolean newline = true;
    private PrintWriter stream = null;
    private boolean verbose = true;
    private String ts_format = null;

    public TraceStreamImpl( PrintWriter pw ) {
	super ( pw );
	stream = pw;
    }
    /**
     * Uses the file named by JVP.trace.file when it can be opened, and the log's out stream
     * otherwise.
     */
    public TraceStreamImpl()
    {
        super (JVP.log.outStream() );
        String filename = JVP.properties.getProperty ("JVP.trace.file");
        if ( filename != null)
            try
            {
                stream = new PrintWriter(new FileOutputStream(filename));
            }
            catch (IOException ie)
            {
                // fall back to the log stream
            }
            catch (java.lang.SecurityException se)
            {
                // fall back to the log stream
            }
            finally
            {
                // Runs whether or not the open failed. After an IOException or SecurityException,
                // stream is still null, so the fallback to the log stream happens here.
                if (stream == null)
                {
                    JVP.log.log("TraceStreamImpl: could not access " +
                                filename + " using System.err for trace stream");
                    stream = JVP.log.outStream();
                }
            }
        else
        {
            stream = JVP.log.outStream();
        }
    }

    /**
     * Records the verbose setting and logs the change
     * @param status true or false
     */
    public void setVerbose (boolean status) {
            verbose = status;
	JVP.log.log("TraceStreamImpl: set verbose to " + verbose);
    }

    public void write( int c ) {
        // Only the low 16 bits of c are kept, as one char.
        emit( String.valueOf((char) c));
    }



    public void setError() {
        super.setError();
    }

    /**
     * Decodes the bytes with the platform default charset into a single emit call.
     */
    public void write( byte[] buffer, int off, int len ) {
        emit( new String( buffer, off, len ) );
    }

    public void print( boolean b ) {
        emit (String.valueOf (b));
    }

    public void print( char c ) {
        emit( String.valueOf(c) );
    }

    public void print( int i ) {
        emit( Integer.toString(i) );
    }

    public void print( long l ) {
        emit( Long.toString(l) );
    }

    public void print( float f ) {
        emit( Float.toString(f) );
    }

    public void print( double d ) {
        emit( Double.toString(d) );
    }

    public void print( char[] c ) {
        emit( String.valueOf(c) );
    }

    public void print( String s ) {
        emit( s );
    }

    public void print( Object obj ) {
        emit( String.valueOf(obj) );
    }

    public void println( boolean b ) {
        emit( String.valueOf(b) + '\n' );
    }

    public void println( char c ) {
        emit( c + "\n" );
    }

    public void println( int i ) {
        emit( Integer.toString(i) + '\n' );
    }

    public void println( long l ) {
        emit( Long.toString(l) + '\n' );
    }

    public void println( float f ) {
        emit( Float.toString(f) + '\n' );
    }

    public void println( double d ) {
        emit( Double.toString(d) + '\n' );
    }

    public void println( char[] c ) {
        emit( String.valueOf(c) + '\n' );
    }

    public void println( String s ) {
        emit( s + '\n' );
    }

    public void println( Object obj ) {
        emit( String.valueOf(obj) + '\n' );
    }

    private synchronized void emit( String str ) {
        if (str == null || str.length() <= 0)
            return;

        // This compares identity, so it is true whenever no separate trace file is in use,
        // including after a failed open.
        if (stream == JVP.log.outStream())
        {
            // The logger ends each entry itself, so a trailing newline is removed. For example,
            // println("x") emits "x\n" and logs "x".
            if (str.charAt(str.length()-1) == '\n')
            {
                JVP.log.log(str.substring(0, str.length()-1));
            }
            else
            {
                JVP.log.log(str);
            }
            newline = true;
        }
        else
        {
            // The timestamp is added only when the previous chunk ended a line. So print("a")
            // followed by println("b") writes one stamped line, "<time>: ab".
            stream.print( newline ? TimeStamp.now() + ": " + str : str);
            if (stream.checkError() == true)
                        JVP.log.log("TraceStreamImpl:I/O Error on trace stream");
        }

        // Records whether this chunk ended a line, which decides the prefix on the next call.
        if (str.charAt(str.length()-1) == '\n')
            newline = true;
        else
            newline = false;
    }

}
