/*
 * Shows one course image in a frame. It either loads the image as an animated GIF at once or shows
 * a still image with a play overlay that loads the GIF on tap. setCourseContentModel makes that
 * choice from the network state and the item's declared size. The tap's loading listener toggles a
 * spinning indicator and the overlay, and the indicator animation is built once and then reused.
 */
package com.pelnoren.chunk.controller.activity.vocal.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.controller.activity.vocal.model.CoursesContentModel;
import com.pelnoren.party.R;

import org.json.JSONObject;

/**
 * 作用 ：用于课程详情显示图片
 */
public class CourseDetailImageViewLayout extends FrameLayout {
    /**
     * Play overlay. It is shown for large images, hidden while a tap-triggered load runs, and
     * shown again if that load fails or is cancelled.
     */
    LinearLayout play_layout;
    protected ImageView mIvLoading;
    protected ImageView image_iv;
    private RotateAnimation rotationAnimation;
    private CoursesContentModel mCourseContentModel;

    public CourseDetailImageViewLayout(Context context) {
        this(context, null);
    }

    public CourseDetailImageViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseDetailImageViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflated without a parent, so the layout's root params are dropped. addView then gives
        // the view the FrameLayout defaults, match_parent in both directions.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.course_detail_image_layout, null);
        play_layout = (LinearLayout) view.findViewById(R.id.play_layout);
        mIvLoading = (ImageView) view.findViewById(R.id.iv_loading);
        image_iv = (ImageView) view.findViewById(R.id.image_iv);
        addView(view);
    }

    /**
     * 开始转动动画
     */
    protected void startLoadingAnimal() {
        if (rotationAnimation == null) {
            // One full turn every 500 ms around the view's center, repeating until
            // stopLoadingAnimal clears it.
            rotationAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotationAnimation.setRepeatMode(Animation.RESTART);//设置重复模式
            rotationAnimation.setRepeatCount(Animation.INFINITE);
            rotationAnimation.setDuration(500);
            rotationAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
            rotationAnimation.setInterpolator(new LinearInterpolator());//匀速
        }
        mIvLoading.setVisibility(View.VISIBLE);
        mIvLoading.startAnimation(rotationAnimation);
        // A GONE overlay cannot be tapped again while the load is running.
        play_layout.setVisibility(View.GONE);
    }

    /**
     * 停止转动动画
     */
    private void stopLoadingAnimal() {
        if (mIvLoading != null) {
            mIvLoading.clearAnimation();
            mIvLoading.setVisibility(View.GONE);
        }
    }

    public void setCourseContentModel(final CoursesContentModel courseContentModel) {
        this.mCourseContentModel = courseContentModel;
        // A missing size reads as 0 through optInt, which counts as small and loads the GIF
        // directly.
        JSONObject json = mCourseContentModel.getAttrsToJSONObject();
        int size = json.optInt("size");
        int netState = NetworkUtils.getNetWorkState();
        // Network states 1 to 4 compare size with 819200, which is 800 × 1024. State 5 always
        // loads the GIF, and any other state loads nothing. For example, a size of 1,000,000 gives
        // a still image with the overlay, while 500,000 loads the GIF at once.
        switch (netState) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (size < 819200) {
                    //当小于800KB的时候直接加载
                    ImageLoader.ins().displayGifImage(mCourseContentModel.getContent(), image_iv);
                } else {
                    ImageLoader.ins().displayImage(mCourseContentModel.getContent(), image_iv);
                    play_layout.setVisibility(View.VISIBLE);
                    // Each call with a large size replaces the click listener. The tap reads
                    // mCourseContentModel when it is clicked, so it uses the latest model set.
                    play_layout.setOnClickListener(new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View v) {
                            // This listener starts the spinner when loading begins and stops it on
                            // each outcome.
                            ImageLoader.ins().displayGifImage(mCourseContentModel.getContent(), image_iv, LoadImageUtils.getBuilder().build(), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    startLoadingAnimal();
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    stopLoadingAnimal();
                                    play_layout.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    stopLoadingAnimal();
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    stopLoadingAnimal();
                                    play_layout.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });


                }
                break;

            case 5:
                ImageLoader.ins().displayGifImage(mCourseContentModel.getContent(), image_iv);
                break;
        }
    }
}
