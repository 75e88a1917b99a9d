/*
 * Talks to a wheel sensor over a connection and turns its replies into motion, cadence,
 * accelerometer, voltage, version and sensitivity beans, which it publishes through the data
 * provider observer. Text replies arrive in receiveMessage and are routed by the handler's status.
 * In polling mode each reply triggers the next request, and repeating timers resend a request that
 * got no answer. Binary packets arrive in handlePacket; an angle stream there is read by
 * RotationStreamHandler into a queue that a second thread turns into distance, speed and
 * acceleration. The handler's status, the connection field and Protocol's static state are shared
 * by all of these paths.
 */
package somo.common.data.sensor;

import com.veldetor.util.ProgressListener;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import somo.common.ApplConfig;
import somo.common.ConnectableApplicationHandler;
import somo.common.Protocol;
import somo.common.data.AccelerometerData;
import somo.common.data.CadenceData;
import somo.common.data.CompositeData;
import somo.common.data.DataProvider;
import somo.common.data.DataProviderManager;
import somo.common.data.MotionData;
import somo.common.data.TimerData;
import somo.common.file.LoggableEventListener;
import somo.common.file.Logger;
import somo.common.view.CalibrationViewHandler;
import somo.common.view.MagneticCalibrationViewHandler;
import somo.phone.accelerometer.AccelerometerProxyListener;
import somo.phone.accelerometer.CadenceCalculator;
import somo.phone.btcom.connection.IConnectionListener;
import somo.phone.btcom.connection.IServerConnectionHandlerListener;

/**
 * Registered as a TYPE_MAGNETIC_SENSOR provider; the connection layer calls the
 * IConnectionListener methods, some of them synchronized so that close, error and message handling
 * do not interleave.
 */
public class SensorListener extends DataProvider implements IConnectionListener {
	public static final boolean TEST_ANGLE_ZERO = false;
	public static final boolean TEST_FLOW_END = false;
	/**
	 * Static and mutable; set to "request" by requestMagneticTable and to "mc_finished:" plus the
	 * result code by magneticCalibrationFinished.
	 */
	public static String testStatus = "init";
	TimerTask voltageTask = null;
	Vector copyTableX;
	Vector copyTableY;
	Timer voltageTimer = null;
	/**
	 * Pending one-shot update request; scheduleUpdateRequest replaces it and resetTimer cancels
	 * it.
	 */
	TimerTask tt = null;
	Timer timer = null;
	/**
	 * Repeating resend of the last polled request, armed by scheduleReset and stopped by
	 * cancelReset.
	 */
	TimerTask resetTask = null;
	Timer resetTimer = null;
	/**
	 * Phone wall-clock time of the most recent angle-stream record, written by readAngle.
	 */
	private long lastDataTimestamp;
	/**
	 * Sensor time of the previous full V3 packet, used to work out the time span covered by its
	 * raw accelerometer samples; it starts at 0.
	 */
	private long prevTransmissionTime;

	/**
	 * One angle-stream record together with the phone time at which it was read; the
	 * three-argument constructor leaves the acceleration values at zero.
	 */
	private static class AngleJob {
		final int angle;
		final long timestamp;
		final int timer;
		final short accZ;
		final short accY;
		final short accX;

		AngleJob(int angle, long timestamp, int timer) {
			this.angle = angle;
			this.timestamp = timestamp;
			this.timer = timer;
			accZ = 0;
			accY = 0;
			accX = 0;
		}
		AngleJob(int angle, long timestamp, int timer, short accX, short accY, short accZ) {
			this.angle = angle;
			this.timestamp = timestamp;
			this.timer = timer;
			this.accX = accX;
			this.accY = accY;
			this.accZ = accZ;
		}
	}

	/**
	 * Producer and consumer over a blocking queue: handleStream reads records on the caller's
	 * thread and a thread it starts converts them.
	 */
	private class RotationStreamHandler implements RotationStreamListener {
		/**
		 * Volatile because the consumer thread reads it while stop and claimStop clear it from
		 * other threads.
		 */
		private volatile boolean started = false;
		private LinkedBlockingQueue<AngleJob> queue = new LinkedBlockingQueue<AngleJob>();
		private FileOutputStream dumpFile;
		/**
		 * Angle units per wheel rotation, used to turn a raw angle into rotations; the stream
		 * header can replace it.
		 */
		private int numPoints = 120;

