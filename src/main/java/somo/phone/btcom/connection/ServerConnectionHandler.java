/*
 * Owns one connector and reads it on its own thread: run opens the connection, tells the listener
 * whether that worked, then reads bytes until end of stream, a read error or close. At a message
 * boundary each byte is checked first against the stream listener's start byte, then against
 * one-byte binary packet prefixes. A match hands the input stream to that listener to read the
 * rest, and other bytes are gathered as text up to the suffix character. Sending runs on the
 * caller's thread under this object's lock, which close also takes so it acts only once.
 */
package somo.phone.btcom.connection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import somo.common.ILogger;
import somo.common.Protocol;
import somo.common.data.sensor.XYStreamListener;

/**
 * Runs one connection on its own thread: opens the connector, splits the incoming bytes into
 * binary packets and text replies for the listener, writes outgoing messages and closes.
 */
public class ServerConnectionHandler extends Thread
{
    /**
     * Packet types the sensor sends in binary while streaming; their reader takes the stream
     * right after the one-byte prefix.
     */
    private static final int[] BINARY_PACKET_TYPES = {
            Protocol.PACKET_TYPE_COMPOSITE_V3, Protocol.PACKET_TYPE_VOLTAGE,
            Protocol.PACKET_TYPE_MAGNETIC_CALIBRATION, Protocol.PACKET_TYPE_VERSION,
            Protocol.PACKET_TYPE_COMPOSITE_V3_FULL, Protocol.PACKET_TYPE_ANGLE_STREAM,
            Protocol.PACKET_TYPE_ANGLE_CONDENSED, Protocol.PACKET_TYPE_EARTH_CORRECTION_FREQ };

    private final IServerConnectionHandlerListener listener;
    private final ConnectorProxy connector;
    private final ILogger logger;
    private volatile boolean closing = false;
    private volatile XYStreamListener streamListener;

    public ServerConnectionHandler(IServerConnectionHandlerListener listener, ConnectorProxy connector,
                                   int handlerId, ILogger logger)
    {
        super("ServerConnectionHandler-" + handlerId);
        this.listener = listener;
        this.connector = connector;
        this.logger = logger;
    }

    @Override
    public void run()
    {
        InputStream in;
        try {
            // If opening fails, only handleOpenError is sent; handleOpen and handleClose never
            // follow on this thread.
            connector.openConnection();
            in = connector.getInputStream();
        } catch (IOException e) {
            listener.handleOpenError(e.getMessage());
            return;
        }
        listener.handleOpen();
        try {
            readPackets(in);
        } catch (IOException e) {
            // Read errors after close was requested are not logged.
            if (!closing) {
                logger.log("Read failed: " + e);
            }
        }
        // Reading that ends without a close call closes the connection with the external reason;
        // after a close call it is not repeated.
        if (!closing) {
            close(IServerConnectionHandlerListener.CLOSE_REASON_EXTERNAL);
        }
    }

    private void readPackets(InputStream in) throws IOException
    {
        final int suffix = Protocol.PACKET_SUFFIX.charAt(0);
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int b;
        // closing is checked before each byte, so a close from another thread stops the loop once
        // the current read returns.
        while (!closing && (b = in.read()) >= 0) {
            // The start byte begins a stream only with no text pending; the stream listener reads
            // from the same input, and byte reading resumes right after it returns.
            if (text.size() == 0 && b == XYStreamListener.COMMAND_START && streamListener != null) {
                streamListener.readStream(in);
                continue;
            }
            // A byte equal to a packet prefix in the middle of a text reply stays part of that
            // reply.
            int type = text.size() == 0 ? binaryPacketType(b) : Protocol.PACKET_TYPE_UNKNOWN;
            if (type != Protocol.PACKET_TYPE_UNKNOWN) {
                listener.handlePacket(type, in);
                continue;
            }
            text.write(b);
            // For text AB and then the suffix, the listener receives three bytes, A, B and the
            // suffix, and the buffer starts empty again.
            if (b == suffix) {
                listener.handleReceivedMessage(text.toByteArray());
                text.reset();
            }
        }
    }

    private static int binaryPacketType(int b)
    {
        // Binary prefixes count only while streaming is on; otherwise only the magnetic table
        // check can match, and the first listed type whose prefix matches wins.
        if (Protocol.PROTOCOL_STREAMING) {
            for (int type : BINARY_PACKET_TYPES) {
                if (Protocol.PACKET_PREFIX[type].charAt(0) == b) {
                    return type;
                }
            }
        }
        // Protocol 31 sends the magnetic table in binary; earlier versions send it as text.
        if (Protocol.getProtocolVersion() == Protocol.PROTOCOL_VERSION_31
                && Protocol.PACKET_PREFIX[Protocol.PACKET_TYPE_MAGNETIC_CALIBRATION_TABLE].charAt(0) == b) {
            return Protocol.PACKET_TYPE_MAGNETIC_CALIBRATION_TABLE;
        }
        return Protocol.PACKET_TYPE_UNKNOWN;
    }

    /**
     * Writes the message at once, so messages go out in the order they are queued.
     */
    public synchronized void queueMessageForSending(Integer id, byte[] message)
    {
        if (message == null) {
            throw new IllegalArgumentException("message is null");
        }
        // Write and flush happen under the lock, so two callers' messages never interleave on the
        // stream.
        try {
            OutputStream out = connector.getOutputStream();
            out.write(message);
            out.flush();
        } catch (IOException e) {
            // On failure the error is logged and handleQueuedMessageWasSent is not called for this
            // id.
            logger.log("Send failed (" + id + "): " + e);
            return;
        }
        listener.handleQueuedMessageWasSent(id);
    }

    public void close(byte reason)
    {
        // Test and set happen under the lock, so concurrent calls close the connector once; the
        // connector call itself runs outside it, so close does not wait for a send in progress.
        synchronized (this) {
            if (closing) {
                return;
            }
            closing = true;
        }
        try {
            connector.closeConnection();
        } catch (IOException e) {
            // A failed close reports handleErrorClose instead of handleClose, and closing stays
            // set.
            listener.handleErrorClose(e.getMessage());
            return;
        }
        listener.handleClose(reason);
    }

    /**
     * Drops the input that is waiting to be read.
     */
    public void purgeInputStream()
    {
        try {
            InputStream in = connector.getInputStream();
            int waiting;
            while ((waiting = in.available()) > 0) {
                in.skip(waiting);
            }
        } catch (IOException e) {
            logger.log("Purge failed: " + e);
        }
    }

    public void setStreamListener(XYStreamListener streamListener)
    {
        this.streamListener = streamListener;
    }
}
