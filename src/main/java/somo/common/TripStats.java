/*
 * Holds the summary figures for one trip or one lap, and optionally a list of per-lap TripStats
 * for the laps within a trip. Values arrive through setters, except that injectFilename stores the
 * file name and derives the start timestamp from the name's twelve-digit yyMMddHHmmss prefix.
 * toString writes a subset of the fields in brackets followed by the lap list. getTitle builds a
 * CSV header whose units follow ApplConfig.isMetric.
 */
package somo.common;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Store trip stats.<br/>
 * - implements Serializable<br/>
 * - codes into string<br/>
 * - injectFilename is able to parse information from file name to TripStats<br/>
 */
public class TripStats implements Serializable {
	/**
	 * For  Serializable
	 */
	private static final long serialVersionUID = 6346362426288916234L;
	
	/**
	 * Time count starts from
	 */
	private long startTimestamp;
	/**
	 * Number of periods included in the structure
	 */
	private int counts = 1;
	private int lap;
	/**
	 * Time and distance start at zero, while counts starts at one, so a fresh instance already
	 * counts as one period.
	 */
	private long time = 0;
	private float distance = 0;
	private float avgSpeed;
	private float maxSpeed;
	private float avgCadence; 
	private float avgPower;
	private float maxPower;
	private float avgHr; 
	private int minHr;
	private int maxHr;
	private float minSpeed; 
	private int maxCadence; 
	private float minGrade;
	private float maxGrade;
	public String fileName;

	// end of trip comment
	private String comment;
	
	// laps
	private List<TripStats> lapStats;

	
	/**
	 * Fills parameters from filename. <br/>
	 * Filename structured as yyMMddHHmmss_double.txt <br/>
	 * E.g. 150521194026_16.8787161999.txt. Date prefix is used.<br/>
	 * startTimestamp parses date and sets in startTimestamp<br/>
	 * filename is set to fileName
	 * @param filename
	 * @return start timestamp
	 */
	public long injectFilename(final String filename) {
		Calendar cal = Calendar.getInstance();
		fileName = filename;
		// A null date from a failed parse makes Calendar.setTime throw NullPointerException, so
		// the file name is already stored but the timestamp is left unchanged.
		cal.setTime(parseDate(filename));
        // The timestamp is in milliseconds and uses the default time zone, because both
        // SimpleDateFormat and Calendar.getInstance use it.
        setStartTimestamp(cal.getTimeInMillis());
		return startTimestamp;
	}
	
	/**
	 * 
	 * @param filename Filename must begin with a date in format yyMMddHHmmss, e.g. 150522080400...
	 * @return Date of file construction, or null if parsing failed.
	 */
	private static Date parseDate(final String filename) {
		// A new format is built on each call, and the pattern has no separators, so the twelve
		// characters are read as two digits each of year, month, day, hour, minute and second.
		DateFormat df = new SimpleDateFormat("yyMMddHHmmss");
		Date date;
		try {
			// Names shorter than twelve characters make substring throw, and that is not caught
			// here; the default lenient format lets out-of-range fields roll over, e.g. month 13
			// moves into the next year, instead of failing.
			date = df.parse(filename.substring(0, 12));
		} catch (ParseException e) {
			System.out.println("Failed parsing file to date filename " + filename);
			date = null;
		}
		return date;
	}

	/**
	 * @return id string part of log file name 150522080400_20.3650245.txt returns String "150522080400" 
	 */
	public String getId() {
		// Returns everything before the first underscore, e.g. 150522080400_20.3650245.txt gives
		// 150522080400; a name with no underscore makes indexOf return -1 and substring throw.
		return fileName == null ? null : fileName.substring(0, fileName.indexOf("_"));
	}
	
