package informix.jvp;

public class Debug {

	private Debug() {
	}

	/**
	 * When set, the main JVP thread hands the processor off by running at low priority.
	 */
	public static final boolean HAND_OFF = false;
}
