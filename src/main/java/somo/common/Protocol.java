/*
 * Holds the cycle computer's live state in static fields and translates between that state and the
 * packets exchanged with the device. Incoming text goes through parsePacket: getPacketType picks a
 * type from the prefix table, and per-type parsers then overwrite static fields or ApplConfig
 * settings. Binary magnetic tables are read from a DataInputStream by readMagneticTable, and
 * outgoing requests are built as strings from the same prefix table. Trip timing, distance and
 * climb change only through setStarted, setPaused and the reset methods, which keep
 * exactTimerStarted and exactTimerLast consistent. The nested HRMStats, PowerStats and
 * CadenceStats accumulate figures until resetStats clears them.
 */
package somo.common;

import com.veldetor.util.Util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import somo.common.data.AccelerometerData;
import somo.common.data.LocationData;
import somo.common.file.LoggableEventListener;
import somo.phone.accelerometer.CadenceCalculator;
import somo.phone.accelerometer.PowerCalculator;

public class Protocol {

  // Constants
  public static final int PACKET_TYPE_DISTANCE_TRAVELED = 0;
  public static final int PACKET_TYPE_VELOCITY = 1;
  public static final int PACKET_TYPE_VELOCITY_RANGE = 2;
  public static final int PACKET_TYPE_DELTAV = 3;
  public static final int PACKET_TYPE_GEAR_SHIFT = 4;
  public static final int PACKET_TYPE_ACCELERATION = 5;
  public static final int PACKET_TYPE_COMPOSITE = 6;
  public static final int PACKET_TYPE_HEARTBEAT = 7;
  public static final int PACKET_TYPE_STATUS = 8;
  public static final int PACKET_TYPE_DIRECTION = 9;
  public static final int PACKET_TYPE_SETTINGS = 10;
  public static final int PACKET_TYPE_CALIBRATION_REQUEST = 11;
  public static final int PACKET_TYPE_CALIBRATION_RESPONSE = 12;
  public static final int PACKET_TYPE_UPDATE_REQUEST = 13;
  public static final int PACKET_TYPE_RESET = 14;
  public static final int PACKET_TYPE_COMPOSITE2 = 15;
  public static final int PACKET_TYPE_UPDATE_REQUEST2 = 16;
  public static final int PACKET_TYPE_COMPOSITE_V3 = 17;
  public static final int PACKET_TYPE_VOLTAGE = 18;
  public static final int PACKET_TYPE_MAGNETIC_CALIBRATION = 19;
  public static final int PACKET_TYPE_MAGNETIC_CALIBRATION_TABLE = 20;
  public static final int PACKET_TYPE_VERSION = 21;
  public static final int PACKET_TYPE_COMPOSITE_V3_FULL = 22;
  public static final int PACKET_TYPE_SENSITIVITY = 23;
  public static final int PACKET_TYPE_SENSITIVITY_INQUIRE = 24;
  public static final int PACKET_TYPE_ANGLE_STREAM = 25;
  public static final int PACKET_TYPE_ANGLE_CONDENSED = 26;
  public static final int PACKET_TYPE_EARTH_CORRECTION_FREQ = 27;
  /**
   * getPacketType returns this when no entry of PACKET_PREFIX starts the packet, and parsePacket
   * then falls through to its default case.
   */
  public static final int PACKET_TYPE_UNKNOWN = -1;
  /**
   * Separates fields in composite, voltage and settings packets and in each line of the text
   * magnetic table; the parsers split on it by plain indexOf, not as a regular expression.
   */
  public static final String DELIMETER = "|";
  /**
   * Entry i is the prefix for packet type i, so this array must stay the same length (28) and in
   * the same order as the PACKET_TYPE_ constants. getPacketType takes the first entry that
   * matches, so prefixes repeated here always resolve to the lowest index that carries them.
   */
  public static final String PACKET_PREFIX[] =
      { "q", "q", "q", "q", "q", "q", "q", "H", "q", "q", "se|", "q", "q", "a", "q", "q", "c", "x",
          "v", "m", "t", "i", "y", "u", "o", "r", "b", "n", };// packet type codes
  /**
   * Captured once, when the class is first initialised, and never updated afterwards.
   */
  public static final long STARTUP_TIMESTAMP = System.currentTimeMillis();
  public static final String PACKET_RESET = "a";
  public static final String PACKET_UPDATE_REQUEST2 = "c";
  public static final String PACKET_UPDATE_REQUEST3 = "x";
  public static final String PACKET_VOLTAGE = "v";
  public static final String PACKET_MAGNETIC_CALIBRATION = "m";
  public static final String PACKET_MAGNETIC_TABLE = "t";
  public static final String PACKET_ENTER_BOOTLOADER = "B";
  public static final String PACKET_BOOTLOADER_STATUS = "S";
  public static final String PACKET_VERSION = "i";
  public static final String PACKET_UPDATE_FULL = "y";
  public static final String PACKET_SENSITIVITY = "u";
  public static final String PACKET_SENSITIVITY_INQUIRE = "o";
  public static final String PACKET_ANGLE_STREAM = "r";
  public static final String PACKET_ANGLE_CONDENSED = "b";
  public static final String PACKET_EARTH_CORRECTION_FREQ = "n";
  public static final String PACKET_EXIT_BOOTLOADER = "E";
  public static final String PACKET_SUFFIX = ">";
  /**
   * Terminator that readStopFlowKey waits for: the text followed by CR and LF, encoded with the
   * platform default charset by String.getBytes().
   */
  public static final byte[] PACKET_FLOW_END = ( "Flow End" + (char) 13 + (char) 10 ).getBytes();
  /**
   * Four bytes: the first byte of the angle-stream code, two zero bytes and the suffix byte.
   */
  public static final byte[] STOP_FLOW_PACKET_REQUEST =
      { PACKET_ANGLE_STREAM.getBytes()[ 0 ], 0x00, 0x00, PACKET_SUFFIX.getBytes()[ 0 ], };
  public static final String RESPONSE_BOOTLOADER_STATUS_ON = "AVRBOOT";
  public static final int CALIBRATION_START = 0;
  public static final int CALIBRATION_STOP = 1;
  public static final int CALIBRATION_CANCEL = 2;
  public static final byte VALIDITY_OK = 0;
  public static final byte VALIDITY_SPEED_INVALID = 1;
  public static final byte VALIDITY_SPEED_ZERO = 2;
  public static final byte VALIDITY_LOCATION_INVALID = 3;
  /**
   * values of package field "tableStatus"
   */
  // 0 - ok
  public static final byte TABLE_STATUS_OK = 0;
  // 1 - table ends not at the origin
  public static final byte TABLE_STATUS_UNCLOSED = 1;
  // 2 - table has overlapping cells
  public static final byte TABLE_STATUS_OVERLAP = 2;
  // 3 - some table values are oversaturated
  public static final byte TABLE_STATUS_OVERSATURATED = 3;
  // 13 - calibration is still in progress
  public static final byte TABLE_STATUS_CALIBRATION_INCOMPLETE = 13;
  // 14 - general calibration error
  public static final byte TABLE_STATUS_GENERAL_BAD = 14;
  // 15 - calibration end status hasn't yet been processed
  public static final byte TABLE_STATUS_CALIBRATION_RESULT_UNKNOWN = 15;
  public static final byte TABLE_STATUS_UNKNOWN = -1;
  public static final int PROTOCOL_VERSION_1 = 1;
  public static final int PROTOCOL_VERSION_2 = 2;
  public static final int PROTOCOL_VERSION_3 = 3;
  public static final int PROTOCOL_VERSION_31 = 31;
  public static final int DEVICE_STATUS_BAD = 0;
  public static final int DEVICE_STATUS_OK = 1;
  public static boolean PROTOCOL_STREAMING = true;

