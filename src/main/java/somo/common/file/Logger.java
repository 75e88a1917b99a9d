/*
 * Writes comma-separated trip logs: one row per sample, built from the shared Protocol readings,
 * under a header whose columns follow the same order. Callers run startLog to name and open the
 * file under the base or per-trip directory, then log or logNoLocation for each sample, then
 * stopLog or stop. Closing appends a settings block and, when stats are given, a fixed 21-byte
 * binary lap record that readLapStats reads back from the file's end. Row writes and closing
 * synchronize on the instance, and the started flag keeps rows out before opening and after
 * closing.
 */
package somo.common.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import somo.common.ApplConfig;
import somo.common.Protocol;
import somo.common.TripStats;
import somo.phone.accelerometer.CadenceCalculator;

/**
 * Base class for CSV loggers
 */
public class Logger {
   public static final boolean LOG_EVENTS = true;
   private static final String TAG        = "Logger";

   static {
      // Sets the JVM-wide default locale when the class loads, so later default-locale formatting,
      // here and in other classes, uses Canadian conventions.
      Locale.setDefault(Locale.CANADA);
   }

   /**
    * Builds the prefix plus yyMMddHHmmss from the local clock. Only when ext is given, it then
    * adds the lap padded to three digits. Next comes an underscore and a sport code, or nothing
    * for an unlisted sport, then the extension. With ext null, as openFile uses it for trip folder
    * names, the lap and extension are left out.
    */
   public static String getLogFileName(String prefix, String ext, int lap) {
      GregorianCalendar cal = new GregorianCalendar();
      int yr = cal.get(Calendar.YEAR);
      int mo = cal.get(Calendar.MONTH) + 1;
      int da = cal.get(Calendar.DAY_OF_MONTH);
      int hr = cal.get(Calendar.HOUR_OF_DAY);
      int mi = cal.get(Calendar.MINUTE);
      int se = cal.get(Calendar.SECOND);

      StringBuilder logFileName = new StringBuilder(16);
      String sYr = String.valueOf(yr);
      if (sYr.length() > 2) logFileName.append(sYr.substring(sYr.length() - 2));
      else
         logFileName.append(sYr);

      if (mo < 10) logFileName.append("0");
      logFileName.append(mo);
      if (da < 10) logFileName.append("0");
      logFileName.append(da);
      if (hr < 10) logFileName.append("0");
      logFileName.append(hr);
      if (mi < 10) logFileName.append("0");
      logFileName.append(mi);
      if (se < 10) logFileName.append("0");
      logFileName.append(se);

      // Two checks pad the lap: 7 becomes 007, 42 becomes 042, and 150 or 1000 stay as they are.
      if (ext != null) {
         if (lap < 10) logFileName.append("0");
         if (lap < 100) logFileName.append("0");
         logFileName.append(lap);
      }

      switch (ApplConfig.getSport()) {
         case ApplConfig.SPORT_BIKING:
            logFileName.append("_").append("mtb");
            break;
         case ApplConfig.SPORT_DOWNHILL_SKIING:
            logFileName.append("_").append("ask");
            break;
         case ApplConfig.SPORT_SNOWBOARDING:
            logFileName.append("_").append("snb");
            break;
         case ApplConfig.SPORT_X_SKIING:
            logFileName.append("_").append("xcs");
            break;
         case ApplConfig.SPORT_TRAIL_RUNNING:
            logFileName.append("_").append("trr");
            break;
         case ApplConfig.SPORT_ROAD_CYCLING:
            logFileName.append("_").append("rdc");
            break;
         case ApplConfig.SPORT_TRACK_CYCLING:
            logFileName.append("_").append("trc");
            break;
      }

      if (ext != null) logFileName.append(".").append(ext);
      if (prefix != null) logFileName.insert(0, prefix);
      return logFileName.toString();
   }

