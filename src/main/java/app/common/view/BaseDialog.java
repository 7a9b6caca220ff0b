/*
 * A FrameLayout that inflates a layout into itself and handles clicks on its own buttons;
 * subclasses override the empty onClick.
 */
package app.common.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A screen of the SDK: inflates its layout into itself and handles its buttons' clicks.
 */
public class BaseDialog extends FrameLayout implements View.OnClickListener {

    public BaseDialog(Activity activity, int layoutId) {
        super(activity);
        // The layout is attached to this view, so subclasses can find widgets by id right after
        // super returns.
        LayoutInflater.from(activity).inflate(layoutId, this, true);
    }

    @Override
    public void onClick(View view) {
    }
}
