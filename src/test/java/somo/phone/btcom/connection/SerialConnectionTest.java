/*
 * Drives SerialConnection end to end over in-memory links. A PipedConnector plays the sensor: the
 * test writes the sensor's bytes into it and reads back what the library sent, while listeners
 * record what reaches the other side. Protocol and ApplConfig hold static state that the tests set
 * and read, and the @After method resets the protocol version to 31. Results are waited for with
 * timed queue polls or await rather than checked at once. One test uses HubSensor instead, which
 * answers the library's commands with a simulated wheel.
 */
package somo.phone.btcom.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.veldetor.util.ProgressListener;

import hub.HubSensor;

import somo.common.ApplConfig;
import somo.common.ApplicationUpdater;
import somo.common.ConnectableApplicationHandler;
import somo.common.Protocol;
import somo.common.data.DataProviderManager;
import somo.common.data.sensor.XYStreamListener;
import somo.common.data.sensor.SensorListener;
import somo.common.view.CalibrationViewHandler;
import somo.common.view.MagneticCalibrationViewHandler;
import somo.example.RideHandler;
import somo.phone.accelerometer.AccelerometerReader;

public class SerialConnectionTest {

    /**
     * The sensor's end of an in-memory link: what the library sends, and what it is sent.
     */
    static class PipedConnector implements ConnectorProxy {
        /**
         * Carries what the test writes through sensor to the library's input stream; closing its
         * sink ends that input.
         */
        final Pipe toLibrary;
        /**
         * Carries what the library writes to its output stream; the test reads it back through
         * sent, one byte per read call.
         */
        final Pipe fromLibrary;
        final InputStream sent;
        final OutputStream sensor;

        PipedConnector() throws IOException {
            toLibrary = Pipe.open();
            fromLibrary = Pipe.open();
            sent = Channels.newInputStream(fromLibrary.source());
            sensor = Channels.newOutputStream(toLibrary.sink());
        }

        /**
         * Does nothing, so the connection opens at once; a subclass can override it to make
         * opening fail.
         */
        public void openConnection() throws IOException {
        }

        public void closeConnection() throws IOException {
            // Closing this sink makes the library's reads reach end of stream; sensor writes into
            // the same sink, so the test can end the input that way too.
            toLibrary.sink().close();
        }

        public OutputStream getOutputStream() {
            // Each call wraps the same pipe sink in a new stream, so whichever stream the library
            // uses feeds sent.
            return Channels.newOutputStream(fromLibrary.sink());
        }

        public InputStream getInputStream() {
            return Channels.newInputStream(toLibrary.source());
        }
    }

    /**
     * Writes the prefix byte, then each value as a big-endian 16-bit short keeping its low 16
     * bits: packet('v', 4012, 10, 900) gives 7 bytes, 'v', 0x0F 0xAC, 0x00 0x0A, 0x03 0x84.
     */
    private static byte[] packet(char prefix, int... shorts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write(prefix);
        for (int s : shorts) {
            out.writeShort(s);
        }
        return bytes.toByteArray();
    }

    /**
     * A composite V3 packet: id, time, distance, speed, acceleration (x1000), clicks, cadence
     * period, then x, y, z.
     */
    private static byte[] composite(int x, int y, int z) throws IOException {
        // The fields come to 29 bytes: the prefix and id bytes, four 4-byte ints, the clicks byte,
        // the cadence int and three 2-byte axes.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.write('x');
        out.writeByte(1);
        out.writeInt(250);
        out.writeInt(1500);
        out.writeInt(21600);
        out.writeInt(0);
        out.writeByte(0);
        out.writeInt(0);
        out.writeShort(x);
        out.writeShort(y);
        out.writeShort(z);
        return bytes.toByteArray();
    }

    @After
    public void defaultProtocol() {
        // Tests change the static protocol version (the table test sets 30), so it is put back to
        // 31 after each one.
        Protocol.setProtocolVersion(Protocol.PROTOCOL_VERSION_31);
    }

