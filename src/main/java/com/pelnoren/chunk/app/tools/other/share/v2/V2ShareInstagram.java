/*
 * Hands an image or video file to the Instagram app with an ACTION_SEND chooser restricted to the
 * Instagram package. The file path becomes a content URI from ShareImageFileProvider on Android N
 * and above, and a file URI on older versions. Success is reported as soon as the chooser is
 * started, not when the user finishes sharing. Only an exception thrown while building or starting
 * the chooser reaches onShareError.
 */
package com.pelnoren.chunk.app.tools.other.share.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.pelnoren.chunk.app.provider.ShareImageFileProvider;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.utils.SystemUtils;

import java.io.File;

public class V2ShareInstagram {
    /**
     * The same package name is used for the install check and to pin the share intent.
     */
    private static final String APP_NAME = "com.instagram.android";

    /**
     * A null version name for APP_NAME is taken to mean Instagram is absent.
     */
    public static boolean isInstall(Context context) {
        return null != context && null != SystemUtils.getAppVersionName(context, APP_NAME);
    }

    public void shareText(Activity activity, String shareTitle, String title, String subject, String text, IShareListener mIOnShareListener) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void shareImage(Activity activity, String localPath, Bitmap image, IShareListener mIOnShareListener) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage(APP_NAME);
        share.setType("image/*");
        File f = new File(localPath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = ShareImageFileProvider.getUriForFile(activity, f);
        } else {
            uri = Uri.fromFile(f);
        }
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra("MC_IGNORE_START_ACTIVITY_EXCEPTION", true);
        try {
            if (activity != null) {
                activity.startActivity(Intent.createChooser(share, "Share to"));
            }
            // Runs right after the chooser starts, before the user has chosen or posted anything.
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareSucceed(OtherConfig.ShareType.INSTAGRAM);
            }
        } catch (Exception e) {
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareError(e.getMessage());
            }
        }
    }


    public void shareVideo(Activity activity, String shareTitle, String title, String subject, String localPath, String hashtag, IShareListener mIOnShareListener) {
        File sdcard = Environment.getExternalStorageDirectory();

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage(APP_NAME);
        share.setType("video/*");
        File f = new File(localPath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = ShareImageFileProvider.getUriForFile(activity, f);
        } else {
            uri = Uri.fromFile(f);
        }
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra("MC_IGNORE_START_ACTIVITY_EXCEPTION", true);
        try {
            if (activity != null) {
                activity.startActivity(Intent.createChooser(share, "Share to"));
            }
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareSucceed(OtherConfig.ShareType.INSTAGRAM);
            }
        } catch (Exception e) {
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareError(e.getMessage());
            }
        }
    }


    public void shareMusic(Activity activity, String shareTitle, String title, String subject, String localPath, String hashtag, IShareListener mIOnShareListener) {

    }
}
