/*
 * Contract for the data items that providers deliver: each reports a type code and whether it is
 * valid, and merges itself into shared application state.
 */
package somo.common.data;

import java.io.Serializable;

/**
 * @uml.dependency supplier="somo.common.data.ApplicationData"
 */
public interface DataBean extends Serializable {
	
	// types of data beans. Used to identify data streams provided by
	// DataProviders
	public static final int TYPE_MOTION = 1;
	public static final int TYPE_LOCATION = 2;
	public static final int TYPE_ACCELEROMETER = 3;
	public static final int TYPE_HEART_RATE = 4;
	public static final int TYPE_CADENCE = 5;
	public static final int TYPE_POWER = 6;
	public static final int TYPE_GRADE = 7;
	public static final int TYPE_COMPOSITE = 8;
	public static final int TYPE_VOLTAGE = 9;
	public static final int TYPE_TIME = 10;
	public static final int TYPE_VERSION = 11;
	public static final int TYPE_SENSITIVITY = 12;
	public static final int TYPE_METAWATCH = 13;
	
	/**
	 * The type codes above key the subscriber map in DataProviderManager and the member map in
	 * CompositeData. Each bean therefore reaches only the subscribers registered for its type.
	 */
	public boolean merge(final ApplicationData data);
	
	public int getType();
	
	public boolean isValid();
}
