/*
 * Stand-in for DismissOverlayView of Google's Wearable Support Library, which no registry serves.
 * Only the members this app calls: an overlay that shows its intro text the first time it is
 * asked to, and on show() a close button that finishes the activity. A tap elsewhere hides it.
 */
package android.support.wearable.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stays hidden until showIntroIfNecessary or show() calls showOnly, which makes one child visible
 * and hides the other; the intro flag is saved before the intro appears, so any later call leaves
 * the view unchanged.
 */
public class DismissOverlayView extends FrameLayout {

    private static final String PREFS = "DismissOverlayView";
    private static final String KEY_INTRO_SHOWN = "intro_shown";

    private final TextView introView;
    private final Button closeButton;

    public DismissOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        setBackgroundColor(0xE0000000);
        introView = new TextView(context);
        introView.setGravity(Gravity.CENTER);
        introView.setTextColor(Color.WHITE);
        addView(introView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        closeButton = new Button(context);
        closeButton.setText("Close");
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) getContext()).finish();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
    }

    public void setIntroText(int textResId) {
        introView.setText(textResId);
    }

    public void showIntroIfNecessary() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.getBoolean(KEY_INTRO_SHOWN, false)) {
            prefs.edit().putBoolean(KEY_INTRO_SHOWN, true).apply();
            showOnly(introView);
        }
    }

    public void show() {
        showOnly(closeButton);
    }

    private void showOnly(View content) {
        introView.setVisibility(content == introView ? VISIBLE : GONE);
        closeButton.setVisibility(content == closeButton ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }
}
