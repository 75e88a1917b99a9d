/*
 * Single-method callback that consumes an InputStream and passes any IOException on to the caller.
 */
package somo.common.data.sensor;

import java.io.IOException;
import java.io.InputStream;

public interface RotationStreamListener {

	void handleStream(final InputStream inputStream) throws IOException;

}
