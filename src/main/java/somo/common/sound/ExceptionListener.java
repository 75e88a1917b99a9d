package somo.common.sound;

/**
 * Listens to exceptions occurred in SoundManagers
 */
public interface ExceptionListener {
	/**
	 * Takes a Throwable, so Errors can be passed as well as Exceptions.
	 */
	public void handleException(Throwable e);
}
