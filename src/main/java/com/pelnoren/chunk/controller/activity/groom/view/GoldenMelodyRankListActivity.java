/*
 * Shows the end-of-game ranking screen for a singing grab round. It reads a final-rank entity from
 * the launching intent, finds the current user's row and place, and fills a personal summary, the
 * full ranked list and, in match mode, a countdown to the next round. When the user's entry
 * carries a champion or MVP sum-up flag, an overlay plays a chain of view animations, animators
 * and frame animations. A tap or back press dismisses the overlay only after that chain sets
 * isResultViewAnimShowed. Sharing renders an inflated layout into a bitmap, saves it and opens the
 * share screen with its path, while a new final-rank model arriving through onNewIntent clears the
 * user fields and reruns receiveParam and setData on the same views.
 */
package com.pelnoren.chunk.controller.activity.groom.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BasePermissionActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.FormatRulesUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.MedalWallView;
import com.pelnoren.chunk.app.widget.NoScrollListView;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer;
import com.pelnoren.chunk.controller.activity.groom.home.GoldenMelodyHomeActivity;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.manage.GoldenMelodyGrabManager;
import com.pelnoren.chunk.controller.activity.room.manage.RoomManager;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.users.medal.entity.SimpleMedalWallEntity;
import com.pelnoren.chunk.controller.adapter.groom.GoldenMelodyRankListAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.ShowScoreGuideRequirementStatisticsEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalRankEntity;
import com.pelnoren.chunk.model.room.goldroom.GoldenMelodyFinalScoreUserEntity;
import com.pelnoren.party.R;
import com.zbar.lib.util.ZXingUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * State falls into three groups: the ranking data (finalRankEntity, myRankEntity, myRank), the
 * share-image pipeline (vs_rank_list_share, iv_rank_list_share, sharePath, isNewIntent) and the
 * result overlay. Overlay listeners null most animation handles as each step ends, so
 * onCloseResultView cancels only the handles still set.
 */
public class GoldenMelodyRankListActivity extends BasePermissionActivity {

    /**
     * Extra key: when an incoming intent carries true under it, receiveParam closes the overlay
     * and finishes this screen. The next-round countdown completion is what sets it.
     */
    private final String keyFinishSelf = "isFinishSelf";
    private GoldenMelodyFinalRankEntity finalRankEntity;
    private RelativeLayout rl_rank_list_mine;
    private LinearLayout ll_rank_list_share_tip;
    private NoScrollListView nslv_rank_list;
    private View not_nslv_rank_list;
    private GoldenMelodyFinalScoreUserEntity myRankEntity;
    /**
     * 1-based position of the current user in finalRankEntity's list, where 0 means the user was
     * not found. The rank text shows it only when it is above 0.
     */
    private int myRank;
    private ImageView iv_rank_list_share;
    private DisplayImageOptions mAvatarOptions;
    private ViewStub vs_rank_list_share;
    private ImageView iv_rank_list_level_one;
    /**
     * Path returned by BitmapUtil.saveBitmap for the last drawn share image. It is reused when the
     * preview already exists, so the image is not drawn again.
     */
    private String sharePath;
    /**
     * Set by onNewIntent so the next share request redraws the image from the new round instead of
     * reusing sharePath.
     */
    private boolean isNewIntent = false;
    /**
     * Built once in initViews; drawAndSaveBitmap falls back to a bundled drawable when it is null.
     */
    private Bitmap qrCode;
    private RelativeLayout rl_rank_list_share_normal;
    private RelativeLayout rl_rank_list_share_match;
    private BaseTextView tv_rank_list_share_match_time_left;
    // 是否需要打开视频广告
    private boolean needOpenVideoAd = false;
    private ShowScoreGuideRequirementStatisticsEntity showScoreGuideRequirementStatistics;