    private static void await(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked before the deadline, so one that is already true returns at
        // once; otherwise it is polled every 5 ms, and the test fails with the given message once
        // 5 seconds pass.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    @Test
    public void commandsGoOutAndPacketsAndRepliesReachTheSensorListener() throws Exception {
        // Only the constructor's effect is used; the instance is discarded.
        new AccelerometerReader();
        final RideHandler handler = new RideHandler();
        final BlockingQueue<Integer> confirmed = new LinkedBlockingQueue<Integer>();
        final BlockingQueue<String> replies = new LinkedBlockingQueue<String>();
        // The overrides record confirmed message ids and text replies, and receiveMessage still
        // calls super so that the assertions on Protocol below see each reply handled.
        SensorListener sensor = new SensorListener(handler, new DataProviderManager()) {
            @Override
            public void messageSendSucceeded(int msgId) {
                confirmed.add(msgId);
            }

            @Override
            public synchronized void receiveMessage(String message) {
                replies.add(message);
                super.receiveMessage(message);
            }
        };
        PipedConnector connector = new PipedConnector();
        SerialConnection connection = new SerialConnection(sensor, handler, connector);
        // The listener needs the connection to send commands, and the connection needs the
        // listener to report to, so the two are linked once both exist.
        sensor.setConnection(connection);
        await("connected", handler::isConnected);

        sensor.sendVersionRequest();
        // The version request is confirmed with message id 1, and its first byte on the wire is
        // 'i'.
        assertEquals(Integer.valueOf(1), confirmed.poll(5, TimeUnit.SECONDS));
        assertEquals('i', connector.sent.read());
        // The update request's counter goes out as one byte, also past 127.
        while (Protocol.getPacketCounter() != 127) {
            Protocol.getUpdateRequest();
        }
        // The counter stands at 127 here and the request carries 128, which read() returns as the
        // unsigned 0x80 rather than -128.
        sensor.sendMessage(Protocol.getUpdateRequest());
        assertEquals('x', connector.sent.read());
        assertEquals(0x80, connector.sent.read());

        // Three sensor messages back to back: a 'v' packet carrying 4012 as the voltage, a version
        // line ended by CR LF, and a text reply ended by '>'.
        connector.sensor.write(packet('v', 4012, 10, 900));
        connector.sensor.write("i2.5.1\r\n".getBytes());
        connector.sensor.write("se|667>".getBytes());
        // The voltage and version are checked only after the last reply arrives, which relies on
        // the messages being handled in the order they were written.
        assertEquals("se|667>", replies.poll(5, TimeUnit.SECONDS));
        assertEquals(4012, Protocol.getVoltage());
        assertEquals("2.5.1", ApplConfig.getFirmwareVersion());
        assertEquals(667, Protocol.getWheelRatio());

        // The first composite packet after opening is dropped; the next one is merged.
        connector.sensor.write(composite(1, 2, 3));
        // A z of 1013 marks the second packet as the one merged; x and y are then checked against
        // that same packet, and -12 shows the axes come back signed.
        connector.sensor.write(composite(11, -12, 1013));
        await("accelerometer reading", () -> Protocol.getAccelerometerReading().getZ() == 1013);
        assertEquals(11, Protocol.getAccelerometerReading().getX());
        assertEquals(-12, Protocol.getAccelerometerReading().getY());

        // A close from the library side must also be reported, turning isConnected false.
        connection.close();
        await("closed", () -> !handler.isConnected());
    }

    /**
     * Records the connection's events and text replies in order.
     */
    static class EventListener implements IConnectionListener {
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        /**
         * Send confirmations and binary packets are ignored; only the events compared in the tests
         * are queued.
         */
        public void messageSendSucceeded(int messageId) {
        }

        public void errorOccuredDuringConnection(String message) {
            events.add("error");
        }

        public void connectionClosed(byte closeReason) {
            events.add("closed " + closeReason);
        }

        public void connectionOpened() {
            events.add("opened");
        }

        public void receiveMessage(String msg) {
            events.add(msg);
        }

        public void handlePacket(int messageId, InputStream dis) {
        }
    }

    @Test
    public void openFailureAndALostStreamAreReported() throws Exception {
        EventListener listener = new EventListener();
        BlockingQueue<String> events = listener.events;
        RideHandler logger = new RideHandler();
        // A connector whose open throws must come back as an error event, not as an exception from
        // the constructor.
        new SerialConnection(listener, logger, new PipedConnector() {
            @Override
            public void openConnection() throws IOException {
                throw new IOException("no sensor");
            }
        });
        assertEquals("error", events.poll(5, TimeUnit.SECONDS));

        PipedConnector connector = new PipedConnector();
        SerialConnection connection = new SerialConnection(listener, logger, connector);
        assertEquals("opened", events.poll(5, TimeUnit.SECONDS));
        // Ending the sensor's side of the input is reported as a close with reason
        // CLOSE_REASON_EXTERNAL.
        connector.sensor.close();
        assertEquals("closed " + IServerConnectionHandlerListener.CLOSE_REASON_EXTERNAL, events.poll(5, TimeUnit.SECONDS));

        // Sending null on the closed link is reported as an error event.
        connection.sendMessage((byte[]) null);
        assertEquals("error", events.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void anXYStreamGoesToTheStreamListenerAndRepliesFollowAfterIt() throws Exception {
        EventListener listener = new EventListener();
        PipedConnector connector = new PipedConnector();
        SerialConnection connection = new SerialConnection(listener, new RideHandler(), connector);
        assertEquals("opened", listener.events.poll(5, TimeUnit.SECONDS));
        // The listener reads straight from the connection's input up to the finish byte, so what
        // it leaves unread, here the se|667> reply, is still parsed as a normal reply afterwards.
        connection.setStreamListener(new XYStreamListener() {
            public void readStream(InputStream in) throws IOException {
                StringBuilder points = new StringBuilder();
                int b;
                while ((b = in.read()) != XYStreamListener.COMMAND_FINISH) {
                    points.append((char) b);
                }
                listener.events.add("stream " + points);
            }
        });
        // The leading 'f' hands the bytes after it to the stream listener.
        connector.sensor.write("f12,34;13,35Ose|667>".getBytes());
        assertEquals("stream 12,34;13,35", listener.events.poll(5, TimeUnit.SECONDS));
        assertEquals("se|667>", listener.events.poll(5, TimeUnit.SECONDS));
        connection.close();
    }

    @Test
    public void aRideStreamedFromTheHubGivesSpeedDistanceAndRideTime() throws Exception {
        new AccelerometerReader();
        // These settings are static and stay set for any test that runs later.
        ApplConfig.setUpdateDelay(100);
        ApplConfig.setWheelFactor(700);
        RideHandler handler = new RideHandler();
        DataProviderManager manager = new DataProviderManager();
        manager.registerDataProviderSubscriber(new ApplicationUpdater(handler));
        SensorListener sensor = new SensorListener(handler, manager);
        // HubSensor(4) simulates a wheel turning 4 times a second and answers the library's
        // commands itself.
        sensor.setConnection(new SerialConnection(sensor, handler, new HubSensor(4)));
        await("connected", handler::isConnected);
        // The stats are reset only after connecting, so the timer and distance count just the ride
        // started next.
        Protocol.resetStats();
        Protocol.setStarted(true);
        handler.setStatus(ConnectableApplicationHandler.STATUS_DRIVING);
        sensor.startDriving();
        await("a second of riding", () -> Protocol.getTimer() >= 1000);
        Protocol.setStarted(false);
        sensor.stop();
        // 4 turns of 2.2 m a second
        assertEquals(31.7, Protocol.getVelocity(), 0.5);
        assertEquals(8.8 * Protocol.getTimer() / 1000, Protocol.getDistance(), 0.5);
    }

    @Test
    public void wheelSizeAndMagneticCalibrationResultsReachTheViewHandlers() throws Exception {
        final RideHandler handler = new RideHandler();
        final BlockingQueue<String> shown = new LinkedBlockingQueue<String>();
        SensorListener sensor = new SensorListener(handler, new DataProviderManager());
        PipedConnector connector = new PipedConnector();
        sensor.setConnection(new SerialConnection(sensor, handler, connector));
        await("connected", handler::isConnected);
        // Each callback queues one line, so each poll below checks one result in order.
        sensor.registerMagneticCalibrationViewHandler(new MagneticCalibrationViewHandler() {
            public void magneticTableReceived() {
                shown.add("table " + Protocol.getTableX().size());
            }

            public void calibrationFinished(byte zeroPoint) {
                shown.add("magnetic " + zeroPoint);
            }

            public ProgressListener getProgress() {
                return null;
            }

            public boolean isCancelled() {
                return false;
            }
        });
        CalibrationViewHandler wheel = new CalibrationViewHandler() {
            public void setCurrentValue(int value) {
                shown.add("wheel " + value);
            }

            public void notifyIncorrectResult(Exception e) {
                shown.add("incorrect");
            }
        };

        // The magnetic table in protocol 31: a count, then x, y and z of each point.
        connector.sensor.write(new byte[] {'t', 4});
        // Offset 1 and length 24 skip packet's prefix byte and write only the 12 shorts, 4 points
        // of x, y and z, after the 't' and count of 4 sent just before.
        connector.sensor.write(packet('t', 1, 1, 0, 2, 2, 0, 3, 3, 0, 4, -4, 0), 1, 24);
        assertEquals("table 4", shown.poll(5, TimeUnit.SECONDS));
        // The fourth point's y, written as -4, must come back signed.
        assertEquals(Short.valueOf((short) -4), Protocol.getTableY().get(3));

        // 20 table points of 4 are 5 turns over 10 m: 318.31 * 4 / 20 * 10 rounds to 637.
        ApplConfig.setCalibrationDistance(10);
        // startCalibration and stopCalibration each send a 'b', read back below; the sensor's
        // reply, 'b' and a 4-byte count of table points, then gives the result.
        sensor.startCalibration(wheel);
        sensor.stopCalibration();
        assertEquals('b', connector.sent.read());
        assertEquals('b', connector.sent.read());
        DataOutputStream out = new DataOutputStream(connector.sensor);
        out.write('b');
        out.writeInt(20);
        assertEquals("wheel 637", shown.poll(5, TimeUnit.SECONDS));
        await("calibration done", () -> handler.getCalibrationMode() == 0);
        // A second round answered with just 1 point must give notifyIncorrectResult instead of a
        // value.
        sensor.stopCalibration();
        out.write('b');
        out.writeInt(1);
        assertEquals("incorrect", shown.poll(5, TimeUnit.SECONDS));

        sensor.startMagneticCalibration();
        connector.sensor.write("m0>".getBytes());
        assertEquals("magnetic 0", shown.poll(5, TimeUnit.SECONDS));

        // Earlier protocols send the table as text, with x and y only.
        Protocol.setProtocolVersion(30);
        // Two lines of x|y and a closing '>' give the points (10, -5) and (3, 7).
        connector.sensor.write("t10|-5\r\n3|7\r\n>".getBytes());
        assertEquals("table 2", shown.poll(5, TimeUnit.SECONDS));
        // The z list still gets one entry per point, though the text carries no z.
        assertEquals(2, Protocol.getTableZ().size());
        assertEquals(0f, Protocol.calculateDeviationFactor(), 0);
        // y runs from -5 to 7, a range of 12.
        assertEquals(12, Protocol.getMagneticYRange());
    }

    @Test
    public void aStreamHeaderWithoutATableLengthKeepsTheLastOne() throws Exception {
        new AccelerometerReader();
        ApplConfig.setWheelFactor(700);
        RideHandler handler = new RideHandler();
        SensorListener sensor = new SensorListener(handler, new DataProviderManager());
        PipedConnector connector = new PipedConnector();
        sensor.setConnection(new SerialConnection(sensor, handler, connector));
        await("connected", handler::isConnected);
        // Velocity is zeroed first, so the await below sees only the speed from these records.
        Protocol.setVelocity(0);
        sensor.startDriving();
        // The header with a table length of 0, then two records a quarter second apart, each a
        // whole turn of the first stream's 120 points.
        DataOutputStream out = new DataOutputStream(connector.sensor);
        // The header bytes are 'r', the period 250 as the two bytes 0 and 250, a table length of
        // 0, and '>'; 250 does not fit a byte literal, hence the cast.
        out.write(new byte[] {'r', 0, (byte) 250, 0, '>'});
        for (int i = 0; i < 2; i++) {
            // 488 ticks is 250 ms at the 1953 ticks a second that HubSensor sends (488 / 1953 ≈
            // 0.2499 s).
            out.writeInt(488);
            out.writeInt(120);
            out.writeShort(0);
            out.writeShort(0);
            out.writeShort(1024);
        }
        await("speed", () -> Protocol.getVelocity() > 0);
        // 2.2 m in 250 ms
        assertEquals(31.7, Protocol.getVelocity(), 0.5);
        sensor.stop();
        // Closing the sensor side ends the connection's reads.
        connector.sensor.close();
    }

    /**
     * The timeout turns a reader stuck on a cut-short packet into a failure instead of a hang.
     */
    @Test(timeout = 20000)
    public void aLinkThatEndsInsideAPacketIsClosedInsteadOfReadForever() throws Exception {
        // A stop key that ends after "Flow" must read as false.
        assertFalse(Protocol.readStopFlowKey(new ByteArrayInputStream("Flow".getBytes()), null));
        // A stream header, and a magnetic calibration result, each cut short.
        for (byte[] cut : new byte[][] {{'r', 0, (byte) 250, 120}, {'m'}}) {
            RideHandler handler = new RideHandler();
            SensorListener sensor = new SensorListener(handler, new DataProviderManager());
            PipedConnector connector = new PipedConnector();
            sensor.setConnection(new SerialConnection(sensor, handler, connector));
            await("connected", handler::isConnected);
            connector.sensor.write(cut);
            connector.sensor.close();
            await("closed", () -> !handler.isConnected());
        }
    }
}