   /**
    * CR, CRLF, LF and comma each end a token, so a Scanner using this pattern reads a CSV file
    * cell by cell, with row ends as plain boundaries.
    */
   protected static final Pattern DELIMITER       = Pattern.compile("(\\r\\n?|\\n|,)", Pattern.DOTALL);

   /**
    * Formats a millisecond duration as a clock time. With GMT set below, 3723004 ms prints as
    * 01:02:03.004, and a day or more wraps past 24 hours.
    */
   public static final DateFormat TIME_FORMATTER  = new SimpleDateFormat("HH:mm:ss.SSS");
   static {
      TIME_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
   }
   /**
    * String.format pattern for a millisecond timestamp. Unlike TIME_FORMATTER it uses the default
    * zone, so rows show local wall-clock time.
    */
   public static final String     TIME_FORMAT     = "%1$tH:%1$tM:%1$tS.%1$tL";

   /**
    * Static, so this setting applies to every logger at once.
    */
   private static boolean         tripFolders     = false;

   protected String               dir;
   protected String               prefix;
   protected String               logDir;
   protected FileOutputStream     out;
   protected boolean              started;
   /**
    * Free-fall total at the previous row, so the air-time column shows only the increase since
    * then; startLog resets it to 0.
    */
   private int                    prevFreeFallTime;

   public Logger(String pDir) {
      dir = pDir;

   }

   /**
    * Names the file from the current lap with a csv extension and writes the given header, or
    * getTitle() when it is null. Returns the bare file name without the directory.
    */
   public String startLog(final String header, String prefix) {
      prevFreeFallTime = 0;
      this.prefix = prefix;
      String fileName = getLogFileName(prefix, "csv", Protocol.getLap());
      openFile(header == null ? getTitle() : header, fileName);
      return fileName;
   }