  /**
   * Slot in speedArray and accelArray that receives the next sample; it must stay below the array
   * length, which setAverageSpeedPoints keeps true by setting it back to 0 whenever the arrays are
   * replaced.
   */
  public static int avgCarriage = 0;
  private static int angle;
  private static int batteryLevel;
  private static float cadenceClicks;
  private static int cadencePeriod;
  /**
   * Volatile so that a flag written on one thread is seen by another without further locking; no
   * other field here has that guarantee except totalDistance.
   */
  private static volatile boolean firstPacket;
  private static int heartRate;
  private static boolean outstanding;
  private static int tableIndex;
  private static int tableLength;
  private static StartStopListener startStopListener;
  /**
   * Starting at 31 means parseMagneticTablePacket ignores text tables and readMagneticTable reads
   * the binary form until setProtocolVersion picks another version.
   */
  private static int protocolVersion = PROTOCOL_VERSION_31;
  private static HRMStats hrmStats = new HRMStats();
  private static AccelerometerData accelerometerData = new AccelerometerData( 0, 0, 0, 0 );
  /**
   * Pre-incremented by getUpdateRequest, so it holds the counter of the most recent request sent.
   */
  private static byte packetCounter = 0;
  private static byte packetId = 0;
  /**
   * One-shot flag: set by setFreshPacket and cleared by the first isFreshPacket call that sees it.
   */
  private static boolean freshPacket = false;

  // the most important values of the cycle computer come from the received data:
  private static float coordinate = 0;
  private static float velocity = 0;
  private static float acceleration = 0;

  private static float averagedSpeed = 0;
  private static float averagedAcceleration = 0;
  /**
   * Length of the averaging ring buffers, derived by setAverageSpeedInterval from the interval and
   * the update delay.
   */
  private static int averageSpeedPoints = 1;
  private static int averageSpeedInterval = 1200;
  private static long time = 0;
  private static int status = 1;
  /**
   * Read from ApplConfig once at class initialisation; afterwards only setWheelRatio changes it.
   */
  private static int wheelRatio = ApplConfig.getWheelFactor();
  private static int calibrationRequest = 0;
  private static int packetType = 0;
  private static float v_old = 0;
  private static float a_old = 0;
  private static boolean reset = true;
  private static float maxSpeed = 0;
  /**
   * Unlike distance, which resetStats clears, this total is cleared only by masterReset or
   * setTotalDistance.
   */
  private static volatile float totalDistance = 0;
  private static float distance = 0;
  private static long timer = 0;// time in milliseconds
  private static long exactTimerStarted = 0;// time in milliseconds when the user pressed start
  private static long exactTimerLast = 0;// sum of time periods in milliseconds between starts and
  // stops
  private static boolean started = false;
  private static boolean paused = false;
  private static int voltage = 0;
  private static LocationData locationData = new LocationData();
  private static boolean updated = false;
  private static int lap = 0;
  /**
   * Altitude baseline for the climb; getClimb measures from it while a trip is started.
   */
  private static float alt0 = 0;
  private static float climb = 0;
  private static byte validity = 0;
  /**
   * X, Y and Z are parallel vectors of Short, one element per table point;
   * calculateDeviationFactor casts each element to Short and reads the same index in all three.
   */
  private static Vector tableX = new Vector();
  private static Vector tableY = new Vector();
  private static Vector tableZ = new Vector();
  // TABLE_STATUS_UNKNOWN, TABLE_STATUS_OK, TABLE_STATUS_UNCLOSED, TABLE_STATUS_OVERLAP,
  // TABLE_STATUS_OVERSATURATED
  private static int tableStatus = TABLE_STATUS_UNKNOWN;

  private static int currentX = 0;
  private static int currentY = 0;
  private static int rotationCount = 0;
  private static byte statusMagneticCalibration = 0;
  private static long freeFallTime = 0;
  private static int magneticXRange = 0;
  private static int magneticYRange = 0;
  private static int magneticZRange = 0;
  /**
   * Sized from averageSpeedPoints, so that field must be declared and initialised above these
   * lines; Java runs static initialisers in textual order.
   */
  private static float[] speedArray = new float[ averageSpeedPoints ];
  private static float[] accelArray = new float[ averageSpeedPoints ];
  private static int avgCutoffFactor = 500;
  /**
   * Relies on avgCutoffFactor already holding 500, which it does because that field is declared
   * above this one.
   */
  private static float SPEED_JUMP_THRESHOLD = calculateSpeedJumpThreshold();
  private static int sensitivity = 3;
  /**
   * When false, the binary table carries only X and Y per point, and Z is filled with 0 without
   * reading any bytes.
   */
  public static boolean MAGNETIC_TABLE_3_AXES = true;

  /**
   * Compares sizes first, then elements from the last to the first, unboxing each Byte; any
   * mismatch, including a different length, gives false.
   */
  private static boolean equals( final List<Byte> fromList, final byte[] array ) {
    boolean rv = false;
    if ( fromList.size() == array.length ) {
      rv = true;
      for ( int i = array.length - 1; i >= 0; --i ) {
        if ( fromList.get( i ) != array[ i ] ) {
          rv = false;
          break;
        }
      }
    }
    return rv;
  }

  /**
   * @param is
   * @param pipe
   *          where data read will be written immediately (essentially filtering). Pass null to
   *          avoid that
   */
  public static boolean readStopFlowKey( final InputStream is, final OutputStream pipe ) {
    // Returns false when the stream throws IOException or ends before the terminator. Anything
    // read before that has already been written to pipe.
    boolean success = true;
    try {
      final DataInputStream in = new DataInputStream( is );
      // read chars until we fill PACKET_FLOW_END
      if ( ApplConfig.DEBUG ) {
        System.out.println( "Protocol.readStopFlowKey() Reading " + Arrays.toString( PACKET_FLOW_END ) );
      }
      // The queue is a sliding window: after the first loop it holds exactly as many bytes as
      // PACKET_FLOW_END, so a terminator already inside the first bytes read ends the method at
      // once.
      final LinkedList<Byte> q = new LinkedList<Byte>();
      byte b;
      for ( int i = 0; i < PACKET_FLOW_END.length; ++i ) {
        b = in.readByte();
        if ( pipe != null ) {
          pipe.write( b );
        }
        q.add( b );
        if ( ApplConfig.DEBUG ) {
          System.out.print( b );
        }
      }
      // Each new byte is appended and the oldest removed, so the window always holds the most
      // recent bytes; for example, if the terminator is preceded by 5 other bytes, this loop runs
      // 5 times.
      for ( ; !equals( q, PACKET_FLOW_END ); ) {
        b = in.readByte();
        if ( pipe != null ) {
          pipe.write( b );
        }
        q.add( b );
        q.poll();
        if ( ApplConfig.DEBUG ) {
          System.out.print( ">" + b );
        }
      }
      if ( ApplConfig.DEBUG ) {
        System.out.println( ">done" );
      }
    } catch ( EOFException e ) {
      // the stream ended before the terminator, as it does when a stop closes the link
      success = false;
    } catch ( IOException e ) {
      e.printStackTrace();
      success = false;
    }
    return success;
  }

  public static int getCurrentX() {
    return currentX;
  }

  public static void setCurrentX( int aCurrentX ) {
    currentX = aCurrentX;
  }

  public static int getCurrentY() {
    return currentY;
  }

  public static void setCurrentY( int aCurrentY ) {
    currentY = aCurrentY;
  }

