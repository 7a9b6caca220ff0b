/*
 * Reads the GAME_URL and GAME_ID manifest meta-data at process start, keeps the URL in a static
 * field, stores the parsed id in SdkState and registers this application with SdkManager.
 */
package com.dorratia.h5;

import app.sdk.SdkApplication;
import app.sdk.SdkManager;
import app.sdk.SdkState;
import app.sdk.util.AppInfoUtils;
import app.sdk.util.Logger;

public class App extends SdkApplication {
    public static String gameUrl = "";

    @Override
    public void onCreate() {
        super.onCreate();
        gameUrl = AppInfoUtils.getMetaDataString(this, "GAME_URL");
        String gameIdText = AppInfoUtils.getMetaDataString(this, "GAME_ID");
        // If GAME_ID is not a decimal integer string, parseInt throws and application startup
        // fails.
        int gameId = Integer.parseInt(gameIdText);
        SdkManager.getInstance().application = this;
        Logger.info("application invoking");
        SdkState.gameId = gameId;
    }
}
