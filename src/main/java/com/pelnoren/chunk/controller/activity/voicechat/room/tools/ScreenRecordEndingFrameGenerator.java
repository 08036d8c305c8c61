/*
 * Builds a bitmap of the user's card (nickname, id, QR code and avatar) at a requested size, for
 * use as the ending frame of a screen recording. generateEndingFrame inflates the card off screen,
 * lays it out, and then requests the user's QR code data from the server. onParseData turns that
 * response into a QR bitmap. On success the avatar is loaded, and the whole view is drawn into a
 * new bitmap that goes to the callback. A failed request reports onGenerateFailed, while a failed
 * avatar load still succeeds with the default head image.
 */
package com.pelnoren.chunk.controller.activity.voicechat.room.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserQRCodeEntity;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;
import com.zbar.lib.util.ZXingUtils;

import org.json.JSONObject;

/**
 * @Description 屏幕录制结束帧生成器
 */
public final class ScreenRecordEndingFrameGenerator {

    /**
     * Width and height are the exact pixel size of the frame. The result arrives later through the
     * callback, after both the network request and the avatar load, never before this method
     * returns.
     */
    public void generateEndingFrame(final Activity context, final int width, final int height, final BaseUserEntity user, final ScreenRecordEndingFrameGeneratorCallback callback) {
        View root = context.getLayoutInflater().inflate(R.layout.part_guess_word_screen_record_ending_frame, null, false);
        ImageView guessWordScreenRecordEndingFramePart_iv_qrCode = (ImageView) root.findViewById(R.id.guessWordScreenRecordEndingFramePart_iv_qrCode);
        ImageView guessWordScreenRecordEndingFramePart_iv_avatar = (ImageView) root.findViewById(R.id.guessWordScreenRecordEndingFramePart_iv_avatar);
        NicknameView guessWordScreenRecordEndingFramePart_itv_nickname = (NicknameView) root.findViewById(R.id.guessWordScreenRecordEndingFramePart_itv_nickname);
        TextView guessWordScreenRecordEndingFramePart_tv_id = (TextView) root.findViewById(R.id.guessWordScreenRecordEndingFramePart_tv_id);

        guessWordScreenRecordEndingFramePart_itv_nickname.setNickname(user);
        guessWordScreenRecordEndingFramePart_tv_id.setText(context.getResources().getString(R.string.my_card_user_id, user.getUserIdString()));

        // EXACTLY forces the detached root to the target size. Without this measure and layout
        // pass the views would have zero size, so both the QR size computed in onParseData and the
        // final draw would come out empty.
        int measureWidthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int measureHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        root.measure(measureWidthSpec, measureHeightSpec);
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());

        new OwnRequest.OwnRequestBuilder(context, new OwnRequest.OwnRequestCallback<Bitmap>() {

            @Override
            protected void onRequestSuccess(Bitmap bitmap) {
                // The bitmap is the one returned by onParseData below.
                guessWordScreenRecordEndingFramePart_iv_qrCode.setImageBitmap(bitmap);
                ImageLoader.ins().displayImage(user.getPortrait(), guessWordScreenRecordEndingFramePart_iv_avatar, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // 头像加载失败，用默认头像处理-->
                        guessWordScreenRecordEndingFramePart_iv_avatar.setImageResource(R.drawable.public_default_head);
                        // Draws the already laid-out card, now showing the fallback avatar, into a
                        // fresh bitmap of the requested size.
                        Bitmap processedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(processedBitmap);
                        root.draw(canvas);
                        callback.onGenerateSucceed(processedBitmap);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        guessWordScreenRecordEndingFramePart_iv_avatar.setImageBitmap(loadedImage);
                        // This is the same drawing step as in the failure branch, but with the
                        // loaded avatar in place.
                        Bitmap processedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(processedBitmap);
                        root.draw(canvas);
                        callback.onGenerateSucceed(processedBitmap);
                    }
                });
            }

            @Override
            protected void onRequestFailed(int responseCode, String responseMessage) {
                // No frame is produced when the request itself fails.
                callback.onGenerateFailed();
            }

            @Override
            protected Bitmap onParseData(JSONObject object) {
                // A missing response body yields a null bitmap instead of an error.
                if (object == null) {
                    return null;
                }
                UserQRCodeEntity userQRCodeEntity = new UserQRCodeEntity(object);
                Bitmap qrCodeBitmap = null;
                if (userQRCodeEntity.assertSelfNonNull()) {
                    // Stores the QR entity in the user config before rendering.
                    BaseUserConfig.ins().onSave(userQRCodeEntity);
                    // The square side is the view's laid-out width minus its start and end
                    // padding. For example, a width of 300 with 20 padding on each side gives 260
                    // pixels. This depends on the layout pass done earlier.
                    int qrCodeWidthAndHeight = guessWordScreenRecordEndingFramePart_iv_qrCode.getWidth() - guessWordScreenRecordEndingFramePart_iv_qrCode.getPaddingStart() - guessWordScreenRecordEndingFramePart_iv_qrCode.getPaddingEnd();
                    qrCodeBitmap = new ZXingUtils().createBitmapOfQRCode(userQRCodeEntity.getQRCodeData(), qrCodeWidthAndHeight, qrCodeWidthAndHeight, Color.WHITE, Color.BLACK);
                }
                return qrCodeBitmap;
            }
        }).interfaceName("/api/user/qrcode/card")
                .httpMethodEnum(HttpMethodEnum.GET)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param("userId", user.getUserIdString())
                .isShowToast(false)
                .buildOwn()
                .enqueue();
    }

    /**
     * Receives either the finished frame or a failure signal.
     */
    public interface ScreenRecordEndingFrameGeneratorCallback {

        void onGenerateSucceed(Bitmap endingFrame);

        void onGenerateFailed();
    }
}
