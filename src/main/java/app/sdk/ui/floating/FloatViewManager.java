/*
 * Process-wide holder for the floating button, its layout and a weak reference to the frame it is
 * attached to; pause detaches the button from that frame.
 */
package app.sdk.ui.floating;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Keeps the one floating button and the content view it sits on.
 */
public class FloatViewManager {
    public static FloatViewManager instance;
    public FloatView floatView;
    /**
     * Weak, so holding the manager never keeps a destroyed activity's content frame in memory;
     * getContainer returns null once the frame has been collected or was never set.
     */
    public WeakReference<FrameLayout> containerRef;
    /**
     * Wraps the icon's size and pins it to the left edge, centred vertically.
     */
    public FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);

    /**
     * Synchronized, so two threads asking at the same moment still get the same instance.
     */
    public static synchronized FloatViewManager getInstance() {
        if (instance == null) {
            instance = new FloatViewManager();
        }
        return instance;
    }

    public FrameLayout getContainer() {
        return containerRef == null ? null : containerRef.get();
    }

    /**
     * Takes the button off while the game is paused; onResume puts it back.
     */
    public void pause() {
        if (floatView != null && getContainer() != null) {
            getContainer().removeView(floatView);
        }
    }
}
