package com.dorratia.h5;

import java.util.Objects;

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
        SdkManager sdkManager = SdkManager.getInstance();
        Integer gameId = Integer.valueOf(Integer.parseInt(gameIdText));
        Objects.requireNonNull(sdkManager);
        sdkManager.application = this;
        Objects.requireNonNull(SdkState.getInstance());
        Logger.info("application invoking");
        SdkState.gameId = gameId;
    }
}
