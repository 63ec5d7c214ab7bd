/*
 * A WebView that tells one listener when the scroll direction changes, not on every scroll event.
 * state remembers the last reported direction and starts at IDLE, so the first movement either way
 * is reported.
 */
package net.tormera.TayoX.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {
    private OnScrollChangeListener onScrollChangeListener;
    private final int IDLE = 0;
    private final int UP = 1;
    private final int DOWN = -1;
    private int state = IDLE;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt){
        super.onScrollChanged(l, t, oldl, oldt);

        // With no listener set, state is not updated, so direction tracking only runs while a
        // listener is attached.
        if(onScrollChangeListener != null) {
            // t rising means the content moved toward its end; t going 100 to 140 with state UP
            // fires one onScrollDown, and 140 to 180 then fires nothing. Equal t, such as a purely
            // horizontal scroll, changes nothing.
            if(t > oldt && state != DOWN) {
                state = DOWN;
                onScrollChangeListener.onScrollDown();
            }
            else if(t < oldt && state != UP) {
                state = UP;
                onScrollChangeListener.onScrollUp();
            }
        }
    }

    public void setOnScrollChangeListener(OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    public OnScrollChangeListener getOnScrollChangeListener() {
        return onScrollChangeListener;
    }

    public interface OnScrollChangeListener {
        void onScrollUp();
        void onScrollDown();
    }
}
