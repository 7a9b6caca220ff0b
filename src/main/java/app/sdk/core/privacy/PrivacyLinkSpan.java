package app.sdk.core.privacy;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import com.htsd.sdk.common.views.PrivacyWebActivity;

public class PrivacyLinkSpan extends ClickableSpan {
    public final Activity activity;

    public PrivacyLinkSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PrivacyWebActivity.start(activity, 0);
    }
}
