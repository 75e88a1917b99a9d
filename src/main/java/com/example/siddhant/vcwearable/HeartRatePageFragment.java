/*
 * Shows a heart-rate reading on the single-value page of ViewPagerFragment; newInstance builds the
 * page and updateHeartRate writes the number or a placeholder.
 */
package com.example.siddhant.vcwearable;

import android.content.Context;
import android.os.Bundle;

public class HeartRatePageFragment extends ViewPagerFragment {

    /**
     * newInstance constructor for creating fragment with arguments
     */
    public static HeartRatePageFragment newInstance(String message, Context appContext, int type) {
        HeartRatePageFragment f = new HeartRatePageFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(ViewPagerFragment.EXTRA_MESSAGE, message);
        bdl.putInt(ViewPagerFragment.EXTRA_TYPE, type);
        f.setArguments(bdl);
        setContext(appContext);
        return f;
    }


    public void updateHeartRate(int heartRate) {
        String value = "---";
        // Only 1 to 998 are shown as digits, e.g. 72 shows "72"; 0, negative values and anything
        // from 999 up keep "---".
        if(heartRate <= 0 || heartRate >= 999) {
            ;

        } else {
            value = String.valueOf(heartRate);
        }

        setValue(value);

    }
}
