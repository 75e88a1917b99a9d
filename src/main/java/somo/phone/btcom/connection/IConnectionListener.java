/*
 * Receives connection events: opening, closing with a reason byte, send confirmations by message
 * id, received text, error messages, and packets read from a stream.
 */
package somo.phone.btcom.connection;

import java.io.IOException;
import java.io.InputStream;

import somo.common.ApplConfig;

public interface IConnectionListener
{
    static boolean DEBUG = ApplConfig.DEBUG;

    void messageSendSucceeded(int messageId);
    void errorOccuredDuringConnection(String message);
    void connectionClosed(byte closeReason);
    void connectionOpened();
    void receiveMessage(String msg);

    void handlePacket(int messageId, InputStream dis) throws IOException;

}
