/*
 * Callback that takes a progress value and a total, for reporting how far work has gone.
 */
package com.veldetor.util;

public interface ProgressListener {
	
	void updateProgress(int progress, int total);

}
