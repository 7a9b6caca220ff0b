/*
 * Clickable text span that opens PrivacyWebActivity with a page type; the one-argument constructor
 * uses type 1.
 */
package app.sdk.core.privacy;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import com.htsd.sdk.common.views.PrivacyWebActivity;

/**
 * Opens the user agreement (type 1) from the privacy dialog's text.
 */
public class AgreementLinkSpan extends ClickableSpan {
    public final Activity activity;
    public final int type;

    public AgreementLinkSpan(Activity activity) {
        this(activity, 1);
    }

    public AgreementLinkSpan(Activity activity, int type) {
        this.activity = activity;
        // type is passed unchanged to PrivacyWebActivity.start on every click.
        this.type = type;
    }

    @Override
    public void onClick(View view) {
        PrivacyWebActivity.start(activity, type);
    }
}
