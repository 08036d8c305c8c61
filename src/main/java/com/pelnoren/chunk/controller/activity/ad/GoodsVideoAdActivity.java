/*
 * Full-screen video ad for a product. The activity wires the TextureView's surface lifecycle and
 * all taps, including the system back button, to the presenter. The presenter drives the screen
 * back through IView callbacks. These callbacks fill in video and goods text and images, switch
 * the play area between a video-information mode and a goods-information mode, update the volume
 * icon and the count line, and swap the play area for the completed area when playback ends.
 * mGoodsImageOptions is built in initViews and read by onReceivedAdInformation, so that callback
 * relies on initViews having run first.
 */
package com.pelnoren.chunk.controller.activity.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.model.ad.VideoAdEntity;
import com.pelnoren.party.R;

public class GoodsVideoAdActivity extends BaseMVPFrameActivity<GoodsVideoAdContract.IPresenter, GoodsVideoAdContract.IModel> implements GoodsVideoAdContract.IView {

    private TextureView videoAdActivity_tv_texture;
    private ImageView videoAdActivity_iv_close;
    private ImageView videoAdActivity_iv_goodsImage;
    private ImageView videoAdActivity_iv_volume_switch;
    private ImageView videoAdActivity_iv_share;
    private TextView videoAdActivity_tv_shareCounts;
    private TextView videoAdActivity_tv_videoTitle;
    private TextView videoAdActivity_tv_videoDesc;
    private LinearLayout videoAdActivity_ll_goodsInformation;
    private TextView videoAdActivity_tv_goodsName;
    private TextView videoAdActivity_tv_goodsSoldCount;
    private TextView videoAdActivity_tv_goodsDetailButton;
    private View videoAdActivity_v_goodsBg;
    private ImageView videoAdActivity_iv_goodsShoppingCart;
    private FrameLayout videoAdActivity_fl_completedArea;
    private TextView videoAdActivity_tv_completedAreaGoodsName;
    private TextView videoAdActivity_tv_completedAreaGoodsDesc;
    private ImageView videoAdActivity_iv_completedAreaGoodsImage;
    private TextView videoAdActivity_tv_completedAreaGoodsDetailButton;
    private FrameLayout videoAdActivity_fl_playArea;

