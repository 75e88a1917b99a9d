/*
 * Stand-in for the hub sensor, a device that cannot be had here. It is a ConnectorProxy over
 * in-process pipes that answers the commands the library sends, computed from a wheel turning at
 * the rate given to it:
 * - rotation stream 'r', period (2 bytes), '>': the header ('r', period, table length, '>'), then
 *   one 14-byte record per period (ticks at 1953 per second, angle turned in table points, x, y,
 *   z in g/1024) until the stop request 'r', 0, 0, '>'; then one last record and "Flow End\r\n";
 * - voltage 'v': 'v', voltage (mV), consumption rate (mAh), battery capacity, 2 bytes each;
 * - version 'i': 'i', the version text, CR LF.
 * Other commands get no answer.
 */
package hub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;

import somo.phone.btcom.connection.ConnectorProxy;

public class HubSensor implements ConnectorProxy {

    public static final int TABLE_POINTS = 120;
    public static final int TICKS_PER_SECOND = 1953;
    public static final int VOLTAGE = 4050;
    public static final int CONSUMPTION_RATE = 12;
    public static final int BATTERY_CAPACITY = 800;
    public static final String VERSION = "HUB 1.0";

    private final float turnsPerSecond;
    private InputStream toLibrary;
    private OutputStream fromHub;
    private InputStream toHub;
    private OutputStream fromLibrary;
    private volatile boolean streaming;

    /**
     * @param turnsPerSecond how fast the wheel turns
     */
    public HubSensor(float turnsPerSecond) {
        this.turnsPerSecond = turnsPerSecond;
    }

    public void openConnection() throws IOException {
        Pipe hubToLibrary = Pipe.open();
        Pipe libraryToHub = Pipe.open();
        toLibrary = Channels.newInputStream(hubToLibrary.source());
        fromHub = Channels.newOutputStream(hubToLibrary.sink());
        toHub = Channels.newInputStream(libraryToHub.source());
        fromLibrary = Channels.newOutputStream(libraryToHub.sink());
        Thread commands = new Thread(new Runnable() {
            public void run() {
                answerCommands();
            }
        }, "HubSensor");
        commands.setDaemon(true);
        commands.start();
    }

    public void closeConnection() throws IOException {
        streaming = false;
        fromLibrary.close();
        fromHub.close();
    }

    public OutputStream getOutputStream() {
        return fromLibrary;
    }

    public InputStream getInputStream() {
        return toLibrary;
    }

    private void answerCommands() {
        DataInputStream in = new DataInputStream(toHub);
        try {
            int command;
            while ((command = in.read()) >= 0) {
                if (command == 'r') {
                    int period = in.readUnsignedShort();
                    in.read(); // '>'
                    if (period > 0 && !streaming) {
                        startStream(period);
                    } else if (period == 0) {
                        // the record being timed is still sent, so a reader waiting for one gets it
                        streaming = false;
                    }
                } else if (command == 'v') {
                    send('v', VOLTAGE, CONSUMPTION_RATE, BATTERY_CAPACITY);
                } else if (command == 'i') {
                    ByteArrayOutputStream version = new ByteArrayOutputStream();
                    version.write('i');
                    version.write((VERSION + "\r\n").getBytes());
                    write(version.toByteArray());
                }
            }
        } catch (IOException e) {
            // the connection was closed
        }
    }

    private void startStream(final int period) throws IOException {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(header);
        out.write('r');
        out.writeShort(period);
        out.write(TABLE_POINTS);
        out.write('>');
        write(header.toByteArray());
        streaming = true;
        Thread streamThread = new Thread(new Runnable() {
            public void run() {
                stream(period);
            }
        }, "HubSensor stream");
        streamThread.setDaemon(true);
        streamThread.start();
    }

    /**
     * Sends a record every period, each with the whole table points the wheel turned in it.
     */
    private void stream(int period) {
        double points = 0;
        long next = System.currentTimeMillis();
        try {
            do {
                next += period;
                Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
                points += turnsPerSecond * TABLE_POINTS * period / 1000.0;
                int angle = (int) points;
                points -= angle;
                ByteArrayOutputStream record = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(record);
                out.writeInt(Math.round(period * TICKS_PER_SECOND / 1000f));
                out.writeInt(angle);
                out.writeShort(0);
                out.writeShort(0);
                out.writeShort(1024);
                write(record.toByteArray());
            } while (streaming);
            write("Flow End\r\n".getBytes());
        } catch (IOException e) {
            // the connection was closed
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private void send(int prefix, int... values) throws IOException {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(packet);
        out.write(prefix);
        for (int value : values) {
            out.writeShort(value);
        }
        write(packet.toByteArray());
    }

    private synchronized void write(byte[] bytes) throws IOException {
        fromHub.write(bytes);
        fromHub.flush();
    }
}
