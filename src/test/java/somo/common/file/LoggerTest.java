/*
 * Tests the two CSV writers. Logger writes per-sample rows followed by a settings section and an
 * optional lap record, and readLapStats reads the lap back. StatLogger writes a trip summary of
 * laps and totals, and readTotalStats reads it back while pairing laps with file names. Both read
 * settings from ApplConfig and Protocol, so those are set before logging starts.
 */
package somo.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import somo.common.ApplConfig;
import somo.common.Protocol;
import somo.common.TripStats;

public class LoggerTest {

    private static List<String> lines(File file) throws Exception {
        // Lines are split on CRLF, so the files must use Windows line endings.
        return Arrays.asList(new String(Files.readAllBytes(file.toPath())).split("\r\n"));
    }

    @Test
    public void aRideLogHasItsHeaderRowsSettingsAndTheLapRecordReadBack() throws Exception {
        File dir = Files.createTempDirectory("ride").toFile();
        ApplConfig.setSport((byte) 5);
        ApplConfig.setMeasuringUnit((byte) 0);
        // This heart rate is expected in column 11 of every data row.
        Protocol.setHeartRate(131);
        Logger logger = new Logger(dir.getPath() + File.separator);
        // startLog returns the file name relative to the directory it was given.
        File file = new File(dir, logger.startLog(null, null));
        logger.log();
        logger.logNoLocation();
        TripStats lap = new TripStats();
        lap.setTime(3723004);
        lap.setDistance(12345.5f);
        lap.setAvgSpeed(23.5f);
        lap.setMaxSpeed(51.25f);
        logger.stopLog(lap);

        List<String> lines = lines(file);
        List<String> header = Arrays.asList(lines.get(0).split(","));
        // Header fields may carry a leading space, so both sides are trimmed.
        assertEquals(" Heart rate (bpm)".trim(), header.get(11).trim());
        for (String row : lines.subList(1, 3)) {
            String[] values = row.split(",", -1);
            // The -1 limit keeps trailing empty fields. Rows with and without a location must both
            // have one field more than the header.
            assertEquals(row, header.size() + 1, values.length);
            assertEquals(row, "131", values[11]);
        }
        // The settings section starts right after the two data rows.
        assertEquals("#Settings", lines.get(3));

        TripStats read = Logger.readLapStats(new FileInputStream(file));
        // 3723004 ms is 1 h 2 min 3.004 s. The distance and speeds are exact binary floats, so a
        // delta of 0 is safe.
        assertEquals(3723004, read.getTime());
        assertEquals(12345.5f, read.getDistance(), 0);
        assertEquals(23.5f, read.getAvgSpeed(), 0);
        assertEquals(51.25f, read.getMaxSpeed(), 0);

        Logger plain = new Logger(dir.getPath() + File.separator);
        File noLap = new File(dir, plain.startLog(null, "plain"));
        plain.stop();
        // A log stopped without a lap record reads back as null.
        assertNull(Logger.readLapStats(new FileInputStream(noLap)));
    }

    @Test
    public void tripSummaryLapsAndTotalsAreWrittenAndReadBack() throws Exception {
        File dir = Files.createTempDirectory("trip").toFile();
        ApplConfig.setMeasuringUnit((byte) 0);
        StatLogger logger = new StatLogger(dir.getPath() + File.separator);
        File file = new File(dir, logger.startLog(null, null));
        TripStats total = new TripStats();
        for (int i = 0; i < 2; i++) {
            TripStats lap = new TripStats();
            lap.setLap(i);
            lap.setTime(600000 + i);
            lap.setDistance(5000);
            lap.setAvgSpeed(25 + i);
            lap.setMaxSpeed(40);
            lap.setMaxHr(170 + i);
            logger.log(lap);
        }
        total.setTime(1200001);
        total.setDistance(10000);
        total.setAvgSpeed(25.5f);
        // Totals are written after the laps, and one more lap follows them.
        logger.logTotals(total);
        // A lap after the totals, which have no comment
        TripStats after = new TripStats();
        after.setLap(2);
        after.setTime(60000);
        logger.log(after);
        logger.stop();
        // The summary begins with TripStats' title, trimmed.
        assertTrue(lines(file).get(0).startsWith(TripStats.getTitle().trim()));

        TripStats read = StatLogger.readTotalStats(new FileInputStream(file),
                Arrays.asList("120120174852000_rdc.csv", "120120180000001_rdc.csv", "120120190000002_rdc.csv"));
        // All three laps are read, including the one written after the totals.
        assertEquals(3, read.getLapStats().size());
        assertEquals(60000, read.getLapStats().get(2).getTime());
        assertEquals(600001, read.getLapStats().get(1).getTime());
        assertEquals(171, read.getLapStats().get(1).getMaxHr());
        assertEquals(26, read.getLapStats().get(1).getAvgSpeed(), 0.01);
        assertEquals("120120180000001_rdc.csv", read.getLapStats().get(1).fileName);
        // The totals come from the totals record, not from the sum of the laps.
        assertEquals(1200001, read.getTime());
        assertEquals(10000, read.getDistance(), 0.01);
    }
}
