/*
 * Click handler that ends the whole process at once with status 0, without finishing activities
 * first.
 */
package app.sdk.core.privacy;

import android.view.View;

/**
 * Exit on the privacy dialog: the game cannot run without the user's consent.
 */
public class ExitClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        System.exit(0);
    }
}
