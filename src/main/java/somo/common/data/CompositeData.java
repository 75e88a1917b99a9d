/*
 * Groups beans of different types into one composite bean. Its merge merges each member in turn
 * and always reports success.
 */
package somo.common.data;

import java.util.HashMap;
import java.util.Map;

public final class CompositeData implements DataBean {
	
	Map<Integer, DataBean> mBeans = new HashMap<Integer, DataBean>();
	
	@Override
	public boolean merge(ApplicationData data) {
		for (DataBean bean : mBeans.values()) {
			bean.merge(data);
		}
		return true;
	}
	
	@Override
	public int getType() {
		return TYPE_COMPOSITE;
	}
	
	@Override
	public boolean isValid() {
		return true;
	}
	
	public void addDataBean(DataBean bean) {
		// Beans are keyed by their type, so adding a second bean of the same type replaces the
		// first.
		mBeans.put(bean.getType(), bean);
	}
	
	public <T extends DataBean> T getDataBean(int type) {
		return (T) mBeans.get(type);
	}
	
	public void clear() {
		mBeans.clear();
	}
}