  public static int getRotationCount() {
    return rotationCount;
  }

  public static void setRotationCount( int aRotationCount ) {
    rotationCount = aRotationCount;
  }

  public static int getCadencePeriod() {
    return cadencePeriod;
  }

  public static byte getPacketCounter() {
    return packetCounter;
  }

  public static byte getPacketId() {
    return packetId;
  }

  public static void setPacketId( final byte id ) {
    packetId = id;
  }

  private static float calculateSpeedJumpThreshold() {
    // Assigns the field and returns it, so the static initialiser and setAvgCutoffFactor both get
    // the same value. It runs only at class load and from setAvgCutoffFactor, so later changes to
    // A0 or the update delay take effect only at the next such call. For example, A0 2 with a
    // delay of 910 gives 2 * 500 / 1000 = 1.
    SPEED_JUMP_THRESHOLD = ApplConfig.getA0() * avgCutoffFactor / ( ApplConfig.getUpdateDelay() + 90 );
    return SPEED_JUMP_THRESHOLD;
  }

  /**
   * Runs only when sensor averaging is enabled, once per new velocity/acceleration pair, because
   * each call writes one slot and advances avgCarriage.
   */
  public static void updateAveragedSpeedAcceleration() {
    if ( ApplConfig.isUseSensorAveraging() ) {
      // The newest sample is stored before any branch is chosen, so during this call avgCarriage
      // points at the newest value and Util.prev offsets count back from it.
      speedArray[ avgCarriage ] = getVelocity();
      accelArray[ avgCarriage ] = getAcceleration();
      float speed, accel;

      // With plain averaging every slot counts. Otherwise the branches are chosen by how many of
      // the newest acceleration samples exceed SPEED_JUMP_THRESHOLD in magnitude. A sample exactly
      // at the threshold passes no < or > test and so falls through to the final branch.
      if ( !ApplConfig.isAdvancedAveraging() ) {
        speed = Util.avg( speedArray );
        accel = Util.avg( accelArray );
      }
      else if ( Math.abs( accelArray[ avgCarriage ] ) > SPEED_JUMP_THRESHOLD
          && Math.abs( Util.prev( accelArray, avgCarriage, 1 ) ) > SPEED_JUMP_THRESHOLD ) {
        // just use attenuated last data
        final float a_curr = accelArray[ avgCarriage ];
        // Two consecutive jumps: the result leans two thirds toward the larger value. For example,
        // 6 and 3 give (2 * 6 + 3) / 3 = 5.
        final float a_prev = Util.prev( accelArray, avgCarriage, 1 );
        accel = ( 2 * Math.max( a_curr, a_prev ) + Math.min( a_curr, a_prev ) ) / 3;

        final float v_curr = speedArray[ avgCarriage ];
        final float v_prev = Util.prev( speedArray, avgCarriage, 1 );
        speed = ( 2 * Math.max( v_curr, v_prev ) + Math.min( v_curr, v_prev ) ) / 3;
      }
      else if ( Math.abs( accelArray[ avgCarriage ] ) < SPEED_JUMP_THRESHOLD
          && Math.abs( Util.prev( accelArray, avgCarriage, 1 ) ) > SPEED_JUMP_THRESHOLD
          && Math.abs( Util.prev( accelArray, avgCarriage, 2 ) ) > SPEED_JUMP_THRESHOLD ) {
        // just use last data
        accel = accelArray[ avgCarriage ];
        // The newest sample is quiet after two jumps, so only that sample is used and the older
        // values from the jump are kept out.
        speed = speedArray[ avgCarriage ];
      }
      else if ( Math.abs( accelArray[ avgCarriage ] ) < SPEED_JUMP_THRESHOLD
          && Math.abs( Util.prev( accelArray, avgCarriage, 1 ) ) < SPEED_JUMP_THRESHOLD
          && Math.abs( Util.prev( accelArray, avgCarriage, 2 ) ) > SPEED_JUMP_THRESHOLD
          && Math.abs( Util.prev( accelArray, avgCarriage, 3 ) ) > SPEED_JUMP_THRESHOLD ) {
        // just use 1+2 data
        accel = Util.avg( accelArray, avgCarriage, 1 );
        // Two quiet samples after two jumps; Util.avg with offset 1 feeds only the recent samples
        // into the result.
        speed = Util.avg( speedArray, avgCarriage, 1 );
      }
      else if ( Math.abs( accelArray[ avgCarriage ] ) < SPEED_JUMP_THRESHOLD
          && Math.abs( Util.prev( accelArray, avgCarriage, 1 ) ) < SPEED_JUMP_THRESHOLD
          && Math.abs( Util.prev( accelArray, avgCarriage, 2 ) ) < SPEED_JUMP_THRESHOLD
          && Math.abs( Util.prev( accelArray, avgCarriage, 3 ) ) > SPEED_JUMP_THRESHOLD ) {
        // just use 2+3 data
        accel = Util.avg( accelArray, avgCarriage, 2 );
        // Three quiet samples after a jump; offset 2 stops the average before the jump.
        speed = Util.avg( speedArray, avgCarriage, 2 );
      }
      else {
        boolean cut = false;
        speed = accel = 0;
        // Walks back from offset 1 and cuts the average at the first jump found; if none is found,
        // the whole buffer is averaged.
        for ( int i = 1; i < accelArray.length; i++ ) {
          final float a_prev = Util.prev( accelArray, avgCarriage, i );
          if ( Math.abs( a_prev ) > SPEED_JUMP_THRESHOLD ) {
            // cut off not less useful data
            accel = Util.avg( accelArray, avgCarriage, i - 1 );
            speed = Util.avg( speedArray, avgCarriage, i - 1 );
            cut = true;
            break;
          }
        }
        if ( !cut ) {
          speed = Util.avg( speedArray );
          accel = Util.avg( accelArray );
        }
      }

      setAveragedSpeed( speed );
      setAveragedAcceleration( accel );

      // Advances the ring position with wraparound; with 3 points, the slot index goes 0, 1, 2, 0.
      avgCarriage = ( avgCarriage + 1 ) % speedArray.length;
    }
  }

  public static float getAvgSpeed() {
    final long t = getExactTimer();
    // Uses the trip distance over the paused-aware exact timer. If distance is in metres and the
    // timer in milliseconds, the result is in km/h; for example, 1000 over 120000 gives 30. A zero
    // timer gives 0.
    return t == 0 ? 0 : 3600 * distance / t;
  }

  public static float getAvgPace( boolean convert ) {
    final float speed = getAvgSpeed();
    // Minutes per distance unit, optionally converted to the user's unit first; 30 gives 60 / 30 =
    // 2. Speeds of 0.1 or less give infinity.
    return speed <= 0.1 ? Float.POSITIVE_INFINITY : 60f / ( ( convert ? ApplConfig.kmToUserUnit( speed ) : speed ) );
  }

  public static float getClimb() {
    if ( started ) {
      // Recomputed only while a trip runs; once stopped, the last value stays frozen until
      // resetClimb or resetStats.
      climb = locationData.getAltitude() - alt0;
    }
    return climb;
  }

  public static void resetClimb() {
    alt0 = locationData.getAltitude();
    climb = 0;
  }

  public static float getMaxSpeed() {
    return maxSpeed;
  }

  public static float getMinPace( boolean convert ) {
    float v = getMaxSpeed();
    // The best pace comes from the maximum speed, so it is infinite until the maximum reaches
    // ApplConfig.getV0().
    return v < ApplConfig.getV0() ? Float.POSITIVE_INFINITY
        : 60f / ( ( convert ? ApplConfig.kmToUserUnit( v ) : v ) );
  }

