package somo.common.sound;

/**
 * Exception thrown, when cannot preload needed sounds to memory
 */
public class SoundsNotFoundException extends Exception {
	/**
	 * Leaves the message null.
	 */
	public SoundsNotFoundException() {
	}

	public SoundsNotFoundException(String msg) {
		super(msg);
	}
}
