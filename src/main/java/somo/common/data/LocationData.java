package somo.common.data;

import somo.common.ApplConfig;
import somo.common.Protocol;

/**
 * Bean for one position fix. The fresh flag marks a fix whose coordinates have not been read yet.
 */
public class LocationData implements DataBean {

    private static final long serialVersionUID = 991016846001880057L;

    /**
     * @uml.property name="time"
     */
    private long time;

    /**
     * @uml.property name="latitude"
     */
    private double latitude;

    /**
     * @uml.property name="longitude"
     */
    private double longitude;

    /**
     * @uml.property name="altitude"
     */
    private float altitude;

    /**
     * @uml.property name="fresh"
     */
    private boolean fresh;
    
    private boolean mValid;

    /**
     * Sets geodetation coordinates.
     * 
     * @param lat
     *            latitude
     * @param lon
     *            longitude
     * @param alt
     *            altitude
     * @param time
     *            system time in ms
     */
    public void set(
    						final double lat, final double lon, final float alt,
    						final long time) {

        latitude = lat;
        longitude = lon;
        altitude = alt;
        setTime(time);
        // Marks new data; the first read of any coordinate clears the mark.
        fresh = true;
    }

    /**
     * Returns the altitude.
     * 
     * 
     * @return the altitude
     * @uml.property name="altitude"
     */
    public float getAltitude() {

        // Any coordinate getter clears fresh, so isFresh must be checked before reading. After
        // getLatitude alone, isFresh is already false.
        if (fresh) {
            fresh = false;
        }
        return altitude;
    }

    /**
     * Returns the longitude. coordinate.
     * 
     * 
     * @return the geodetic longitude
     * @uml.property name="longitude"
     */
    public double getLongitude() {

        if (fresh) {
            fresh = false;
        }
        return longitude;
    }

    /**
     * Returns the latitude. coordinate.
     * 
     * 
     * @return the geodetic latitude
     * @uml.property name="latitude"
     */
    public double getLatitude() {

        if (fresh) {
            fresh = false;
        }
        return latitude;
    }

    /**
     * Returns the fresh data flag.
     * 
     * 
     * @return true=new data
     * @uml.property name="fresh"
     */
    public boolean isFresh() {

        return fresh;
    }

    /**
     * Sets the time.
     * 
     * 
     * @param time
     * @uml.property name="time"
     */
    public void setTime(final long time) {

        this.time = time;
    }

    /**
     * Returns the time.
     * 
     * 
     * @return the time mark of the location data aqusition
     * @uml.property name="time"
     */
    public long getTime() {

        return this.time;
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Overidden methods
    // ///////////////////////////////////////////////////////////////////////////

    public String toString() {

        final StringBuffer sb = new StringBuffer();
        String val = String.valueOf(latitude);

        // A NaN value leaves its field empty but keeps the comma, so the line always has the three
        // columns of getLogTitle. A NaN latitude gives a line starting with a comma.
        if (!((Double.isNaN(latitude)) || (val.equalsIgnoreCase("NaN")))) {
            sb.append(val);
        }
        sb.append(",");

        val = String.valueOf(longitude);
        if (!((Double.isNaN(longitude)) || (val.equalsIgnoreCase("NaN")))) {
            sb.append(val);
        }
        sb.append(",");

        // Altitude is printed in the user unit; the NaN check covers both the raw value and the
        // converted text.
        val = String.valueOf(ApplConfig.mToUserUnit(altitude));
        if (!((Float.isNaN(altitude)) || (val.equalsIgnoreCase("NaN")))) {
            sb.append(val);
        }
        return sb.toString();
    }

    public int getType() {

        return TYPE_LOCATION;
    }

    public boolean merge(final ApplicationData data) {

        // Always succeeds; mValid is not consulted.
        Protocol.setPosition(this);
        return true;
    }

    public static String getLogTitle() {

        // Measuring unit 0 labels altitude in metres; any other unit labels it in feet.
        return "Latitude,"
            + "Longitude,"
            + "Altitude"
            + (ApplConfig.getMeasuringUnit() == ApplConfig.MEASURING_UNIT_METRIC ? "(m)" : "(ft)");
    }
    
    /**
     * False until setValid is called.
     */
    public boolean isValid() {
    	return mValid;
    }
    
    public void setValid(boolean valid) {
    	mValid = valid;
    }
}
