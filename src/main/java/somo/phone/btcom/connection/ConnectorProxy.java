/*
 * Abstracts a transport that can be opened and closed and exposes its input and output byte
 * streams.
 */
package somo.phone.btcom.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ConnectorProxy
{
    void openConnection() throws IOException;
    void closeConnection() throws IOException;
    OutputStream getOutputStream() throws IOException;
    InputStream getInputStream() throws IOException;
}
