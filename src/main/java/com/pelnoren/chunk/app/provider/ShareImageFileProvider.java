/*
 * Gives shared image files a content Uri. It extends FileProvider under its own fixed AUTHORITY,
 * and getUriForFile maps a File to a Uri under that authority.
 */
package com.pelnoren.chunk.app.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareImageFileProvider extends FileProvider {

    public final static String AUTHORITY = "com.pelnoren.party.ShareImageFileProvider";

    public static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, AUTHORITY, file);
    }

}
