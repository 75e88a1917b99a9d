/*
 * Shows speed as separate integer and fraction views under a label that carries the unit and the
 * spot/avg/max suffix. newInstance stores the label text and type in the arguments and the context
 * in a static field. onCreateView applies the type, inflates the layout and binds the three views.
 * updateSpeed rewrites all three on each reading. Touches reset the dim timer, a long press
 * dismisses the app, and single and double taps toggle page rotation.
 */
package com.example.siddhant.vcwearable;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import somo.common.ApplConfig;

import vc.core.R;

public class SpeedPageFragment extends ViewPagerFragment {
    private TextView sf_integerTextView;
    private TextView sf_fractionTextView;
    private TextView sf_labelTextView;
    /**
     * This static context is this class's own and is separate from the base class's. It is read by
     * the double-tap toast and vibrator and holds whatever the latest newInstance passed.
     */
    private static Context mContext = null;

    /**
     * newInstance constructor for creating fragment with arguments
     */
    public static final SpeedPageFragment newInstance(String message, Context appContext, int type) {
        SpeedPageFragment f = new SpeedPageFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(ViewPagerFragment.EXTRA_MESSAGE, message);
        bdl.putInt(ViewPagerFragment.EXTRA_TYPE, type);
        f.setArguments(bdl);
        mContext = appContext;
        return f;
    }

    /**
     * onCreateView giving each fragment a page layout and
     * setting the view for the displayed text
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Get the message from the Bundle
        String message = getArguments().getString(ViewPagerFragment.EXTRA_MESSAGE);
        // setType must run before the label is built, because it fills mTypeString, which the
        // label appends.
        setType(getArguments().getInt(ViewPagerFragment.EXTRA_TYPE));

        View v = inflater.inflate(R.layout.speed_fragment_layout, container, false);;

        final GestureDetector gestureDetector = new GestureDetector(getActivity().getApplicationContext(), new GestureListener());

        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MainWearActivity.dismissApp();
                return false;
            }
        });

        // Returning false passes the event on, so the long-click listener still runs after the
        // dim timer reset and gesture detection.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((MainWearActivity) getActivity()).resetDimTimer();
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        //header text in the wrist
        sf_labelTextView = (TextView) v.findViewById(R.id.sf_label);
        // For example, the message "Speed" with AVG_TYPE shows "Speed" plus a space and the avg
        // string; SPOT_TYPE adds nothing.
        sf_labelTextView.setText(message + mTypeString);

        sf_integerTextView = (TextView) v.findViewById(R.id.sf_integer);
        sf_fractionTextView = (TextView) v.findViewById(R.id.sf_fraction);


        return v;
    }

    public void updateSpeed(float averageSpeed, Byte units) {
        // The unit label keeps the type suffix. A non-zero units value switches to the mph text
        // and scales by ApplConfig.KM_IN_MILE. units is unboxed, so it must not be null. The label
        // view is used without a null check, so this method must be called after onCreateView.
        String tempUnits = getString(R.string.kmh_text)+mTypeString;
        float vUser = averageSpeed;

        if(units != 0) {
            tempUnits = getString(R.string.mph_text)+mTypeString;
            vUser = ApplConfig.KM_IN_MILE * averageSpeed;
        }
        sf_labelTextView.setText(tempUnits);

        // The cases run in order. A converted speed of 100 or more shows "--" and "-". Next, a raw
        // averageSpeed below 1 shows "0" and "0"; this test uses the unconverted value. Otherwise
        // the integer view gets the floor, e.g. 25.7 km/h shows "25", and the fraction view gets
        // ApplConfig.getFractionPart(vUser, 1).
        if(vUser >= 100) {
            setValueText("--");
            setValue1Text("-");
        } else if (averageSpeed < 1) {
            setValueText("0");
            setValue1Text("0");
        } else {
            setValueText(String.valueOf((int) Math.floor(vUser)));
            setValue1Text(ApplConfig.getFractionPart(vUser,1));
        }
    }

    /**
     * The text is dropped while the view is unbound, i.e. before onCreateView.
     */
    public void setValueText(CharSequence message) {
        if (sf_integerTextView != null) {
            sf_integerTextView.setText(message);
        }
    }

    public void setValue1Text(CharSequence message) {
        if (sf_fractionTextView != null) {
            sf_fractionTextView.setText(message);
        }
    }


    @Override
    public void setColour(int newTextColour, int newBackgroundColour, int newHeaderColour) {
        if (sf_fractionTextView != null) {
            sf_fractionTextView.setTextColor(newTextColour);
            sf_fractionTextView.setBackground(new ColorDrawable(newBackgroundColour));
        }
        if (sf_integerTextView != null) {
            sf_integerTextView.setTextColor(newTextColour);
            sf_integerTextView.setBackground(new ColorDrawable(newBackgroundColour));
        }
        if (sf_labelTextView != null) {
            sf_labelTextView.setTextColor(newHeaderColour);
            sf_labelTextView.setBackground(new ColorDrawable(newBackgroundColour));
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A single tap also toggles rotation, but with no toast or vibration, unlike the double
         * tap. It counts only when no second tap follows, so a double tap toggles once.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            MainWearActivity.toggleRotate();
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // toggleRotate's result picks the toast text, start when false and stop when true.
            // Then the device vibrates for 250 ms through the static context.
            boolean stoppingScroll = MainWearActivity.toggleRotate();

            if(!stoppingScroll) {
                Toast toast = Toast.makeText(mContext, getString(R.string.start_scroll), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Toast toast = Toast.makeText(mContext, getString(R.string.stop_scroll), Toast.LENGTH_SHORT);
                toast.show();
            }
            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(250);
            return false;
        }
    }

}