  public static void updateMaxSpeed() {
    // Compares against the stored velocity; the private overload below takes an explicit speed
    // instead.
    if ( maxSpeed < velocity ) {
      maxSpeed = velocity;
    }
  }

  private static void parseMagneticCalibrationPacket( final String packet ) {
    try {
      // Reads only the single character just before the suffix as the status; for example, "m0>"
      // gives 0. A non-digit there gives status 1.
      System.out.println( "parseMagneticCalibrationPacket(" + packet + ")" );
      int end = packet.indexOf( PACKET_SUFFIX );
      statusMagneticCalibration = Byte.parseByte( packet.substring( end - 1, end ) );
    }
    catch ( NumberFormatException e ) {
      // something has happened, report an error
      statusMagneticCalibration = 1;
    }
  }

  private static void updateMaxSpeed( float currentSpeed ) {
    if ( maxSpeed < currentSpeed ) {
      maxSpeed = currentSpeed;
    }
  }

  public static float getTotalDistance() {
    return totalDistance;
  }

  public static void setTotalDistance( float td ) {
    totalDistance = td;
  }

  public static float getDistance() {
    // NaN or infinite distances are reported as 0, but the stored value is left as it is.
    return ( Float.isNaN( distance ) || Float.isInfinite( distance ) ) ? 0 : distance;
  }

  public static long getTimer() {
    return timer;
  }

  public static long getExactTimer() {
    // While running, the elapsed time since the last start or resume is added to the stored total.
    // When stopped or paused, only the total is returned. For example, a total of 60000 plus 5000
    // since resuming gives 65000.
    return ( isStarted() && !isPaused() )
        ? ( System.currentTimeMillis() - exactTimerStarted + exactTimerLast ) : exactTimerLast;
  }

  public static long getExactTimerStarted() {
    return exactTimerStarted;
  }

  public static long getExactTimerLast() {
    return exactTimerLast;
  }

  public static void setTimer( long t ) {
    timer = t;
  }

  public static void incTimer( long t ) {
    timer += t;
  }

  public static boolean isStarted() {
    return started;
  }

  public static void setStarted( final boolean aStarted ) {
    if ( !aStarted ) {
      // close last climb
      climb = getClimb();
    }
    // Only the first laps take a fresh altitude baseline, so restarting later continues the climb
    // from the original start.
    if ( lap <= 1 && aStarted ) {
      // if 0 or 1, it's safe to take a0
      alt0 = locationData.getAltitude();
    }
    // climb was computed above while started still held its old value, so the final climb is taken
    // before getClimb stops updating.
    started = aStarted;
    if ( aStarted ) {
      exactTimerStarted = System.currentTimeMillis();
    }
    else {
      // When paused, setPaused already added the running period, so adding it again here would
      // count it twice.
      if ( !isPaused() ) {// do update only if the user has not already pressed Pause
        exactTimerLast += System.currentTimeMillis() - exactTimerStarted;
      }
    }
    // Cleared after the timer update above, because that update has to read the old paused state
    // first.
    paused = false;// Actually, we press Pause button when Stopped too but we don't want to catch
    // this event
    if ( startStopListener != null ) {
      if ( aStarted ) {
        startStopListener.tripStarted();
      }
      else {
        startStopListener.tripStopped();
      }
    }
    // In pause mode, a start at zero averaged speed is paused at once; on a stop, setPaused does
    // nothing because started is already false.
    if ( ApplConfig.isPauseMode() && getAveragedSpeed() == 0 ) {
      setPaused( true );
    }
  }

  public static boolean isPaused() {
    return paused;
  }

  public static void setPaused( boolean paused ) {
    // Has no effect unless a trip is started. Pausing adds the running period to exactTimerLast,
    // and resuming restarts the period from now.
    if ( started ) {
      Protocol.paused = paused;
      if ( !paused ) {
        exactTimerStarted = System.currentTimeMillis();
      }
      else {
        exactTimerLast += System.currentTimeMillis() - exactTimerStarted;
      }
      LoggableEventListener.INSTANCE.addEvent( LoggableEventListener.EVENT_PAUSE, paused ? "ON" : "OFF" );
    }
  }

  public static void reset() {
    // Clears the measured values and marks reset, but leaves trip statistics, the timers and the
    // started flag alone.
    setReset( true );
    v_old = 0;
    a_old = 0;
    coordinate = 0;
    angle = 0;
    velocity = 0;
    acceleration = 0;
    accelerometerData = new AccelerometerData( 0, 0, 0, 0 );
  }

  public static void resetStats() {
    // Clears trip statistics and restarts the exact timer from now; started, paused and
    // totalDistance are untouched.
    maxSpeed = 0;
    timer = 0;
    alt0 = locationData.getAltitude();
    climb = 0;
    distance = 0;
    lap = 0;
    CadenceCalculator.resetGravity();
    freeFallTime = 0;
    exactTimerLast = 0;
    exactTimerStarted = System.currentTimeMillis();
    CadenceStats.reset();
    PowerStats.reset();
    getHrmStats().reset();
  }

  public static void masterReset() {
    // reset and resetStats together, then the trip is stopped directly and totalDistance cleared,
    // so no start/stop listener is called.
    reset();
    resetStats();
    started = false;
    totalDistance = 0;
  }

  public static void updateStats() {
    PowerStats.update( PowerCalculator.getPower(), PowerCalculator.getGrade() );
  }

  public static void incrementDistance( float d ) {
    distance += d;
  }

  public static void incrementTotalDistance( float d ) {
    totalDistance += d;
  }

  // ---------------------------------------Requests to
  // Device-----------------------------------------------
  public static String getUpdateRequest() {
    // The counter is incremented before use, so the first request carries 1. As a byte it wraps
    // from 127 to -128. ISO-8859-1 keeps each byte as one character, and SerialConnection sends
    // it back as that byte.
    return PACKET_UPDATE_REQUEST3 + new String( new byte[] { ++packetCounter }, StandardCharsets.ISO_8859_1 );
  }

  // ---------------------------------------Processing incoming
  // data---------------------------------------
  /**
   * @param s
   *          - distance traveled, cm
   * @param v
   *          - velocity, km/h
   * @param a
   *          - acceleration, km/h/s
   * @param t
   *          - time
   */
  public static final String getCompositePacket( final float s, final float v, final float a, final long t ) {
    // Writes prefix, s, delimiter, t, delimiter, 1 and the suffix; for example, s 12.5 and t 300
    // give the composite prefix followed by "12.5|300|1>".
    return PACKET_PREFIX[ PACKET_TYPE_COMPOSITE ] + s + DELIMETER + t + DELIMETER + 1 + ">";
  }

  public static String getCompositePacket() {
    return getCompositePacket( coordinate, velocity, acceleration, time );
  }

  public static String getCompositePacket2() {
    // Field order is time, coordinate, velocity, acceleration and then 1, the same order
    // parseCompositePacket2 reads.
    return PACKET_PREFIX[ PACKET_TYPE_COMPOSITE2 ] + time + DELIMETER + coordinate + DELIMETER
        + velocity + DELIMETER + acceleration + DELIMETER + 1 + ">";
  }

  public static String getSettingsPacket( final int ratio ) {
    // For example, ratio 26 gives "se|26>", which parsePacket reads back into setWheelRatio.
    return PACKET_PREFIX[ PACKET_TYPE_SETTINGS ] + ratio + ">";
  }

