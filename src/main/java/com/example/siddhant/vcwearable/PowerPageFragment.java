/*
 * Shows a power reading on the single-value page of ViewPagerFragment; updatePower rounds the
 * reading and clamps out-of-range values before writing it.
 */
package com.example.siddhant.vcwearable;

import android.content.Context;
import android.os.Bundle;

import somo.common.ApplConfig;

public class PowerPageFragment extends ViewPagerFragment {

    /**
     * newInstance constructor for creating fragment with arguments
     */
    public static PowerPageFragment newInstance(String message, Context appContext, int type) {
        PowerPageFragment f = new PowerPageFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(ViewPagerFragment.EXTRA_MESSAGE, message);
        bdl.putInt(ViewPagerFragment.EXTRA_TYPE, type);
        f.setArguments(bdl);
        setContext(appContext);
        return f;
    }

    public void updatePower(float power) {
        // Math.round gives the nearest integer, e.g. 250.6 gives 251.
        int p = Math.round(power);
        int userLimit = 9999;
        int powerInt = p;

        // The licence state does not change the displayed value
        if(!ApplConfig.LICENCE_VALID) {
        }

        String val = String.valueOf(powerInt);
        // Above 9999 shows "-" and below zero shows "0". For example, 10000 shows "-", and -3.2
        // rounds to -3 and shows "0".
        if(p > userLimit) {
            val = "-";

        } else if (p < 0) {
            val = "0";
        }
        setValue(String.valueOf(val));
    }


}