    /**
     * Follows the same launch rules as the app ad: the entity is an extra under the key "entity",
     * and FLAG_ACTIVITY_NEW_TASK is added for a non-Activity context, because Android needs it to
     * start an activity from there.
     */
    public static Intent buildIntent(Context context, VideoAdEntity entity) {
        Intent intent = new Intent(context, GoodsVideoAdActivity.class);
        intent.putExtra("entity", entity);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected GoodsVideoAdContract.IPresenter providePresenter() {
        return new GoodsVideoAdPresenter();
    }

    @Override
    protected GoodsVideoAdContract.IModel provideModel() {
        return new GoodsVideoAdModel();
    }

    /**
     * Rounded-corner options shared by both goods images, built once in initViews with a corner
     * radius of 10 dp converted to pixels.
     */
    private DisplayImageOptions mGoodsImageOptions;

    @Override
    protected void initViews() {
        supportStatusBar(false);
        mGoodsImageOptions = LoadImageUtils.getBuilder(R.drawable.loading)
                .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(GoodsVideoAdActivity.this, 10.0F)))
                .build();
        setContentView(R.layout.activity_video_ad);
        videoAdActivity_iv_close = (ImageView) findViewById(R.id.videoAdActivity_iv_close);
        supportTitleView(videoAdActivity_iv_close, true);
        videoAdActivity_iv_volume_switch = (ImageView) findViewById(R.id.videoAdActivity_iv_volume_switch);
        supportTitleView(videoAdActivity_iv_volume_switch, true);
        // The volume button is used here without a null check, so this layout must contain it. It
        // starts on the silent icon.
        videoAdActivity_iv_volume_switch.setImageResource(R.drawable.room_video_silent);
        videoAdActivity_fl_completedArea = (FrameLayout) findViewById(R.id.videoAdActivity_fl_completedArea);
        videoAdActivity_fl_playArea = (FrameLayout) findViewById(R.id.videoAdActivity_fl_playArea);
        videoAdActivity_ll_goodsInformation = (LinearLayout) findViewById(R.id.videoAdActivity_ll_goodsInformation);
        videoAdActivity_v_goodsBg = findViewById(R.id.videoAdActivity_v_goodsBg);
        videoAdActivity_iv_goodsImage = (ImageView) findViewById(R.id.videoAdActivity_iv_goodsImage);
        videoAdActivity_iv_goodsShoppingCart = (ImageView) findViewById(R.id.videoAdActivity_iv_goodsShoppingCart);
        videoAdActivity_iv_share = (ImageView) findViewById(R.id.videoAdActivity_iv_share);
        videoAdActivity_iv_completedAreaGoodsImage = (ImageView) findViewById(R.id.videoAdActivity_iv_completedAreaGoodsImage);
        videoAdActivity_tv_videoTitle = (TextView) findViewById(R.id.videoAdActivity_tv_videoTitle);
        videoAdActivity_tv_videoDesc = (TextView) findViewById(R.id.videoAdActivity_tv_videoDesc);
        videoAdActivity_tv_goodsName = (TextView) findViewById(R.id.videoAdActivity_tv_goodsName);
        videoAdActivity_tv_goodsSoldCount = (TextView) findViewById(R.id.videoAdActivity_tv_goodsSoldCount);
        videoAdActivity_tv_goodsDetailButton = (TextView) findViewById(R.id.videoAdActivity_tv_goodsDetailButton);
        videoAdActivity_tv_shareCounts = (TextView) findViewById(R.id.videoAdActivity_tv_shareCounts);
        videoAdActivity_tv_completedAreaGoodsName = (TextView) findViewById(R.id.videoAdActivity_tv_completedAreaGoodsName);
        videoAdActivity_tv_completedAreaGoodsDesc = (TextView) findViewById(R.id.videoAdActivity_tv_completedAreaGoodsDesc);
        videoAdActivity_tv_completedAreaGoodsDetailButton = (TextView) findViewById(R.id.videoAdActivity_tv_completedAreaGoodsDetailButton);
        videoAdActivity_tv_texture = (TextureView) findViewById(R.id.videoAdActivity_tv_texture);
        // Surface availability and destruction go straight to the presenter, so the presenter gets
        // the surface only once the TextureView has one.
        videoAdActivity_tv_texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mPresenter.onIViewTextureCreated(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture after this call,
                // so the presenter has to stop using it here.
                mPresenter.onIViewTextureDestroyed(surface);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        // One listener serves every tappable view and dispatches on the view id; unmatched ids do
        // nothing.
        final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.videoAdActivity_iv_close) {//关闭
                    mPresenter.handleBackPressed();
                } else if (viewId == R.id.videoAdActivity_iv_volume_switch) {//切换声音
                    mPresenter.switchVolume();
                } else if (viewId == R.id.videoAdActivity_fl_completedArea) {//重新播放
                    // Restarts, then reverses onReceivedAdVideoPlayCompletion so that the play
                    // area is visible again and the end panel is gone.
                    mPresenter.restart();
                    videoAdActivity_fl_completedArea.setVisibility(View.GONE);
                    videoAdActivity_fl_playArea.setVisibility(View.VISIBLE);
                } else if (viewId == R.id.videoAdActivity_fl_playArea) {//暂停播放
                    // Here the play area, not the TextureView, is the play/pause target; the
                    // TextureView gets no click listener in this activity.
                    mPresenter.playOrPause();
                } else if (viewId == R.id.videoAdActivity_iv_goodsShoppingCart ||//获取商品
                        viewId == R.id.videoAdActivity_tv_completedAreaGoodsDetailButton ||
                        viewId == R.id.videoAdActivity_tv_goodsDetailButton ||
                        viewId == R.id.videoAdActivity_v_goodsBg) {
                    mPresenter.openGoodsDetail();
                } else if (viewId == R.id.videoAdActivity_iv_share) {//分享
                    mPresenter.share();
                }
            }
        };
        // Each id handled above needs its view registered here; a view left out would never reach
        // its branch.
        videoAdActivity_iv_close.setOnClickListener(onBaseClickListener);
        videoAdActivity_iv_volume_switch.setOnClickListener(onBaseClickListener);
        videoAdActivity_iv_goodsShoppingCart.setOnClickListener(onBaseClickListener);
        videoAdActivity_tv_completedAreaGoodsDetailButton.setOnClickListener(onBaseClickListener);
        videoAdActivity_tv_goodsDetailButton.setOnClickListener(onBaseClickListener);
        videoAdActivity_v_goodsBg.setOnClickListener(onBaseClickListener);
        videoAdActivity_iv_share.setOnClickListener(onBaseClickListener);
        videoAdActivity_fl_playArea.setOnClickListener(onBaseClickListener);
        videoAdActivity_fl_completedArea.setOnClickListener(onBaseClickListener);
    }

    @Override
    protected void initData() {
    }

    /**
     * Back goes to the presenter instead of super.onBackPressed, so the activity does not finish
     * on back unless handleBackPressed makes it finish. The close button takes the same path.
     */
    @Override
    public synchronized void onBackPressed() {
        mPresenter.handleBackPressed();
    }

    @Override
    public void onReceivedAdInformation(final String videoTitle, final String videoDesc, final int shareNum,
                                        final String goodsName, final String goodsDesc, final int goodsSoldCount,
                                        final String goodsImageUrl) {
        videoAdActivity_tv_videoTitle.setText(videoTitle);
        videoAdActivity_tv_videoDesc.setText(videoDesc);
        videoAdActivity_tv_shareCounts.setText(NumberUtil.formatVideoAdNumber(shareNum));
        videoAdActivity_tv_goodsName.setText(goodsName);
        videoAdActivity_tv_goodsSoldCount.setText(getString(R.string.video_ad_hot_count_formatter, goodsSoldCount));
        videoAdActivity_tv_completedAreaGoodsName.setText(goodsName);
        videoAdActivity_tv_completedAreaGoodsDesc.setText(goodsDesc);
        ImageLoader.ins().displayImage(goodsImageUrl, videoAdActivity_iv_completedAreaGoodsImage, mGoodsImageOptions);
        ImageLoader.ins().displayImage(goodsImageUrl, videoAdActivity_iv_goodsImage, mGoodsImageOptions);
    }

    @Override
    public void onReceivedAdPlayTimesChanged(int newCount) {
        videoAdActivity_tv_goodsSoldCount.setText(getString(R.string.video_ad_hot_count_formatter, newCount));
    }

    @Override
    public void onReceivedShowGoodsInformation() {
        videoAdActivity_tv_videoTitle.setVisibility(View.GONE);
        videoAdActivity_tv_videoDesc.setVisibility(View.GONE);
        videoAdActivity_iv_goodsShoppingCart.setImageResource(R.drawable.purchas_yellow);
        videoAdActivity_v_goodsBg.setVisibility(View.VISIBLE);
        videoAdActivity_iv_goodsImage.setVisibility(View.VISIBLE);
        videoAdActivity_ll_goodsInformation.setVisibility(View.VISIBLE);
        videoAdActivity_tv_goodsDetailButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedShowVideoInformation() {
        videoAdActivity_v_goodsBg.setVisibility(View.GONE);
        videoAdActivity_iv_goodsImage.setVisibility(View.GONE);
        videoAdActivity_ll_goodsInformation.setVisibility(View.GONE);
        videoAdActivity_tv_goodsDetailButton.setVisibility(View.GONE);
        videoAdActivity_iv_goodsShoppingCart.setImageResource(R.drawable.purchas_gray);
        videoAdActivity_tv_videoTitle.setVisibility(View.VISIBLE);
        videoAdActivity_tv_videoDesc.setVisibility(View.VISIBLE);
    }


    @Override
    public void removeSwitchVolume(boolean isOpenVolume) {
        if (isOpenVolume) {
            videoAdActivity_iv_volume_switch.setImageResource(R.drawable.room_video_sound);
        } else {
            videoAdActivity_iv_volume_switch.setImageResource(R.drawable.room_video_silent);
        }
    }

    @Override
    public void onReceivedAdVideoPlayCompletion() {
        videoAdActivity_fl_completedArea.setVisibility(View.VISIBLE);
        videoAdActivity_fl_playArea.setVisibility(View.GONE);
    }
}
