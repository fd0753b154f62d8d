// Stand-in for the vendor eID NFC SDK's init parameters (com.veltefen.idocr.sdk, not served by any registry).
package com.veltefen.idocr.sdk.bean;

import android.content.Context;

public class VeltefenInitParams {
    public final Context context;
    public final String appId, databaseUrlOrPath;
    public final int adaInitLevel, leaiOpt;

    public VeltefenInitParams(Context context, String appId, String databaseUrlOrPath, int adaInitLevel, int leaiOpt) {
        this.context = context;
        this.appId = appId;
        this.databaseUrlOrPath = databaseUrlOrPath;
        this.adaInitLevel = adaInitLevel;
        this.leaiOpt = leaiOpt;
    }
}
