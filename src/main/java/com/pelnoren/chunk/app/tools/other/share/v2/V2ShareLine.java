package com.pelnoren.chunk.app.tools.other.share.v2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pelnoren.chunk.app.provider.CameraFileProvider;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.utils.SystemUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * function:line分享
 */

public class V2ShareLine {

    /**
     * A null version name for the LINE package is taken to mean the app is absent.
     */
    public static boolean isInstall(Context context) {
        return null != context && null != SystemUtils.getAppVersionName(context, "jp.naver.line.android");
    }

    public void shareText(Activity activity, String text, String contentUrl, IShareListener mIOnShareListener) {
        // A null Activity returns without calling the listener.
        if (activity == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("line://msg/");
        builder.append("text/");
        try {
            // The text and URL are joined by a newline and URL-encoded as UTF-8, and the '+' that
            // URLEncoder writes for a space becomes %20. For example "Hi there" and "a/b" give
            // "Hi%20there%0Aa%2Fb". A literal '+' in the text was already encoded as %2B, so the
            // replace leaves it alone.
            String encodedText = URLEncoder.encode(text + "\n" + contentUrl, "UTF-8").replace("+", "%20");
            builder.append(encodedText);
            Uri uri = Uri.parse(builder.toString());

            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareSucceed(OtherConfig.ShareType.LINE);
            }

        } catch (UnsupportedEncodingException | ActivityNotFoundException e) {
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareError("");
            }
        }
    }


    public void shareImage(Activity activity, String localPath, IShareListener mIOnShareListener) {
        String url = "line://msg/image" + localPath;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareSucceed(OtherConfig.ShareType.LINE);
            }
        } catch (Exception e) {
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareError("");
            }
        }
    }

    public void shareVideo(Activity activity, String localPath, IShareListener mIOnShareListener) {
        try {
            // An explicit component goes straight to LINE's chat picker; if that activity does not
            // exist, starting it throws and the catch reports the error.
            ComponentName cn = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The file is wrapped in a CameraFileProvider content URI so that LINE can read it.
            Uri uri = CameraFileProvider.getUriForFile(activity, new File(localPath));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("video/*");
            intent.setComponent(cn);
            activity.startActivity(Intent.createChooser(intent, ""));
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareSucceed(OtherConfig.ShareType.LINE);
            }
        } catch (Exception e) {
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareError("");
            }
        }

    }

    /**
     * Does the same as shareVideo but restricts only the package, so Android picks LINE's matching
     * ACTION_SEND activity.
     */
    public void shareVideo2(Activity activity, String localPath, IShareListener mIOnShareListener) {
        try {
            Uri uri = CameraFileProvider.getUriForFile(activity, new File(localPath));
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("video/*");
            shareIntent.setPackage("jp.naver.line.android");
            activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareSucceed(OtherConfig.ShareType.LINE);
            }
        } catch (Exception e) {
            if (mIOnShareListener != null) {
                mIOnShareListener.onShareError("");
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
