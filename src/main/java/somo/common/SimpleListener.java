package somo.common;

/**
 * Commands are plain ints, and no command codes are defined here.
 */
public interface SimpleListener {
	
	/**
	 *	Carrying out command
	 */
	void onCommand(int command);

}
