/*
 * Takes the page URL from the launching intent's data URI, passing an empty string when the intent
 * or its data is missing.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.model;

import android.content.Context;
import android.content.Intent;

public class LineAuthWebModel extends AbsJsBridgeWebModel {

    @Override
    public void buildWebUrl(Intent intent, Context context) {
        String url = intent != null ? intent.getDataString() : null;
        callbackBuildUrlSucceed(url == null ? "" : url);
    }

}
