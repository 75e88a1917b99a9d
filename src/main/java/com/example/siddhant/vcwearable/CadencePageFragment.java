/*
 * Shows a cadence reading on the single-value page of ViewPagerFragment; newInstance builds the
 * page and updateCadence writes the number.
 */
package com.example.siddhant.vcwearable;

import android.content.Context;
import android.os.Bundle;

public class CadencePageFragment extends ViewPagerFragment {

    /**
     * newInstance constructor for creating fragment with arguments
     */
    public static CadencePageFragment newInstance(String message, Context appContext, int type) {
        CadencePageFragment f = new CadencePageFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(ViewPagerFragment.EXTRA_MESSAGE, message);
        bdl.putInt(ViewPagerFragment.EXTRA_TYPE, type);
        f.setArguments(bdl);
        // The context goes into a static field shared by every page, so the latest newInstance
        // call decides which context all pages use.
        setContext(appContext);
        return f;
    }


    public void updateCadence(int cadenceValue) {
        // The range 0 to 999 inclusive is shown as digits, e.g. 87 shows "87"; -1 or 1000 shows
        // "-".
        if (cadenceValue > 999 || cadenceValue<0) {
            setValue("-");
        } else {
            setValue(String.valueOf(cadenceValue));
        }
    }
}
