/*
 * Full-screen video ad for an app: the activity builds its views, forwards the TextureView's
 * surface lifecycle to the presenter, and turns taps into presenter calls through one shared click
 * listener. The presenter answers through the IView callbacks. These fill in the app name,
 * description and icon, swap the play area for the completed area when playback ends, and update
 * the volume icon. The play area and the completed area are kept exclusive, one VISIBLE and the
 * other GONE, by the completion callback and the replay tap. mImageOptions is created in initViews
 * and read by onReceivedAppInformation, so that callback relies on initViews having run first.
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
import com.pelnoren.chunk.model.ad.VideoAdEntity;
import com.pelnoren.party.R;

public class AppVideoAdActivity extends BaseMVPFrameActivity<AppVideoAdContract.IPresenter, AppVideoAdContract.IModel> implements AppVideoAdContract.IView {

    private TextureView appVideoAdActivity_tv_texture;
    private ImageView appVideoAdActivity_iv_close;
    private ImageView videoAdActivity_iv_volume_switch;
    private TextView appVideoAdActivity_tv_appName;
    private TextView appVideoAdActivity_tv_appDesc;
    private TextView appVideoAdActivity_tv_completedAreaAppName;
    private TextView appVideoAdActivity_tv_completedAreaAppDesc;
    private TextView appVideoAdActivity_tv_completedAreaAppGetButton;
    private LinearLayout appVideoAdActivity_ll_playArea;
    private FrameLayout appVideoAdActivity_fl_completedArea;
    private ImageView appVideoAdActivity_iv_appImage;
    private ImageView appVideoAdActivity_iv_completedAreaAppImage;

    /**
     * Builds the launch intent, with the ad entity as an extra under the key "entity". When the
     * caller is not an Activity, such as an Application or Service context, FLAG_ACTIVITY_NEW_TASK
     * is added, because Android needs that flag to start an activity from such a context.
     */
    public static Intent buildIntent(Context context, VideoAdEntity entity) {
        Intent intent = new Intent(context, AppVideoAdActivity.class);
        intent.putExtra("entity", entity);

        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected AppVideoAdContract.IPresenter providePresenter() {
        return new AppVideoAdPresenter();
    }

    @Override
    protected AppVideoAdContract.IModel provideModel() {
        return new AppVideoAdModel();
    }

    /**
     * Rounded-corner options shared by both app icons, built once in initViews with a corner
     * radius of 10 dp converted to pixels for the current screen.
     */
    private DisplayImageOptions mImageOptions;

    @Override
    protected void initViews() {
        supportStatusBar(false);
        mImageOptions = LoadImageUtils.getBuilder(R.drawable.video_application_load)
                .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(AppVideoAdActivity.this, 10.0F)))
                .build();
        setContentView(R.layout.activity_app_video_ad);
        appVideoAdActivity_iv_close = (ImageView) findViewById(R.id.appVideoAdActivity_iv_close);
        supportTitleView(appVideoAdActivity_iv_close, true);
        videoAdActivity_iv_volume_switch = (ImageView) findViewById(R.id.videoAdActivity_iv_volume_switch);
        supportTitleView(videoAdActivity_iv_volume_switch, true);
        // The volume button may be absent from this layout, so every use of it is guarded by a
        // null check. It starts on the silent icon.
        if (videoAdActivity_iv_volume_switch != null) {
            videoAdActivity_iv_volume_switch.setImageResource(R.drawable.room_video_silent);
        }
        appVideoAdActivity_ll_playArea = (LinearLayout) findViewById(R.id.appVideoAdActivity_ll_playArea);
        appVideoAdActivity_fl_completedArea = (FrameLayout) findViewById(R.id.appVideoAdActivity_fl_completedArea);
        appVideoAdActivity_iv_completedAreaAppImage = (ImageView) findViewById(R.id.appVideoAdActivity_iv_completedAreaAppImage);
        appVideoAdActivity_iv_appImage = (ImageView) findViewById(R.id.appVideoAdActivity_iv_appImage);
        appVideoAdActivity_tv_appName = (TextView) findViewById(R.id.appVideoAdActivity_tv_appName);
        appVideoAdActivity_tv_appDesc = (TextView) findViewById(R.id.appVideoAdActivity_tv_appDesc);
        appVideoAdActivity_tv_completedAreaAppName = (TextView) findViewById(R.id.appVideoAdActivity_tv_completedAreaAppName);
        appVideoAdActivity_tv_completedAreaAppDesc = (TextView) findViewById(R.id.appVideoAdActivity_tv_completedAreaAppDesc);
        appVideoAdActivity_tv_completedAreaAppGetButton = (TextView) findViewById(R.id.appVideoAdActivity_tv_completedAreaAppGetButton);
        appVideoAdActivity_tv_texture = (TextureView) findViewById(R.id.appVideoAdActivity_tv_texture);
        // The surface reaches the presenter only when the TextureView has a SurfaceTexture ready,
        // so anything the presenter does with it waits for this callback rather than running in
        // initViews.
        appVideoAdActivity_tv_texture.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mPresenter.onIViewTextureCreated(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true below lets the TextureView release the SurfaceTexture itself
                // after this call, so the presenter has to stop using the surface here.
                mPresenter.onIViewTextureDestroyed(surface);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // One listener serves every tappable view and dispatches on the view id; an id with no
        // matching branch does nothing.
        final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                int viewId = v.getId();
                if (viewId == R.id.appVideoAdActivity_iv_close) {//关闭
                    mPresenter.handleBackPressed();
                } else if (viewId == R.id.videoAdActivity_iv_volume_switch) {//切换声音
                    mPresenter.switchVolume();
                } else if (viewId == R.id.appVideoAdActivity_fl_completedArea) {//重新播放
                    mPresenter.restart();
                    // After the restart, the completed area is hidden and the play area is shown
                    // again, which reverses onReceivedAdVideoPlayCompletion; without this swap the
                    // end panel would stay on screen during the replay.
                    appVideoAdActivity_fl_completedArea.setVisibility(View.GONE);
                    appVideoAdActivity_ll_playArea.setVisibility(View.VISIBLE);
                } else if (viewId == R.id.appVideoAdActivity_tv_texture) {//暂停播放
                    mPresenter.playOrPause();
                } else if (viewId == R.id.appVideoAdActivity_ll_playArea || viewId == R.id.appVideoAdActivity_tv_completedAreaAppGetButton) {//获取应用
                    mPresenter.getApp();
                }
            }
        };
        // Each view must be registered here for its branch above to fire; the volume button is
        // registered only when the layout has it.
        appVideoAdActivity_iv_close.setOnClickListener(onBaseClickListener);
        if (videoAdActivity_iv_volume_switch != null) {
            videoAdActivity_iv_volume_switch.setOnClickListener(onBaseClickListener);
        }
        appVideoAdActivity_fl_completedArea.setOnClickListener(onBaseClickListener);
        appVideoAdActivity_tv_texture.setOnClickListener(onBaseClickListener);
        appVideoAdActivity_ll_playArea.setOnClickListener(onBaseClickListener);
        appVideoAdActivity_tv_completedAreaAppGetButton.setOnClickListener(onBaseClickListener);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onReceivedAppInformation(String imageUrl, String appName, String appDesc) {
        appVideoAdActivity_tv_appName.setText(appName);
        appVideoAdActivity_tv_completedAreaAppName.setText(appName);
        appVideoAdActivity_tv_appDesc.setText(appDesc);
        appVideoAdActivity_tv_completedAreaAppDesc.setText(appDesc);
        ImageLoader.ins().displayImage(imageUrl, appVideoAdActivity_iv_appImage, mImageOptions);
        ImageLoader.ins().displayImage(imageUrl, appVideoAdActivity_iv_completedAreaAppImage, mImageOptions);
    }

    @Override
    public void onReceivedAdPlayTimesChanged(int newCount) {

    }

    @Override
    public void onReceivedAdVideoPlayCompletion() {
        appVideoAdActivity_fl_completedArea.setVisibility(View.VISIBLE);
        appVideoAdActivity_ll_playArea.setVisibility(View.GONE);
    }

    @Override
    public void removeSwitchVolume(boolean isOpenVolume) {
        if (videoAdActivity_iv_volume_switch == null) return;
        if (isOpenVolume) {
            videoAdActivity_iv_volume_switch.setImageResource(R.drawable.room_video_sound);
        } else {
            videoAdActivity_iv_volume_switch.setImageResource(R.drawable.room_video_silent);
        }
    }
}
