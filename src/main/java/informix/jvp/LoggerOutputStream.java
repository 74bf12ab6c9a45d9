package informix.jvp;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Collects what is written to System.out or System.err and writes each line to JVP.log.
 */
public class LoggerOutputStream extends OutputStream {

	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	public LoggerOutputStream(String name, boolean isErr) {
	}

	@Override
	public synchronized void write(int b) {
		if (b == '\n') {
			flush();
		} else if (b != '\r') {
			line.write(b);
		}
	}

	@Override
	public synchronized void flush() {
		if (line.size() > 0) {
			String s = line.toString();
			line.reset();
			JVP.log.log(s);
		}
	}
}