	/**
	 * Format the structure to string.
	 */
	public String toString() {
		final StringBuffer s = new StringBuffer();
		s.append("(");
		s.append(getLap());
		s.append(", ");
		s.append(getTime());
		s.append(", ");
		s.append(getDistance());
		s.append(", ");
		s.append(getAvgSpeed());
		s.append(", ");
		s.append(getMaxSpeed());
		s.append(", ");
		// TODO speeds
		s.append(getMinGrade());
		s.append(", ");
		s.append(getMaxGrade());
		s.append(", ");
		// A null comment prints as the word null.
		s.append(comment);
		s.append(", @");
		s.append(getStartTimestamp());
		s.append(")");
		// Laps are appended in double brackets after the trip's own bracket, and List.toString
		// prints each lap with this same method.
		if (lapStats != null && lapStats.size() > 0) {
			s.append("((");
			s.append(lapStats);
			s.append("))");
		}
		return s.toString();
	}
	
	
	
	public void setLap(int lap) {
		this.lap = lap;
	}
	public int getLap() {
		return lap;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getTime() {
		return time;
	}
	public void setDistance(float distance) {
		this.distance = distance;
	}
	public float getDistance() {
		return distance;
	}

	public void setAvgSpeed(float avgSpeed) {
		this.avgSpeed = avgSpeed;
	}

	public float getAvgSpeed() {
		return avgSpeed;
	}

	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public void setAvgCadence(float avgCadence) {
		this.avgCadence = avgCadence;
	}

	public float getAvgCadence() {
		return avgCadence;
	}

	public void setMaxCadence(int maxCadence) {
		this.maxCadence = maxCadence;
	}

	public int getMaxCadence() {
		return maxCadence;
	}

	public void setMinHr(int minHr) {
		this.minHr = minHr;
	}

	public int getMinHr() {
		return minHr;
	}

	public void setMaxHr(int maxHr) {
		this.maxHr = maxHr;
	}

	public int getMaxHr() {
		return maxHr;
	}

	public void setAvgHr(float avgHr) {
		this.avgHr = avgHr;
	}

	public float getAvgHr() {
		return avgHr;
	}

	public void setMinGrade(float minGrade) {
		this.minGrade = minGrade;
	}

	public float getMinGrade() {
		return minGrade;
	}

	public void setMaxGrade(float maxGrade) {
		this.maxGrade = maxGrade;
	}

	public float getMaxGrade() {
		return maxGrade;
	}

	public void setAvgPower(float avgPower) {
		this.avgPower = avgPower;
	}

	public float getAvgPower() {
		return avgPower;
	}

	public void setMaxPower(float maxPower) {
		this.maxPower = maxPower;
	}

	public float getMaxPower() {
		return maxPower;
	}
	
	public void setCounts(int counts) {
        this.counts = counts;
    }


	public int getCounts() {
		return counts;
	}
	
	/**
	 * Adds one period to counts, so a fresh instance goes from 1 to 2.
	 */
	public void incCounts() {
		counts++;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public float getMinSpeed() {
		return minSpeed;
	}

	public void setMinSpeed(float minSpeed) {
		this.minSpeed = minSpeed;
	}
	
	public List<TripStats> getLapStats() {
		return lapStats;
	}
	
	/**
	 * The index is one-based: index 1 returns the first element, and a null list or index 0
	 * throws.
	 */
	public TripStats getLapStatsByIndex(int index) {
		return lapStats.get(index-1);
	}

	public void setLapStats(List<TripStats> lapStats) {
		this.lapStats = lapStats;
	}

	public static String getTitle() {
		// Units follow ApplConfig.isMetric at call time, kmh and m when metric and mph and ft
		// otherwise; the header lists more columns than toString prints and ends with CRLF.
		String speedUnit = (ApplConfig.isMetric()) ? "kmh" : "mph";
		return "Lap, Time, Distance (" + 
				(ApplConfig.isMetric() ? "m" : "ft") + 
				"), Avg speed (" + speedUnit + "), " +
				"Max speed (" + speedUnit + "), " + 
				"Min speed (" + speedUnit + "), " +
				"Min HR, Avg HR, Max HR, " +
				"Avg cadence (rpm), Max Cadence (rpm), " + 
				"Avg Power(W), Max Power(W), " +
				"Min grade(%), Max grade(%)\r\n";
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}
	
}
