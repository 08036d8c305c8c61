/*
 * Presenter for the image viewer. When the intent arrives it takes the holder that open() stored.
 * When the view is created it sends the view the image URI, the source rectangle and the save
 * flag. If there is no holder at either step, it asks the view to close. It also writes clipped
 * bitmaps to the gallery.
 */
package com.pelnoren.chunk.controller.activity.image.simple;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProvider;
import com.pelnoren.party.R;

import java.util.Locale;

final class SimpleImageLookUpPresenter extends SimpleImageLookUpContract.IPresenter {

    private SimpleImageProvider mImageProvider;
    private boolean canSave;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isNewIntent, Bundle arguments) {
        SimpleImageLookUpDataTransform.Holder holder = SimpleImageLookUpDataTransform.load();
        if(holder != null) {
            mImageProvider = holder.imageProvider;
            canSave = holder.canSave;
        } else {
            handleBackPressed();
        }
    }

    @Override
    protected void onIViewCreated() {
        if(mImageProvider != null){
            // The presenter never sets mImageProvider itself; it is null here unless
            // onIViewReceivedIntent found a holder.
            mView.onReceivedImageParams(processAvatarUrlSize(mImageProvider.provideUri()), mImageProvider.provideViewLocation(), canSave);
        } else {
            handleBackPressed();
        }
    }

    private String processAvatarUrlSize(String url) {
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            if (url.contains("?")) {
                try {
                    url = url.substring(0, url.indexOf("?"));
                } catch (Exception e) {
                    //nothing to do
                }
            }
        }
        return url;
    }

    @Override
    public void handleBackPressed() {
        // The rectangle is null when no provider was loaded.
        mView.onReceivedFinishWithAnimationInstructions(mImageProvider == null ? null : mImageProvider.provideViewLocation());
    }

    @Override
    public void saveImage(Bitmap bitmap) {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (bitmap == null) {
            return;
        }
        // The file name contains the current time in milliseconds, so each save writes a different
        // file.
        boolean result = SDCardUtils.saveImageToDCIM(activity, String.format(Locale.ENGLISH, "party_image_%1$d.png", System.currentTimeMillis()), bitmap);
        if (result) {
            // The toast is shown only when the save succeeds.
            mView.onReceivedToastNotify(R.string.album_saved_toast);
        }
        // The bitmap is recycled whether or not the save succeeded, so callers must not use it
        // afterwards.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
