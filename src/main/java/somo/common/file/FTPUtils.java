/*
 * Lists the CSV log files in a directory, either all of them or only those passing a date-interval
 * filter.
 */
package somo.common.file;

import java.io.File;
import java.util.Date;

import somo.common.file.filters.DateIntervalAndExtensionFilter;
import somo.common.file.filters.FileExtensionFilter;

public class FTPUtils {

    public static File[] getLogsForDateRange(final String aDirectory,
                                             final Date aStartDate, final Date aEndDate) {
        File fileDirectory = new File(aDirectory);
        // File.listFiles returns null, not an empty array, when the path is not a readable
        // directory.
        return fileDirectory.listFiles(new DateIntervalAndExtensionFilter("csv",
                aStartDate, aEndDate));
    }

    public static File[] getLogs(final String aDirectory) {
        File fileDirectory = new File(aDirectory);
        return fileDirectory.listFiles(new FileExtensionFilter("csv"));
    }


}
