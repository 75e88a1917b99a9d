/*
 * Tests FTPUtils' log listing in a temporary directory. It checks the filter by extension and the
 * filter by the date encoded at the start of each file name. Names are sorted before comparison,
 * so the order of the directory listing does not matter.
 */
package somo.common.file;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;

public class FTPUtilsTest {

    private static String[] names(File[] files) {
        String[] names = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            names[i] = files[i].getName();
        }
        // File listing order is not fixed, so names are sorted to make the arrays comparable.
        Arrays.sort(names);
        return names;
    }

    @Test
    public void logsAreListedByExtensionAndByDateRange() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        for (String name : new String[] {"120120174852000_trc.csv", "120305090000000_mtb.csv",
                "120401120000000_rdc.csv", "120305090000000_mtb.txt", "notes.csv", "csv"}) {
            new File(dir, name).createNewFile();
        }
        // Only names ending in ".csv" are listed: notes.csv counts, but "csv" with no dot and the
        // .txt file do not.
        assertArrayEquals(new String[] {"120120174852000_trc.csv", "120305090000000_mtb.csv",
                "120401120000000_rdc.csv", "notes.csv"}, names(FTPUtils.getLogs(dir.getPath())));

        SimpleDateFormat day = new SimpleDateFormat("yyMMdd");
        // With no start date, every dated log before the end day is listed, and notes.csv, having
        // no date prefix, is left out.
        assertArrayEquals(new String[] {"120120174852000_trc.csv", "120305090000000_mtb.csv"},
                names(FTPUtils.getLogsForDateRange(dir.getPath(), null, day.parse("120306"))));
        // With no end date, every log from the start day on is listed: 120305 and 120401, but not
        // 120120.
        assertArrayEquals(new String[] {"120305090000000_mtb.csv", "120401120000000_rdc.csv"},
                names(FTPUtils.getLogsForDateRange(dir.getPath(), day.parse("120301"), null)));
    }
}
