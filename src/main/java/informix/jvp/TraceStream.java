package informix.jvp;

/**
 * A stream that trace output is written to.
 */
public interface TraceStream {
}
