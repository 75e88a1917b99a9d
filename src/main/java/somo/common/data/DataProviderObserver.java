/*
 * Receives change notifications from an observable data provider.
 */
package somo.common.data;

public interface DataProviderObserver {

	public void update(ObservableDataProvider dataProvider);
}
