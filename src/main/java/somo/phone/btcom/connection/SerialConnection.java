/*
 * Adapts a connection handler to an IConnectionListener. The constructor builds a
 * ServerConnectionHandler with this object as its callback target and starts it. Outgoing text or
 * bytes are queued on the handler under increasing ids, and the handler's open, receive, sent,
 * close and error callbacks are forwarded to the listener, some of them logged first. Close, purge
 * and stream-listener requests pass straight to the handler.
 */
package somo.phone.btcom.connection;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import somo.common.ILogger;
import somo.common.data.sensor.XYStreamListener;

public class SerialConnection implements IServerConnectionHandlerListener
{
    private final IConnectionListener conListener;
    private final ILogger logger;
    private ServerConnectionHandler handler;
    /**
     * Next message id; each send takes the current value and then increments it, so ids run 1, 2,
     * 3 even when queuing fails.
     */
    private int sendMessageId = 1;
    public SerialConnection(IConnectionListener conListener,ILogger logger, ConnectorProxy connector)
    {
        this.conListener = conListener;
        this.logger = logger;
        // Passing this makes the handler's events arrive in the handle methods below.
        handler = new ServerConnectionHandler (this,connector, 0,
                                               logger);
        // Runs after the listener and logger are assigned, so callbacks raised from here on find
        // them set.
        handler.start();
    }

    @Override
    public Integer sendMessage(String sendData)
    {
        // The id is taken before queuing, so it is returned even when queuing throws.
        Integer id = new Integer(sendMessageId++);
        try{
            // One byte per character, so the update request's counter byte goes out as it is.
            handler.queueMessageForSending(id, sendData.getBytes(StandardCharsets.ISO_8859_1));
            logger.log("[sending ("+id+")]:'"+sendData+"'\n\r");
        } catch(IllegalArgumentException iae){
            // Only IllegalArgumentException is caught; it is logged and reported to the listener
            // instead of being rethrown.
            String errorMessage = "IllegalArgumentException while trying to send a message: " + iae.toString();
            logger.log(errorMessage);
            conListener.errorOccuredDuringConnection(errorMessage);
        }
        return id;
    }

    @Override
    public Integer sendMessage(byte[] sendData)
    {
        Integer id = new Integer(sendMessageId++);
        try{
            handler.queueMessageForSending(id, sendData);
            logger.log("[sending ("+id+")]:'"+sendData+"'\n\r");
        } catch(IllegalArgumentException iae){
            String errorMessage = "IllegalArgumentException while trying to send a message: " + iae.toString();
            logger.log(errorMessage);
            conListener.errorOccuredDuringConnection(errorMessage);
        }
        return id;
    }

    @Override
    public void handleOpen()
    {
        logger.log("Open connection");
        conListener.connectionOpened();
    }


    @Override
    public void handleOpenError(String errorMessage)
    {
        // The handler's errorMessage is dropped; the listener always gets this fixed hint.
        conListener.errorOccuredDuringConnection("Cannot connect to the sensor.\nMake sure the sensor is turned on.");
    }


    @Override
    public void handleReceivedMessage (byte[] messageBytes)
    {
        // Decoded with the platform default charset.
        String messageStr = new String(messageBytes);
        logger.log("Receive Message: "+messageStr);
        conListener.receiveMessage(messageStr);
    }

    @Override
    public void handleQueuedMessageWasSent (Integer id)
    {
        conListener.messageSendSucceeded(id);
    }

    @Override
    public void handleClose(byte reason)
    {
        logger.log("Close connection");
        // The handler's reason byte is forwarded unchanged.
        conListener.connectionClosed(reason);
    }

    @Override
    public void handleErrorClose(String errorMessage)
    {
        conListener.errorOccuredDuringConnection("Close failed: "+errorMessage);
    }

    @Override
    public void close()
    {
        // Always requests closure with CLOSE_REASON_GENERAL.
        handler.close(IServerConnectionHandlerListener.CLOSE_REASON_GENERAL);
    }

    @Override
    public void purgeInputStream()
    {
        handler.purgeInputStream();
    }

    @Override
    public void handlePacket(int messageId, InputStream dis) throws IOException {
        // The stream is passed on unread, and any IOException from the listener propagates to the
        // caller.
        conListener.handlePacket(messageId, dis);
    }

    @Override
    public void setStreamListener(XYStreamListener streamListener) {
        handler.setStreamListener(streamListener);
    }

    @Override
    public boolean isConnected() {
        // Returns true without consulting the handler.
        return true;
    }
}