    //结果页
    private boolean isResultViewAnimShowed = false;
    /**
     * Set once closing starts so a second tap or back press does not start the slide-out again.
     * onNewIntent resets it for the new round.
     */
    private boolean isResultViewClosing = false;
    private LinearLayout ll_rank_list_result;
    private View ll_rank_list_result_mask;
    private RelativeLayout rl_rank_list_result_champion;
    private RelativeLayout rl_rank_list_result_mvp;
    private StrokeTextView tv_rank_list_result_champion_add;
    private StrokeTextView tv_rank_list_result_champion_total_tip;
    private StrokeTextView tv_rank_list_result_champion_total;
    private BaseTextView tv_rank_list_result_mvp_add;
    private BaseTextView tv_rank_list_result_mvp_total_tip;
    private BaseTextView tv_rank_list_result_mvp_total;
    private Task mDisappearTask;
    private ImageView ivChampion;
    private ImageView ivStar1;
    private ImageView ivStar2;
    private ImageView ivStar3;
    private ImageView ivStar4;
    private ImageView ivStar5;
    private ImageView ivMvp;
    private ImageView ivFirework1;
    private ImageView ivFirework2;
    /**
     * Pending end-callback tasks of frame animations, keyed by the animated view's hashCode.
     * releasePageInfo cancels and clears them.
     */
    private SparseArray<Task> frameAnimTask;
    /**
     * Handles to the running steps of the champion and MVP chains. Every listener except the cup's
     * nulls its own handle when its step ends or is cancelled, and onCloseResultView cancels any
     * handle still set.
     */
    private Animation championBgAnim;
    private AnimatorSet championAnim1;
    private AnimatorSet championAnim2;
    private AnimatorSet prizeCupAnim;
    private Animation mvpBgAnim;
    private AnimatorSet mvpAnim1;
    private AnimatorSet mvpAnim2;

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent != null) {

            //数据
            this.finalRankEntity = intent.getParcelableExtra("grab_final_result");
            this.needOpenVideoAd = intent.getBooleanExtra("is", false);
            this.showScoreGuideRequirementStatistics = intent.getParcelableExtra("score_guide_requirement_statistics");

            //是否关闭自己
            if (intent.getBooleanExtra(keyFinishSelf, false)) {
                this.isResultViewAnimShowed = true;
                onCloseResultView();
                finish();
            }
        }
        // The loop scans the whole list, so if the user id appears twice the last match wins.
        // Example: the user at index 2 gives myRank 3.
        if (this.finalRankEntity != null && !CollectionUtils.isEmpty(finalRankEntity.getList())) {
            int size = finalRankEntity.getList().size();
            for (int i = 0; i < size; i++) {
                GoldenMelodyFinalScoreUserEntity entity = finalRankEntity.getList().get(i);
                if (entity != null) {
                    entity.setSelected(IMManagerParty.instance().getExtChat().hasFriend(entity.getUserId()));
                    if (entity.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                        myRankEntity = entity;
                        myRank = i + 1;
                    }
                }
            }
        }

        // Circular avatar options; initViews displays the user's own portrait with them.
        mAvatarOptions = LoadImageUtils.getBuilder(R.drawable.img_default_super).displayer(new CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build();
        // Passing false leaves out the light status bar flag, so icons keep their default style
        // over the transparent bar.
        supportStatusBar(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        super.setIntent(intent);
        myRankEntity = null;
        finalRankEntity = null;
        myRank = 0;
        isResultViewClosing = false;
        isNewIntent = true;
        receiveParam();
        setData();
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_golden_melody_rank_list);
        supportTitleView(findViewById(R.id.root), true);
        setKeepScreenOn();
        findViewById(R.id.iv_rank_list_close).setOnClickListener(baseClickListener);
        rl_rank_list_mine = (RelativeLayout) findViewById(R.id.rl_rank_list_mine);
        ImageView iv_rank_list_header = (ImageView) findViewById(R.id.iv_rank_list_avatar);
        iv_rank_list_header.setOnClickListener(baseClickListener);
        ImageLoader.ins().displayImage(BaseUserConfig.ins().getUserPortrait(), iv_rank_list_header, mAvatarOptions);
        nslv_rank_list = (NoScrollListView) findViewById(R.id.nslv_rank_list);
        not_nslv_rank_list = findViewById(R.id.not_nslv_rank_list);
        findViewById(R.id.tv_rank_list_share).setOnClickListener(baseClickListener);
        rl_rank_list_share_normal = (RelativeLayout) findViewById(R.id.rl_rank_list_share_normal);
        ll_rank_list_share_tip = (LinearLayout) findViewById(R.id.ll_rank_list_share_tip);
        // QR code of the branch grab home link, 75 dp square, drawn in a theme color on a
        // transparent background; kept in qrCode for the share image.
        qrCode = new ZXingUtils().createBitmapOfQRCodeWithSmooth(HelperUtils.getHelperAppInstance().getBranchGrabHomeLink(), DipPxConversion.dip2px(75.0f), DipPxConversion.dip2px(75.0f), ContextCompat.getColor(this, R.color.color_e64d2e), ContextCompat.getColor(this, R.color.transparent));
        rl_rank_list_share_match = (RelativeLayout) findViewById(R.id.rl_rank_list_share_match);
        tv_rank_list_share_match_time_left = (BaseTextView) findViewById(R.id.tv_rank_list_share_match_time_left);
        findViewById(R.id.tv_rank_list_share_match_share).setOnClickListener(baseClickListener);
        setData();
    }


    /**
     * Fills every section from finalRankEntity and myRankEntity and can run more than once (from
     * initViews, then on each onNewIntent). A missing or empty list shows the empty panel with the
     * finished title and hides the user's row. Otherwise the ranking title shows, and the user's
     * row appears only if the user was found. It ends by starting the result overlay, choosing the
     * match or normal share bar, and checking the daily limit dialog.
     */
    private void setData() {
        ImageView iv_rank_list_title = (ImageView) findViewById(R.id.iv_rank_list_title);
        if (finalRankEntity == null || CollectionUtils.isEmpty(finalRankEntity.getList())) {
            findViewById(R.id.rl_rank_list_empty).setVisibility(View.VISIBLE);
            rl_rank_list_mine.setVisibility(View.GONE);
            iv_rank_list_title.setImageResource(R.drawable.snatch_sing_room_game_finish);
        } else {
            findViewById(R.id.rl_rank_list_empty).setVisibility(View.GONE);
            rl_rank_list_mine.setVisibility(myRankEntity == null ? View.GONE : View.VISIBLE);
            iv_rank_list_title.setImageResource(R.drawable.snatch_sing_room_game_ranking);
        }

        // The visibility set just above decides whether this block runs; iv_rank_list_level_one is
        // only looked up inside it.
        if (rl_rank_list_mine.getVisibility() == View.VISIBLE) {
            ((BaseTextView) findViewById(R.id.etv_rank_list_nickname)).setText(BaseUserConfig.ins().getUserNickname());
            MedalWallView etv_rank_wall = (MedalWallView) findViewById(R.id.etv_rank_wall);
            if (myRankEntity != null) {
                SimpleMedalWallEntity medalWall = myRankEntity.getMedalWall();
                if (medalWall != null) {
                    etv_rank_wall.setLevel(medalWall);
                }
            }
            //唱会总数
            LinearLayout ll_rank_list_sing_count = (LinearLayout) findViewById(R.id.ll_rank_list_sing_count);
            BaseTextView tv_rank_list_sing_count_tip = (BaseTextView) findViewById(R.id.tv_rank_list_sing_count_tip);
            BaseTextView tv_rank_list_sing_count = (BaseTextView) findViewById(R.id.tv_rank_list_sing_count);
            // A missing entry shows 0 here and for the highest score below.
            tv_rank_list_sing_count.setText(String.valueOf(myRankEntity == null ? 0 : myRankEntity.getSuccessTimes()));
            int titleTextColor = ContextCompat.getColor(this, R.color.yc_white);
            int tipTextColor = ContextCompat.getColor(this, R.color.yc_white_20);
            // Champion rows get a tinted background and a horizontal gradient shader on both
            // texts. The else branch removes the shader again, which matters when a reused screen
            // receives a round in which the user is no longer champion.
            if (myRankEntity != null && myRankEntity.isChampion()) {
                ll_rank_list_sing_count.setBackgroundResource(R.drawable.shape_gradient_ffa035_ffc420_opacity_10_radius_5dp);
                tv_rank_list_sing_count_tip.setTextColor(titleTextColor);
                // buildGradient sizes the gradient from the current text length, which is why the
                // count text is set above before its shader is built.
                tv_rank_list_sing_count_tip.getPaint().setShader(buildGradient(tv_rank_list_sing_count_tip, 0xffffa035, 0xffffc420));
                tv_rank_list_sing_count.setTextColor(titleTextColor);
                tv_rank_list_sing_count.getPaint().setShader(buildGradient(tv_rank_list_sing_count, 0xffffa035, 0xffffc420));
            } else {
                ll_rank_list_sing_count.setBackgroundResource(0);
                tv_rank_list_sing_count_tip.setTextColor(tipTextColor);
                tv_rank_list_sing_count_tip.getPaint().setShader(null);
                tv_rank_list_sing_count.setTextColor(titleTextColor);
                tv_rank_list_sing_count.getPaint().setShader(null);
            }
            //最高分
            LinearLayout ll_rank_list_suc_count = (LinearLayout) findViewById(R.id.ll_rank_list_suc_count);
            BaseTextView tv_rank_list_suc_count_tip = (BaseTextView) findViewById(R.id.tv_rank_list_suc_count_tip);
            BaseTextView tv_rank_list_suc_count = (BaseTextView) findViewById(R.id.tv_rank_list_suc_count);
            tv_rank_list_suc_count.setText(String.valueOf(myRankEntity == null ? 0 : myRankEntity.getHighestScore()));
            // Same styling rule as the block above, keyed on the MVP flag and using its own
            // gradient colors.
            if (myRankEntity != null && myRankEntity.isMvp()) {
                ll_rank_list_suc_count.setBackgroundResource(R.drawable.shape_gradient_ba35ff_ff2079_opacity_10_radius_5dp);
                tv_rank_list_suc_count_tip.setTextColor(titleTextColor);
                tv_rank_list_suc_count_tip.getPaint().setShader(buildGradient(tv_rank_list_suc_count_tip, 0xffba35ff, 0xffff2079));
                tv_rank_list_suc_count.setTextColor(titleTextColor);
                tv_rank_list_suc_count.getPaint().setShader(buildGradient(tv_rank_list_suc_count, 0xffba35ff, 0xffff2079));
            } else {
                ll_rank_list_suc_count.setBackgroundResource(0);
                tv_rank_list_suc_count_tip.setTextColor(tipTextColor);
                tv_rank_list_suc_count_tip.getPaint().setShader(null);
                tv_rank_list_suc_count.setTextColor(titleTextColor);
                tv_rank_list_suc_count.getPaint().setShader(null);
            }
            //名次
            BaseTextView tv_rank_list_rank = (BaseTextView) findViewById(R.id.tv_rank_list_rank);
            // The place shows only for a found user with a nonzero highest score; otherwise "-".
            // Example: myRank 3 with a highest score of 0 shows "-".
            String rank = (myRank > 0 && myRankEntity != null && myRankEntity.getHighestScore() != 0) ? String.valueOf(myRank) : "-";
            tv_rank_list_rank.setText(rank);
            //评分等级icon
            iv_rank_list_level_one = (ImageView) findViewById(R.id.iv_rank_list_level_one);
            showScoreLevel();
        }
        // list may be null here; the adapter is still created with it.
        List<GoldenMelodyFinalScoreUserEntity> list = finalRankEntity == null ? null : finalRankEntity.getList();
        if (list == null || list.size() == 0) {
            not_nslv_rank_list.setVisibility(View.GONE);
        } else {
            not_nslv_rank_list.setVisibility(View.VISIBLE);
        }
        nslv_rank_list.setAdapter(new GoldenMelodyRankListAdapter(this, list));
        initResultView();

        // In match mode the next-round bar slides in from the right edge over 500 ms and the
        // normal share bar hides.
        if (isInRoomMatchMode()) {
            rl_rank_list_share_match.setVisibility(View.VISIBLE);
            rl_rank_list_share_normal.setVisibility(View.GONE);
            transAnimationRightToLeft(rl_rank_list_share_match).start();
        } else {
            rl_rank_list_share_match.setVisibility(View.GONE);
            rl_rank_list_share_normal.setVisibility(View.VISIBLE);
        }
        showMvpOrChampionDailyLimitDialog();
    }

    /**
     * Sets the grade icon from the entity's rank letter. The NONE grade carries resource 0, which
     * leaves the icon empty even though it is made visible.
     */
    private void showScoreLevel() {
        GoldenMelodyScoreLevelEnum levelEnum = GoldenMelodyScoreLevelEnum.getGoldenMelodyScoreLevelEnum(this, myRankEntity);
        iv_rank_list_level_one.setImageResource(levelEnum.resource);
        iv_rank_list_level_one.setVisibility(View.VISIBLE);
    }

    /**
     * Entry point for both share buttons; it forwards straight to captureActivityScreen.
     */
    private void preCaptureActivityScreen() {
        captureActivityScreen();
    }

    /**
     * Picks one of three share paths. On the first request it looks up the stub, inflates it and
     * draws from the inflate callback. If the stub is known but no preview exists yet, it draws
     * directly. If the preview exists, it shows it and opens the share screen with the saved
     * sharePath. A pending isNewIntent skips that cached path and redraws, since the old image
     * holds the previous round.
     */
    private void captureActivityScreen() {
        if (isNewIntent) {
            isNewIntent = false;
            if (vs_rank_list_share != null) {
                drawAndSaveBitmap();
                return;
            }
        }
        // The stub reference is kept because a ViewStub can be inflated only once; calling
        // inflate() again on a detached stub throws.
        if (vs_rank_list_share == null) {
            vs_rank_list_share = (ViewStub) findViewById(R.id.vs_rank_list_share);
            vs_rank_list_share.setOnInflateListener(new ViewStub.OnInflateListener() {
                @Override
                public void onInflate(ViewStub stub, View view) {
                    drawAndSaveBitmap();
                }
            });
            vs_rank_list_share.inflate();
        } else {
            if (iv_rank_list_share == null) {
                drawAndSaveBitmap();
            } else {
                iv_rank_list_share.setVisibility(View.VISIBLE);
                if (myRankEntity != null)
                    BehaviorManager.ins().grabRankShare(myRankEntity.getRank());
                Intent intent = new Intent(this, NewShareActivity.class);
                intent.putExtra("share_index", 5);
                intent.putExtra("share_url", sharePath);
                intent.putExtra("roomType", "score");
                intent.putExtra("roomId", getIntent().getStringExtra("roomId"));
                intent.putExtra("roomMode", getIntent().getStringExtra("roomMode"));
                startEnterActivity(intent);
                overridePendingTransition(0, 0);
            }
        }
    }


    /**
     * Fills the inflated share layout with nickname, grade art, date and QR code, then renders it
     * off-screen into a bitmap. It scales the bitmap toward the display size, shows it as a
     * preview, saves it to the share cache and opens the share screen with the saved path.
     */
    private void drawAndSaveBitmap() {
        RelativeLayout vs_rank_list_share_inflated = (RelativeLayout) findViewById(R.id.vs_rank_list_share_inflated);
        String nickName = BaseUserConfig.ins().getUserNickname();
        if (nickName == null) {
            nickName = "";
        }
        // A nickname whose word size reaches 5 keeps its first five characters, with "..." added
        // unless the string is exactly five long. Example: "Melodious" becomes "Melod...".
        int wordSize = FormatRulesUtils.getWordSize(nickName);
        if (wordSize >= 5) {
            nickName = nickName.substring(0, 5) + (nickName.length() != 5 ? "..." : "");
        }
        ((BaseTextView) vs_rank_list_share_inflated.findViewById(R.id.rl_rank_list_share_nick)).setText(nickName);

        // 分级：标题，描述，日期
        GoldenMelodyScoreLevelEnum levelEnum = GoldenMelodyScoreLevelEnum.getGoldenMelodyScoreLevelEnum(this, myRankEntity);
        ((ImageView) vs_rank_list_share_inflated.findViewById(R.id.rl_rank_list_share_title)).setImageResource(levelEnum.resourceShareTitle);
        ((ImageView) vs_rank_list_share_inflated.findViewById(R.id.rl_rank_list_share_detail)).setImageResource(levelEnum.resourceShareDetail);

        ((BaseTextView) vs_rank_list_share_inflated.findViewById(R.id.tv_rank_list_share_month)).setText(levelEnum.comments[0]);
        ((BaseTextView) vs_rank_list_share_inflated.findViewById(R.id.tv_rank_list_share_day)).setText(levelEnum.comments[1]);

        ImageView img_rank_list_share_qrcode = (ImageView) vs_rank_list_share_inflated.findViewById(R.id.img_rank_list_share_qrcode);
        if (qrCode != null)
            img_rank_list_share_qrcode.setImageBitmap(qrCode);
        else img_rank_list_share_qrcode.setImageResource(R.drawable.grab_ranking_share_qp_code);

        // UNSPECIFIED specs let the layout take its natural size regardless of the screen. layout
        // then places it at the origin so draw paints it at that size into the ARGB_8888 bitmap.
        vs_rank_list_share_inflated.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        vs_rank_list_share_inflated.layout(0, 0, vs_rank_list_share_inflated.getMeasuredWidth(), vs_rank_list_share_inflated.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(vs_rank_list_share_inflated.getMeasuredWidth(), vs_rank_list_share_inflated.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        vs_rank_list_share_inflated.draw(c);


        // If either ratio is at most 1 the larger ratio is used, otherwise the smaller. Example:
        // on a 1080x1920 display, a 720x1280 bitmap gives 1.5 and 1.5, so the scale is 1.5. A
        // 1200x1800 bitmap gives 0.9 and about 1.07, so the scale is about 1.07.
        float w = 1.0f * DeviceConfig.displayWidthPixels() / b.getWidth();
        float h = 1.0f * DeviceConfig.displayHeightPixels() / b.getHeight();
        float scale = (w <= 1 || h <= 1) ? Math.max(w, h) : Math.min(w, h);
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scale);
        b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
        iv_rank_list_share = (ImageView) findViewById(R.id.iv_rank_list_share);
        iv_rank_list_share.setImageBitmap(b);
        iv_rank_list_share.setVisibility(View.VISIBLE);
        // After inflation, setVisibility on the stub reaches the inflated layout, so the drawing
        // template hides while the preview shows.
        vs_rank_list_share.setVisibility(View.GONE);
        // Whatever exists at the share cache path is deleted first. The new file name carries the
        // current milliseconds, so each save gets a fresh name.
        File f = new File(SDCardConfig.FILE_CACHE_SHARE_IMAGE);
        if (f.exists()) {
            SDCardUtils.delete(f);
        }

        String nameShare = "share" + System.currentTimeMillis() + ".jpg";
        sharePath = BitmapUtil.saveBitmap(b, SDCardConfig.FILE_CACHE_SHARE_IMAGE, nameShare);
        Intent intent = new Intent(this, NewShareActivity.class);
        intent.putExtra("share_index", 5);
        intent.putExtra("share_url", sharePath);
        intent.putExtra("roomType", "score");
        intent.putExtra("roomId", getIntent().getStringExtra("roomId"));
        intent.putExtra("roomMode", getIntent().getStringExtra("roomMode"));
        startEnterActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Cancels the delayed champion slide-out task and every pending frame-animation end task; used
     * by the close button and by onDestroy.
     */
    private void releasePageInfo() {
        if (mDisappearTask != null) mDisappearTask.cancel();
        if (frameAnimTask != null) {
            for (int i = 0; i < frameAnimTask.size(); i++) {
                frameAnimTask.valueAt(i).cancel();
            }
            frameAnimTask.clear();
        }
    }

    private void closeActivity() {
        releasePageInfo();
        finish();
    }

    /**
     * Shared click handler for the close button, avatar, both share buttons, the reward link and
     * the overlay mask. An avatar tap does nothing when the user has no entry.
     */
    private final OnBaseClickListener baseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_rank_list_close) {
                closeActivity();
            } else if (id == R.id.iv_rank_list_avatar) {
                if (myRankEntity == null) return;
                UserPanelDialog.show(GoldenMelodyRankListActivity.this, "grab_rank", myRankEntity.getUserId(), myRankEntity, false, FollowConfig.FollowSource.GRAB_OTHER_FOLLOW, null);
            } else if (id == R.id.tv_rank_list_share_match_share || id == R.id.tv_rank_list_share) {
                preCaptureActivityScreen();
            } else if (id == R.id.tv_rank_list_result_reward) {
                // Opens the home screen with the key_1 extra set to true.
                Intent intent = new Intent(v.getContext(), GoldenMelodyHomeActivity.class);
                intent.putExtra("key_1", true);
                startEnterActivity(intent);
            } else if (id == R.id.ll_rank_list_result_mask) {
                onCloseResultView();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (iv_rank_list_share != null) {
            iv_rank_list_share.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (subscriptionInterceptor != null) {
            subscriptionInterceptor.unsubscribe();
        }
        releasePageInfo();
        if (dailyLimitDialog != null) {
            dailyLimitDialog.dismiss();
        }
        if (rl_rank_list_share_match != null) {
            rl_rank_list_share_match.clearAnimation();
        }
        if (needOpenVideoAd) {
            VideoExaminer.ins().examineByRoomQuit(this, BaseUserConfig.ins().getUserIdInt(), BaseUserConfig.ins().getLevel(), (int) TimeFormat.getServerTimeByLocal(), showScoreGuideRequirementStatistics);
        }
    }


    /**
     * Shows the overlay only when the user's entry has the champion or MVP sum-up flag; otherwise
     * it goes straight to the share tip. Each flagged panel gets shadowed texts on a software
     * layer and starts its own chain through rotateAnimation. When both flags are set, both chains
     * run side by side.
     */
    private void initResultView() {
        ll_rank_list_result = (LinearLayout) findViewById(R.id.ll_rank_list_result);
        boolean show = false;
        if (myRankEntity != null) {
            if (myRankEntity.isMvpSumUp() || myRankEntity.isChampionSumUp()) {
                show = true;
            }
        }
        ll_rank_list_result.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            ll_rank_list_result_mask = (View) findViewById(R.id.ll_rank_list_result_mask);
            ll_rank_list_result_mask.setVisibility(View.VISIBLE);
            ll_rank_list_result_mask.setOnClickListener(baseClickListener);
            rl_rank_list_result_champion = (RelativeLayout) findViewById(R.id.rl_rank_list_result_champion);
            rl_rank_list_result_mvp = (RelativeLayout) findViewById(R.id.rl_rank_list_result_mvp);
            if (myRankEntity.isChampionSumUp()) {
                rl_rank_list_result_champion.setVisibility(View.VISIBLE);
                tv_rank_list_result_champion_add = (StrokeTextView) findViewById(R.id.tv_rank_list_result_champion_add);
                // The three champion texts share one shadow (radius 6, offset 0,2); the MVP texts
                // below use radius 5 with a different color.
                tv_rank_list_result_champion_add.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                tv_rank_list_result_champion_add.setShadowLayer(6, 0, 2, 0xccd16610);
                tv_rank_list_result_champion_total_tip = (StrokeTextView) findViewById(R.id.tv_rank_list_result_champion_total_tip);
                tv_rank_list_result_champion_total_tip.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                tv_rank_list_result_champion_total_tip.setShadowLayer(6, 0, 2, 0xccd16610);
                tv_rank_list_result_champion_total = (StrokeTextView) findViewById(R.id.tv_rank_list_result_champion_total);
                tv_rank_list_result_champion_total.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                tv_rank_list_result_champion_total.setShadowLayer(6, 0, 2, 0xccd16610);
            } else {
                rl_rank_list_result_champion.setVisibility(View.GONE);
            }
            if (myRankEntity.isMvpSumUp()) {
                rl_rank_list_result_mvp.setVisibility(View.VISIBLE);
                tv_rank_list_result_mvp_add = (BaseTextView) findViewById(R.id.tv_rank_list_result_mvp_add);
                tv_rank_list_result_mvp_add.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                tv_rank_list_result_mvp_add.setShadowLayer(5, 0, 2, 0x66620d71);
                tv_rank_list_result_mvp_total = (BaseTextView) findViewById(R.id.tv_rank_list_result_mvp_total);
                tv_rank_list_result_mvp_total.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                tv_rank_list_result_mvp_total.setShadowLayer(5, 0, 2, 0x66620d71);
                tv_rank_list_result_mvp_total_tip = (BaseTextView) findViewById(R.id.tv_rank_list_result_mvp_total_tip);
                tv_rank_list_result_mvp_total_tip.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                tv_rank_list_result_mvp_total_tip.setShadowLayer(5, 0, 2, 0x66620d71);
            } else {
                rl_rank_list_result_mvp.setVisibility(View.GONE);
            }
            BaseTextView tv_rank_list_result_reward = (BaseTextView) findViewById(R.id.tv_rank_list_result_reward);
            tv_rank_list_result_reward.getPaint().setUnderlineText(true);
            tv_rank_list_result_reward.setOnClickListener(baseClickListener);
            // The visibilities set just above choose which chains start; each chain continues
            // through championOneListener or mvpOneListener.
            if (rl_rank_list_result_champion.getVisibility() == View.VISIBLE) {
                championBgAnim = rotateAnimation(rl_rank_list_result_champion, championOneListener);
                rl_rank_list_result_champion.startAnimation(championBgAnim);
            }
            if (rl_rank_list_result_mvp.getVisibility() == View.VISIBLE) {
                mvpBgAnim = rotateAnimation(rl_rank_list_result_mvp, mvpOneListener);
                rl_rank_list_result_mvp.startAnimation(mvpBgAnim);
            }
        } else {
            showShareTipView();
        }
    }

    /**
     * Hides the share tip. It is posted 3000 ms after showShareTipView and removed in
     * onCloseResultView.
     */
    private final Runnable shareTipRunnable = new Runnable() {
        @Override
        public void run() {
            ll_rank_list_share_tip.setVisibility(View.GONE);
        }
    };

    /**
     * Shows the share tip only outside match mode. It is called when no overlay is shown, or after
     * the overlay slides away.
     */
    private void showShareTipView() {
        if(!isInRoomMatchMode()){
            ll_rank_list_share_tip.setVisibility(View.VISIBLE);
            ll_rank_list_share_tip.postDelayed(shareTipRunnable, 3000);
        }
    }

    /**
     * Builds a two-stage view animation. The returned stage scales the view from 0.02 to 0.2 over
     * 400 ms, and its end starts a set holding a RotateYAnimation with degrees 270 to 0 plus a
     * scale from 0.2 to 0.75, both over 750 ms. The Animator listener is driven by hand with null:
     * start from the first stage, end and repeat from the set.
     */
    private Animation rotateAnimation(final View aniView, final Animator.AnimatorListener listener) {
        aniView.setVisibility(View.VISIBLE);
        // Pivot in pixels: half the device width and half of 153 dp. Example: a 1080 px width and
        // 153 dp at density 3 (459 px) give a pivot of (540, 229.5).
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.02f, 0.2f, 0.02f, 0.2f, DeviceConfig.deviceWidthPixels() / 2.0f, DipPxConversion.dipToPx(this, 153) / 2.0f);
        scaleAnimation.setDuration(400);
        final AnimationSet animationSet = new AnimationSet(true);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                listener.onAnimationStart(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                aniView.startAnimation(animationSet);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        RotateYAnimation rotateYAnimation = new RotateYAnimation();
        rotateYAnimation.setDuration(750);
        rotateYAnimation.setDegree(270, 0);
        animationSet.addAnimation(rotateYAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onAnimationEnd(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                listener.onAnimationRepeat(null);
            }
        });
        ScaleAnimation scaleAnimation2 = new ScaleAnimation(0.2f, 0.75f, 0.2f, 0.75f, DeviceConfig.deviceWidthPixels() / 2.0f, DipPxConversion.dipToPx(this, 153) / 2.0f);
        scaleAnimation2.setDuration(750);
        animationSet.addAnimation(scaleAnimation2);
        animationSet.setInterpolator(new LinearInterpolator());
        // Only the first stage is returned; the caller starts it, and the set follows from its end
        // callback.
        return scaleAnimation;

    }

    /**
     * Pops the view at full size: scale goes 1 to 2 to 1 and alpha 0.2 to 1 over 700 ms. From 700
     * ms on, over 300 ms, it shrinks to 0.2 while moving by 74 - 160 - 5 = -91 dp on X and 112 -
     * 35 - 15 = 62 dp on Y. All seven animators share one set, so the listener sees a single end.
     */
    private AnimatorSet scaleAnimation(final View view, final Animator.AnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator trasition1 = ObjectAnimator.ofFloat(view, "translationX", 0, DipPxConversion.dipToPx(this, 74) - DipPxConversion.dipToPx(this, 160) - DipPxConversion.dipToPx(this, 5));
        trasition1.setDuration(300);
        trasition1.setStartDelay(700);

        ObjectAnimator trasition2 = ObjectAnimator.ofFloat(view, "translationY", 0, DipPxConversion.dipToPx(this, 112) - DipPxConversion.dipToPx(this, 35) - DipPxConversion.dipToPx(this, 15));
        trasition2.setDuration(300);
        trasition2.setStartDelay(700);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(view, "scaleX", 1, 0.2f);
        scaleX1.setDuration(300);
        scaleX1.setStartDelay(700);

        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(view, "scaleY", 1, 0.2f);
        scaleY1.setDuration(300);
        scaleY1.setStartDelay(700);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1, 2, 1);
        scaleX.setDuration(700);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1, 2, 1);
        scaleY.setDuration(700);


        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1);
        alpha.setDuration(700);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha, trasition1, trasition2, scaleX1, scaleY1);
        animatorSet.setInterpolator(new FastOutLinearInInterpolator());
        animatorSet.addListener(listener);
        return animatorSet;
    }

    /**
     * Shrinks the view from 1.5 to 0.1, then grows it from 0.1 to 1, each over 500 ms. The
     * listener's start is called when the shrink ends, not when the set starts, so callers can
     * swap the text while it is smallest. Its end is called when the grow ends, and cancel is
     * forwarded from either phase.
     */
    private AnimatorSet scaleAnimation1(final View view, final Animator.AnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(view, "scaleX", 1.5f, 0.1f);
        scaleX1.setDuration(500);

        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(view, "scaleY", 1.5f, 0.1f);
        scaleY1.setDuration(500);
        scaleY1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) listener.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 1);
        scaleX.setDuration(500);

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.1f, 1);
        scaleY.setDuration(500);
        scaleY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (listener != null) listener.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // play().with().before() runs both shrink animators first and both grow ones after.
        // setDuration(500) on the set applies to every child.
        animatorSet.play(scaleX1).with(scaleY1).before(scaleX).before(scaleY);
        animatorSet.setInterpolator(new FastOutLinearInInterpolator());
        animatorSet.setDuration(500);
        return animatorSet;
    }

    /**
     * Slides the view left by the full device width in 500 ms, taking it off-screen; the listener
     * is optional.
     */
    private AnimatorSet transAnimation(View view, Animator.AnimatorListener listener) {
        ObjectAnimator trasition1 = ObjectAnimator.ofFloat(view, "translationX", 0, -DeviceConfig.deviceWidthPixels());
        trasition1.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(trasition1);
        animatorSet.setInterpolator(new FastOutLinearInInterpolator());
        animatorSet.setDuration(500);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        return animatorSet;
    }

    /**
     * Drops the view through translationY keyframes over 1000 ms: from -61.25 dp through -19.15 dp
     * down to 14.5 dp, then a small bounce between 12.5 and 16.5 dp that settles at 14.5 dp. The
     * horizontal scale opens from 0 to 1 in the first 50 ms.
     */
    private AnimatorSet prizeCupShow(View view, Animator.AnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator trasition1 = ObjectAnimator.ofFloat(view, "translationY", -DipPxConversion.dip2px(this, 61.25f), -DipPxConversion.dip2px(this, 19.15f), DipPxConversion.dip2px(this, 14.5f), DipPxConversion.dip2px(this, 12.5f), DipPxConversion.dip2px(this, 16.5f), DipPxConversion.dip2px(this, 14.5f));
        trasition1.setDuration(1000);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
        scaleX1.setDuration(50);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
        scaleX2.setDuration(50);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(trasition1, scaleX1, scaleX2);
        animatorSet.setInterpolator(new LinearInterpolator());
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        return animatorSet;
    }

    /**
     * Same pattern for the MVP badge: from -73.25 dp to 7 dp, a bounce between 5 and 9 dp,
     * settling at 7 dp over 1000 ms. The horizontal scale goes from 0 to 1 in the first 100 ms.
     */
    private AnimatorSet mvpShow(View view, Animator.AnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator trasition1 = ObjectAnimator.ofFloat(view, "translationY", -DipPxConversion.dip2px(this, 73.25f), DipPxConversion.dip2px(this, 7.0f), DipPxConversion.dip2px(this, 5.0f), DipPxConversion.dip2px(this, 9.0f), DipPxConversion.dip2px(this, 7.0f));
        trasition1.setDuration(1000);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
        scaleX1.setDuration(100);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);
        scaleX2.setDuration(100);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(trasition1, scaleX1, scaleX2);
        animatorSet.setInterpolator(new LinearInterpolator());
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        return animatorSet;
    }

    /**
     * Starts the view's AnimationDrawable. When a listener is given, it fires the listener's start
     * at once and posts a task carrying the summed frame durations that fires its end. Example:
     * frames of 80, 80 and 120 ms give 280. A null drawable skips everything, so the listener
     * never fires; with a null listener no task is kept.
     */
    private void frameAnimation(final ImageView view, final Animator.AnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        final AnimationDrawable anim = (AnimationDrawable) view.getDrawable();
        if (anim != null) {
            int frameLenght = anim.getNumberOfFrames();
            int frameTime = 0;
            for (int i = 0; i < frameLenght; i++) {
                frameTime += anim.getDuration(i);
            }
            anim.start();
            if (listener != null) {
                listener.onAnimationStart(null);
                // The task is stored under the view's hashCode so releasePageInfo can cancel it. A
                // second run on the same view replaces the stored entry.
                Task frameAnimTask = new Task(view.hashCode(), new ITaskHandler() {
                    @Override
                    public void handler(Task task, int taskId, Object[] params) {
                        listener.onAnimationEnd(null);
                    }
                });
                frameAnimTask.postToUI(frameTime);
                if (this.frameAnimTask == null) {
                    this.frameAnimTask = new SparseArray<>();
                }
                this.frameAnimTask.put(view.hashCode(), frameAnimTask);
            }
        }
    }

    /**
     * Needs at least five views, indexes 0 to 4. Each star pulses from 0 to a first peak, back to
     * 0, to a smaller peak and to 0 over 1000 ms. Start delays are 0, 200, 100, 300 and 400 ms, so
     * the whole set ends after 1400 ms.
     */
    private AnimatorSet starsAnimation(Animator.AnimatorListener listener, View... views) {
        for (View view :
                views) {
            view.setVisibility(View.VISIBLE);
        }
        ObjectAnimator scaleX0 = ObjectAnimator.ofFloat(views[0], "scaleX", 0, 1, 0, 0.8f, 0);
        scaleX0.setDuration(1000);

        ObjectAnimator scaleY0 = ObjectAnimator.ofFloat(views[0], "scaleY", 0, 1, 0, 0.8f, 0);
        scaleY0.setDuration(1000);

        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(views[1], "scaleX", 0, 0.6f, 0, 0.4f, 0);
        scaleX1.setDuration(1000);
        scaleX1.setStartDelay(200);

        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(views[1], "scaleY", 0, 0.6f, 0, 0.4f, 0);
        scaleY1.setDuration(1000);
        scaleY1.setStartDelay(200);

        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(views[2], "scaleX", 0, 0.6f, 0, 0.5f, 0);
        scaleX2.setDuration(1000);
        scaleX2.setStartDelay(100);

        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(views[2], "scaleY", 0, 0.6f, 0, 0.5f, 0);
        scaleY2.setDuration(1000);
        scaleY2.setStartDelay(100);

        ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(views[3], "scaleX", 0, 0.4f, 0, 0.2f, 0);
        scaleX3.setDuration(1000);
        scaleX3.setStartDelay(300);

        ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(views[3], "scaleY", 0, 0.4f, 0, 0.2f, 0);
        scaleY3.setDuration(1000);
        scaleY3.setStartDelay(300);

        ObjectAnimator scaleX4 = ObjectAnimator.ofFloat(views[4], "scaleX", 0, 0.7f, 0, 0.4f, 0);
        scaleX4.setDuration(1000);
        scaleX4.setStartDelay(400);

        ObjectAnimator scaleY4 = ObjectAnimator.ofFloat(views[4], "scaleY", 0, 0.7f, 0, 0.4f, 0);
        scaleY4.setDuration(1000);
        scaleY4.setStartDelay(400);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX0, scaleY0, scaleX1, scaleY1, scaleX2, scaleY2, scaleX3, scaleY3, scaleX4, scaleY4);
        animatorSet.setInterpolator(new LinearInterpolator());
        if (listener != null) animatorSet.addListener(listener);
        return animatorSet;
    }

    /**
     * Slides the overlay away, only after a chain has set isResultViewAnimShowed and only once per
     * round. It first cancels every stored chain step and posted runnable so no later step shows
     * content again. It then slides out the MVP panel and, when both panels are shown, the
     * champion panel through a Task scheduled with postToUI(150). disappearListener is attached
     * only to the last panel to move, so the overlay is hidden once.
     */
    public synchronized void onCloseResultView() {
        if (!isResultViewAnimShowed) {
            return;
        }
        if (isResultViewClosing) {
            return;
        }
        if (championBgAnim != null) championBgAnim.cancel();
        if (championAnim1 != null) championAnim1.cancel();
        if (championAnim2 != null) championAnim2.cancel();
        if (prizeCupAnim != null) prizeCupAnim.cancel();
        if (mvpBgAnim != null) mvpBgAnim.cancel();
        if (mvpAnim1 != null) mvpAnim1.cancel();
        if (mvpAnim2 != null) mvpAnim2.cancel();
        if (tv_rank_list_result_champion_add != null)
            tv_rank_list_result_champion_add.removeCallbacks(championAddRunnable);
        if (tv_rank_list_result_mvp_add != null)
            tv_rank_list_result_mvp_add.removeCallbacks(mvpAddRunnable);
        if (ll_rank_list_share_tip != null) ll_rank_list_share_tip.removeCallbacks(shareTipRunnable);
        // Each panel's visibility is read before anything hides; a panel that was never looked up
        // counts as not shown.
        boolean isChampionShowed = rl_rank_list_result_champion != null && rl_rank_list_result_champion.getVisibility() == View.VISIBLE;
        boolean isMvpShowed = rl_rank_list_result_mvp != null && rl_rank_list_result_mvp.getVisibility() == View.VISIBLE;
        if (isMvpShowed) {
            transAnimation(rl_rank_list_result_mvp, isChampionShowed ? null : disappearListener).start();
        }
        if (isChampionShowed) {
            if (isMvpShowed) {
                mDisappearTask = new Task(100, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int taskId, Object[] params) {
                        transAnimation(rl_rank_list_result_champion, disappearListener).start();
                    }
                });
                mDisappearTask.postToUI(150);
            } else {
                transAnimation(rl_rank_list_result_champion, disappearListener).start();
            }
        }
        // Set after the slides start, so a repeat call while they run returns at the second guard.
        isResultViewClosing = true;
    }

    /**
     * A finished slide hides the overlay and its mask and shows the share tip. A cancelled slide
     * hides them without the tip.
     */
    private final Animator.AnimatorListener disappearListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ll_rank_list_result.setVisibility(View.GONE);
            ll_rank_list_result_mask.setVisibility(View.GONE);
            showShareTipView();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            ll_rank_list_result.setVisibility(View.GONE);
            ll_rank_list_result_mask.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Runs when the first champion stage ends. It shows the count as championNum minus one (5
     * shows 4), looks up the cup and star views and drops the cup. When the cup lands, it sets the
     * add text, shows the total tip and total, and pops the add text with championTwoListener.
     */
    private final Animator.AnimatorListener championOneListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            championBgAnim = null;
            rl_rank_list_result_champion.setScaleX(1);
            rl_rank_list_result_champion.setScaleY(1);
            if (myRankEntity != null) {
                int total =myRankEntity.getChampionNum()-1;
                tv_rank_list_result_champion_total.setText(String.valueOf(total));
            }
            // startChampion must run before prizeCupShow, since ivChampion is null until it is
            // looked up.
            startChampion();
            prizeCupAnim = prizeCupShow(ivChampion, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    tv_rank_list_result_champion_add.setText(getResources().getString(R.string.golden_melody_rank_list_result_champion_add));
                    tv_rank_list_result_champion_total_tip.setVisibility(View.VISIBLE);
                    tv_rank_list_result_champion_total.setVisibility(View.VISIBLE);
                    championAnim1 = scaleAnimation(tv_rank_list_result_champion_add, championTwoListener);
                    championAnim1.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            prizeCupAnim.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            championBgAnim = null;
            if (myRankEntity != null) {
                tv_rank_list_result_champion_total.setText(String.valueOf(myRankEntity.getChampionNum()));
            }
            tv_rank_list_result_champion_add.setText(getResources().getString(R.string.golden_melody_rank_list_result_champion_add));
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    };

    /**
     * After the add text's pop and shrink, it waits 200 ms before championAddRunnable; the close
     * path removes that callback.
     */
    private final Animator.AnimatorListener championTwoListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            championAnim1 = null;
            tv_rank_list_result_champion_add.postDelayed(championAddRunnable, 200);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            championAnim1 = null;
            if (myRankEntity != null) {
                tv_rank_list_result_champion_total.setText(String.valueOf(myRankEntity.getChampionNum()));
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    };

    /**
     * Hides the add text and runs the shrink-and-grow on the total; championThreeListener swaps in
     * the final count at the smallest point.
     */
    private final Runnable championAddRunnable = new Runnable() {
        @Override
        public void run() {
            tv_rank_list_result_champion_add.setVisibility(View.GONE);
            championAnim2 = scaleAnimation1(tv_rank_list_result_champion_total, championThreeListener);
            championAnim2.start();
        }
    };

    /**
     * Its start, fired at the end of the shrink phase, changes the text from championNum minus one
     * to championNum (4 to 5 in the example above), or to a default string without an entry. At
     * the end the cup's frame animation plays, then the five stars are reset to scale 0 and burst.
     * The burst's end sets isResultViewAnimShowed, which lets the overlay be closed.
     */
    private final Animator.AnimatorListener championThreeListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (myRankEntity != null) {
                tv_rank_list_result_champion_total.setText(String.valueOf(myRankEntity.getChampionNum()));
            } else {
                tv_rank_list_result_champion_total.setText(R.string.def_string);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            championAnim2 = null;
            frameAnimation(ivChampion, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Stars start at scale 0 so they stay hidden until their first keyframe grows
                    // them.
                    ivStar1.setScaleX(0);
                    ivStar1.setScaleY(0);
                    ivStar2.setScaleX(0);
                    ivStar2.setScaleY(0);
                    ivStar3.setScaleX(0);
                    ivStar3.setScaleY(0);
                    ivStar4.setScaleX(0);
                    ivStar4.setScaleY(0);
                    ivStar5.setScaleX(0);
                    ivStar5.setScaleY(0);
                    starsAnimation(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isResultViewAnimShowed = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }, ivStar1, ivStar2, ivStar3, ivStar4, ivStar5).start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            championAnim2 = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    };

    /**
     * MVP version of the first step. It shows the total views with mvpNum minus one, looks up the
     * badge and firework views, drops the badge, then pops the add text with mvpTwoListener.
     * Unlike the champion chain, the total shows before the badge lands.
     */
    private final Animator.AnimatorListener mvpOneListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mvpBgAnim = null;
            tv_rank_list_result_mvp_total_tip.setVisibility(View.VISIBLE);
            tv_rank_list_result_mvp_total.setVisibility(View.VISIBLE);
            if (myRankEntity != null) {
                int total = myRankEntity.getMvpNum()-1;
                tv_rank_list_result_mvp_total.setText(String.valueOf(total));
            }
            startMvp();
            AnimatorSet animatorSet = mvpShow(ivMvp, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    tv_rank_list_result_mvp_add.setText(getResources().getString(R.string.golden_melody_rank_list_result_champion_add));
                    mvpAnim1 = scaleAnimation(tv_rank_list_result_mvp_add, mvpTwoListener);
                    mvpAnim1.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mvpBgAnim = null;
            if (myRankEntity != null) {
                tv_rank_list_result_mvp_total.setText(String.valueOf(myRankEntity.getMvpNum()));
            }
            tv_rank_list_result_mvp_add.setText(getResources().getString(R.string.golden_melody_rank_list_result_champion_add));
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Waits 200 ms after the add text's pop and shrink before mvpAddRunnable; the close path
     * removes that callback.
     */
    private final Animator.AnimatorListener mvpTwoListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mvpAnim1 = null;
            tv_rank_list_result_mvp_add.postDelayed(mvpAddRunnable, 200);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mvpAnim1 = null;
            if (myRankEntity != null) {
                tv_rank_list_result_mvp_total.setText(String.valueOf(myRankEntity.getMvpNum()));
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private final Runnable mvpAddRunnable = new Runnable() {
        @Override
        public void run() {
            tv_rank_list_result_mvp_add.setVisibility(View.GONE);
            mvpAnim2 = scaleAnimation1(tv_rank_list_result_mvp_total, mvpThreeListener);
            mvpAnim2.start();
        }
    };

    /**
     * Its start, at the end of the shrink, shows the full mvpNum. Its end plays the badge's frame
     * animation, then both fireworks: the first with no listener, the second with one whose end
     * sets isResultViewAnimShowed. If both chains run, whichever finishes first enables closing.
     */
    private final Animator.AnimatorListener mvpThreeListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            if (myRankEntity != null) {
                tv_rank_list_result_mvp_total.setText(String.valueOf(myRankEntity.getMvpNum()));
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mvpAnim2 = null;
            frameAnimation(ivMvp, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    frameAnimation(ivFirework1, null);
                    Animator.AnimatorListener fireworkListener = new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isResultViewAnimShowed = true;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    };
                    frameAnimation(ivFirework2, fireworkListener);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            mvpAnim2 = null;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Looks up the cup and five star views used by the later champion steps; it only assigns
     * fields.
     */
    private void startChampion() {
        ivChampion = (ImageView) findViewById(R.id.iv_rank_list_result_champion);
        ivStar1 = (ImageView) findViewById(R.id.iv_rank_list_result_champion_start1);
        ivStar2 = (ImageView) findViewById(R.id.iv_rank_list_result_champion_start2);
        ivStar3 = (ImageView) findViewById(R.id.iv_rank_list_result_champion_start3);
        ivStar4 = (ImageView) findViewById(R.id.iv_rank_list_result_champion_start4);
        ivStar5 = (ImageView) findViewById(R.id.iv_rank_list_result_champion_start5);
    }

    /**
     * Looks up the badge and two firework views used by the later MVP steps; it only assigns
     * fields.
     */
    private void startMvp() {
        ivMvp = (ImageView) findViewById(R.id.iv_rank_list_result_mvp);
        ivFirework1 = (ImageView) findViewById(R.id.iv_rank_list_result_mvp_firework1);
        ivFirework2 = (ImageView) findViewById(R.id.iv_rank_list_result_mvp_firework2);
    }

    /**
     * Grade of the user's result, mapped to an icon, plus share art and a month/day pair filled on
     * each lookup. The constants are shared, so the share fields and comments hold whatever the
     * last getGoldenMelodyScoreLevelEnum call wrote.
     */
    public enum GoldenMelodyScoreLevelEnum {
        NONE(1, 0, null),
        D(1, R.drawable.snatch_sing_room_game_d, null),
        C(1, R.drawable.snatch_sing_room_game_c, null),
        B(1, R.drawable.snatch_sing_room_game_b, null),
        A(1, R.drawable.snatch_sing_room_game_a, null),
        S(1, R.drawable.snatch_sing_room_game_s, null);


        /**
         * sum is 1 for every constant; resource is the grade icon, 0 for NONE.
         */
        public final int sum;
        public final int resource;
        public int resourceShareTitle = 0;
        public int resourceShareDetail = 0;
        public String[] comments;

        GoldenMelodyScoreLevelEnum(int sum, int resource, String[] comments) {
            this.sum = sum;
            this.resource = resource;
            this.comments = comments;
        }

        /**
         * Picks the grade from the entity's rank letter, ignoring case: empty gives NONE, d, c, b
         * or a give their letter, and any other text gives S. A null entity gives D. Share art
         * goes by champion first, then MVP, then two or more successes. One success picks index 4
         * to 6 at random; zero successes or a null entity picks 7 to 11; a negative count gives 0.
         * Finally it stores today's month and day from server time.
         */
        public static GoldenMelodyScoreLevelEnum getGoldenMelodyScoreLevelEnum(Context context, GoldenMelodyFinalScoreUserEntity rankEntity) {
            GoldenMelodyScoreLevelEnum scoreLevelEnum;
            if (rankEntity == null) {
                scoreLevelEnum = GoldenMelodyScoreLevelEnum.D;
                // nextInt(5) yields 0 to 4, so the index is 7 to 11. getIdentifier returns 0 when
                // no drawable has that name.
                int resourceIndex = 7 + new Random().nextInt(5);
                scoreLevelEnum.resourceShareTitle = context.getResources().getIdentifier(String.format(Locale.getDefault(),
                        "snatch_sing_share_title_%d", resourceIndex), "drawable", context.getPackageName());
                scoreLevelEnum.resourceShareDetail = context.getResources().getIdentifier(String.format(Locale.getDefault(),
                        "snatch_sing_share_explain_%d", resourceIndex), "drawable", context.getPackageName());
            } else {
                if (TextUtils.isEmpty(rankEntity.getRank())) {
                    scoreLevelEnum = NONE;
                } else if ("d".equalsIgnoreCase(rankEntity.getRank())) {
                    scoreLevelEnum = GoldenMelodyScoreLevelEnum.D;
                } else if ("c".equalsIgnoreCase(rankEntity.getRank())) {
                    scoreLevelEnum = GoldenMelodyScoreLevelEnum.C;
                } else if ("b".equalsIgnoreCase(rankEntity.getRank())) {
                    scoreLevelEnum = GoldenMelodyScoreLevelEnum.B;
                } else if ("a".equalsIgnoreCase(rankEntity.getRank())) {
                    scoreLevelEnum = GoldenMelodyScoreLevelEnum.A;
                } else {
                    scoreLevelEnum = GoldenMelodyScoreLevelEnum.S;
                }

                if (rankEntity.isChampion()) {   // 冠军
                    scoreLevelEnum.resourceShareTitle = R.drawable.snatch_sing_share_title_1;
                    scoreLevelEnum.resourceShareDetail = R.drawable.snatch_sing_share_explain_1;
                } else if (rankEntity.isMvp()) { // MVP
                    scoreLevelEnum.resourceShareTitle = R.drawable.snatch_sing_share_title_2;
                    scoreLevelEnum.resourceShareDetail = R.drawable.snatch_sing_share_explain_2;
                } else if (rankEntity.getSuccessTimes() >= 2) { // 成功2次及以上
                    scoreLevelEnum.resourceShareTitle = R.drawable.snatch_sing_share_title_3;
                    scoreLevelEnum.resourceShareDetail = R.drawable.snatch_sing_share_explain_3;
                } else if (rankEntity.getSuccessTimes() == 1) { // 成功1次
                    int resourceIndex = 4 + new Random().nextInt(3);
                    scoreLevelEnum.resourceShareTitle = context.getResources().getIdentifier(String.format(Locale.getDefault(),
                            "snatch_sing_share_title_%d", resourceIndex), "drawable", context.getPackageName());
                    scoreLevelEnum.resourceShareDetail = context.getResources().getIdentifier(String.format(Locale.getDefault(),
                            "snatch_sing_share_explain_%d", resourceIndex), "drawable", context.getPackageName());
                } else if (rankEntity.getSuccessTimes() == 0) { // 成功0次
                    int resourceIndex = 7 + new Random().nextInt(5);
                    scoreLevelEnum.resourceShareTitle = context.getResources().getIdentifier(String.format(Locale.getDefault(),
                            "snatch_sing_share_title_%d", resourceIndex), "drawable", context.getPackageName());
                    scoreLevelEnum.resourceShareDetail = context.getResources().getIdentifier(String.format(Locale.getDefault(),
                            "snatch_sing_share_explain_%d", resourceIndex), "drawable", context.getPackageName());
                } else {
                    scoreLevelEnum.resourceShareTitle = 0;
                    scoreLevelEnum.resourceShareDetail = 0;
                }
            }
            long time = TimeFormat.getServerTimeByLocal();
            scoreLevelEnum.comments = new String[]{splitStartZero(TimeFormat.getTime(time, TimeFormat.Pattern.MM)),
                    splitStartZero(TimeFormat.getTime(time, TimeFormat.Pattern.dd))};
            return scoreLevelEnum;
        }

        /**
         * Strips one leading zero from text longer than one character: "03" becomes "3", while
         * "12" and "0" stay as they are.
         */
        private static String splitStartZero(String text) {
            if (!TextUtils.isEmpty(text) && text.length() > 1 && text.codePointAt(0) == '0') {
                return text.substring(1);
            }
            return text;
        }
    }

    @Override
    public synchronized void onBackPressed() {
        if (ll_rank_list_result.getVisibility() == View.VISIBLE) {
            onCloseResultView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The gradient spans text size times character count in pixels and repeats beyond that.
     * Example: 42 px text with 4 characters spans 0 to 168 px.
     */
    private LinearGradient buildGradient(TextView textView, int startColor, int endColor) {
        return new LinearGradient(0, 0, textView.getPaint().getTextSize() * textView.length(), 0, new int[]{startColor, endColor}, null, Shader.TileMode.REPEAT);
    }

    /**
     * On Lollipop and above it lays content under a transparent status bar, adding the light-icon
     * flag only when asked and on Marshmallow or later. On KitKat it uses the translucent status
     * flag instead.
     */
    protected final void supportStatusBar(boolean isReverseStatus) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int flags = (isReverseStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(flags);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * On KitKat and above it pushes the view's content below the status bar: a fixed height grows
     * by the status bar height, and with padding requested the top padding grows too. Example: a
     * 48 px fixed height with a 72 px bar becomes 120 px. Wrap and match heights are left alone,
     * and each call adds the height again.
     */
    protected final void supportTitleView(View titleView, boolean isApplyPadding) {
        if (titleView == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
            if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.height += getStatusBarHeight();
            }
            titleView.setFitsSystemWindows(false);
            if (isApplyPadding) {
                titleView.setPadding(titleView.getPaddingLeft(), (titleView.getPaddingTop() + getStatusBarHeight())
                        , titleView.getPaddingRight(), titleView.getPaddingBottom());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
            if (layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.height += getStatusBarHeight();
            }
            titleView.setFitsSystemWindows(false);
            if (isApplyPadding) {
                titleView.setPadding(titleView.getPaddingLeft(), (titleView.getPaddingTop() + getStatusBarHeight())
                        , titleView.getPaddingRight(), titleView.getPaddingBottom());
            }
        } else {
            titleView.setFitsSystemWindows(false);
        }
    }

    /**
     * -1 marks the height as not yet read; getStatusBarHeight fills it once.
     */
    private int mStatusBarHeight = -1;

    /**
     * Lazy read with a double check. The lock is BaseActivity's class, shared by all instances,
     * while the cached value is per instance.
     */
    protected final int getStatusBarHeight() {
        if (mStatusBarHeight == -1) {
            synchronized (BaseActivity.class) {
                if (mStatusBarHeight == -1) {
                    mStatusBarHeight = StatusBarUtil.getStatusBarHeight(this);
                }
            }
        }
        return mStatusBarHeight;
    }

    /**
     * Match mode means the final rank reports another round.
     */
    final boolean isInRoomMatchMode() {
        return finalRankEntity != null && finalRankEntity.hasNextRound();
    }

    /**
     * Slides the view from the right edge of the device to its resting place over 500 ms; setData
     * starts it when entering match mode.
     */
    private AnimatorSet transAnimationRightToLeft(View view) {
        ObjectAnimator trasition1 = ObjectAnimator.ofFloat(view, "translationX", DeviceConfig.deviceWidthPixels(), 0);
        trasition1.setDuration(500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(trasition1);
        animatorSet.setInterpolator(new FastOutLinearInInterpolator());
        animatorSet.setDuration(500);
        return animatorSet;
    }

    /**
     * Created at most once, in match mode, by showMvpOrChampionDailyLimitDialog and released in
     * onDestroy.
     */
    private Subscription subscription = null;
    private Subscription subscriptionInterceptor = null;

    /**
     * In match mode it first hooks into the grab manager once. It may then show the daily limit
     * dialog, depending on roomMode. The manager value shows it for a champion or MVP only if no
     * show time was ever stored. The visitor value shows it when a daily count reaches the limit
     * and that case was not already shown today. Any other roomMode returns.
     */
    private void showMvpOrChampionDailyLimitDialog() {
        if (finalRankEntity == null) {
            return;
        }
        if (finalRankEntity.hasNextRound()) {
            RoomManager manager = RoomManager.currentNullableInstance();
            if (manager != null) {
                GoldenMelodyGrabManager goldenMelodyGrabManager = manager.getGoldenMelodyGrabManager();
                if (goldenMelodyGrabManager != null) {
                    // The null checks keep repeated setData calls from subscribing twice. The
                    // interceptor routes each new final-rank model into onNewIntent, refreshing
                    // this screen in place.
                    if (subscriptionInterceptor == null) {
                        subscriptionInterceptor = goldenMelodyGrabManager.setFinalRankInterceptor((model) -> onNewIntent(model));
                    }
                    if (subscription == null) {
                        subscription = goldenMelodyGrabManager.subscribeTurnRoomNextRoundTimeCountDown(new GoldenMelodyGrabManager.CampaignNextRoundTimeCountDownSubscriber() {
                            @Override
                            public void onGoldenMelodyGrabCampaignNextRoundTimeCountDownUpdated(final long countDownTimeRemaining) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (tv_rank_list_share_match_time_left != null)
                                            tv_rank_list_share_match_time_left.setText(getString(R.string.room_time_formatter, (countDownTimeRemaining / 1000)));
                                    }
                                });
                            }

                            @Override
                            public void onGoldenMelodyGrabCampaignNextRoundTimeCountDownCompleted() {
                                // When the countdown ends while this screen is on top, it
                                // relaunches itself with the finish flag; receiveParam then closes
                                // the overlay and finishes.
                                if (ActivityStack.getTop() == GoldenMelodyRankListActivity.this) {
                                    Intent intent = new Intent(GoldenMelodyRankListActivity.this, GoldenMelodyRankListActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra(keyFinishSelf, true);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                }
            }
        }

        String roomMode = getIntent().getStringExtra("roomMode");
        boolean isManager;
        if (TextUtils.equals(roomMode, RoomConfig.RoleEnum.MANAGER.grabRoomShareMode)) {
            isManager = true;
        } else if (TextUtils.equals(roomMode, RoomConfig.RoleEnum.VISITOR.grabRoomShareMode)) {
            isManager = false;
        } else {
            return;
        }
        GoldenMelodyDailyLimitDialog.DailyLimitType type;
        if (isManager) {
            if (myRankEntity == null) {
                return;
            }
            if (!(myRankEntity != null && (myRankEntity.isMvp() || myRankEntity.isChampion()))) {
                return;
            }
            long timeNow = TimeFormat.getServerTimeByLocal();
            // Any nonzero stored time returns here with no same-day check, so once the time is
            // written the manager dialog does not show again while that value stays stored.
            long showTime = HelperUtils.getHelperAppInstance().getLValue("GoldenMelodyDailyLimitDialog-pk-mvp-champion-show-time", 0L);
            if (0 != showTime) {
                return;
            }
            type = GoldenMelodyDailyLimitDialog.DailyLimitType.NoCount;
            HelperUtils.getHelperAppInstance().setValue("GoldenMelodyDailyLimitDialog-pk-mvp-champion-show-time", timeNow);
        } else {
            if (myRankEntity == null) {
                return;
            }

            // A limit is hit when the user holds the title and the daily count is at least
            // getStatDailyLimit. Example: a limit of 3 with dailyMvpNum 3 as MVP gives isMvpLimit.
            boolean isMvpLimit = myRankEntity.isMvp() && myRankEntity.getDailyMvpNum() >= finalRankEntity.getStatDailyLimit();
            boolean isChampionLimit = myRankEntity.isChampion() && myRankEntity.getDailyChampionNum() >= finalRankEntity.getStatDailyLimit();
            if (!isMvpLimit && !isChampionLimit) {
                return;
            }

            // isValueSetInSharedPreferences records today when it returns false, so each case
            // shows at most once per day. In the both-limits branch both keys are checked and
            // recorded, and the dialog shows unless both were already shown today.
            if (isMvpLimit && !isChampionLimit) {   // 达到 MVP 上限
                if (isValueSetInSharedPreferences("GoldenMelodyDailyLimitDialog-match-mvp-show-time")) {
                    return;
                }
            } else if (!isMvpLimit) { // 达到 champion 上限
                if (isValueSetInSharedPreferences("GoldenMelodyDailyLimitDialog-match-champion-show-time")) {
                    return;
                }
            } else {  // (isMvpLimit && isChampionLimit)
                boolean isMvpShowed = isValueSetInSharedPreferences("GoldenMelodyDailyLimitDialog-match-mvp-show-time");
                boolean isChampionShowed = isValueSetInSharedPreferences("GoldenMelodyDailyLimitDialog-match-champion-show-time");
                if (isChampionShowed && isMvpShowed) {
                    return;
                }
            }
            // The dialog type is both limits when both are hit, else MVP, else champion.
            type = (isMvpLimit && isChampionLimit) ? GoldenMelodyDailyLimitDialog.DailyLimitType.ChampionAndMvp : (isMvpLimit ? GoldenMelodyDailyLimitDialog.DailyLimitType.MVP : GoldenMelodyDailyLimitDialog.DailyLimitType.Champion);
        }

        dailyLimitDialog = new GoldenMelodyDailyLimitDialog(this, type, finalRankEntity.getStatDailyLimit());
        DialogHint.make(dailyLimitDialog).show();
    }

    /**
     * Returns true when a nonzero stored time falls on the same day as now. Otherwise it stores
     * now under the key and returns false, so checking also records.
     */
    private boolean isValueSetInSharedPreferences(String key) {
        long timeNow = TimeFormat.getServerTimeByLocal();
        long showTime = HelperUtils.getHelperInstance().getLValue(key, 0L);
        if (0 != showTime && TimeFormat.isSameDay(timeNow, showTime)) {
            return true;
        }
        HelperUtils.getHelperInstance().setValue(key, timeNow);
        return false;
    }

    /**
     * Kept so onDestroy can dismiss it; each new show replaces it.
     */
    private GoldenMelodyDailyLimitDialog dailyLimitDialog = null;
}