  /**
   * calculate density of cells which are close enough to the previous one
   */
  public static final float calculateDeviationFactor() {
    // Returns the percentage of consecutive point pairs that lie close together, and as a side
    // effect records the X, Y and Z ranges. With fewer than two points, or X and Y of different
    // sizes, it returns 100 and leaves the ranges unchanged. tableZ is read at the same indices,
    // so it must have at least as many elements as tableX.
    float f;
    if ( tableX != null && tableY != null && tableX.size() > 1
        && tableX.size() == tableY.size() ) {
      int size = tableX.size();
      int sum = 0;
      short minX = 0, maxX = 0, minY = 0, maxY = 0, minZ = 0, maxZ = 0;
      if ( size > 1 ) {
        minX = maxX = (Short) tableX.elementAt( 0 );
        minY = maxY = (Short) tableY.elementAt( 0 );
        minZ = maxZ = (Short) tableZ.elementAt( 0 );
      }
      for ( int i = 1; i < size; i++ ) {
        short x = ( (Short) tableX.elementAt( i ) ).shortValue();
        if ( x > maxX ) {
          maxX = x;
        }
        if ( x < minX ) {
          minX = x;
        }

        short y = ( (Short) tableY.elementAt( i ) ).shortValue();
        if ( y > maxY ) {
          maxY = y;
        }
        if ( y < minY ) {
          minY = y;
        }

        short z = ( (Short) tableZ.elementAt( i ) ).shortValue();
        if ( z > maxZ ) {
          maxZ = z;
        }
        if ( z < minZ ) {
          minZ = z;
        }

        final int deltaX = ( (Short) tableX.elementAt( i ) ).shortValue()
            - ( (Short) tableX.elementAt( i - 1 ) ).shortValue();
        final int deltaY = ( (Short) tableY.elementAt( i ) ).shortValue()
            - ( (Short) tableY.elementAt( i - 1 ) ).shortValue();
        final int deltaZ = ( (Short) tableZ.elementAt( i ) ).shortValue()
            - ( (Short) tableZ.elementAt( i - 1 ) ).shortValue();

        // close enough to the previous?
        final int dev = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
        // Squared distance below 50 counts as close: offsets 5, 4, 2 give 25 + 16 + 4 = 45 and
        // count, while offsets 5, 5, 0 give 50 and do not.
        if ( dev < 50 ) {
          sum++;
        }
      }
      magneticXRange = maxX - minX;
      magneticYRange = maxY - minY;
      magneticZRange = maxZ - minZ;
      // Divides by the number of pairs, not points; for example, 5 points with 3 close pairs give
      // 100 * 3 / 4 = 75.
      f = 100f * sum / ( size - 1 );
    }
    else {
      f = 100f;
    }

    return f;
  }

  public static String getCalibrationRequestPacket( int state ) {
    // state is expected to be one of the CALIBRATION_ constants; for example, 0 gives the request
    // prefix followed by "0>".
    return PACKET_PREFIX[ PACKET_TYPE_CALIBRATION_REQUEST ] + state + ">";
  }

  /**
   * Parse the prefix by looking through all possible prefixes
   *
   * @param packet
   * @return the packet type integer
   */
  public static final int getPacketType( final String packet ) {
    int i;
    // A linear scan that stops at the first match, so the loop index itself is the packet type.
    for ( i = 0; i < PACKET_PREFIX.length; i++ ) {
      if ( packet.startsWith( PACKET_PREFIX[ i ] ) ) {
        break;
      }
    }
    if ( i >= PACKET_PREFIX.length ) {
      i = PACKET_TYPE_UNKNOWN;
    }
    return i;
  }

  public static final int parseIntValue( final String packet, final String prefix,
      final String suffix ) {
    // Finds prefix anywhere in the packet and parses up to the first suffix after it, or to the
    // end of the packet if there is none. For example, "se|26>" with "se|" and ">" gives 26. An
    // absent prefix gives 0, and non-numeric text throws NumberFormatException.
    int i = packet.indexOf( prefix );
    int val = 0;
    if ( i > -1 ) {
      int last = packet.indexOf( suffix, i );
      if ( last <= 0 ) {
        last = packet.length();
      }
      val = Integer.parseInt( packet.substring( prefix.length() + i, last ) );
    }
    return val;
  }

  public static final float parseFloatValue( final String packet, final String prefix,
      final String suffix ) {
    // Same search as parseIntValue but parsed as a float; for example, "x1.5>" with "x" and ">"
    // gives 1.5.
    final int i = packet.indexOf( prefix );
    float val = 0;
    if ( i > -1 ) {
      int last = packet.indexOf( suffix, i );
      if ( last <= 0 ) {
        last = packet.length();
      }
      val = Float.parseFloat( packet.substring( prefix.length() + i, last ) );
    }
    return val;
  }

  /**
   * Parse a composite packet of the form <dist>|<time>|<rotation>
   *
   * @param packet
   */
  public static void parseCompositePacket( final String packet ) {
    // The prefix is located with indexOf, so it may appear anywhere before the suffix. Only the
    // first field (coordinate) and the second (time) are stored; later fields are split off and
    // dropped. For example, the prefix followed by "120.5|3000|1>" gives coordinate 120.5 and time
    // 3000.
    int last = packet.indexOf( PACKET_SUFFIX );
    if ( last <= 0 ) {
      last = packet.length();
    }
    if ( packet.indexOf( PACKET_PREFIX[ PACKET_TYPE_COMPOSITE ] ) > -1 ) {
      String values = packet.substring( packet.indexOf( PACKET_PREFIX[ PACKET_TYPE_COMPOSITE ] )
          + PACKET_PREFIX[ PACKET_TYPE_COMPOSITE ].length(), last );
      int cnt = 0;
      String v;
      // Takes text up to the next delimiter, or the rest when none is left; a trailing delimiter
      // ends the loop, but an empty field between two delimiters reaches the parser and throws
      // NumberFormatException.
      while ( values.length() > 0 ) {
        cnt++;
        if ( values.indexOf( DELIMETER ) > -1 ) {
          v = values.substring( 0, values.indexOf( DELIMETER ) );
          values = values.substring( values.indexOf( DELIMETER ) + DELIMETER.length(), values.length() );
        }
        else {
          // Last setting
          v = new String( values );
          values = "";
        }
        if ( cnt == 1 ) {
          coordinate = Float.parseFloat( v );
        }
        if ( cnt == 2 ) {
          // Parsed as an int, so a time beyond the int range throws even though the field is a
          // long.
          time = Integer.parseInt( v );
        }
      }
    }
  }

  public static void parseCompositePacket2( final String packet ) {
    int last = packet.indexOf( PACKET_SUFFIX );
    if ( last <= 0 ) {
      last = packet.length();
    }
    if ( packet.indexOf( PACKET_PREFIX[ PACKET_TYPE_COMPOSITE2 ] ) > -1 ) {
      String values = packet.substring( packet.indexOf( PACKET_PREFIX[ PACKET_TYPE_COMPOSITE2 ] )
          + PACKET_PREFIX[ PACKET_TYPE_COMPOSITE2 ].length(), last );
      int cnt = 0;
      String v;
      while ( values.length() > 0 ) {
        cnt++;
        if ( values.indexOf( DELIMETER ) > -1 ) {
          v = values.substring( 0, values.indexOf( DELIMETER ) );
          values = values.substring( values.indexOf( DELIMETER ) + DELIMETER.length(), values.length() );
        }
        else {
          // Last setting
          v = new String( values );
          values = "";
        }
        if ( cnt == 1 ) {
          // Fields arrive as time, coordinate, velocity, acceleration; any fifth or later field is
          // dropped.
          time = Integer.parseInt( v );
        }
        if ( cnt == 2 ) {
          coordinate = Float.parseFloat( v );
        }
        if ( cnt == 3 ) {
          velocity = Float.parseFloat( v );
        }
        if ( cnt == 4 ) {
          acceleration = Float.parseFloat( v );
        }
      }
    }
  }

