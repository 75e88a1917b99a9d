/*
 * Stand-in for WatchViewStub of Google's Wearable Support Library, which no registry serves.
 * Only the members this app calls: it inflates the layout named by its rectLayout or roundLayout
 * attribute, as the screen is rectangular or round, and then tells its listener.
 */
package android.support.wearable.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int rectLayout;
    private final int roundLayout;
    private OnLayoutInflatedListener listener;
    private boolean inflated = false;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                res.getIdentifier("rectLayout", "attr", pkg),
                res.getIdentifier("roundLayout", "attr", pkg) });
        rectLayout = a.getResourceId(0, 0);
        roundLayout = a.getResourceId(1, 0);
        a.recycle();
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates on the first measure, once the screen shape is known.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!inflated) {
            inflated = true;
            boolean round = getResources().getConfiguration().isScreenRound();
            LayoutInflater.from(getContext()).inflate(round ? roundLayout : rectLayout, this, true);
            if (listener != null) {
                listener.onLayoutInflated(this);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
