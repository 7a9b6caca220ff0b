/*
 * Builds the floating button as a frame holding one icon, both looked up by resource name. A tap
 * on the frame starts FloatMangerActivity.
 */
package app.sdk.ui.floating;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.htsd.sdk.login.FloatMangerActivity;

import app.login.util.StringUtils;

/**
 * The floating button over the game; a tap opens the account centre.
 */
public class FloatView extends FrameLayout implements View.OnClickListener {

    public FloatView(Context context) {
        super(context);
        // The id comes from a resource name, so other code and tests can find the button with
        // findViewById.
        setId(StringUtils.getIdRes(context, "htsd_float_view"));
        ImageView icon = new ImageView(context);
        icon.setImageResource(StringUtils.getDrawableRes(context, "htsd_float_icon"));
        addView(icon);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getContext(), FloatMangerActivity.class);
        getContext().startActivity(intent);
    }
}