  /**
   * Parse a composite packet of the form <voltage>|<power cons. rate>|<max>
   *
   * @param packet
   */
  public static void parseVoltagePacket( final String packet ) {
    // The three fields go to voltage, ApplConfig.setConsumptionRate and
    // ApplConfig.setBatteryCapacity. For example, "v3700|12|500>" sets them to 3700, 12 and 500. A
    // packet with fewer fields leaves the later settings unchanged.
    int last = packet.indexOf( PACKET_SUFFIX );
    if ( last <= 0 ) {
      last = packet.length();
    }
    if ( packet.indexOf( PACKET_PREFIX[ PACKET_TYPE_VOLTAGE ] ) > -1 ) {
      String values = packet.substring( packet.indexOf( PACKET_PREFIX[ PACKET_TYPE_VOLTAGE ] )
          + PACKET_PREFIX[ PACKET_TYPE_VOLTAGE ].length(), last );
      int cnt = 0;
      String v;
      while ( values.length() > 0 ) {
        cnt++;
        if ( values.indexOf( DELIMETER ) > -1 ) {
          v = values.substring( 0, values.indexOf( DELIMETER ) );
          values = values.substring( values.indexOf( DELIMETER ) + DELIMETER.length(), values.length() );
        }
        else {
          // Last setting
          v = new String( values );
          values = "";
        }
        if ( cnt == 1 ) {
          voltage = Integer.parseInt( v );
        }
        if ( cnt == 2 ) {
          // power per [km * 0.1] == [0.1 W * s / m]
          ApplConfig.setConsumptionRate( Integer.parseInt( v ) );
        }
        if ( cnt == 3 ) {
          // battery capacity [0.1 A * s]
          ApplConfig.setBatteryCapacity( Integer.parseInt( v ) );
        }
      }
    }
  }

  /**
   * Text form of the magnetic table, ignored with protocol version 31
   *
   * @param packet
   */
  public static void parseMagneticTablePacket( final String packet ) {
    // Expects lines of "x|y" ending in CR LF. For example, "t10|-5\r\n3|7\r\n>" gives X [10, 3]
    // and Y [-5, 7]. X, Y and Z are replaced, with Z 0 for each point. Parsing stops once three
    // or fewer characters remain. The whole method is skipped under protocol 31, which reads the
    // binary form instead.
    if ( getProtocolVersion() != PROTOCOL_VERSION_31 ) {
      int last = packet.indexOf( PACKET_SUFFIX );
      if ( last <= 0 ) {
        last = packet.length();
      }
      String enter = "" + (char) 0x0d + (char) 0x0a;
      if ( packet.indexOf( PACKET_PREFIX[ PACKET_TYPE_MAGNETIC_CALIBRATION_TABLE ] ) > -1 ) {
        String values = packet.substring( packet.indexOf( PACKET_PREFIX[ PACKET_TYPE_MAGNETIC_CALIBRATION_TABLE ] )
            + PACKET_PREFIX[ PACKET_TYPE_MAGNETIC_CALIBRATION_TABLE ].length(), last );
        int cnt = 0;
        tableX = new Vector();
        tableY = new Vector();
        tableZ = new Vector();
        while ( values.length() > 3 ) {
          cnt++;
          tableX.addElement( new Short( Short.parseShort( values.substring( 0,
              values.indexOf( "|" ) ) ) ) );
          tableY.addElement( new Short( Short.parseShort( values.substring(
              values.indexOf( "|" ) + 1, values.indexOf( enter ) ) ) ) );
          tableZ.addElement( (short) 0 );
          values = values.substring( values.indexOf( enter ) + 2, values.length() );
        }
      }
    }
  }

  public static void parseMagneticTablePacketV31( DataInputStream in ) throws IOException {
    // Binary layout: one unsigned count byte (0 to 255), then for each point big-endian 16-bit X
    // and Y, plus Z when MAGNETIC_TABLE_3_AXES is set. For example, 2 points with Z take 1 + 2 * 6
    // = 13 bytes. The old tables are replaced before reading, so an IOException partway leaves
    // only the points already read.
    int length = in.readUnsignedByte();
    System.out.println( "magnetic table, lenght: " + length );
    tableX = new Vector();
    tableY = new Vector();
    tableZ = new Vector();
    for ( int i = 0; i < length; i++ ) {
      tableX.addElement( new Short( in.readShort() ) );
      tableY.addElement( new Short( in.readShort() ) );
      tableZ.addElement( MAGNETIC_TABLE_3_AXES ? new Short( in.readShort() ) : (short) 0 );
      System.out.println( "magnetic table: " + tableX.elementAt( i ) + ", " + tableY.elementAt( i )
          + ", " + tableZ.elementAt( i ) );
    }
  }

  public static boolean isFreshPacket() {
    boolean fresh;
    // Returns true once for each setFreshPacket(true), then false until the flag is set again.
    if ( freshPacket ) {
      freshPacket = false;
      fresh = true;
    }
    else {
      fresh = false;
    }
    return fresh;
  }

  public static float getCadenceClicks() {
    return cadenceClicks;
  }

  public static void setCadenceClicks( float clicks ) {
    cadenceClicks = clicks;
  }

  public static void parsePacket( final String packet ) throws Exception {
    // Stores the detected type in packetType and handles only settings, voltage, magnetic
    // calibration, text table and sensitivity packets; other types are ignored. Parse exceptions
    // propagate to the caller except in the two sensitivity cases, which print the packet and the
    // stack trace.
    packetType = getPacketType( packet );
    switch ( packetType ) {
    case PACKET_TYPE_SETTINGS: // "se|"
      setWheelRatio( parseIntValue( packet, PACKET_PREFIX[ packetType ], PACKET_SUFFIX ) );
      break;
    case PACKET_TYPE_VOLTAGE: // "v"
      parseVoltagePacket( packet );
      break;
    case PACKET_TYPE_MAGNETIC_CALIBRATION: // "m"
      parseMagneticCalibrationPacket( packet );
      break;
    case PACKET_TYPE_MAGNETIC_CALIBRATION_TABLE: // "t"
      parseMagneticTablePacket( packet );
      break;
    case PACKET_TYPE_SENSITIVITY: // "u"
      try {
        // Only the single character after the one-letter prefix is read, so sensitivity is a digit
        // from 0 to 9; for example, "u4>" gives 4.
        setSensitivity( Integer.parseInt( packet.substring( 1, 2 ).toString() ) );
      }
      catch ( Exception e ) {
        System.out.println( "Protocol.parsePacket(SENSITIVITY):" + packet );
        e.printStackTrace();
      }
      break;
    case PACKET_TYPE_SENSITIVITY_INQUIRE: // "o"
      try {
        setSensitivity( Integer.parseInt( packet.substring( 1, 2 ).toString() ) );
      }
      catch ( Exception e ) {
        System.out.println( "Protocol.parsePacket(SENSITIVITY_INQUIRE):" + packet );
        e.printStackTrace();
      }
      break;
    default:
      break;
    }
  }

  public static float getVelocity() {
    return velocity;
  }

  /**
   * @param convert
   *          convert to User preference
   */
  public static float getPace( boolean convert ) {
    // Minutes per unit at the current velocity; at or below ApplConfig.getV0() the pace is
    // infinite.
    return velocity <= ApplConfig.getV0() ? Float.POSITIVE_INFINITY
        : 60f / ( ( convert ? ApplConfig.kmToUserUnit( velocity ) : velocity ) );
  }