		/* (non-Javadoc)
		 * @see somo.common.data.sensor.RotationStreamListener#handleStream(java.io.InputStream)
		 */
		@Override
		public void handleStream(InputStream is) throws IOException {
			DataInputStream dis = new DataInputStream(is);
			// The stream header is a 16-bit rate and an unsigned table length (0..255), followed
			// by bytes up to '>'. A length of 0 keeps the previous stream's (120 at first) and
			// leaves the Protocol table length unchanged.
			int rate = dis.readShort();
			int length = dis.readUnsignedByte();
			if (length > 0) {
				numPoints = length;
				Protocol.setTableLength(numPoints);
			}
			if (DataProviderManager.DEBUG) {
				System.out
						.println("RotationStreamHandler.handleStream() rate="
								+ rate + ", table length=" + numPoints);
			}
			int ch;
			do {
				// Throws EOFException when the link drops inside the header.
				ch = dis.readUnsignedByte();
				if (DataProviderManager.DEBUG) {
					System.out.print(new String(new byte[] { (byte) ch }));
				}
			} while (ch != ">".getBytes()[0]);
			// A rate of 0 ends the stream after its header: no consumer thread is started and no
			// stop request is sent.
			if (rate == 0) {
				if (DataProviderManager.DEBUG) {
					System.out.println("RotationStreamHandler.handleStream() rate=0 : exit");
				}
			} else {
				if (DataProviderManager.DEBUG) {
					try {
						// In debug builds each converted record is also written as a tab-separated
						// row to a file named by Logger.
						this.dumpFile = handler
								.openFile(
										"debug",
										Logger
												.getLogFileName("stream", "csv", 0));
						dumpFile
								.write("timestamp\t ph. t.\t sr. t.\t total t.\t #\t queue\t pixl.\t dist.\t speed\t accl.\t accX\t accY\t accZ\r\n"
										.getBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Runs on its own thread, so conversion and observer callbacks never delay reading
				// from the stream.
				Runnable processor = new Runnable() {
					public void run() {
						long prevTimestamp = 0;
						float prevSpeed = 0;
						long beginTimestamp = 0;
						int readings = 0;
						int TEST_OK = 0;
						do {
							// Once started is cleared, the consumer keeps draining what is queued
							// and exits when the queue is empty; while streaming it blocks in poll
							// instead.
							if (!started) {
								int size = queue.size();
								if (size <= 0) {
									break;
								}
							}
							try {
								// Waits up to one hour for a record; a timeout returns null and
								// ends the thread.
								AngleJob job = queue.poll(1,
										TimeUnit.HOURS);
								if (job != null) {
									// Example: an angle of 60 with 120 points per rotation gives
									// 0.5 rotations.
									float rots = (float) job.angle
											/ numPoints;
									// Example: with a wheel factor of 700 and 0.5 rotations, 700 ×
									// 0.5 × π / 1000 ≈ 1.0996.
									float distance = ApplConfig.getWheelFactor()
											* rots * (float) Math.PI / 1000.0f;
									// The first record only seeds both timestamps and is not
									// published, so each published speed has a preceding record.
									if (readings == 0) {
										prevTimestamp = job.timestamp;
										beginTimestamp = prevTimestamp;
										readings++;
										continue;
									}
									// The sensor timer counts 1953 ticks per second; 977 ticks
									// becomes about 500.3 ms.
									float time = (float) job.timer
											/ 1953.0f
											* 1000.0f;
									// Example: distance 1.0996 over 500 ms gives 3600 × 1.0996 /
									// 500 ≈ 7.917; abs makes backward rotation positive. A timer
									// of 0 makes float division yield infinity or NaN rather than
									// throw.
									float speed = Math.abs((3600.0f * distance)
											/ (time));
									// Change in speed per second of this record's time; prevSpeed
									// starts at 0, so the first published value measures against
									// standing still.
									float acceleration = 1000.0f
											* (speed - prevSpeed) / time;
									TEST_OK++;
									// Columns follow the header row written to the dump file when
									// the stream opened.
									if (DataProviderManager.DEBUG) {
										NumberFormat nf = NumberFormat
												.getInstance();
										nf.setMaximumFractionDigits(3);
										nf.setMinimumFractionDigits(3);
										StringBuilder sb = new StringBuilder();
										sb.append(String.format(
												"%1$tH:%1$tM:%1$tS.%1$tL",
												job.timestamp));
										sb.append("\t");
										sb.append((job.timestamp - prevTimestamp));
										sb.append("\t");
										sb.append(Math.round(time));
										sb.append("\t");
										sb
												.append((job.timestamp - beginTimestamp));
										sb.append("\t");
										sb.append(readings);
										sb.append("\t");
										sb.append(queue.size());
										sb.append("\t");
										sb.append(job.angle);
										sb.append("\t");
										sb.append(nf.format(distance));
										sb.append("\t");
										sb.append(nf.format(speed));
										sb.append("\t");
										sb.append(nf.format(acceleration));
										sb.append("\t");
										sb.append(job.accX);
										sb.append("\t");
										sb.append(job.accY);
										sb.append("\t");
										sb.append(job.accZ);

										sb.append("\r\n");
										System.out.print("Sensor:\t"
												+ sb.toString());
										try {
											if (dumpFile != null) {
												dumpFile.write(sb.toString()
														.getBytes());
											}
										} catch (IOException e1) {
											e1.printStackTrace();
										}
									}
									// Updated only after the values above have used the previous
									// record.
									prevTimestamp = job.timestamp;
									prevSpeed = speed;
									readings++;
									// The motion and accelerometer beans belong to mCompositeData,
									// so the single dataUpdated call with the composite publishes
									// both.
									mMotionData.setTime(Math.round(time));
									mMotionData.setAngle(job.angle);
									mMotionData.setDistance(distance);
									mMotionData.setSpeed(speed);
									mMotionData.setAcceleration(acceleration);
									mAccelerometerData.setT(job.timestamp);
									mAccelerometerData.setX(job.accX);
									mAccelerometerData.setY(job.accY);
									mAccelerometerData.setZ(job.accZ);
									// Observers are called on the consumer thread, not on the
									// connection thread.
									getDataProviderObserver().dataUpdated(
											SensorListener.this,
											mCompositeData);
								} else {
									System.out
											.println("SensorListener.RotationStreamHandler: poll timed out! >>>>>>>>>>>>>>>>>>>>>"
													+ System
															.currentTimeMillis());
									break;
								}
							} catch (InterruptedException e1) {
								break;
							}
						} while (true);
					}
				};
				// The consumer starts before the reading loop so records are converted as they
				// arrive.
				new Thread(processor).start();
				// Reads until started is cleared; start must have set it before the stream
				// arrives, otherwise the loop is skipped and a stop is sent at once. An
				// IOException from readAngle leaves handleStream without running the steps below.
				while (started) {
					AngleJob angle = readAngle(dis);
					queue.add(angle);
					if (IConnectionListener.DEBUG) {
						System.out.println("Just added, queue sz="
								+ queue.size() + " >>>>>>>>>>>>>>>>>"
								+ System.currentTimeMillis());
					}
				}
				// The stop request goes out first, then the stream's closing part is read, so the
				// input is back at a packet boundary afterwards.
				stop();
				if (dumpFile != null) {
					dumpFile.close();
					dumpFile = null;
				}
				Protocol.readStopFlowKey(dis, null);
			}
		}

		/**
		 * Each record is 16 big-endian bytes: int timer ticks, int angle, then X, Y and Z as
		 * shorts. The timestamp is the phone's time of reading, not a sensor value.
		 */
		private AngleJob readAngle(DataInputStream dis) throws IOException {
			long timestamp = lastDataTimestamp = System.currentTimeMillis();
			
			int timer = dis.readInt();
			int angle = dis.readInt();
			short accX = dis.readShort();
			short accY = dis.readShort();
			short accZ = dis.readShort();
			
			return new AngleJob(angle, timestamp, timer, accX, accY, accZ);
		}

		/**
		 * Clears the flag without telling the sensor; the reading loop ends only after its next
		 * record has been read.
		 */
		public void claimStop() {
			started = false;
		}

		/**
		 * Also sends the stop packet; it can run more than once, for example from setStatus and
		 * then from the end of handleStream.
		 */
		public void stop() {
			started = false;
			sendMessage(Protocol.STOP_FLOW_PACKET_REQUEST);
		}

		/**
		 * The request is 'r', the update delay as two bytes, high byte first, and '>'. Example:
		 * 500 is 0x01F4, sent as 1 and 0xF4. Values above 65535 keep only their low 16 bits.
		 */
		public void start() {
			started = true;
			int rate = ApplConfig.getUpdateDelay();
			byte[] packet = new byte[] { "r".getBytes()[0],
					(byte) ((rate >> 8) & 0xff), (byte) (rate & 0xff),
					">".getBytes()[0] };
			sendMessage(packet);
		}
	}

	private RotationStreamHandler mRotationStreamListener;
	
	/**
	 * Byte codes for the magnetic calibration mode; calibrationStatus goes back to NORMAL when a
	 * calibration finishes.
	 */
	private byte MAGNETIC_CALIBRATION_MODE_NORMAL = 0;
	private byte MAGNETIC_CALIBRATION_MODE_COPY = 1;
	private byte MAGNETIC_CALIBRATION_MODE_VERIFY = 2;
    
    private byte calibrationStatus = MAGNETIC_CALIBRATION_MODE_NORMAL;

    private MagneticCalibrationViewHandler magneticCalibrationViewHandler;
	private CalibrationViewHandler calibrationViewHandler;

	private IServerConnectionHandlerListener mConnection;

	private ConnectableApplicationHandler handler;

	private CompositeData mCompositeData;
	private MotionData mMotionData;
	private CadenceData mCadenceData;
	private AccelerometerData mAccelerometerData;
	private VoltageData mVoltageData;
	private VersionData mVersionData;
	private SensitivityData mSensitivityData;

	/**
	 * The accelerometer bean is not registered with the provider directly; it is reachable only
	 * through the composite, which also holds the motion and cadence beans.
	 */
	public SensorListener(ConnectableApplicationHandler handler,
			DataProviderManager manager) {
		super(manager, TYPE_MAGNETIC_SENSOR);

		this.handler = handler;

		mRotationStreamListener = new RotationStreamHandler();
		
		mCompositeData = new CompositeData();
		addDataBean(mCompositeData);
		
		mMotionData = new MotionData();
		addDataBean(mMotionData);
		
		mCadenceData = new CadenceData();
		addDataBean(mCadenceData);
		
		mAccelerometerData = new AccelerometerData();
		
		mCompositeData.addDataBean(mMotionData);
		mCompositeData.addDataBean(mCadenceData);
		mCompositeData.addDataBean(mAccelerometerData);
		
		mVoltageData = new VoltageData();
		addDataBean(mVoltageData);
		
		mVersionData = new VersionData();
		addDataBean(mVersionData);
		
		mSensitivityData = new SensitivityData();
		addDataBean(mSensitivityData);
	}

	/**
	 * sendMessage drops every message until this has been set; closing or failing the connection
	 * sets it back to null.
	 */
	public void setConnection(IServerConnectionHandlerListener connection) {
		this.mConnection = connection;
	}

	/**
	 * Clears the connection; if the application is closing it is destroyed, otherwise the status
	 * returns to initial and the error is shown.
	 */
	@Override
	public synchronized void errorOccuredDuringConnection(String message) {
		handler.setConnected(false);
		mConnection = null;
		int status = handler.getStatus();
		if (status == ConnectableApplicationHandler.STATUS_CLOSE_APPLICATION) {
			handler.notifyDestroyed();
		} else {
			handler.setStatus(ConnectableApplicationHandler.STATUS_INITIAL);
			handler.showError("Error occured during connecion " + message);
		}
	}

	@Override
	public void messageSendSucceeded(int msgId) {
		// do nothing so far.
	}

	/**
	 * Marks the next composite packet as first so handlePacket skips publishing it, purges stale
	 * input, and resumes polling or streaming when the status is still driving.
	 */
	@Override
	public void connectionOpened() {
		if (DEBUG) {
			System.out.println("SensorListener.connectionOpened()");
		}
		LoggableEventListener.INSTANCE.addEvent(LoggableEventListener.EVENT_SENSOR_CONNECTED);
		Protocol.setFirstPacket(true);
		handler.setConnected(true);
		handler.getOdoDumper();
		
		handler.connectionOpened();
		if (mConnection != null) {
			mConnection.purgeInputStream();
		}
		if (handler.getStatus() == ConnectableApplicationHandler.STATUS_DRIVING) {
			startDriving();
		}
		if (DEBUG) {
			System.out.println("SensorListener.connectionOpened(): done");
		}
	}

	/**
	 * Streaming sends the stream request; polling starts by sending the settings packet, and its
	 * reply in receiveMessage begins the request cycle.
	 */
	public void startDriving() {
		if (Protocol.PROTOCOL_STREAMING) {
			mRotationStreamListener.start();
		} else {
			updateCalibration();
		}
	}

	/**
	 * Order matters: the connection is dropped and the timers cancelled before status changes, so
	 * a timer firing later finds no active driving request to resend.
	 */
	@Override
	public synchronized void connectionClosed(byte reason) {
		if (DEBUG) {
			System.out.println("SensorListener.connectionClosed()");
		}
		LoggableEventListener.INSTANCE.addEvent(LoggableEventListener.EVENT_SENSOR_DISCONNECTED);
		handler.setConnected(false);
		mConnection = null;
		cancelReset();
		if (handler.getOdoDumper() != null) {
			handler.getOdoDumper().interrupt();
			handler.setOdoDumper(null);
		}
		// The magnetic table is reset on every close.
		Protocol.resetMagneticTable();
		int status = handler.getStatus();
		if (status == ConnectableApplicationHandler.STATUS_CLOSE_APPLICATION) {
			handler.notifyDestroyed();
		} else {
			handler.notifyConnectionClosed();
			// A firmware-update status survives the close; every other status returns to initial.
			if (handler.getStatus() != ConnectableApplicationHandler.STATUS_UPDATE_FIRMWARE) {
				handler.setStatus(ConnectableApplicationHandler.STATUS_INITIAL);
			}
		}
		handler.setScheduler(null);
		// When isReconnect accepts the reason, the reconnect flag is cleared and a new connection
		// is started at once.
		if (!handler.isReconnect(reason)) {
			// Other statuses were told above.
			if (status == ConnectableApplicationHandler.STATUS_CLOSE_APPLICATION) {
				handler.notifyConnectionClosed();
			}
		} else {
			handler.setReconnect(false);
			handler.startConnection();
		}
	}

	/**
	 * Text-packet path, split three ways by the handler's status: driving polls, wheel calibration
	 * computes a ratio, and every other status accepts only magnetic-table and sensitivity
	 * replies.
	 */
	@Override
	public synchronized void receiveMessage(String message) {
		if (ApplConfig.DEBUG) {
			System.out.print("SensorListener.receiveMessage(): " + message
					+ " ;status=" + handler.getStatus() + ";type="
					+ Protocol.getPacketType(message) + "; bytes=");
			StringBuilder sb = new StringBuilder();
			byte[] m = message.getBytes();
			for (byte b : m) {
				sb.append(b);
				sb.append(" ");
			}
			System.out.println("[ " + sb + "]");
		}
		// If parsing throws or isGoodResultVelocityDistance returns true, the reply is dropped and
		// the update request is resent at once.
		if (handler.getStatus() == ConnectableApplicationHandler.STATUS_DRIVING) {
			boolean goodResult = true;
			try {
				Protocol.parsePacket(message);
				if (Protocol.getPacketType() == Protocol.PACKET_TYPE_VOLTAGE
						&& Protocol.getVoltage() < ApplConfig.getLowBatteryVoltage()) {
					handler.notifyLowBattery();
				}
				if (Protocol.isGoodResultVelocityDistance()) {
					goodResult = false;
				}
			} catch (Exception e) {
				goodResult = false;
			}
			if (!goodResult) {
				sendUpdateRequest();
			} else {
				if (ApplConfig.DEBUG) {
					System.out.println("Packet Type = "
							+ Protocol.getPacketType());
				}
				// Voltage replies end here and send no further request; the reset timer that is
				// already armed keeps resending.
				if (Protocol.getPacketType() != Protocol.PACKET_TYPE_VOLTAGE) {
					// A settings reply that echoes the current wheel factor confirms it and starts
					// polling; any other ratio makes the settings be sent again.
					if (Protocol.getPacketType() == Protocol.PACKET_TYPE_SETTINGS) {
						if (Protocol.getWheelRatio() == ApplConfig
								.getWheelFactor()) {
							sendUpdateRequest();
						} else {
							updateCalibration();
						}
					} else if (Protocol.getPacketType() == Protocol.PACKET_TYPE_COMPOSITE
							|| Protocol.getPacketType() == Protocol.PACKET_TYPE_COMPOSITE2
							|| Protocol.getPacketType() == Protocol.PACKET_TYPE_COMPOSITE_V3
							|| Protocol.getPacketType() == Protocol.PACKET_TYPE_COMPOSITE_V3_FULL) {
						// A packet ID that differs from the expected counter is only logged; the
						// reply is still accepted.
						if (Protocol.getPacketId() != Protocol
								.getPacketCounter()) {
							handler.addLogMessage("Wrong packet ID: "
									+ Protocol.getPacketId() + "; expected: "
									+ Protocol.getPacketCounter());
						}
						
						// The next request goes out after the update delay, and its reply returns
						// here, which keeps the polling loop going.
						scheduleUpdateRequest(ApplConfig.getUpdateDelay());
					}
				}
			}
		} else if (handler.getStatus() == ConnectableApplicationHandler.STATUS_CALIBTATE_SENSOR) {
			try {
				Protocol.parsePacket(message);
				if (Protocol.getPacketType() == Protocol.PACKET_TYPE_COMPOSITE
						|| Protocol.getPacketType() == Protocol.PACKET_TYPE_COMPOSITE2
						|| Protocol.getPacketType() == Protocol.PACKET_TYPE_COMPOSITE_V3
						|| Protocol.getPacketType() == Protocol.PACKET_TYPE_COMPOSITE_V3_FULL) {
					// Only after stopCalibration has asked for the result does a composite reply
					// change the wheel factor; earlier composite replies just reset Protocol.
					if (handler.getCalibrationMode() == ConnectableApplicationHandler.CALIBRATION_MODE_RESULT_REQUESTED) {
						if (Protocol.isGoodResultVelocityDistance()) {
							throw new Exception("Bad result "
									+ ".v=" + Protocol.getVelocity()
									+ "\r\nc=" + Protocol.getCoordinate()
									+ "\r\nt=" + Protocol.getTime()
									+ "\r\ncurr="
									+ ApplConfig.getWheelFactor());
						}
						// Scales the factor by intended over measured distance. Example: factor
						// 700, calibration distance 100 and coordinate 140 give 700 × 100 / 140 =
						// 500.
						int newRatio = (int) Math.ceil(ApplConfig
								.getWheelFactor()
								* ApplConfig.getCalibrationDistance()
								/ Protocol.getCoordinate());
						// Ratios from 100 to 1000 inclusive are accepted; anything outside is
						// reported as a bad result.
						if (newRatio > 1000 || newRatio < 100) {
							throw new Exception("bad ratio=" + newRatio
									+ "\r\nold=" + ApplConfig.getWheelFactor()
									+ "\r\nc_dist="
									+ ApplConfig.getCalibrationDistance()
									+ "\r\nactual="
									+ Protocol.getCoordinate());
						}
						ApplConfig.setWheelFactor(newRatio);
						if (calibrationViewHandler != null) {
							calibrationViewHandler.setCurrentValue(ApplConfig
									.getWheelFactor());
						}
						handler
								.setCalibrationMode(ConnectableApplicationHandler.CALIBRATION_MODE_NONE);
						// Sends the new factor to the sensor; the settings reply below cancels the
						// resend timer and resends only if the echoed ratio still differs.
						updateCalibration();
					}
					Protocol.reset();
				} else if (Protocol.getPacketType() == Protocol.PACKET_TYPE_SETTINGS) {
					cancelReset();
					if (Protocol.getWheelRatio() != ApplConfig.getWheelFactor()) {
						updateCalibration();
					}
				}
			} catch (Exception ex) {
				Protocol.reset();
				if (handler.getCalibrationMode() != ConnectableApplicationHandler.CALIBRATION_MODE_STARTED) {
					handler.setStatus(ConnectableApplicationHandler.STATUS_CALIBTATE_SENSOR);
					handler
							.setCalibrationMode(ConnectableApplicationHandler.CALIBRATION_MODE_NONE);
					calibrationViewHandler.notifyIncorrectResult(ex);
					handler.showError("Incorrect result.\nPlease, try again.");
				}
			}
		} else {
			try {
				Protocol.parsePacket(message);
				if (Protocol.getPacketType() == Protocol.PACKET_TYPE_MAGNETIC_CALIBRATION_TABLE) {
					receivedMagneticTable();
				} else if (Protocol.getPacketType() == Protocol.PACKET_TYPE_SENSITIVITY || Protocol.getPacketType() == Protocol.PACKET_TYPE_SENSITIVITY_INQUIRE) {
					mSensitivityData.setSensitivity(Protocol.getSensitivity());
					getDataProviderObserver().dataUpdated(this, mSensitivityData);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Stops the stream first so its stop packet can still be sent, then cancels resends, marks the
	 * handler disconnected and closes the connection.
	 */
	@Override
	public void stop() {
		if (mRotationStreamListener.started) {
			mRotationStreamListener.stop();
		}
		cancelReset();
		setStarted(false);
		handler.setConnected(false);
		if (mConnection != null) {
			try {
				mConnection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starting happens through connectionOpened and startDriving instead.
	 */
	@Override
	public void start() {
	}
	
	/**
	 * Every message is logged, but it is sent only when a connection exists and the handler
	 * reports it as connected; otherwise it is silently dropped.
	 */
	public void sendMessage(String msg) {
		System.out.println("SensorListener.sendMessage():" + msg + ", mConnection=" + mConnection + ", connected=" + handler.isConnected());
		if (mConnection != null && handler.isConnected()) {
			mConnection.sendMessage(msg);
		}
	}

	public void sendMessage(byte[] msg) {
		System.out.println("SensorListener.sendMessage(byte[]):" + Arrays.toString(msg) + ", mConnection=" + mConnection + ", connected=" + handler.isConnected());
		if (mConnection != null && handler.isConnected()) {
			mConnection.sendMessage(msg);
		}
	}

	public IServerConnectionHandlerListener getConnection() {
		return mConnection;
	}

	/**
	 * Asks the connection object itself, unlike sendMessage, which relies on the handler's flag.
	 */
	public boolean isConnected() {
		return mConnection != null ? mConnection.isConnected() : false;
	}

	/**
	 * Polling mode only: the resend timer is armed before sending, so the settings packet repeats
	 * every no-response interval until a reply cancels or replaces the timer.
	 */
	public void updateCalibration() {
		if (!Protocol.PROTOCOL_STREAMING) {
			scheduleReset(Protocol.getSettingsPacket(ApplConfig.getWheelFactor()));
			sendMessage(Protocol.getSettingsPacket(ApplConfig.getWheelFactor()));
		}
	}

	/**
	 * Same pattern as updateCalibration, for the update request.
	 */
	private void sendUpdateRequest() {
		if (!Protocol.PROTOCOL_STREAMING) {
			scheduleReset(Protocol.getUpdateRequest());
			sendMessage(Protocol.getUpdateRequest());
		}
	}

	public void sendVolageRequest() {
		sendMessage("v");
	}

	/**
	 * Each call cancels the previous schedule, then requests voltage after one interval and again
	 * at every interval after that.
	 */
	private void scheduleVoltageRequest() {
		cancelVoltage();
		voltageTask = new TimerTask() {
			@Override
			public void run() {
				try {
					sendVolageRequest();
				} catch (Exception ex) {
					System.out.println("scheduleVoltageRequest(): "
							+ ex.getMessage());
					ex.printStackTrace();
				}
			};
		};
		voltageTimer = new Timer();
		voltageTimer.schedule(voltageTask, ApplConfig
				.getVoltageRequestTime(), ApplConfig.getVoltageRequestTime());
	}

	/**
	 * Cancels both the Timer and its task and clears the fields so the next schedule starts fresh.
	 */
	private void cancelVoltage() {
		if (voltageTimer != null) {
			voltageTimer.cancel();
			voltageTimer = null;
		}
		if (voltageTask != null) {
			voltageTask.cancel();
			voltageTask = null;
		}
	}

	/**
	 * Cancelling the Timer ends its background thread; cancelling the task as well keeps a
	 * cancelled task from being reused.
	 */
	private void resetTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
	}

	/**
	 * One-shot: fires once after delay milliseconds, and exceptions are swallowed so the timer
	 * thread keeps quiet.
	 */
	private void scheduleUpdateRequest(int delay) {
		resetTimer();
		tt = new TimerTask() {
			@Override
			public void run() {
				try {
					sendUpdateRequest();
				} catch (Exception ex) {
				}
			}
		};
		timer = new Timer();
		timer.schedule(tt, delay);
	}

	/**
	 * Resends timedOutPacket every no-response interval, but only while the status is driving; the
	 * input is purged first so a late partial reply is not mixed with the new one. Exceptions,
	 * including those from a cleared connection, are swallowed.
	 */
	private void scheduleReset(final String timedOutPacket) {
		cancelReset();
		resetTask = new TimerTask() {
			public void run() {
				try {
					byte status = handler.getStatus();
					if (status == ConnectableApplicationHandler.STATUS_DRIVING) {
						mConnection.purgeInputStream();
						sendMessage(timedOutPacket);
						System.out
								.println("SensorListener.scheduleReset(): sent "
										+ timedOutPacket);
					}
				} catch (Exception e) {
				}

			}

		};

		resetTimer = new Timer();
		resetTimer.schedule(resetTask, ApplConfig.getNoResponseTime(), ApplConfig
				.getNoResponseTime());
	}

	private void cancelReset() {
		if (resetTimer != null) {
			resetTimer.cancel();
			resetTimer = null;
		}
		if (resetTask != null) {
			resetTask.cancel();
			resetTask = null;
		}
	}

	/**
	 * The result arrives later as a magnetic calibration packet in handlePacket, which calls
	 * magneticCalibrationFinished.
	 */
	public void startMagneticCalibration() {
		handler.setStatus(ConnectableApplicationHandler.STATUS_MAGNETIC_CALIBRATION);
		sendMessage(
				Protocol.PACKET_PREFIX[Protocol.PACKET_TYPE_MAGNETIC_CALIBRATION]);
	}

	/**
	 * Driving is paused before asking so that a pending resend, which fires only while driving,
	 * does not interleave with the table reply.
	 */
	public void requestMagneticTable() {
		testStatus = "request";
		System.out.println("requestMagneticTable()");
		if (handler.getStatus() == ConnectableApplicationHandler.STATUS_DRIVING) {
			handler.setStatus(ConnectableApplicationHandler.STATUS_PAUSE_DRIVING);
		}
		sendMessage(Protocol.PACKET_PREFIX[Protocol.PACKET_TYPE_MAGNETIC_CALIBRATION_TABLE]);
	}

	public void cancelMagneticCalibration() {
		if (handler.getStatus() == ConnectableApplicationHandler.STATUS_MAGNETIC_CALIBRATION) {
			handler.setStatus(ConnectableApplicationHandler.STATUS_PAUSE_DRIVING);
		}
	}

	/**
	 * The error text with the result code is shown whenever a registered view handler reports that
	 * it is not cancelled.
	 */
	public void magneticCalibrationFinished(byte result) {
		testStatus = "mc_finished:" + result;
		System.out.println("magneticCalibrationFinished(" + result + ")");
		calibrationStatus = MAGNETIC_CALIBRATION_MODE_NORMAL;
		if (magneticCalibrationViewHandler != null
				&& !magneticCalibrationViewHandler.isCancelled()) {
			magneticCalibrationViewHandler.calibrationFinished(result);
			handler
					.showError("Calibration process failed by sensor. Please, try again. - "
							+ result);
		}
	}

	/**
	 * Compares element by element and returns false at the first difference; only the X sizes are
	 * compared, so each Y table must be at least as long as its X table. Two empty tables compare
	 * equal.
	 */
	private boolean compareTables(Vector tableX, Vector tableY, Vector tableX1,
			Vector tableY1) {
		if (tableX.size() == tableX1.size()) {
			for (int i = 0; i < tableX.size(); i++) {
				if (!((Short) tableX.elementAt(i)).equals(tableX1.elementAt(i))) {
					return false;
				}
				if (!((Short) tableY.elementAt(i)).equals(tableY1.elementAt(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Requires a registered magnetic calibration view handler.
	 */
	public void receivedMagneticTable() {
		System.out.println("receivedMagneticTable()");
		magneticCalibrationViewHandler.magneticTableReceived();
	}

    public void registerMagneticCalibrationViewHandler(MagneticCalibrationViewHandler handler) {
		this.magneticCalibrationViewHandler = handler;
	}

	public void removeMagneticCalibrationViewHandler() {
		this.magneticCalibrationViewHandler = null;
	}

	/**
	 * Leaving driving cancels the resend timer and stops the angle stream before the new status is
	 * stored, so neither keeps running outside driving.
	 */
	public void setStatus(byte status) {
		if (status != ConnectableApplicationHandler.STATUS_DRIVING
				&& handler.getStatus() == ConnectableApplicationHandler.STATUS_DRIVING) {
			cancelReset();
			if (mRotationStreamListener.started) {
				mRotationStreamListener.stop();
			}
		}
		handler.setStatus(status);
	}

	public byte getStatus() {
		return handler.getStatus();
	}

	/**
	 * The first 'b' starts measuring; the mode is set to STARTED only after the message is sent.
	 */
	public void startCalibration(CalibrationViewHandler listener) {
		this.calibrationViewHandler = listener;

		Protocol.reset();
		handler.setStatus(ConnectableApplicationHandler.STATUS_CALIBTATE_SENSOR);
		sendMessage("b");
		handler.setCalibrationMode(ConnectableApplicationHandler.CALIBRATION_MODE_STARTED);
	}

	/**
	 * The second 'b' ends measuring; RESULT_REQUESTED makes the next composite or condensed-angle
	 * reply compute the wheel ratio.
	 */
	public void stopCalibration() {
		System.out.println("stopCalibration()");
		sendMessage("b");
		handler
				.setCalibrationMode(ConnectableApplicationHandler.CALIBRATION_MODE_RESULT_REQUESTED);
	}

	public void removeCalibrationViewHandler() {
		this.calibrationViewHandler = null;
	}

	public void registerSensorAccelerometerListener(
			AccelerometerProxyListener accelerometerProxyListener) {
		handler.registerAccelerometerProxyListener(accelerometerProxyListener);
	}

	public void removeSensorAccelerometerListener() {
		handler.removeAccelerometerProxyListener();
	}
	
	/**
	 * Binary-packet path; the caller has already read the type, and the stream is positioned at
	 * the packet body.
	 */
	@Override
	public void handlePacket(int type, InputStream is) throws IOException {
		switch(type) {
		case Protocol.PACKET_TYPE_COMPOSITE:
		case Protocol.PACKET_TYPE_COMPOSITE2:
		case Protocol.PACKET_TYPE_COMPOSITE_V3:
			parseCompositePacketV31(new DataInputStream(is));
			// The first packet after connecting is still parsed, which keeps the stream aligned,
			// but it is not published.
			if (Protocol.isFirstPacket()) {
				Protocol.setFirstPacket(false);
				if (ApplConfig.DEBUG) {
					System.out
							.println("SensorListener.parseCompositePacketV31(): first packet after mConnection. skipped.");
				}
			} else {
				getDataProviderObserver().dataUpdated(this, mCompositeData);
			}
			break;

		case Protocol.PACKET_TYPE_VOLTAGE:
			readVoltage(new DataInputStream(is));
			getDataProviderObserver().dataUpdated(this, mVoltageData);
			break;
			
		case Protocol.PACKET_TYPE_VERSION:
			readVersion(is);
			getDataProviderObserver().dataUpdated(this, mVersionData);
			break;
			
		case Protocol.PACKET_TYPE_MAGNETIC_CALIBRATION_TABLE:
			Protocol.readMagneticTable(new DataInputStream(is));
			receivedMagneticTable();
			break;

		case Protocol.PACKET_TYPE_MAGNETIC_CALIBRATION:
			readMagneticCalibration(is);
			magneticCalibrationFinished(Protocol.getStatusMagneticCalibration());
			break;
			
		case Protocol.PACKET_TYPE_ANGLE_STREAM:
			mRotationStreamListener.handleStream(is);
			break;

		// The arrival time is taken before parsing and later dates the raw accelerometer samples
		// that follow the composite part.
		case Protocol.PACKET_TYPE_COMPOSITE_V3_FULL:
			long startedOn = System.currentTimeMillis();
			DataInputStream dis = new DataInputStream(is);
			parseCompositePacketV31(dis);
			readRawAccelerometer(dis, startedOn);
			if (Protocol.isFirstPacket()) {
				Protocol.setFirstPacket(false);
				if (ApplConfig.DEBUG) {
					System.out
							.println("SensorListener.parseCompositePacketV31(): first packet after mConnection. skipped.");
				}
			} else {
				getDataProviderObserver().dataUpdated(this,
						mCompositeData);
			}
			break;
			
		case Protocol.PACKET_TYPE_ANGLE_CONDENSED:
			DataInputStream stream = new DataInputStream(is);
			int angle = stream.readInt();
			if (handler.getCalibrationMode() == ConnectableApplicationHandler.CALIBRATION_MODE_RESULT_REQUESTED) {
				// Without a magnetic table pts stays 0, the ratio comes out as 0 and is rejected
				// by the range check below.
				int pts = 0;
				if (Protocol.getTableX() != null
						&& Protocol.getTableX().size() > 0) {
					pts = Protocol.getTableX().size();
				} else {
					if (calibrationViewHandler != null) {
						calibrationViewHandler.
								notifyIncorrectResult(new Exception(
										"Magnetic table is not set"));
					}
				}
				// Example: pts 120, angle 48000, calibration distance 200 give 318.31 × 120 /
				// 48000 × 200 ≈ 159.15, rounded to 159. An angle of 0 gives an infinite or NaN
				// quotient that the range check rejects.
				int newRatio = (int) Math.round(318.3098861837907 * pts / angle * ApplConfig.getCalibrationDistance());
				if (newRatio > 1000 || newRatio < 100) {
					String errRep = "bad ratio=" + newRatio + ", old="
							+ ApplConfig.getWheelFactor() + ", "
							+ "c_dist=" + ApplConfig.getCalibrationDistance()
							+ ", angle=" + angle
							+ ", table=" + pts;
					calibrationViewHandler
							.notifyIncorrectResult(new Exception(
									errRep));
					System.out
							.println("SensorListener.handleCalibration(): " +
									errRep);
					handler.setCalibrationMode(ConnectableApplicationHandler.CALIBRATION_MODE_NONE);
					return;
				}
				// This path only reports the value to the view; it does not store it in ApplConfig
				// as the text path does.
				calibrationViewHandler.setCurrentValue(newRatio);
				handler.setCalibrationMode(ConnectableApplicationHandler.CALIBRATION_MODE_NONE);
			}
			
			break;
			
		case Protocol.PACKET_TYPE_EARTH_CORRECTION_FREQ:
			DataInputStream dis1 = new DataInputStream(is);
			// The rate is read as a signed byte and only logged.
			int rate = dis1.readByte();
			System.out
					.println("SensorListener.handlePacket(PACKET_TYPE_EARTH_CORRECTION_FREQ): "
							+ rate);
			break;
			
		// Other types are ignored and their bytes are left unread.
		default:
			
		}
	}

	/**
	 * Fixed 28-byte big-endian body: byte ID, ints for time, distance, speed and acceleration,
	 * unsigned byte of clicks, int period, and three shorts for X, Y and Z. The three motion
	 * values arrive scaled by 1000; for example 12345 becomes 12.345, and speed is made positive.
	 */
	public void parseCompositePacketV31(DataInputStream dis) throws IOException {
		if (DEBUG) {
			System.out.println("parseCompositePacketV31(): Reading V3 packet. Available: " + dis.available());
		}
		long startedOn = System.currentTimeMillis();
		byte packetId = dis.readByte();
		Protocol.setPacketId(packetId);
		int time = dis.readInt();
		mMotionData.setTime(time);
		
		int distanceRaw = dis.readInt();
		mMotionData.setDistance(distanceRaw / 1000.0f);
		
		int speedRaw = dis.readInt();
		mMotionData.setSpeed(Math.abs(speedRaw / 1000.0f));
		
		int accelerationRaw = dis.readInt();
		mMotionData.setAcceleration(accelerationRaw / 1000.0f);
		
		mCadenceData.setTime(time);
		mCadenceData.setCadenceClicks(dis.readUnsignedByte());
		mCadenceData.setCadencePeriod(dis.readInt());
		
		short accX = dis.readShort();
		short accY = dis.readShort();
		short accZ = dis.readShort();
		mAccelerometerData.setX(accX);
		mAccelerometerData.setY(accY);
		mAccelerometerData.setZ(accZ);
		
		mAccelerometerData.setT(System.currentTimeMillis());
		
		if (ApplConfig.DEBUG) {
			System.out.println("parseCompositePacketV31(): cnt="
					+ packetId + " : exp="
					+ Protocol.getPacketCounter() + ", t="
					+ time + ", d=" + distanceRaw
					+ ", v=" + speedRaw
					+ ", a=" + accelerationRaw + ", click=" + mCadenceData.getCadenceClicks() + ", cadenceNow=" + CadenceCalculator.getSensorCadence()
					+ ", period=" + mCadenceData.getCadencePeriod()
					+ ", aX=" + accX
					+ ";aY=" + accY
					+ ";aZ=" + accZ
					);
							

		}

		Protocol.setFreshPacket(true);
		
		long doneIn = System.currentTimeMillis() - startedOn;
		if (DEBUG) {
			System.out
					.println("SensorListener.parseCompositePacketV31(): Old "
							+ "Packet read in " + doneIn + " ms");
		}
	}
	
	/**
	 * The count byte allows 0 to 255 samples of 6 bytes each; they are read here on the caller's
	 * thread, then handed to a new thread so the caller can return.
	 */
	public void readRawAccelerometer(final DataInputStream dis,
			final long transmStarted) throws IOException {
		int size = dis.readUnsignedByte();
		final int[] x = new int[size];
		final int[] y = new int[size];
		final int[] z = new int[size];
		for (int i = 0; i < size; i++) {
			x[i] = dis.readShort();
			y[i] = dis.readShort();
			z[i] = dis.readShort();
		}
		System.out
				.println("SensorListener.readRawAccelerometer() of size="
						+ size + ". Done.");
		// The samples span the sensor time since the previous packet.
		final long time = mMotionData.getTime();
		// Read and replaced in one step, so each packet's span runs from the previous packet's
		// sensor time to this one.
		final long prevTime = prevTransmissionTime;
		prevTransmissionTime = time;
		Runnable process = new Runnable() {
			public void run() {
				// Example: arrival 1,000,000, time 5000 and prevTime 4000 give a first-sample time
				// of 999,000 and a span of 1000.
				calculateCadenceAndPower(x, y, z, transmStarted - time + prevTime, time - prevTime);
			}
		};
		new Thread(process).start();
	}

	/**
	 * Spreads the samples evenly across the span: 25 samples over 1000 give deltaT 40, at t0, t0 +
	 * 40 and so on. Integer division drops the remainder, and an empty batch returns before
	 * dividing by zero.
	 */
	private void calculateCadenceAndPower(int[] x, int[] y, int[] z, long t0, long period) {
		long startedAt = System.currentTimeMillis();
		if (x.length == 0) {
			return;
		}
		long deltaT = period / x.length;
		System.out.println("SensorListener.calculateCadenceAndPower(): started, deltaT="
				+ deltaT + ", period=" + period);
		for (int i = 0; i < x.length; i++) {
			handler.handleUpdateAccelerometer(new AccelerometerData(x[i], y[i], z[i], t0 + (i * deltaT)));
		}
		long doneIn = System.currentTimeMillis() - startedAt;
		System.out.println("SensorListener.calculateCadenceAndPower(): done in "
				+ doneIn);
	}

	/**
	 * Three big-endian unsigned shorts, 0 to 65535 each: voltage, consumption rate, then battery
	 * capacity.
	 */
	public void readVoltage(DataInputStream in) throws IOException {
		mVoltageData.setVoltage(in.readUnsignedShort());
		mVoltageData.setConsumptionRate(in.readUnsignedShort()); /* [mah] */
		mVoltageData.setBatteryCapacity(in.readUnsignedShort());
		System.out.println("SensorListener.readVoltage(): " + mVoltageData.getVoltage()
				+ " mah=" + mVoltageData.getConsumptionRate() + " cap=" + mVoltageData.getBatteryCapacity());
	}

	/**
	 * Collects bytes until a carriage return, then discards the single byte after it; the version
	 * also stops at 15 characters if no carriage return comes.
	 */
	public void readVersion(InputStream in) throws IOException {
		if (ApplConfig.DEBUG) {
			System.out.print("SensorListener.readVersion(): reading...");
		}
		byte[] buf = new byte[1];
		StringBuilder sb = new StringBuilder();
		while (sb.length() < 15) {
			int r = in.read();
			if (r != "\r".getBytes()[0]) {
				buf[0] = (byte) r;
				sb.append(new String(buf));
			} else {
				if (ApplConfig.DEBUG) {
					System.out.print("eol, " + sb);
				}
				in.read();
				
				if (ApplConfig.DEBUG) {
					System.out.println("; done.");
				}
				break;
			}
		}
		mVersionData.setVersion(sb.toString());
		if (ApplConfig.DEBUG) {
			System.out.println("SensorListener.readVersion(): " + mVersionData.getVersion());
		}
	}

	/**
	 * Rebuilds the text form of the packet, prefix plus body plus '>', so that
	 * Protocol.parsePacket can decode it; end of stream throws EOFException, and the registered
	 * view handler must be non-null because its progress is updated for each byte.
	 */
	public void readMagneticCalibration(InputStream in) throws IOException {
		if (ApplConfig.DEBUG) {
			System.out.print("SensorListener.readMagneticCalibration(): ");
		}
		int i = 0;
		int cnt = 0;
		StringBuffer readValue = new StringBuffer(Protocol.PACKET_PREFIX[Protocol.PACKET_TYPE_MAGNETIC_CALIBRATION]);
		while ((i = in.read()) != ">".getBytes()[0]) {
			if (i < 0) {
				throw new EOFException();
			}
			cnt++;
			char c = (char) i;
			readValue.append(c);
			if (magneticCalibrationViewHandler.getProgress() != null) {
				magneticCalibrationViewHandler.getProgress().updateProgress(0,
						cnt);
			}
		}
		readValue.append(">");
		try {
			Protocol.parsePacket(readValue.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendVersionRequest() {
		sendMessage("i");
	}
	
	/**
	 * Example: an update delay of 500 ms counts as timed out once more than 1500 ms have passed
	 * since TimerData's last data time.
	 */
	public boolean isTimedOut() {
		return System.currentTimeMillis() - TimerData.getLastDataTimestamp() > ApplConfig.getUpdateDelay() * 3;
	}

	/**
	 * The wrapper looks up the registered handler on each call, so later registrations or removals
	 * take effect; it never reports being cancelled, and a finished calibration is routed back
	 * through magneticCalibrationFinished.
	 */
	public MagneticCalibrationViewHandler createMagneticCalibrationHandler() {
		MagneticCalibrationViewHandler handler = new MagneticCalibrationViewHandler() {
			
			@Override
			public void magneticTableReceived() {
				if (magneticCalibrationViewHandler != null) {
					magneticCalibrationViewHandler.magneticTableReceived();
				}
			}

			@Override
			public boolean isCancelled() {
				return false;
			}

			@Override
			public ProgressListener getProgress() {
				return magneticCalibrationViewHandler != null ? magneticCalibrationViewHandler.getProgress() : null;
			}

			@Override
			public void calibrationFinished(byte status) {
				magneticCalibrationFinished(status);
			}
		};
		return handler;
	}
	/**
	 * Forwards to whatever calibrationViewHandler is set at call time, without a null check, so
	 * one must be set first, as startCalibration does.
	 */
	public CalibrationViewHandler createCalibrationViewHandler() {
		CalibrationViewHandler handler = new CalibrationViewHandler() {
			
			@Override
			public void setCurrentValue(int factor) {
				calibrationViewHandler.setCurrentValue(factor);
			}
			
			@Override
			public void notifyIncorrectResult(Exception ex) {
				calibrationViewHandler.notifyIncorrectResult(ex);
			}
		};
		return handler;
	}
}
