/*
 * Callbacks for a provider becoming active, failing or closing.
 */
package somo.common.data;

public interface DataProviderStateListener {

    public void providerActivated();

    public void providerFailed();

    public void providerClosed();

}