  public static boolean isVinfsmall() {
    return velocity < 0.2;
  }

  public static void setVelocity( float v ) {
    velocity = v;
  }

  public static float getAcceleration() {
    return acceleration;
  }

  public static double getAccelerationSI() {
    // Converts km/h per second to m/s² by dividing by 3.6; for example, 3.6 gives 1.
    return acceleration / 3.6;
  }

  public static void setAcceleration( float a ) {
    acceleration = a;
  }

  public static float getCoordinate() {
    return coordinate;
  }

  public static void setCoordinate( float x ) {
    coordinate = x;
  }

  public static long getTime() {
    return time;
  }

  public static void setTime( long t ) {
    time = t;
  }

  public static int getStatus() {
    return status;
  }

  public static void setStatus( int s ) {
    status = s;
  }

  @Deprecated
  public static int getWheelRatio() {
    return wheelRatio;
  }

  @Deprecated
  public static void setWheelRatio( int wR ) {
    wheelRatio = wR;
  }

  public static int getCalibrationRequest() {
    return calibrationRequest;
  }

  public static void setCalibrationRequest( int cR ) {
    calibrationRequest = cR;
  }

  public static int getPacketType() {
    return packetType;
  }

  public static void setPacketType( int pT ) {
    packetType = pT;
  }

  public static boolean isReset() {
    return reset;
  }

  public static void setReset( boolean r ) {
    reset = r;
  }

  public static int getVoltage() {
    return voltage;
  }

  public static void setVoltage( final int aVoltage ) {
    voltage = aVoltage;
  }

  public static LocationData getPosition() {
    return locationData;
  }

  public static void setPosition( final double lat, final double lon, final float alt,
      final long time ) {
    // Passes the values to the set method of the current LocationData, whereas the overload below
    // replaces the whole object.
    locationData.set( lat, lon, alt, time );
  }

  public static void setPosition( LocationData p ) {
    locationData = p;
  }

  public static boolean isUpdated() {
    return updated;
  }

  public static void setUpdated( boolean aUpdated ) {
    updated = aUpdated;
  }

  public static int getLap() {
    return lap;
  }

  public static void setLap( int aLap ) {
    lap = aLap;
  }

  public static void incLap() {
    // Counts up to 999, then wraps to 0.
    if ( lap < 999 ) {
      lap++;
    }
    else {
      lap = 0;
    }
  }

  public static byte getValidity() {
    return validity;
  }

  public static void setValidity( byte aValidity ) {
    validity = aValidity;
  }

  public static Vector getTableX() {
    // Returns the live vector, so changes made by the caller alter the shared table directly.
    return tableX;
  }

  public static void setTableX( Vector aTableX ) {
    tableX = aTableX;
  }

  public static Vector getTableY() {
    return tableY;
  }

  public static void setTableY( Vector aTableY ) {
    tableY = aTableY;
  }

  public static void setTableZ( Vector tableZ ) {
    Protocol.tableZ = tableZ;
  }

  public static Vector getTableZ() {
    return tableZ;
  }

  public static void invalidateCalibrationTable() {
    // New vectors are assigned, so references handed out earlier keep the old points; calibration
    // progress, ranges and status are cleared with them.
    Protocol.tableX = new Vector();
    Protocol.tableY = new Vector();
    Protocol.tableZ = new Vector();
    Protocol.tableLength = 0;
    Protocol.tableIndex = 0;
    Protocol.tableStatus = TABLE_STATUS_UNKNOWN;
    currentX = 0;
    currentY = 0;
    rotationCount = 0;
    statusMagneticCalibration = 0;
    freeFallTime = 0;
    magneticXRange = 0;
    magneticYRange = 0;
    magneticZRange = 0;
  }

  public static byte getStatusMagneticCalibration() {
    return statusMagneticCalibration;
  }

  public static void setStatusMagneticCalibration( byte aStatusMagneticCalibration ) {
    statusMagneticCalibration = aStatusMagneticCalibration;
  }

  public static long getFreeFallTime() {
    return freeFallTime;
  }

  public static void setFreeFallTime( long aFreeFallTime ) {
    freeFallTime = aFreeFallTime;
  }

  public static void incFreeFallTime( long aFreeFallTime ) {
    freeFallTime += aFreeFallTime;
  }

  public static int getMagneticXRange() {
    return magneticXRange;
  }

  public static int getMagneticYRange() {
    return magneticYRange;
  }

  public static int getMagneticZRange() {
    return magneticZRange;
  }

  public static boolean isGoodResultVelocityDistance() {
    // True when either the reported velocity or the speed derived from coordinate over time
    // exceeds 200.
    return getVelocity() > 200 || ( 3600 * getCoordinate() / getTime() > 200 );
  }

  public static void setProtocolVersion( int protocolVersion ) {
    Protocol.protocolVersion = protocolVersion;
  }

  public static int getProtocolVersion() {
    return protocolVersion;
  }

  public static void readMagneticTable( DataInputStream in ) throws IOException {
    // Only protocol 31 reads anything from the stream; for the other versions no bytes are
    // consumed.
    switch ( getProtocolVersion() ) {
    case Protocol.PROTOCOL_VERSION_31:
      parseMagneticTablePacketV31( in );
      break;
    case Protocol.PROTOCOL_VERSION_1:
    case Protocol.PROTOCOL_VERSION_2:
    case Protocol.PROTOCOL_VERSION_3:
    default:
      break;
    }
  }

  public static void setStartStopListener( StartStopListener listener ) {
    startStopListener = listener;
  }

  public static void setAccelerometerReading( final AccelerometerData accelerometerData ) {
    Protocol.accelerometerData = accelerometerData;
  }

  public static AccelerometerData getAccelerometerReading() {
    return accelerometerData;
  }

  public static void setHeartRate( final int heartRate ) {
    Protocol.heartRate = heartRate;
  }

  public static int getHeartRate() {
    return heartRate;
  }

  public static void setFreshPacket( boolean b ) {
    freshPacket = b;
  }

  public static void setHrmStats( HRMStats hrmStats ) {
    Protocol.hrmStats = hrmStats;
  }

  public static HRMStats getHrmStats() {
    return hrmStats;
  }

  public static void setFirstPacket( boolean firstPacket ) {
    Protocol.firstPacket = firstPacket;
  }

  public static boolean isFirstPacket() {
    return firstPacket;
  }

  public static class HRMStats {
    private int avgHr;// actually, it's average multiplied by count
    private int counter;
    private int maxHr;
    private int minHr;

    public void update( final int heartRate ) {
      System.out.println( "---------------------------->" + heartRate );
      // Every call advances the counter used by getAvgHr, but only positive readings change max,
      // min and the sum.
      counter++;
      if ( heartRate > 0 ) {
        if ( heartRate > maxHr ) {
          maxHr = heartRate;
        }
        if ( counter == 1 ) {
          minHr = heartRate;
        }
        else if ( heartRate < minHr ) {
          minHr = heartRate;
        }
        avgHr += heartRate;
      }
    }

    public void reset() {
      maxHr = 0;
      minHr = 0;
      avgHr = 0;
      counter = 0;
    }

    public int getAvgHr() {
      // Integer division of the running sum; for example, a sum of 250 over 3 gives 83, and 0
      // samples give 0.
      return counter == 0 ? 0 : avgHr / counter;
    }

    public int getMaxHr() {
      return maxHr;
    }

