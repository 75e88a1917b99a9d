package somo.phone.btcom.connection;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import somo.common.data.sensor.XYStreamListener;

/**
 * Closing ends the connection; close reasons are the byte constants below.
 */
public interface IServerConnectionHandlerListener extends Closeable
{
    /**
     * SerialConnection.close always reports CLOSE_REASON_GENERAL to the handler.
     */
    byte CLOSE_REASON_GENERAL = 0;
    byte CLOSE_REASON_EXTERNAL = 1;

    /**
     * Remove all data from the input stream
     */
    void purgeInputStream();

    /**
     * Send a message
     * @return the id of the sent message, can be used to match Send message failed/done
     */
    Integer sendMessage(String sendData);

    /**
     * Send raw bytes
     * @return the id of the sent message, can be used to match Send message failed/done
     */
    Integer sendMessage(byte[] sendData);

    /**
     * Called when the connection has been opened successfully
     */
    void handleOpen();

    /**
     * Called when trying to open the connection failed
     */
    void handleOpenError(String errorMessage);

    /**
     * Called when a message has been sent and the write operation was declared successfull
     */
    void handleQueuedMessageWasSent(Integer id);

    /**
     * Called when a message arrives
     */
    void handleReceivedMessage(byte[] messageBytes);

    /**
     * Called when the connection has been closed successfully
     */
    void handleClose(byte closeReason);

    /**
     * called when an error occurred trying to close the connection
     */
    void handleErrorClose(String errorMessage);

    /**
     * Gives the receiver the stream for the packet with messageId. An IOException from reading it
     * propagates to the caller.
     */
    void handlePacket(int messageId, InputStream dis) throws IOException;

    /**
     * Call this method when creating a new stream received message.Sets the listener
     * which processes new stream messages
     * @param streamListener Listener which receives the new messages
     */
    void setStreamListener(XYStreamListener streamListener);

    /**
     * Used to check if the connection handler is in the connected state
     * @return True if the connection is still alive
     */
    boolean isConnected();
}
