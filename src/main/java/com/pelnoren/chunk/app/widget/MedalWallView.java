/*
 * Shows one medal image in a full-size ImageFilterView child and can also render itself into a
 * bitmap ImageSpan for use inside text. setLevel drives the flow: it sets saturation, skips empty
 * or repeated requests, stores the medal in mCurMedal, then asks MedalManager for the level's
 * file. Each asynchronous callback checks that its level id still matches mCurMedal before
 * touching the view, so a late result for an earlier medal is dropped. Outcomes go to the
 * ICallback set beforehand with setICallback. When a tag user is set, tapping the image opens
 * MedalWallShowActivity for the current medal.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.utils.widget.ImageFilterView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.image.core.listener.SimpleImageLoadingListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.activity.users.medal.show.MedalWallShowActivity;
import com.pelnoren.chunk.model.medal.MedalEntity;
import com.pelnoren.chunk.model.medal.MedalManager;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.io.File;

public class MedalWallView extends FrameLayout {

    public static int NON_ID_1 = -1;
    /**
     * Created in init as the only child, filling the frame; every image, saturation and click call
     * goes to it.
     */
    private ImageFilterView imageView = null;
    /**
     * Medal last requested through setLevel; null means no medal. Every callback compares its
     * level id against this field at the moment it runs.
     */
    private SimpleMedalWallEntity mCurMedal = null;
    /**
     * Used for the file load and for every placeholder reset; a failed or empty URI shows
     * default_load, cached in memory only.
     */
    private DisplayImageOptions defaultOptions = LoadImageUtils.getBuilder()
            .showImageOnFail(R.drawable.default_load)
            .showImageForEmptyUri(R.drawable.default_load)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .build();
    /**
     * Used only when setLevel clears the medal to null; it sets no placeholder image and caches
     * nowhere.
     */
    private DisplayImageOptions emptyOptions = LoadImageUtils.getBuilder()
            .cacheInMemory(false)
            .cacheOnDisk(false)
            .build();

    public MedalWallView(Context context) {
        this(context,null);
    }

    public MedalWallView(Context context,  AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MedalWallView(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Read at click time by onBaseClickListener, not when the listener is attached.
     */
    private BaseUserEntity tagUser;
    /**
     * Each call site copies this into a local before the null check and the call.
     */
    private ICallback callback;

    /**
     * 构建勋章墙
     */
    public static void buildMedalWall(Context context, SimpleMedalWallEntity level, ICallback callback){
        // Keeps no reference to the new view; a caller only reaches it through the callback, which
        // receives the view once the medal resolves and can pass it to buildLevelSpannableString.
        // With a null level no load starts and the callback never fires.
        if(context == null){
            return;
        }
        MedalWallView medalWallView = new MedalWallView(context);
        if(level!=null) {
            medalWallView.setICallback(callback);
            medalWallView.setLevel(level);
        }
        // Exactly 18dp on both axes and laid out at the origin, so the view has a size without any
        // parent.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(DipPxConversion.dip2px(18), View.MeasureSpec.EXACTLY);
        medalWallView.measure(measureSpec, measureSpec);
        medalWallView.layout(0, 0, medalWallView.getMeasuredWidth(), medalWallView.getMeasuredHeight());
    }

    /**
     * 构造等级view的spannableString
     */
    public static  SpannableStringBuilder buildLevelSpannableString( MedalWallView medalWallView){
        // A null view yields an empty builder rather than null.
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        if(medalWallView!=null){
            // Measures and lays out again so getWidth and getHeight below read an 18dp square,
            // whatever size the view had before.
            int measureSpec = View.MeasureSpec.makeMeasureSpec(DipPxConversion.dip2px(18), View.MeasureSpec.EXACTLY);
            medalWallView.measure(measureSpec, measureSpec);
            medalWallView.layout(0, 0, medalWallView.getMeasuredWidth(), medalWallView.getMeasuredHeight());
            // Snapshots whatever the image view shows now; if the medal file has not loaded yet,
            // that earlier image is what ends up in the span.
            Bitmap levelBitmap = Bitmap.createBitmap(medalWallView.getWidth(), medalWallView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(levelBitmap);
            medalWallView.draw(canvas);
            BitmapDrawable bd = new BitmapDrawable(medalWallView.getResources(), levelBitmap);
            // Because layout was at the origin, these bounds are (0, 0, width, height).
            bd.setBounds(medalWallView.getLeft(),medalWallView.getTop(),medalWallView.getRight(),medalWallView.getBottom());
            // ImageSpan.ALIGN_CENTER exists only from API 29 (Q); older versions fall back to
            // baseline alignment.
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q? ImageSpan.ALIGN_CENTER:ImageSpan.ALIGN_BASELINE;
            int start = spannableString.length();
            // A single space is the character the image span replaces; the span covers exactly
            // that one character.
            spannableString.append(" ");
            int end = spannableString.length();
            spannableString.setSpan(new ImageSpan(bd,flag), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    private void init(Context context){
        imageView = new ImageFilterView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        addView(imageView);
    }

    /**
     * Shortcut that always shows the medal at full saturation.
     */
    public void setLevel(SimpleMedalWallEntity level){
        setLevel(level,true);
    }

    /**
     * Saturation is set before the early returns, so switching highlight still works for the medal
     * already shown. Example: setLevel(a, true) and then setLevel(b, false), where both have level
     * id 5, greys the image but loads nothing new and keeps a as mCurMedal.
     */
    public void setLevel(SimpleMedalWallEntity level, boolean highLight){
        if(imageView!=null){
            if(highLight){
                imageView.setSaturation(1);
            }
            else{
                imageView.setSaturation(0);
            }
            if(mCurMedal==null && level==null){
                return;
            }
            if(mCurMedal!=null && level!=null && mCurMedal.getLevelId() == level.getLevelId()){
                return;
            }
            // Replacing the medal before the request means pending callbacks for the old level id
            // fail their checks and do nothing.
            mCurMedal = level;
            if(mCurMedal==null){
                // Clearing to null only resets the image; no callback is fired.
                ImageLoader.ins().displayImage(null, imageView, emptyOptions);
            }
            else{
                MedalManager medalManager = new MedalManager();
                int levelId = mCurMedal.getLevelId();
                medalManager.getMedalRes(imageView.getContext(), levelId, new MedalManager.IMedalResListener() {
                    @Override
                    public void onDownloading(int mLevelId) {
                        if(mCurMedal!=null && mCurMedal.getLevelId() == mLevelId){
                            ICallback cb = callback;
                            if(cb!=null){
                                cb.onFileResult(false,MedalWallView.this);
                            }
                        }
                    }

                    @Override
                    public void onFileResult(int mLevelId, MedalEntity medalEntity, File unzipPath) {
                        // Stale results are ignored: if the medal changed while MedalManager was
                        // working, nothing is shown and no callback fires.
                        if(mCurMedal!=null && mCurMedal.getLevelId() == mLevelId){
                            if(medalEntity!=null){
                                if(unzipPath!=null){

                                    // The unzipped path is wrapped in the loader's file scheme so
                                    // ImageLoader reads it from local storage.
                                    ImageLoader.ins().displayImage(ImageDownloader.Scheme.FILE.wrap(unzipPath.getAbsolutePath()), imageView, defaultOptions, new SimpleImageLoadingListener(){
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            // Checked again because image decoding is asynchronous
                                            // as well and the medal may have changed in the
                                            // meantime.
                                            if(mCurMedal==null || mCurMedal.getLevelId() != mLevelId){
                                                return;
                                            }
                                            // Sets the bitmap directly as well, so the loaded
                                            // image of the current level is shown even if the
                                            // loader has already moved on.
                                            imageView.setImageBitmap(loadedImage);

                                            ICallback callbackLoc = callback;
                                            if(callbackLoc!=null){
                                                callbackLoc.onFileResult(true,MedalWallView.this);
                                            }
                                        }

                                        @Override
                                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                            // A null URI makes defaultOptions show the
                                            // default_load placeholder; the callback still gets
                                            // true here.
                                            ImageLoader.ins().displayImage(null, imageView, defaultOptions);
                                            ICallback callbackLoc = callback;
                                            if(callbackLoc!=null){
                                                callbackLoc.onFileResult(true,MedalWallView.this);
                                            }
                                        }
                                    });
                                }
                                else{
                                    // A medal entity without a file path also shows the
                                    // placeholder and reports true.
                                    ImageLoader.ins().displayImage(null, imageView, defaultOptions);
                                    ICallback callbackLoc = callback;
                                    if(callbackLoc!=null){
                                        callbackLoc.onFileResult(true,MedalWallView.this);
                                    }
                                }
                            }
                            else{
                                // Only a missing medal entity reports false after the placeholder
                                // is shown.
                                ImageLoader.ins().displayImage(null, imageView, defaultOptions);

                                ICallback callbackLoc = callback;
                                if(callbackLoc!=null){
                                    callbackLoc.onFileResult(false,MedalWallView.this);
                                }
                            }
                        }
                    }
                },"Medal",10);
            }
        }
    }

    /**
     * Leaves mCurMedal unchanged, so a later setLevel with the same level id returns early and
     * this icon stays visible.
     */
    public void setLockedIcon(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * The click listener is attached only while a user is set; passing null removes it.
     */
    public void setTagUser(BaseUserEntity user){
        tagUser = user;
        if(user!=null) {
            imageView.setOnClickListener(onBaseClickListener);
        }
        else {
            imageView.setOnClickListener(null);
        }
    }

    public void setICallback(ICallback iCallback) {
        this.callback = iCallback;
    }

    /**
     * success is false while the file is downloading and when no medal entity is found; it is true
     * after a load completes, after a load fails, or when there is no file path.
     */
    public interface ICallback{
        void onFileResult(boolean success,MedalWallView medalWallView);
    }

    /**
     * Copies both fields first, and opens the show screen only when a user and a medal are both
     * present.
     */
    private OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            SimpleMedalWallEntity medal = mCurMedal;
            BaseUserEntity user = tagUser;
            if(user!=null) {
                if(medal != null){
                    MedalWallShowActivity.Companion.openActivity(medal,false,user,v.getContext());
                }
            }
        }
    };
}
