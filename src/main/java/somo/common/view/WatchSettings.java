package somo.common.view;

/**
 * Class to keep and control configuration of the sound watch.
 */
public class WatchSettings {

	//Constants
	
	//Default values
	public static final boolean AUTO_SCROLL_DEFAULT = true; //auto scroll
	public static final int SCROLL_DELAY_DEFAULT = 1000; // scroll delay in ms
	public static final boolean SCREEN_TIMEOUT_DEFAULT = true; //screen timeout
	public static final int SCREEN_TIMEOUT_DELAY_DEFAULT = 15000;

	//Bit values for statistics options, 
	public static final int SPEED_STAT = 1;
	public static final int SPEED_STAT_AVG = 2;
	public static final int SPEED_STAT_MAX = 4;
	public static final int DISTANCE_STAT = 8;
	public static final int CADENCE_STAT = 16;
	public static final int CADENCE_STAT_AVG = 32;
	public static final int CADENCE_STAT_MAX = 64;
	public static final int HR_STAT = 128;
	public static final int HR_STAT_AVG = 256;
	public static final int HR_STAT_MAX = 512;
	public static final int POWER_STAT = 1024;
	public static final int POWER_STAT_AVG = 2048;
	public static final int POWER_STAT_MAX = 4096;
	/**
	 * 1177 = POWER_STAT 1024 + HR_STAT 128 + CADENCE_STAT 16 + DISTANCE_STAT 8 + SPEED_STAT 1,
	 * with no AVG or MAX bits. Each flag is a distinct power of two, so they can be OR-ed
	 * together. Recompute this value if any flag changes.
	 */
	public static final int STATS_DEFAULT = 1177; // display speed, distance, cadence, hr and power stats at default
	
	/**
	 * With a top byte of ff these literals exceed Integer.MAX_VALUE, so they are stored as
	 * negative ints.
	 */
	public static final int TEXT_COLOUR_DEFAULT = 0xffFC4C02; //text colour 
	public static final int HEADER_COLOUR_DEFAULT = 0xffAAAAAA; //header colour
	public static final int BACKGROUND_COLOUR_DEFAULT = 0xff00003e; //background colour

	//Settings
	private static boolean autoScroll = AUTO_SCROLL_DEFAULT;
	/**
	 * All settings are static, so there is one shared configuration per class loader, starting
	 * from the defaults above.
	 */
	private static int scrollDelay = SCROLL_DELAY_DEFAULT;
	private static boolean screenTimeoutEnabled = SCREEN_TIMEOUT_DEFAULT;
	private static int screenTimeoutDelay = SCREEN_TIMEOUT_DELAY_DEFAULT;
	private static int statsShown = STATS_DEFAULT;
	private static int textColour = TEXT_COLOUR_DEFAULT;
	private static int headerColour = HEADER_COLOUR_DEFAULT;
	private static int backgroundColour = BACKGROUND_COLOUR_DEFAULT;

	/**
	 * @return If auto scroll is enabled
	 */
	public static boolean getAutoScroll(){
		return autoScroll;
	}

	/**
	 * @param newAutoScroll Set whether auto scroll enabled or not
	 */
	public static void setAutoScroll(boolean newAutoScroll){
		autoScroll = newAutoScroll;
	}

	/**
	 * @return Current scroll delay in milliseconds
	 */
	public static int getScrollDelay(){
		return scrollDelay;
	}

	/**
	 * @param newScrollDelay New scroll delay in milliseconds
	 */
	public static void setScrollDelay(int newScrollDelay){
		// There is no range check; zero and negative values are stored as given.
		scrollDelay = newScrollDelay;
	}

	/**
	 * @return If screen timeout enabled
	 */
	public static boolean getScreenTimeoutEnabled(){
		return screenTimeoutEnabled;
	}

	/**
	 * @param newScreenTimeout Set if screen timeout is enabled or disabled
	 */
	public static void setScreenTimeoutEnabled(boolean newScreenTimeout){
		screenTimeoutEnabled = newScreenTimeout;
	}

	/**
	 * @return Screen timeout delay, used when screen timeout is enabled
	 */
	public static int getScreenTimeoutDelay(){
		return screenTimeoutDelay;
	}

	/**
	 * @param newTimeoutDelay New screen timeout delay
	 */
	public static void setScreenTimeoutDelay(int newTimeoutDelay){
		// There is no range check; any int is stored, including zero or negatives.
		screenTimeoutDelay = newTimeoutDelay;
	}

	/**
	 * @return The integer representing what stats should be displayed
	 */
	public static int getStatsShown(){
		return statsShown;
	}

	/**
	 * @param stat The integer for the statistic wanting to be added or removed
	 * @param statTrue Whether the statistic should be added or removed
	 */
	public static void editStatsShown(int stat, Boolean statTrue){
		// A null statTrue throws NullPointerException on unboxing. stat may combine several flags;
		// for example, SPEED_STAT | SPEED_STAT_AVG sets or clears both.
		if(statTrue){
			statsShown |= stat;
		} else {
			// Only the given bits are cleared, and clearing a flag that is not set changes
			// nothing.
			statsShown &= ~stat;
		}
	}

	public static int getBackgroundColour(){
		return backgroundColour;
	}

	/**
	 * Sets the background colour for the texts.
	 * @param newColour New background colour.
	 */
	public static void setBackgroundColour(int newColour){
		backgroundColour = newColour;
	}

	public static int getTextColour(){
		return textColour;
	}

	/**
	 * Sets the text colour for the texts.
	 * @param newColour New text colour.
	 */
	public static void setTextColour(int newColour){
		textColour = newColour;
	}

	public static int getHeaderColour(){
		return headerColour;
	}

	/**
	 * Sets the header colour.
	 * @param newColour New header colour.
	 */
	public static void setHeaderColour(int newColour){
		headerColour = newColour;
	}

}
