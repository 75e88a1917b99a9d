/*
 * A pager page showing a label and one value, and the base class of the other metric pages.
 * newInstance puts the label text and a type (spot, avg or max) into the arguments. onCreateView
 * applies the type, builds the label from the message plus the type suffix, and binds the value
 * view that setValue writes. Touches reset the host activity's dim timer, a long press dismisses
 * the app, and a double tap toggles rotation with a toast and vibration. The double tap uses a
 * static context that setContext fills.
 */
package com.example.siddhant.vcwearable;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import vc.core.R;

public class ViewPagerFragment extends Fragment {

    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    /**
     * These type codes select the label suffix in setType: spot adds nothing, while avg and max
     * add a space plus a string resource.
     */
    public static final int SPOT_TYPE = 0;
    public static final int AVG_TYPE = 1;
    public static final int MAX_TYPE = 2;


    private TextView valueTextView;
    private TextView labelTextView;
    /**
     * A single static context shared by every instance. It is used only by the double-tap toast
     * and vibrator, and setContext is its only setter.
     */
    private static Context mContext = null;

    /**
     * These are public so subclasses can read them; SpeedPageFragment appends mTypeString to its
     * unit label.
     */
    public int mType = 0;
    public String mTypeString = "";

    /**
     * newInstance constructor for creating fragment with arguments
     */
    public static ViewPagerFragment newInstance(String message, Context appContext, int type) {
        // Unlike the subclass factories, this one does not call setContext, so a page built here
        // relies on an earlier setContext call before a double tap.
        ViewPagerFragment f = new ViewPagerFragment();
        Bundle bdl = new Bundle(1);
        bdl.putString(ViewPagerFragment.EXTRA_MESSAGE, message);
        bdl.putInt(ViewPagerFragment.EXTRA_TYPE, type);
        f.setArguments(bdl);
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
        // The type is applied before the label text is composed, because the label appends
        // mTypeString.
        setType(getArguments().getInt(ViewPagerFragment.EXTRA_TYPE));

        View v = inflater.inflate(R.layout.page_fragment_layout, container, false);;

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
                // Returning false keeps the touch unconsumed, so the long-click listener still
                // fires after the dim timer reset and gesture detection.
                return false;
            }
        });

        //header text in the wrist
        labelTextView  = (TextView) v.findViewById(R.id.pf_label);
        labelTextView.setText(message+mTypeString);

        valueTextView = (TextView) v.findViewById(R.id.pf_value);

        return v;
    }

    /**
     * Text sent before onCreateView binds the view is discarded, not queued.
     */
    public void setValue(String message) {
        if (valueTextView != null) {
            valueTextView.setText(message);
        }
    }

    /**
     * Method that gives each fragment the ability to set its own coloured
     * background and text colour to the appropriate TextView objects on the
     * screen.
     *
     * @param newTextColour New colour to set the value font.
     * @param newBackgroundColour New colour to set the page background.
     * @param newHeaderColour New colour to set the label font.
     */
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

    /**
     * The field is static, so this call changes the context for every page at once.
     */
    public static void setContext(Context appContext) {
        mContext = appContext;
        return;
    }

    /**
     * For example, 1 sets " " plus the avg string. Any value other than 0, 1 or 2 stores the code
     * but keeps the previous suffix. getString requires the fragment to be attached.
     */
    public void setType(int newType) {
        mType = newType;
        if (mType == SPOT_TYPE) mTypeString = "";
        else if (mType == AVG_TYPE) mTypeString = " "+getString(R.string.avg);
        else if (mType == MAX_TYPE) mTypeString = " "+getString(R.string.max);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The toggle result picks the start-scroll or stop-scroll toast. Then a 250 ms
            // vibration is started through the static context, which must be set.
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
