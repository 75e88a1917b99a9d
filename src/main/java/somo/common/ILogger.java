package somo.common;

/**
 * Interface to add different logging methods
 */
public interface ILogger {
	
	/**
	 * One message per call; the null logger from ConnectableApplicationHandler discards it.
	 */
	void log(String log);
	
}
