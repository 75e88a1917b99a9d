/*
 * Writes and reads the trip summary CSV: one row per lap headed by its lap number, a row headed
 * Total, and '#' comment lines. Columns are set by TripStats.getTitle and filled by addData.
 * startLog always names the file with lap 0, and the emptied addSettings means closing adds no
 * settings block. readTotalStats parses such a file back into a TripStats whose lap list holds one
 * entry per lap row, converting imperial values to metric with the shared delimiter.
 */
package somo.common.file;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import somo.common.ApplConfig;
import somo.common.TripStats;

/**
 * Statistics logging
 */
public class StatLogger extends Logger {
   private static final String TAG   = "StatLogger";

   private static final String TOTAL = "Total";

   public StatLogger(String pDir) {
      super(pDir);
   }

   /**
    * Appends one lap row with the lap number first; ignored until startLog succeeds.
    */
   public void log(TripStats s) {
      if (!started) return;

      StringBuilder b = new StringBuilder();
      b.append(s.getLap());
      addData(s, b);
      b.append("\r\n"); //$NON-NLS-1$
      try {
         out.write(b.toString().getBytes());
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   /**
    * Ignores the header argument and passes lap 0, so the name carries 000 in the lap position.
    */
   @Override
   public String startLog(final String header, String prefix) {
      String fileName = getLogFileName(prefix, "csv", 0);
      openFile(TripStats.getTitle(), fileName);
      return fileName;
   }

   @Override
   protected void addSettings() {
      // no settings added for summary
   }

   /**
    * Writes the 14 cells after the row head in the exact order readStatsLine reads them. Time goes
    * through TIME_FORMATTER, and distance and speeds are written in user units. Average heart
    * rate, cadence and power, maximum power and both grades are truncated by int casts, so 142.8
    * is written as 142.
    */
   protected void addData(TripStats s, StringBuilder b) {
      b.append(","); //$NON-NLS-1$
      b.append(TIME_FORMATTER.format(s.getTime()));
      b.append(","); //$NON-NLS-1$
      b.append(ApplConfig.formatDistance(s.getDistance(), false).getDistance());
      b.append(","); //$NON-NLS-1$
      b.append(ApplConfig.formatSpeed(s.getAvgSpeed()));
      b.append(","); //$NON-NLS-1$
      b.append(ApplConfig.formatSpeed(s.getMaxSpeed()));
      b.append(","); //$NON-NLS-1$
      b.append(ApplConfig.formatSpeed(s.getMinSpeed()));
      b.append(","); //$NON-NLS-1$
      b.append(s.getMinHr());
      b.append(","); //$NON-NLS-1$
      b.append((int) s.getAvgHr());
      b.append(","); //$NON-NLS-1$
      b.append(s.getMaxHr());
      b.append(",");
      b.append((int) s.getAvgCadence());
      b.append(","); //$NON-NLS-1$
      b.append(s.getMaxCadence());
      b.append(",");
      b.append((int) s.getAvgPower());
      b.append(","); //$NON-NLS-1$
      b.append((int) s.getMaxPower());
      b.append(",");
      b.append((int) s.getMinGrade());
      b.append(","); //$NON-NLS-1$
      b.append((int) s.getMaxGrade());
   }

   /**
    * The header line decides units: "(ft)" means imperial. After that, a token starting with '#'
    * becomes the comment of the last lap read. A "Total" token fills the totals, and a '#' token
    * right after the row is taken as their comment. Anything else must parse as a lap number,
    * which is used directly as an index into tripFiles. Errors are printed and the stats read so
    * far are returned.
    */
   public static TripStats readTotalStats(final InputStream is, final List<String> tripFiles) {
      TripStats totalStats = new TripStats();
      totalStats.setLapStats(new ArrayList<TripStats>());
      try {
         Scanner s = new Scanner(is);
         s.useDelimiter(DELIMITER);
         boolean isMetric = true;
         // The header row is consumed whole; only its "(ft)" marker is used.
         String header = s.nextLine();
         if (header.contains("(ft)")) isMetric = false;
         boolean lastWasTotal = false;
         while (s.hasNext()) {
            String linehead = s.next();
            System.out.println("NEXT:" + linehead);
            boolean totalLine = false;
            // A Total row sets lastWasTotal, so the next lap row gives the lap before it the
            // totals' comment.
            if (linehead.startsWith(TOTAL)) {
               totalLine = true;
               lastWasTotal = true;
            }
            if (linehead.startsWith("#")) {
               int size = totalStats.getLapStats().size();
               if (size > 0) {
                  totalStats.getLapStats().get(size - 1).setComment(linehead);
               }
            } else if (totalLine) {
               readStatsLine(s, totalStats, isMetric);

               try {
                  // Peeks without consuming, so a non-comment token stays for the next loop; any
                  // error here is ignored.
                  if (s.hasNext("#.*")) totalStats.setComment(s.next());
               } catch (Exception e) {
               }
            } else {
               TripStats stats = new TripStats();
               int lap = Integer.parseInt(linehead);
               stats.setLap(lap);
               // Lap numbers index tripFiles directly, so lap n needs at least n+1 entries.
               stats.injectFilename(tripFiles.get(lap));
               readStatsLine(s, stats, isMetric);

               if (lastWasTotal) {
                  lastWasTotal = false;
                  int size = totalStats.getLapStats().size();
                  if (size > 0) {
                     totalStats.getLapStats().get(size - 1).setComment(totalStats.getComment());
                  }
               }

               totalStats.getLapStats().add(stats);
            }
         }
         s.close();
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         try {
            is.close();
         } catch (IOException e) {
         }
      }
      if (ApplConfig.DEBUG) System.out.println(TAG + " readTotalStats(): " + totalStats);
      return totalStats;
   }

   private static final float userUnitToKm(float value, boolean isMetric) {
      // Imperial values are divided by ApplConfig.KM_IN_MILE; metric values pass through.
      return isMetric ? value : value / ApplConfig.KM_IN_MILE;
   }

   private static final float userUnitToM(float valueInFtOrM, boolean isMetric) {
      return isMetric ? valueInFtOrM : valueInFtOrM / ApplConfig.FT_IN_M;
   }

   /**
    * Reads the 14 cells addData wrote, turning the time text back into milliseconds through the
    * GMT formatter and converting distance and speeds when isMetric is false. A failure in the
    * first five fields abandons the rest of the line, while each later field has its own catch. A
    * failed nextInt or nextFloat leaves its token unread for the next field, whereas the power
    * fields consume theirs through next().
    */
   private static void readStatsLine(Scanner s, TripStats stats, boolean isMetric) {
      try {
         stats.setTime(TIME_FORMATTER.parse(s.next()).getTime());
         stats.setDistance(userUnitToM(s.nextFloat(), isMetric));
         stats.setAvgSpeed(userUnitToKm(s.nextFloat(), isMetric));
         stats.setMaxSpeed(userUnitToKm(s.nextFloat(), isMetric));
         stats.setMinSpeed(userUnitToKm(s.nextFloat(), isMetric));
         try {
            stats.setMinHr(s.nextInt());
         } catch (Exception e) {
            e.printStackTrace();
         }
         try {
            stats.setAvgHr(s.nextFloat());
         } catch (Exception e) {
            e.printStackTrace();
         }
         try {
            stats.setMaxHr(s.nextInt());
         } catch (Exception e) {
            e.printStackTrace();
         }
         try {
            stats.setAvgCadence(s.nextFloat());
         } catch (Exception e) {
            e.printStackTrace();
         }
         try {
            stats.setMaxCadence(s.nextInt());
         } catch (Exception e) {
            e.printStackTrace();
         }
         try {
            stats.setAvgPower(Float.parseFloat(s.next()));
         } catch (Exception e) {
            e.printStackTrace();
         }
         try {
            stats.setMaxPower(Float.parseFloat(s.next()));
         } catch (Exception e) {
            e.printStackTrace();
         }
         try {
            stats.setMinGrade(s.nextFloat());
         } catch (Exception e) {
            e.printStackTrace();
         }
         try {
            stats.setMaxGrade(s.nextFloat());
         } catch (Exception e) {
            e.printStackTrace();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Writes the Total row that readTotalStats looks for; a null ts writes nothing. It writes to
    * out without checking started, so it must follow a successful startLog.
    */
   public void logTotals(TripStats ts) {
      if (ts != null) {
         StringBuilder b = new StringBuilder();
         b.append(TOTAL);
         addData(ts, b);
         b.append("\r\n"); //$NON-NLS-1$
         try {
            out.write(b.toString().getBytes());
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }
}
