/*
 * Process-wide static state: a lazily created singleton, the game id used by trace reports, and a
 * ViewListener slot.
 */
package app.sdk;

/**
 * SDK State
 *
 */
public class SdkState {

    public static SdkState instance;

    public static int gameId;

    public static ViewListener listener;

    public static synchronized SdkState getInstance() {
        if (SdkState.instance == null) {
            SdkState.instance = new SdkState();
        }
        return instance;
    }

}
