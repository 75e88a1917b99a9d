/*
 * Routes data from providers to subscribers. Providers are kept one per type code. An update from
 * a provider merges each of its beans, or a single given bean, and then hands it to each
 * subscriber registered for that bean's type, in ascending getOrder. Subscribers register for the
 * types they list, and close stops every provider and drops all registrations.
 */
package somo.common.data;

import java.io.Closeable;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import somo.common.ApplConfig;
import somo.common.DataSourceProfile;

public class DataProviderManager implements DataProviderObserver, Closeable {

	public static final boolean DEBUG = ApplConfig.DEBUG;

	public static final int EVENT_TYPE_NEW_DATA = 1;

	public static final int EVENT_TYPE_PROVIDER_ACTIVATED = 2;

	/**
	 * For each bean type, a TreeSet ordered by subscriber getOrder, so subscribers with lower
	 * orders are notified first.
	 */
	private final Map<Integer, Collection<DataProviderSubscriber>> subscribers = new HashMap<Integer, Collection<DataProviderSubscriber>>();
	private final Map<Integer, DataProvider> providers = new HashMap<Integer, DataProvider>();
	private final Map<Integer, Map<Integer, Boolean>> masterProviders = new HashMap<Integer, Map<Integer, Boolean>>();

	private ApplicationData mData;

	public DataProviderManager() {

	}

	/**
	 * Reads the data source profile of the application configuration; no provider is created
	 * here.
	 * 
	 */
	public void activateDataProviders() {
		DataSourceProfile p = ApplConfig.getDataSourceProfile();
		if (p.isUseSensor()) {
		}
	}

	/**
	 * Returns true for every provider and bean type, so a null-bean update processes all beans of
	 * the provider.
	 */
	public boolean isMaster(int providerType, int dataBeanType) {
		return true;
	}

	/**
	 * If dataBean is null, processes every data bean of the provider for which the provider is
	 * master. Otherwise only dataBean is processed.
	 */
	public void dataUpdated(DataProvider dataProvider, DataBean dataBean) {
		if (dataBean == null) {
			// update all data
			for (DataBean d : dataProvider.getDataBeans()) {
				if (isMaster(dataProvider.getDataType(), d.getType())) {
					processData(dataProvider, d);
				}
			}
		} else {
			// update only this data object
			processData(dataProvider, dataBean);
		}
	}

	/**
	 * merges data and then notifies interested subscribers
	 * 
	 * @param dataProvider
	 * @param d
	 */
	protected void processData(DataProvider dataProvider, DataBean d) {
		// Merging first lets a bean update shared Protocol state before subscribers read it. The
		// merge result is ignored, so subscribers are notified even for a bean that reports itself
		// invalid.
		d.merge(mData);
		Collection<DataProviderSubscriber> s = subscribers.get(d.getType());
		// A bean type with no subscribers is still merged, but no one is notified.
		if (s != null) {
			for (DataProviderSubscriber subscriber : s) {
				subscriber.dataUpdated(d, dataProvider);
			}
		}
	}

	public void dataProviderActivated(DataProvider dataProvider) {
	}

	public void dataProviderFailed(DataProvider dataProvider) {
	}

	public synchronized void dataProviderClosed(DataProvider dataProvider) {
		providers.remove(dataProvider.getDataType());
	}

	public void registerDataProviderSubscriber(DataProviderSubscriber listener) {
		Collection<Integer> dataTypes = listener.getDataTypes();
		for (Integer dataType : dataTypes) {
			Collection<DataProviderSubscriber> subs = subscribers.get(dataType);
			if (subs == null) {
				subs = new TreeSet<DataProviderSubscriber>(new Comparator<DataProviderSubscriber>() {
					@Override
					public int compare(DataProviderSubscriber o1, DataProviderSubscriber o2) {
						// Subscribers with equal getOrder compare as equal, so the set keeps only
						// the first one registered for a type, and add returns false for the next.
						// For example, a second order-4 subscriber to motion beans alongside
						// DistanceListener would not be stored.
						return o1.getOrder() == o2.getOrder() ? 0
							: o1.getOrder() < o2.getOrder() ? -1 : 1;
					}
				});
				subscribers.put(dataType, subs);
			}
			boolean added = subs.add(listener);
			System.out.println("DataProviderManager.registerDataProviderSubscriber("
				+ listener.getClass().getName() + ") added: " + added + " : " + subscribers + "|"
				+ subs);
		}
	}

	public void unregisterDataProviderSubscriber(DataProviderSubscriber listener) {
		Collection<Integer> dataTypes = listener.getDataTypes();
		for (Integer dataType : dataTypes) {
			Collection<DataProviderSubscriber> subs = subscribers.get(dataType);
			if (subs != null) {
				// Removal also matches by getOrder, so it removes whichever stored subscriber has
				// the same order as listener.
				subs.remove(listener);
			}
		}
	}

	public synchronized void addDataProvider(DataProvider provider) {
		// An existing provider of the same type is stopped before the new one takes its place in
		// the map.
		if (providers.get(provider.getDataType()) != null) {
			providers.get(provider.getDataType()).stop();
		}
		providers.put(provider.getDataType(), provider);
	}

	@Override
	public void update(ObservableDataProvider invoker) {
		// An observer notification carries no bean, so every bean of the provider is processed.
		dataUpdated((DataProvider) invoker, null);
	}

	public <T extends DataProvider> T getProvider(int type) {
		return (T) providers.get(type);
	}

	@Override
	public synchronized void close() {
		// Stops every provider, then clears providers and subscribers, so later updates reach no
		// subscriber until subscribers register again.
		for (DataProvider p : providers.values()) {
			p.stop();
		}
		providers.clear();
		subscribers.clear();
	}
}
