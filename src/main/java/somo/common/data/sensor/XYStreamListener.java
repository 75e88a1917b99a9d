/*
 * Callback contract for reading an InputStream. It also declares two command characters.
 */
package somo.common.data.sensor;

import java.io.IOException;
import java.io.InputStream;

public interface XYStreamListener {
	
	/**
	 * Interface fields are implicitly public, static and final.
	 */
	static final char COMMAND_FINISH = 'O';
	static final char COMMAND_START = 'f';

	public void readStream(final InputStream inputStream) throws IOException;


}
