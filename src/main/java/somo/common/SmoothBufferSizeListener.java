/*
 * Callback told the new size whenever a smoothing buffer size changes.
 */
package somo.common;

public interface SmoothBufferSizeListener {
	
	public void bufferSizeChanged(final int bufferSize);

}
