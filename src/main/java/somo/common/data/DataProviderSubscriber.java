/*
 * Receives beans of the listed types, notified in getOrder sequence.
 */
package somo.common.data;

import java.util.Collection;

public interface DataProviderSubscriber {

    void dataUpdated(DataBean bean, DataProvider provider);

    Collection<Integer> getDataTypes();

    public int getOrder();
}
