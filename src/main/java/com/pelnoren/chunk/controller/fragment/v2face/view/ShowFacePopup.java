/*
 * Shows a small popup above a given view, with a texture's effect image loaded into it, and closes
 * it on request. The constructor prepares two sets of display options. show picks one set by the
 * image's shape, inflates the layout and starts the image load. It then measures the content and
 * places the popup centered over the anchor, kept inside the screen width. Only the popup from the
 * latest show call is held in mPopupWindow, and dismiss acts on that one.
 */
package com.pelnoren.chunk.controller.fragment.v2face.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedGifDisplayer;
import com.pelnoren.chunk.app.image.core.display.SimpleGifDisplayer;
import com.pelnoren.chunk.app.image.core.imageaware.GifImageViewAware;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListenerComplete;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.party.R;

public class ShowFacePopup {
    private final Activity mActivity;
    /**
     * Rounded options: GIF and bitmap frames both get a 5dp corner radius.
     */
    private final DisplayImageOptions mStickerOptions;
    /**
     * Plain options: a simple GIF displayer and no rounded bitmap displayer.
     */
    private final DisplayImageOptions mStickerOptions2;
    private PopupWindow mPopupWindow;

    public ShowFacePopup(Activity activity) {
        mActivity = activity;
        mStickerOptions = LoadImageUtils.getBuilder()
                                        .setDuplicateLoadUriToDisplay(true)
                                        .gifDisplayer(new RoundedGifDisplayer(0, DipPxConversion.dip2px(5)))
                                        .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5)))
                                        .build();
        mStickerOptions2 = LoadImageUtils.getBuilder()
                                        .setDuplicateLoadUriToDisplay(true)
                                        .gifDisplayer(new SimpleGifDisplayer(0))
                                        .build();
    }

    /**
     * Does nothing before the first show call.
     */
    public void dismiss() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public void show(View attachedView, TextureInfo textureInfo) {
        // With no activity or no texture nothing is shown, and any earlier popup stays as it was.
        if (mActivity == null || textureInfo == null) {
            return;
        }
        Window window = mActivity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setAttributes(attributes);
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.show_face_popup_layout, null);
        final StateFrameLayout stateFrameLayout = (StateFrameLayout) contentView.findViewById(R.id.stateFrameLayout);
        final View dynamicView = contentView.findViewById(R.id.dynamicView);
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(null);
        final int deviceWidthPixels = DeviceConfig.deviceWidthPixels();
        ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView);
        GifImageViewAware gifImageViewAware = new GifImageViewAware(imageView);
        // Square images use the rounded options, for example 100 by 100. Any other shape uses the
        // plain options, for example 120 by 80.
        DisplayImageOptions mOptions = textureInfo.getEffectImageWidth() != textureInfo.getEffectImageHeight() ? mStickerOptions2 : mStickerOptions;
        ImageLoader.ins().displayGifImage2(textureInfo.getEffectImage(), gifImageViewAware, mOptions,null ,new ImageLoadingListenerComplete() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The loading listener moves the state layout to state 1 when loading starts and
                // to state 3 when it completes.
                stateFrameLayout.setState(3);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                stateFrameLayout.setState(1);
            }


        });

        //获取预想的宽高
        contentView.measure(0, 0);
        int measureHeight = contentView.getMeasuredHeight();
        int measuredWidth = contentView.getMeasuredWidth();

        int[] localtion = new int[2];
        attachedView.getLocationOnScreen(localtion);
        // Centers the popup horizontally over the anchor. With the anchor at x=100 and 40 wide,
        // and the popup 200 wide, offsetX = 100 - (100 - 20) = 20.
        int offsetX = localtion[0] - ((measuredWidth / 2) - (attachedView.getWidth() / 2));
        // Puts the popup's bottom 5dp above the anchor's top edge.
        int offsetY = localtion[1] - measureHeight - DipPxConversion.dip2px(5);
        int dip15 = DipPxConversion.dip2px(15);
        // If the popup would pass the right screen edge, it is pinned 15dp from that edge and
        // dynamicView shifts right by half the anchor width. For example, a screen 1080 wide with
        // offsetX 950 and a popup 200 wide gives 1150 > 1080, so offsetX becomes 1080 - (dip15 +
        // 200).
        if (offsetX + measuredWidth > deviceWidthPixels) {
            dynamicView.setTranslationX(attachedView.getWidth() / 2f);
            offsetX = deviceWidthPixels - (dip15 + measuredWidth);
        } else if (offsetX < 0) {
            // Past the left edge, the popup starts 15dp in and dynamicView shifts left by half the
            // anchor width.
            dynamicView.setTranslationX(-attachedView.getWidth() / 2f);
            offsetX = dip15;
        }

        try {
            mPopupWindow.showAtLocation(attachedView, Gravity.NO_GRAVITY, offsetX, offsetY);
        } catch (Exception e) {

        }

    }
}