   protected void openFile(String header, String fileName) {
      try {
         // From lap 2 on with trip folders, the logDir from the first lap is reused so that one
         // session's laps share a folder.
         if (isTripFolders() && Protocol.getLap() > 1 && logDir != null) {
            // keep log destination dir as the one from session start
         } else {
            // The folder name is joined to dir by plain concatenation, so dir must end with a path
            // separator for the folder to sit inside it.
            if (isTripFolders()) logDir = dir + getLogFileName(prefix, null, 0);
            else
               logDir = dir;
         }
         File dirs = new File(logDir);
         System.out.println("Directory " + logDir + " created: " + dirs.mkdirs());
         File trace = new File(logDir, fileName);
         trace.createNewFile();
         out = new FileOutputStream(trace);

         out.write(header.getBytes());
         out.flush();
         // started becomes true only after the header is written; a failure is printed and leaves
         // started as it was.
         started = true;
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Builds the default header, whose columns must match the order log() writes them. Units follow
    * the metric setting. Column five is pace for SPORT_X_SKIING and SPORT_TRAIL_RUNNING and speed
    * otherwise, and column seven is air time, stride or cadence depending on the sport.
    */
   private String getTitle() {
      boolean metric = ApplConfig.getMeasuringUnit() == ApplConfig.MEASURING_UNIT_METRIC;
      StringBuilder sb = new StringBuilder();
      sb.append("Time (ms), Timestamp,");
      sb.append(" Angle (deg),");
      sb.append(" Distance (").append(metric ? "m" : "ft");
      if (ApplConfig.getSport() == ApplConfig.SPORT_X_SKIING || ApplConfig.getSport() == ApplConfig.SPORT_TRAIL_RUNNING) {
         sb.append("), Pace (").append(metric ? "min/km" : "min/mi");
      } else {
         sb.append("), Speed (").append(metric ? "kmh" : "mph");
      }
      sb.append("), Acceleration (").append(metric ? "kmh/s" : "mph/s").append("), ");
      switch (ApplConfig.getSport()) {
         case ApplConfig.SPORT_DOWNHILL_SKIING:
         case ApplConfig.SPORT_SNOWBOARDING:
            sb.append("Air time (ms)");
            break;
         case ApplConfig.SPORT_X_SKIING:
         case ApplConfig.SPORT_TRAIL_RUNNING:
            sb.append("Stride (spm)");
            break;
         default:
            sb.append("Cadence (rpm)");
            break;
      }
      sb.append(", Avg. speed ").append(metric ? "(kmh)" : "(mph)");
      sb.append(", Avg. acceleration").append(metric ? " (kmh/s)" : " (mph/s)");
      sb.append(
            ",Power (W),Grade(%),Heart rate (bpm), acc. x (g/1024), acc. y  (g/1024), acc. z  (g/1024), Latitude, Longitude, Altitude(")
            .append(metric ? "m" : "ft").append(")");
      sb.append(", Comment");
      if (ApplConfig.DEBUG) sb.append(", index");
      sb.append(",\r\n");
      return sb.toString();
   }

   /**
    * Ends the log with the lap record that readLapStats reads back; a null stats writes none.
    */
   public void stopLog(TripStats stats) {
      stop(stats);
   }

   /**
    * Writes a line starting with '#', the comment marker readTotalStats also recognises; a null
    * comment gives a bare '#'. It needs only an open file, not started, and does not flush.
    */
   public void addComment(String comment) {
      if (out != null) try {
         if (comment == null) comment = "";
         out.write(("#" + comment + "\r\n").getBytes());
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Appends a '#Settings' line and the LoggableSettings text. stop calls it only after checking
    * out, and StatLogger overrides it with an empty body.
    */
   protected void addSettings() {
      try {
         out.write(("#Settings\r\n" + LoggableSettings.getSettingsLog()).getBytes());
         out.flush();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public void stop() {
      stop(null);
   }

   /**
    * Synchronized with the log methods so that no row is written during close. Settings go first
    * and the lap record last, which keeps the record in the final 21 bytes where readLapStats
    * looks for it. out is null afterwards, so a second call does nothing.
    */
   private synchronized void stop(TripStats stats) {
      if (out != null) try {
         addSettings();
         // Big-endian record: the '#' byte, the time as an int, then distance, average speed and
         // maximum speed as floats. That is 17 bytes of data followed by 4 zero bytes. The int
         // cast wraps times above Integer.MAX_VALUE ms, about 24.8 days.
         if (stats != null) out.write(ByteBuffer.allocate(21).put("#".getBytes()[0]).putInt((int) stats.getTime())
               .putFloat(stats.getDistance()).putFloat(stats.getAvgSpeed()).putFloat(stats.getMaxSpeed()).array());
         out.close();
         out = null;
         started = false;
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Returns null when fewer than 21 bytes are available or the record's first byte is not '#'. On
    * an IOException it returns the stats as filled so far. The given stream is closed before
    * returning.
    */
   public static TripStats readLapStats(final FileInputStream fin) {
      TripStats ts = new TripStats();
      FileChannel fc = null;
      try {
         if (fin.available() >= 21) {
            // lap summary record at end of file: '#', time, distance, avg speed, max speed
            fc = fin.getChannel();
            // Seeks by the channel's absolute size, so earlier reads on the stream do not shift
            // where the record is found.
            fc.position(fc.size() - 21);
            ByteBuffer buf = ByteBuffer.allocate(21);
            int numread = fc.read(buf);
            if (ApplConfig.DEBUG) {
               System.out.println(TAG + " readComment(), numread=" + numread + "; (" + buf.array() + ")");
               StringBuilder sb = new StringBuilder();
               for (byte b : buf.array())
                  sb.append(b);
               System.out.println(TAG + " " + new String(buf.array()));
            }
            ((Buffer) buf).rewind();
            byte commentID = buf.get();
            // Only the marker byte is checked. The values are then read in the order stop wrote
            // them, and the 4 padding bytes are left unread.
            if (commentID == "#".getBytes()[0]) {
               ts.setTime(buf.getInt());
               ts.setDistance(buf.getFloat());
               ts.setAvgSpeed(buf.getFloat());
               ts.setMaxSpeed(buf.getFloat());
               System.out.println(TAG + " readComment(): " + ts);
            } else {
               System.out.println(TAG + " readComment(): no comments found");
               ts = null;
            }
         } else ts = null;
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if (fc != null) try {
            fc.close();
         } catch (IOException e) {
         }
         if (fin != null) try {
            fin.close();
         } catch (IOException e) {
         }
      }
      return ts;
   }

   /**
    * Flushes on every call so each row reaches the file as it is logged; does nothing before
    * startLog succeeds or after stop.
    */
   public synchronized void log(String value) {
      if (started) try {
         out.write(value.getBytes());
         out.flush();
         if (ApplConfig.DEBUG) System.out.println("LOG Written:" + value);
      } catch (IOException ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Builds one row from the current Protocol readings in the header's column order. A missing or
    * invalid reading leaves its cell empty, so the column count stays fixed.
    */
   public synchronized void log() {
      if (started) {
         StringBuilder buffer = new StringBuilder();
         buffer.append(Protocol.getTime()).append(","); //$NON-NLS-1$
         buffer.append(String.format(TIME_FORMAT, System.currentTimeMillis())).append(","); //$NON-NLS-1$
         buffer.append(ApplConfig.formatFloat(Protocol.getAngleDeg(), 2, false)).append(","); //$NON-NLS-1$
         // Distance is left empty only when the coordinate is at most 0 while velocity is at least
         // getV0().
         if (!(Protocol.getCoordinate() <= 0) || !(Protocol.getVelocity() >= ApplConfig.getV0())) buffer.append(ApplConfig
               .formatDistance(Protocol.getCoordinate(), false).getDistance());
         buffer.append(","); //$NON-NLS-1$
         if (ApplConfig.getSport() == ApplConfig.SPORT_X_SKIING || ApplConfig.getSport() == ApplConfig.SPORT_TRAIL_RUNNING) {
            // An infinite pace leaves the cell empty.
            if (!Float.isInfinite(Protocol.getPace(false))) buffer.append(Protocol.getPace(true));
         } else {
            // Speed, and acceleration below, are written only when validity is not
            // VALIDITY_SPEED_INVALID. Acceleration is always empty for the two pace sports.
            if (Protocol.getValidity() != Protocol.VALIDITY_SPEED_INVALID) buffer.append(ApplConfig.formatFloat(
                  ApplConfig.kmToUserUnit(Protocol.getVelocity()), 2, false));
         }
         buffer.append(","); //$NON-NLS-1$
         if (ApplConfig.getSport() != ApplConfig.SPORT_X_SKIING && ApplConfig.getSport() != ApplConfig.SPORT_TRAIL_RUNNING) if (Protocol
               .getValidity() != Protocol.VALIDITY_SPEED_INVALID) buffer.append(ApplConfig.formatFloat(
               ApplConfig.kmToUserUnit(Protocol.getAcceleration()), 2, false));
         buffer.append(","); //$NON-NLS-1$
         switch (ApplConfig.getSport()) {
            case ApplConfig.SPORT_DOWNHILL_SKIING:
            case ApplConfig.SPORT_SNOWBOARDING:
               // Writes the free-fall gain since the previous row: totals of 1200 then 1500 give
               // 300 on the second row.
               buffer.append(Protocol.getFreeFallTime() - prevFreeFallTime);
               prevFreeFallTime = (int) Protocol.getFreeFallTime();
               break;
            default:
               if (Protocol.CadenceStats.isValid()) buffer.append(Protocol.CadenceStats.getCurrentCadence());
               break;
         }
         buffer.append(","); //$NON-NLS-1$

         buffer.append(ApplConfig.formatSpeed(Protocol.getAveragedSpeed())).append(","); //$NON-NLS-1$
         buffer.append(ApplConfig.formatSpeed(Protocol.getAveragedAcceleration())).append(","); //$NON-NLS-1$
         buffer.append((int) Protocol.PowerStats.getCurrentPower()).append(",");
         float grade = Protocol.PowerStats.getCurrentGrade();
         // A NaN grade leaves the cell empty; otherwise it is rounded to a whole percent.
         if (!Float.isNaN(grade)) buffer.append(Math.round(grade));
         buffer.append(",");
         buffer.append(Protocol.getHeartRate()).append(","); //$NON-NLS-1$
         buffer.append(Protocol.getAccelerometerReading().getX()).append(","); //$NON-NLS-1$
         buffer.append(Protocol.getAccelerometerReading().getY()).append(","); //$NON-NLS-1$
         buffer.append(Protocol.getAccelerometerReading().getZ()).append(","); //$NON-NLS-1$
         appendPosition(buffer);
         buffer.append(",").append(LoggableEventListener.INSTANCE.dumpEvents());
         buffer.append(",");

         if (ApplConfig.DEBUG) buffer.append(Protocol.getTableIndex()).append(",");
         buffer.append("\r\n");
         String text = buffer.toString();
         log(text);
      }
   }

   /**
    * Uses the same columns as log(), but angle, distance, speed, acceleration, averages, power,
    * grade and position stay empty, and cadence comes from CadenceCalculator. The write goes
    * through the synchronized log(String).
    */
   public void logNoLocation() {
      if (started) {
         StringBuffer buffer = new StringBuffer();
         buffer.append(Protocol.getTime()).append(","); //$NON-NLS-1$
         buffer.append(String.format(TIME_FORMAT, System.currentTimeMillis())).append(","); //$NON-NLS-1$
         buffer.append(","); //$NON-NLS-1$
         buffer.append(","); //$NON-NLS-1$
         buffer.append(","); //$NON-NLS-1$
         buffer.append(","); // acceleration
         switch (ApplConfig.getSport()) {
            case ApplConfig.SPORT_DOWNHILL_SKIING:
            case ApplConfig.SPORT_SNOWBOARDING:
               buffer.append(Protocol.getFreeFallTime() - prevFreeFallTime);
               prevFreeFallTime = (int) Protocol.getFreeFallTime();
               break;
            default:
               buffer.append(CadenceCalculator.getCadence());
               break;
         }

         buffer.append(",,,,,"); // avg speed, avg acceleration, power, grade
         buffer.append(Protocol.getHeartRate()).append(","); //$NON-NLS-1$
         buffer.append(Protocol.getAccelerometerReading().getX()).append(","); //$NON-NLS-1$
         buffer.append(Protocol.getAccelerometerReading().getY()).append(","); //$NON-NLS-1$
         buffer.append(Protocol.getAccelerometerReading().getZ()).append(","); //$NON-NLS-1$
         buffer.append(",,,"); // latitude, longitude, altitude
         buffer.append(LoggableEventListener.INSTANCE.dumpEvents());
         // Events are cleared once dumped, so each one appears in only one row.
         LoggableEventListener.INSTANCE.clear();

         buffer.append(",");
         buffer.append("\r\n");

         String text = buffer.toString();
         log(text);
      }
   }

   public boolean isStarted() {
      return started;
   }

   /**
    * Writes the position only when tracking is on and the fix is fresh; otherwise the two commas
    * leave latitude, longitude and altitude empty.
    */
   public static final void appendPosition(StringBuilder buff) {
      if (ApplConfig.isTracking() && Protocol.getPosition().isFresh()) buff.append(Protocol.getPosition().toString());
      else
         buff.append(",,");
   }

   public static void setTripFolders(boolean tripFolders) {
      Logger.tripFolders = tripFolders;
   }

   public static boolean isTripFolders() {
      return tripFolders;
   }
}