    public int getMinHr() {
      return minHr;
    }
  }

  public static class PowerStats {
    private static float currentGrade;
    private static float currentPower;
    private static int cycleCount;
    private static float maxGrade;

    private static float maxPower;

    private static float minGrade;

    private static float powerSum;
    private static float x;
    private static float y;
    private static float z;

    public static float getAveragePower() {
      return cycleCount == 0 ? 0 : powerSum / cycleCount;
    }

    public static float getMaxPower() {
      return maxPower;
    }

    public static float getCurrentPower() {
      return currentPower;
    }

    public static void setCurrentPower( final float p ) {
      currentPower = p;
    }

    public static float getCurrentGrade() {
      return currentGrade;
    }

    public static void setCurrentGrade( final float g ) {
      // Honours the grade setting, while update still tracks max and min grade whether or not it
      // is enabled.
      if ( ApplConfig.isEnableGrade() ) {
        currentGrade = g;
      }
    }

    public static void updateCurrentGrade( final float grade ) {
      // Sets the grade unconditionally, but extremes are tracked only while a trip is started.
      currentGrade = grade;
      if ( Protocol.isStarted() ) {
        if ( grade > maxGrade ) {
          maxGrade = grade;
        }
        if ( grade < minGrade ) {
          minGrade = grade;
        }
      }
    }

    public static float getMaxGrade() {
      return maxGrade;
    }

    public static float getMinGrade() {
      return minGrade;
    }

    public static void update( final float power, final float grade ) {
      currentPower = power;
      // Each call adds one sample to the average, whatever the grade, so getAveragePower is the
      // mean of all power values since reset.
      powerSum += power;
      cycleCount++;
      if ( power > maxPower ) {
        maxPower = power;
      }
      // don't take unbelievable values into account
      if ( !( grade > 99 || grade < -99 ) ) {
        // Grades outside -99 to 99 are skipped entirely, leaving the current, max and min grade as
        // they were.
        setCurrentGrade( grade );

        if ( grade > maxGrade ) {
          maxGrade = grade;
        }
        if ( grade < minGrade ) {
          minGrade = grade;
        }
      }
    }

    public static void reset() {
      // The level values x, y and z are kept across resets.
      Protocol.PowerStats.currentPower = 0;
      Protocol.PowerStats.powerSum = 0;
      Protocol.PowerStats.maxPower = 0;
      Protocol.PowerStats.cycleCount = 0;
      Protocol.PowerStats.maxGrade = 0;
      Protocol.PowerStats.minGrade = 0;
      Protocol.PowerStats.currentGrade = 0;
    }

    public static float getX() {
      return x;
    }

    public static float getY() {
      return y;
    }

    public static float getZ() {
      return z;
    }

    public static void setLevel( final float ax, final float ay, final float az ) {
      // Stored only; nothing in this class reads these values back.
      x = ax;
      y = ay;
      z = az;
    }
  }

  public static class CadenceStats {
    private static int cycleCount = 0;
    private static int cadenceMax = 0;
    private static int cadenceSum = 0;
    private static int currentVal = 0;
    private static boolean valid = true;

    public static int getAverage() {
      // Integer average of all updates since reset; for example, 250 over 3 gives 83.
      return ( cycleCount == 0 ? 0 : cadenceSum / cycleCount );
    }

    public static int getMax() {
      return cadenceMax;
    }

    public static int getCurrentCadence() {
      return currentVal;
    }

    public static void setCurrentCadence( final int val ) {
      currentVal = val;
    }

    public static void update( final int cadenceVal ) {
      cadenceSum += cadenceVal;
      cycleCount++;
      if ( cadenceVal > cadenceMax ) {
        cadenceMax = cadenceVal;
      }
      currentVal = cadenceVal;
    }

    public static void reset() {
      // currentVal and valid are kept, so the current cadence survives a stats reset.
      cycleCount = 0;
      cadenceMax = 0;
      cadenceSum = 0;
    }

    public static boolean isValid() {
      return valid;
    }

    public static void setValid( boolean valid ) {
      Protocol.CadenceStats.valid = valid;
    }
  }

  public static void resetMagneticTable() {
    // Empties the X and Y vectors in place, so references obtained earlier see them empty; tableZ
    // is left with its points.
    tableX.removeAllElements();
    tableY.removeAllElements();
  }

  public static void setAveragedSpeed( float averagedSpeed ) {
    Protocol.averagedSpeed = averagedSpeed;
  }

  public static float getAveragedSpeed() {
    return averagedSpeed;
  }

  public static void setAveragedAcceleration( float averagedAcceleration ) {
    Protocol.averagedAcceleration = averagedAcceleration;
  }

  public static float getAveragedAcceleration() {
    return averagedAcceleration;
  }

  public static void setAverageSpeedPoints( int pts ) {
    // Replaces both buffers only when the count changes, which discards the averaging history and
    // restarts at slot 0; the same count keeps the history.
    if ( averageSpeedPoints != pts ) {
      // reset accel and speed
      averageSpeedPoints = pts;
      speedArray = new float[ pts ];
      accelArray = new float[ pts ];
      avgCarriage = 0;
    }
  }

  public static int getAverageSpeedPoints() {
    return averageSpeedPoints;
  }

  public static void setAverageSpeedInterval( int interval ) {
    averageSpeedInterval = interval;
    // Integer division with a floor of one point; for example, 1200 / 300 gives 4 and 200 / 300
    // gives 1.
    int avgSpeedPts = interval / ApplConfig.getUpdateDelay();
    if ( avgSpeedPts < 1 ) {
      avgSpeedPts = 1;
    }
    if ( ApplConfig.DEBUG ) {
      System.out.println( "Protocol.setAverageSpeedInterval(" + interval + "): pts. was:"
          + getAverageSpeedPoints() + " now: " + avgSpeedPts );
    }
    setAverageSpeedPoints( avgSpeedPts );
  }

  public static int getAverateSpeedInterval() {
    return averageSpeedInterval;
  }

  public static void setAvgCutoffFactor( int avgCutoffFactor ) {
    Protocol.avgCutoffFactor = avgCutoffFactor;
    // Recomputes SPEED_JUMP_THRESHOLD at once, because nothing else refreshes it after class load.
    calculateSpeedJumpThreshold();
  }

  public static int getAvgCutoffFactor() {
    return avgCutoffFactor;
  }

  public static void setSensitivity( int sensitivity ) {
    Protocol.sensitivity = sensitivity;
  }

  public static int getSensitivity() {
    return sensitivity;
  }

  public static int getTableLength() {
    return tableLength;
  }

  public static void setTableLength( int tableLength ) {
    Protocol.tableLength = tableLength;
  }

  public static int getTableIndex() {
    return tableIndex;
  }

  public static void setTableIndex( int index ) {
    Protocol.tableIndex = index;
  }

  public static int getAngle() {
    return angle;
  }

  public static float getAngleDeg() {
    // Converts the angle from table steps to degrees; for example, angle 16 of a 64-entry table
    // gives 16 / 64 * 360 = 90. A length of 0 or less gives 0.
    return getTableLength() <= 0 ? 0 : ( (float) angle ) / getTableLength() * 360;
  }

  public static void setAngle( int angle ) {
    Protocol.angle = angle;
  }

  public static int getBatteryLevel() {
    return batteryLevel;
  }

  public static void setBatteryLevel( int batteryLevel ) {
    Protocol.batteryLevel = batteryLevel;
  }

  public static int getTableStatus() {
    return tableStatus;
  }

  public static void setTableStatus( int tableStatus ) {
    Protocol.tableStatus = tableStatus;
  }
}
