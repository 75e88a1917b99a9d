/*
 * Shows a travelled distance and its unit on its own layout, using the paging base class mainly as
 * its parent type. newInstance puts the label text in the arguments and the context in a static
 * field. onCreateView inflates the layout, binds the label and value views and installs the touch
 * handlers. updateDistance then scales, formats and writes the number and unit. Each touch resets
 * the activity's dim timer, a long press dismisses the app, and a double tap toggles page rotation
 * with a toast and a short vibration.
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

public class DistancePageFragment extends ViewPagerFragment {
    private static final int TEXT_BIG = 90;

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    /**
     * This class keeps its own static context, separate from the base class's. The double-tap
     * handler reads it, and it holds whatever the latest newInstance passed.
     */
    private static Context mContext = null;

    /**
     * These views are bound in this class's onCreateView, and values reach them through
     * setValueText, setValueTextBig and setLabelText.
     */
    private TextView valueTextView;
    private TextView labelTextView;

    /**
     * newInstance constructor for creating fragment with arguments
     */
    public static final DistancePageFragment newInstance(String message, Context appContext) {
        DistancePageFragment f = new DistancePageFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(EXTRA_MESSAGE, message);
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
        String message = getArguments().getString(EXTRA_MESSAGE);

        View v = inflater.inflate(R.layout.distance_fragment_layout, container, false);;

        // The detector is built on the application context and is fed every touch by the listener
        // below, so it can recognise double taps.
        final GestureDetector gestureDetector = new GestureDetector(getActivity().getApplicationContext(), new GestureListener());

        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MainWearActivity.dismissApp();
                return false;
            }
        });

        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((MainWearActivity) getActivity()).resetDimTimer();
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the touch unconsumed, so the view still detects long
                // presses after the dim timer reset and gesture detection.
                return false;
            }
        });

       
        labelTextView  = (TextView) v.findViewById(R.id.df_label);
        labelTextView.setText(message);

        valueTextView = (TextView) v.findViewById(R.id.df_value);

        return v;
    }

    /**
     * The input is divided by 1000 before it is labelled in kilometres. Any non-zero units value
     * switches to miles by also multiplying by ApplConfig.KM_IN_MILE. units is unboxed, so it must
     * not be null, and getString needs the fragment to be attached.
     */
    public void updateDistance(float distance, Byte units) {
        String tempUnits = getString(R.string.km);
        float tempDistance = distance / 1000;

        if (units != 0) {
            tempDistance = ApplConfig.KM_IN_MILE * distance/1000;
            tempUnits = getString(R.string.miles);
        }

        // Fewer decimals are shown as the number grows. For example, 5000 becomes 5.0 and shows
        // "5.000", 42000 shows "42.00", and 150000 shows "150.0". String.format uses the default
        // locale, so the decimal separator follows it.
        if(tempDistance <= 9.999) {
            setValueTextBig(String.format("%.3f",tempDistance));

        }
        else if(tempDistance <= 99.999) {
            setValueTextBig(String.format("%.2f", tempDistance));
        } else {
            setValueTextBig(String.format("%.1f", tempDistance));
        }
        // The label is overwritten with the unit name, so the message from newInstance shows only
        // until the first update.
        setLabelText(tempUnits);

    }

    public void setValueText(CharSequence message) {
        if (valueTextView != null) {
            valueTextView.setText(message);
        }
    }

    /**
     * Each value is drawn at the fixed TEXT_BIG size. Both the size and the text are skipped while
     * the view is unbound.
     */
    public void setValueTextBig(CharSequence message) {
        if (valueTextView != null) {
            valueTextView.setTextSize(TEXT_BIG);
            setValueText(message);
        }
    }

    public void setLabelText(CharSequence message) {
        if (labelTextView != null) {
            labelTextView.setText(message);
        }
    }



    @Override
    public void setColour(int newTextColour, int newBackgroundColour, int newHeaderColour) {
        if (valueTextView != null) {
            valueTextView.setTextColor(newTextColour);
            valueTextView.setBackground(new ColorDrawable(newBackgroundColour));
        }
        if (labelTextView != null) {
            labelTextView.setTextColor(newHeaderColour);
            labelTextView.setBackground(new ColorDrawable(newBackgroundColour));
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // toggleRotate's result picks the toast: false shows the start-scroll text and true
            // shows the stop-scroll text.
            boolean stoppingScroll = MainWearActivity.toggleRotate();

            if(!stoppingScroll) {
                Toast toast = Toast.makeText(mContext, getString(R.string.start_scroll), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Toast toast = Toast.makeText(mContext, getString(R.string.stop_scroll), Toast.LENGTH_SHORT);
                toast.show();
            }
            // The vibrator comes from the static context, which newInstance must have set; the
            // buzz lasts 250 ms.
            Vibrator v = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(250);
            return false;
        }
    }
}
