/*
 * Empty type passed to every DataBean merge call.
 */
package somo.common.data;

public class ApplicationData {
}
