package somo.common.sound;

/**
 * Common interface for all SoundManagers
 */
public interface ISoundManager {
	/**
	 * These are the values accepted as soundScheme by handleState and getState.
	 */
	public final static int SOUND_SCHEME_VELOCITY = 0;
	public final static int SOUND_SCHEME_ACCELERATION = 1;

	/**
	 * Closes all players and releases any memory used by them.
	 */
	public void close();

	/**
	 * Starts/stops sound according to current teMenu parameter value
	 * @param teMenu		menu coordinate of last acceleration data
	 * @param soundScheme	SOUND_SCHEME_VELOCITY or SOUND_SCHEME_ACCELERATION
	 */
	public void handleState(float velocity, float teMenu, int soundScheme);
	public int getMelody();
	public int getState();
	
	public int getState(float velocity, float teMenu, int soundScheme);
	public String getSoundFolder();
	public String getSoundFileName(int stateIndex);
	public boolean isReady();
	
	public void preload() throws SoundsNotFoundException;

	/**
	 * Takes an Exception, which is narrower than the Throwable taken by
	 * ExceptionListener.handleException.
	 */
	public void handleException(Exception e);

	public void handleFinish();


}
