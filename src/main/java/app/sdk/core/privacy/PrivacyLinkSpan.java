/*
 * AgreementLinkSpan fixed to page type 0; clicks open PrivacyWebActivity with that type.
 */
package app.sdk.core.privacy;

import android.app.Activity;

/**
 * Opens the privacy policy (type 0) from the privacy dialog's text.
 */
public class PrivacyLinkSpan extends AgreementLinkSpan {

    public PrivacyLinkSpan(Activity activity) {
        super(activity, 0);
    }
}
