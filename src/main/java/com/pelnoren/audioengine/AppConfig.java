/*
 * Builds where the effect database lives: getDatabaseFullName joins the app's internal files
 * directory (getDatabaseFullPath) with a slash and the fixed DATABASE_NAME.
 */
package com.pelnoren.audioengine;

import android.content.Context;
import android.os.Environment;

public class AppConfig {
    private static String DATABASE_PATH = Environment.getExternalStorageDirectory() + "/audio/";
    private static String DATABASE_NAME = "pelnoren_effect.db";

    public static String getDatabaseFullName(Context context) {

        // The application context is used, so the path is the same whichever Activity or Service
        // context is passed.
        return context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + DATABASE_NAME;
    }

    public static String getDatabaseName() {
        return DATABASE_NAME;
    }

    public static String getDatabaseFullPath(Context context) {
        return context.getApplicationContext().getFilesDir().getAbsolutePath();
    }
}
