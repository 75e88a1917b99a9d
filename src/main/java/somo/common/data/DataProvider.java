/*
 * Base for data sources. Each provider has a fixed type code and a set of beans it produces. It
 * forwards updates to a DataProviderManager, which merges those beans and notifies subscribers.
 */
package somo.common.data;

import java.util.HashSet;
import java.util.Set;

public abstract class DataProvider extends ObservableDataProvider {

	public static final int TYPE_ANT_DISPLAY = 7;

	public static final int TYPE_METAWATCH = 6;

	public static final int TYPE_HEART_RATE = 4;

	public static final int TYPE_MAGNETIC_SENSOR = 1;

	public static final int TYPE_GPS = 2;

	public static final int TYPE_EMBEDDED_ACCELEROMETER = 3;

	public static final int TYPE_TIMER = 5;

	private final int type;

	/**
	 * A HashSet, so adding the same bean twice keeps one entry, and iteration order is not fixed.
	 */
	private final Set<DataBean> dataBeans = new HashSet<DataBean>();

	public DataProvider(DataProviderObserver dataListener, final int type) {
		super(dataListener);
		this.type = type;
	}

	public Set<DataBean> getDataBeans() {
		return dataBeans;
	}

	public int getDataType() {
		return type;
	}

	protected void addDataBean(DataBean source) {
		dataBeans.add(source);
	}

	protected void removeDataSource(DataBean source) {
		dataBeans.remove(source);
	}

	@Override
	public DataProviderManager getDataProviderObserver() {
		// The observer given to the constructor must be a DataProviderManager, otherwise this cast
		// throws ClassCastException.
		return (DataProviderManager) super.getDataProviderObserver();
	}

	protected void notifyDataUpdated() {
		// Passing null asks the manager to process every bean in this provider's set.
		getDataProviderObserver().dataUpdated(this, null);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " type: " + getDataType();
	}
}
