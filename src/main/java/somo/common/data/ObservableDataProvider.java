/*
 * Base for providers that report to one observer given at construction. notifyObserver calls the
 * observer's update with this provider, and subclasses implement start and stop and record their
 * running state.
 */
package somo.common.data;

public abstract class ObservableDataProvider {

	private boolean started = false;

	/**
	 * @uml.property name="mDataProviderObserver"
	 */
	private DataProviderObserver mDataProviderObserver;

	public ObservableDataProvider(DataProviderObserver dataProviderObserver) {
		this.mDataProviderObserver = dataProviderObserver;
	}

	public void notifyObserver() {
		getDataProviderObserver().update(this);
	}

	public abstract void start();

	public abstract void stop();

	public boolean isStarted() {
		return started;
	}

	protected void setStarted(boolean started) {
		this.started = started;
	}

	/**
	 * @return
	 * @uml.property name="mDataProviderObserver"
	 */
	protected <T extends DataProviderObserver> T getDataProviderObserver() {
		// Unchecked cast: if a caller asks for the wrong observer type, it fails with
		// ClassCastException where the result is used.
		return (T) mDataProviderObserver;
	}
}
