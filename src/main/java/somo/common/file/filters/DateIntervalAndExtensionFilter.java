/*
 * Accepts files that pass the parent extension check and whose names start with a ten-character
 * yyMMddHHmm timestamp inside an inclusive date interval. The constructor fills in missing bounds,
 * so accept only has to parse and compare.
 */
package somo.common.file.filters;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * File filter
 * Filters files, partial date in the name of which lie within a specific date interval
 */
public class DateIntervalAndExtensionFilter extends FileExtensionFilter{
	private final static String TIME_PART_FORMAT = "yyMMddHHmm";

	private Date dateStart;
	private Date dateEnd;

	public DateIntervalAndExtensionFilter(String extension, Date dateStart,
			Date dateEnd) {
		super(extension);
		if(dateStart == null)
			this.dateStart = new Date(0);	// 1970 year - will contain all the dates
		else
			this.dateStart = dateStart;
		// A null end defaults to one day after the moment the filter is built, so files stamped
		// later than that are rejected.
		if(dateEnd == null){
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, 1);	// tomorrow
			this.dateEnd = cal.getTime();
		}
		else
			this.dateEnd = dateEnd;
	}
	@Override
	public boolean accept(File dir, String name) {
		boolean accepted = false;
		if(super.accept(dir, name)){
			boolean result = true;
			SimpleDateFormat sdf = new SimpleDateFormat(TIME_PART_FORMAT);
			Date fileDate = null;
			try{
				// Only the first ten characters are parsed. A shorter name makes substring throw,
				// and an unparseable prefix is caught, printed and the file rejected.
				fileDate = sdf.parse(name.substring(0, TIME_PART_FORMAT.length()));
			}
			catch(Exception e){
				e.printStackTrace();
				return accepted;	// false
			}
			// Both bounds are inclusive: a file stamped exactly at dateStart or dateEnd is
			// accepted.
			if(fileDate.getTime() < dateStart.getTime() || fileDate.getTime() > dateEnd.getTime())
				result = false;
			accepted = result;
		}
		return accepted;
	}
}
