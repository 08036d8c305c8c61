/*
 * Shows one user's profile screen: the user entity passed in the intent is displayed at once, and
 * a detailed version is fetched when only the basic one was given. Scrolling fades in the title
 * bar as the album header scrolls away, and the status bar style is switched to match. The title
 * bar also offers follow, unfollow, chat and report actions. The fetched entity replaces
 * mUserEntity, isRequesting keeps fetches from overlapping, and hasAlbum decides which of the two
 * album layouts, and so which album view fields, exist. receiveParam must run before initViews,
 * which reads mUserEntity to pick the album layout, and initViews must run before initData, which
 * writes into the views it binds.
 */
package com.pelnoren.chunk.controller.activity.users.information;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.ZodiacView;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.users.pic.UserPicActivity;
import com.pelnoren.chunk.controller.listener.OnRequestNetDataListener;
import com.pelnoren.chunk.controller.report.ReportManager;
import com.pelnoren.chunk.model.RelationShipEnum;
import com.pelnoren.chunk.model.room.AlbumEntity;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.PhotosEntity;
import com.pelnoren.chunk.model.room.ProfileEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.chunk.model.room.UserInformationEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.chunk.model.user.ZodiacEnum;
import com.pelnoren.chunk.model.user.account.AccountManageResponseEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.party.R;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the user-information callbacks so the fetch started by buildRequest reports back
 * here, to onRequestUserInformationSucceed or onRequestUserInformationFailed.
 */
public class UserInformationActivity extends BaseActivity implements UserInformationData.UserInformationListener {
    //-----------------------常量定义------------------------//
    private final int colorFilterWithoutAlpha = 0x00000000;

    //-----------------------变量定义-------------------------//
    private UserInformationData mRequest;
    /**
     * Created lazily by buildAttentionRequest on the first follow or unfollow tap; it is shared by
     * both actions.
     */
    private FriendsData mAttentionRequest;
    /**
     * Set just before each detail fetch and cleared in both result callbacks; onRestart, the retry
     * listener and initData all check it, so only one fetch is in flight at a time.
     */
    private boolean isRequesting;
    private View mContentView;
    /**
     * Latest vertical scroll offset of the NestedScrollView, kept so updateTitleAlpha can also be
     * rerun when layout finishes rather than only on scroll.
     */
    private int mCurrScrollY = 0; //NestedScrollView当前滑动距离
    /**
     * Stays -1 until both the album frame and the title background have been laid out; while it is
     * -1, updateTitleAlpha does nothing.
     */
    private int mGradualHeight = -1; //渐变高度
    private int mAlbumHeight = -1; //相册高度
    private int mStatusBarHeight = -1; //statusBar高度
    /**
     * Alpha last applied to the title, kept so updateTitleAlpha can skip repeated work at the ends
     * of the range and can detect crossings of the 0.5 threshold.
     */
    private float mCurrAlpha = 0; //当前滑动的alpha值
    /**
     * When false, a failed fetch leaves the tag area as it is rather than showing the failed
     * state; onRestart clears it for its background refresh, and initData and the retry listener
     * set it.
     */
    private boolean showRequestFailedHint = true;
    private PanelUserEntity mUserEntity;

    /**
     * Options for the album cover: a damaged-album drawable is used as the placeholder, and the
     * cover is kept out of the in-memory cache.
     */
    private final DisplayImageOptions mOptions = LoadImageUtils.getBuilder(R.drawable.me_album_damage)
            .cacheInMemory(false)
            .build();


    //-----------------------控件定义-------------------------//
    private FrameLayout userInformationActivity_fl_titleArea;
    /**
     * Its scroll offset drives the title fade through the listener set at the end of initViews.
     */
    private NestedScrollView userInformationActivity_nsv_scroller;
    private View userInformationActivity_v_titleBg;
    private View userInformationActivity_v_titleBottomLine;
    private ImageView userInformationActivity_iv_back;
    private ImageView userInformationActivity_iv_report;
    private FrameLayout userInformationActivity_fl_followButtonFrame;
    private BaseTextView userInformationActivity_btv_followButton;
    private FrameLayout userInformationActivity_fl_back;
    private FrameLayout userInformationActivity_fl_report;
    private FrameLayout userInformationActivity_aahfl_albumFrame;
    private ImageView userInformationActivity_civ_avatar;
    private ImageView userInformationActivity_iv_location;
    private ImageView userInformationActivity_iv_gender;
    private BaseTextView userInformationActivity_btv_nickname;
    private BaseTextView userInformationActivity_btv_location;
    private BaseTextView userInformationActivity_btv_age;
    private UserLevelView userInformationActivity_ulv_level;
    private ZodiacView userInformationActivity_zv_zodiac;
    private FrameLayout userInformationActivity_fl_profile;
    private FrameLayout userInformationActivity_fl_industry;
    private FrameLayout userInformationActivity_fl_workField;
    private FrameLayout userInformationActivity_fl_feeling;
    private FrameLayout userInformationActivity_fl_signature;
    private BaseTextView userInformationActivity_btv_industry;
    private BaseTextView userInformationActivity_btv_workField;
    private BaseTextView userInformationActivity_btv_feeling;
    private BaseTextView userInformationActivity_btv_signature;
    private StateFrameLayout userInformationActivity_sfl_tags;
    private LinearLayout userInformationActivity_ll_interestTags;
    private FrameLayout userInformationActivity_fl_interestTagsEmpty;
    private BaseTextView userInformationActivity_btv_interestTagsEmptyHint;
    private Space userInformationActivity_s_FloatingButtonSpace;
    private ViewStub userInformationActivity_vs_albumStub;
    private ImageView userInformationActivity_iv_photo; //有相册时存在
    private BaseTextView userInformationActivity_btv_photoCount; //有相册时存在
    private BaseTextView userInformationActivity_btv_albumEmptyHint; //无相册时存在
    private BaseTextView userInformationActivity_btv_inviteUploadPhoto; //无相册时存在
    /**
     * True when the current album layout is the one with a photo; then iv_photo and btv_photoCount
     * are bound and the two no-album fields are null, and the reverse when false.
     */
    private boolean hasAlbum;

    //----------------------功能函数-------------------------//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transparent status bar is configured with dark-content styling off, and the window
        // flags are applied before super.onCreate runs.
        supportStatusBar(false);
        super.onCreate(savedInstanceState);
    }

    /**
     * On return to the screen, the detailed data is refetched without showing a failure state, so
     * a background refresh that fails leaves whatever is already displayed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Skipped when no user was passed in or a fetch is already running.
        if (mUserEntity != null && !isRequesting) {
            if (buildRequest()) {
                isRequesting = true;
                showRequestFailedHint = false;
                mRequest.silenceRequestUserInformation(mUserEntity.getUserId());
            }
        }
    }

    /**
     * 接受参数
     */
    @Override
    public void receiveParam() {
        // Only a PanelUserEntity under "base_user_entity" is accepted; anything else leaves
        // mUserEntity null, so initViews falls back to the no-album layout and initData shows
        // nothing.
        Intent inIntent = getIntent();
        if (inIntent != null) {
            Parcelable temp = inIntent.getParcelableExtra("base_user_entity");
            if (temp instanceof PanelUserEntity) {
                mUserEntity = (PanelUserEntity) temp;
            }
        }
    }

    /**
     * 初始化页面view及监听器
     */
    @Override
    public void initViews() {
        // The layout is inflated against the decor view so its root gets proper layout params, but
        // it is not attached there; supportContentView adjusts it before setContentView.
        try {
            mContentView = LayoutInflater.from(this).inflate(R.layout.activity_user_information, (ViewGroup) getWindow().getDecorView(), false);
            supportContentView(mContentView);
            setContentView(mContentView);
        } catch (Exception e) {
        }

        // The title area only gets the status bar height added to its own height, while the back
        // and report frames below also get it as top padding, which pushes their icons under the
        // status bar.
        userInformationActivity_fl_titleArea = (FrameLayout) findViewById(R.id.userInformationActivity_fl_titleArea);
        supportTitleView(userInformationActivity_fl_titleArea, false);
        userInformationActivity_nsv_scroller = (NestedScrollView) findViewById(R.id.userInformationActivity_nsv_scroller);
        userInformationActivity_v_titleBg = findViewById(R.id.userInformationActivity_v_titleBg);
        userInformationActivity_v_titleBottomLine = findViewById(R.id.userInformationActivity_v_titleBottomLine);
        userInformationActivity_iv_back = (ImageView) findViewById(R.id.userInformationActivity_iv_back);
        userInformationActivity_iv_report = (ImageView) findViewById(R.id.userInformationActivity_iv_report);
        userInformationActivity_fl_followButtonFrame = (FrameLayout) findViewById(R.id.userInformationActivity_fl_followButtonFrame);
        userInformationActivity_btv_followButton = (BaseTextView) findViewById(R.id.userInformationActivity_btv_followButton);
        userInformationActivity_fl_back = (FrameLayout) findViewById(R.id.userInformationActivity_fl_back);
        supportTitleView(userInformationActivity_fl_back, true);
        userInformationActivity_fl_report = (FrameLayout) findViewById(R.id.userInformationActivity_fl_report);
        supportTitleView(userInformationActivity_fl_report, true);
        userInformationActivity_aahfl_albumFrame = (FrameLayout) findViewById(R.id.userInformationActivity_aahfl_albumFrame);
        userInformationActivity_civ_avatar = (ImageView) findViewById(R.id.userInformationActivity_civ_avatar);
        userInformationActivity_iv_location = (ImageView) findViewById(R.id.userInformationActivity_iv_location);
        userInformationActivity_iv_gender = (ImageView) findViewById(R.id.userInformationActivity_iv_gender);
        userInformationActivity_btv_nickname = (BaseTextView) findViewById(R.id.userInformationActivity_btv_nickname);
        userInformationActivity_btv_location = (BaseTextView) findViewById(R.id.userInformationActivity_btv_location);
        userInformationActivity_btv_age = (BaseTextView) findViewById(R.id.userInformationActivity_btv_age);
        userInformationActivity_ulv_level = (UserLevelView) findViewById(R.id.userInformationActivity_ulv_level);
        userInformationActivity_zv_zodiac = (ZodiacView) findViewById(R.id.userInformationActivity_zv_zodiac);
        userInformationActivity_fl_profile = (FrameLayout) findViewById(R.id.userInformationActivity_fl_profile);
        userInformationActivity_fl_industry = (FrameLayout) findViewById(R.id.userInformationActivity_fl_industry);
        userInformationActivity_fl_workField = (FrameLayout) findViewById(R.id.userInformationActivity_fl_workField);
        userInformationActivity_fl_feeling = (FrameLayout) findViewById(R.id.userInformationActivity_fl_feeling);
        userInformationActivity_fl_signature = (FrameLayout) findViewById(R.id.userInformationActivity_fl_signature);
        userInformationActivity_btv_industry = (BaseTextView) findViewById(R.id.userInformationActivity_btv_industry);
        userInformationActivity_btv_workField = (BaseTextView) findViewById(R.id.userInformationActivity_btv_workField);
        userInformationActivity_btv_feeling = (BaseTextView) findViewById(R.id.userInformationActivity_btv_feeling);
        userInformationActivity_btv_signature = (BaseTextView) findViewById(R.id.userInformationActivity_btv_signature);
        userInformationActivity_sfl_tags = (StateFrameLayout) findViewById(R.id.userInformationActivity_sfl_tags);
        userInformationActivity_sfl_tags.setLoadingRes(R.layout.item_user_information_loading);
        userInformationActivity_sfl_tags.setFailedRes(R.layout.item_user_information_failed);
        //加载中状态
        userInformationActivity_sfl_tags.setStateSurely(1);
        //单独处理加载菊花的旋转动画
        View loadingView = userInformationActivity_sfl_tags.getLoadingView();
        // The loading layout's spinner is rotated here: a full turn every 1200 ms around its own
        // centre, at constant speed, repeated forever. The loading view or its image may be
        // absent, so both are null-checked.
        if (loadingView != null) {
            View loading = loadingView.findViewById(R.id.loadingImg);
            if (loading != null) {
                RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(1200L);
                animation.setFillAfter(true);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setInterpolator(new LinearInterpolator());
                loading.startAnimation(animation);
            }
        }
        userInformationActivity_ll_interestTags = (LinearLayout) findViewById(R.id.userInformationActivity_ll_interestTags);
        userInformationActivity_fl_interestTagsEmpty = (FrameLayout) findViewById(R.id.userInformationActivity_fl_interestTagsEmpty);
        userInformationActivity_btv_interestTagsEmptyHint = (BaseTextView) findViewById(R.id.userInformationActivity_btv_interestTagsEmptyHint);
        userInformationActivity_s_FloatingButtonSpace = (Space) findViewById(R.id.userInformationActivity_s_FloatingButtonSpace);
        userInformationActivity_vs_albumStub = (ViewStub) findViewById(R.id.userInformationActivity_vs_albumStub);

        //用户基本信息已经获取到
        if (mUserEntity != null) {
            // The stub's layout is chosen before it is inflated: the photo layout when the passed
            // entity has at least one photo, otherwise the stub's own layout. That layout must
            // provide the invite button and empty hint ids, because hasAlbum stays false.
            AlbumEntity album = mUserEntity.getAlbum();
            if (album != null && !CollectionUtils.isEmpty(album.getPhotos())) {
                hasAlbum = true;
                userInformationActivity_vs_albumStub.setLayoutResource(R.layout.item_user_information_has_album);
            }
        }
        // A ViewStub can be inflated only once; later album changes go through changeAlbumLayout,
        // which rebuilds the album frame's children.
        View albumPart = userInformationActivity_vs_albumStub.inflate();
        if (hasAlbum) {
            userInformationActivity_iv_photo = (ImageView) albumPart.findViewById(R.id.userInformationActivity_iv_photo);
            userInformationActivity_btv_photoCount = (BaseTextView) albumPart.findViewById(R.id.userInformationActivity_btv_photoCount);
        } else {
            userInformationActivity_btv_inviteUploadPhoto = (BaseTextView) albumPart.findViewById(R.id.userInformationActivity_btv_inviteUploadPhoto);
            userInformationActivity_btv_albumEmptyHint = (BaseTextView) albumPart.findViewById(R.id.userInformationActivity_btv_albumEmptyHint);
        }


        //监听器
        InnerClickListener clickListener = new InnerClickListener();
        // One shared listener handles every click and tells the views apart by id in
        // InnerClickListener.
        userInformationActivity_fl_back.setOnClickListener(clickListener);
        userInformationActivity_fl_report.setOnClickListener(clickListener);
        userInformationActivity_aahfl_albumFrame.setOnClickListener(clickListener);
        userInformationActivity_btv_followButton.setOnClickListener(clickListener);
        if (!hasAlbum) {
            userInformationActivity_btv_inviteUploadPhoto.setOnClickListener(clickListener);
        }
        // On retry the tags go back to the loading state. A basic entity is fetched again with
        // failures shown; an already detailed entity is simply redisplayed through the success
        // path, with no network call.
        userInformationActivity_sfl_tags.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                userInformationActivity_sfl_tags.setState(1);
                if (mUserEntity != null && !(mUserEntity instanceof UserInformationEntity) && !isRequesting) {
                    if (buildRequest()) {
                        isRequesting = true;
                        showRequestFailedHint = true;
                        mRequest.silenceRequestUserInformation(mUserEntity.getUserId());
                    }
                } else if (mUserEntity instanceof UserInformationEntity) {
                    onRequestUserInformationSucceed((UserInformationEntity) mUserEntity);
                }
            }
        });

        // The fade height needs real measurements, so it is computed now or deferred until layout,
        // and the scroll listener below then uses it.
        getAlbumHeight();

        // Each scroll stores the offset and recomputes the title alpha; until the fade height is
        // known, the stored offset is still kept for later.
        userInformationActivity_nsv_scroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                mCurrScrollY = scrollY;
                updateTitleAlpha();
            }
        });
    }


    /**
     * 获取到相册高度
     */
    private void getAlbumHeight() {
        // If the album frame is already laid out, the fade height is computed at once. Otherwise a
        // one-shot layout listener waits for the first pass with non-zero height, removes itself,
        // records the album height and then computes.
        if (ViewCompat.isLaidOut(userInformationActivity_aahfl_albumFrame)) {
            calculateGradualHeight();
        } else {
            userInformationActivity_aahfl_albumFrame.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int currHeight = bottom - top;
                    if (currHeight > 0) {
                        userInformationActivity_aahfl_albumFrame.removeOnLayoutChangeListener(this);
                        mAlbumHeight = userInformationActivity_aahfl_albumFrame.getHeight();
                        calculateGradualHeight();
                    }
                }
            });
        }
    }

    /**
     * 设置渐变高度
     */
    private void calculateGradualHeight() {
        // Fade height is the album height minus the title background height, so the title becomes
        // fully opaque just as the album's bottom edge reaches the title's bottom. Example: album
        // 900 px, title 150 px gives 750; a scroll of 375 then gives alpha 0.5.
        if (ViewCompat.isLaidOut(userInformationActivity_v_titleBg)) {
            mGradualHeight = mAlbumHeight - userInformationActivity_v_titleBg.getHeight();
            updateTitleAlpha();
        } else {
            userInformationActivity_v_titleBg.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int currHeight = bottom - top;
                    if (currHeight > 0) {
                        userInformationActivity_v_titleBg.removeOnLayoutChangeListener(this);
                        mGradualHeight = mAlbumHeight - userInformationActivity_v_titleBg.getHeight();
                        updateTitleAlpha();
                    }
                }
            });
        }
    }

    /**
     * 滑动变化title透明度
     */
    private void updateTitleAlpha() {
        // Alpha is the scroll offset divided by the fade height, clamped to the range 0 to 1. When
        // both the previous and the new value sit at the same end, nothing is redrawn and the
        // status bar is left alone.
        if (mGradualHeight != -1) {
            float currAlpha = mCurrScrollY * 1.0f / mGradualHeight;
            if (currAlpha > 1) {
                currAlpha = 1;
            } else if (currAlpha < 0) {
                currAlpha = 0;
            }
            if ((mCurrAlpha >= 1 && currAlpha >= 1) || (mCurrAlpha <= 0 && currAlpha <= 0)) {
                return;
            }
            // The status bar style flips only when alpha crosses 0.5, in either direction. Below
            // that point the title background is mostly transparent over the album; above it the
            // light-status-bar style is switched on. Reaching exactly 0.5 from below also counts
            // as a crossing.
            if (mCurrAlpha >= 0.5f && currAlpha < 0.5f) {
                changeStatusBarLight(false);
            } else if (mCurrAlpha < 0.5f && currAlpha >= 0.5f) {
                changeStatusBarLight(true);
            }
            // The stored alpha must be updated after the threshold check above, because that check
            // compares the old value against the new one.
            mCurrAlpha = currAlpha;
            userInformationActivity_v_titleBg.setAlpha(currAlpha);
            userInformationActivity_v_titleBottomLine.setAlpha(currAlpha);
            // The alpha byte is rounded to the nearest value and shifted into the top byte of a
            // black colour, so the back and report icons are tinted from untinted to solid black.
            // Example: alpha 0.5 gives (127.5 + 0.5) = 128, which is 0x80000000.
            int rgbFilter = (int) ((currAlpha * 255) + 0.5f) << 24;
            rgbFilter |= colorFilterWithoutAlpha;
            userInformationActivity_iv_back.setColorFilter(rgbFilter);
            userInformationActivity_iv_report.setColorFilter(rgbFilter);
        }
    }

    /**
     * 初始化页面数据
     */
    @Override
    public void initData() {
        // The basic fields are drawn from whatever entity was passed. The detailed section is
        // drawn at once only when a full UserInformationEntity came in; otherwise a fetch is
        // started and the tag area stays in the loading state set in initViews.
        PanelUserEntity entity = mUserEntity;
        if (entity != null) {
            displayBaseData(entity);
            if (entity instanceof UserInformationEntity) {
                displayDetailedData((UserInformationEntity) entity);
            } else {
                if (buildRequest()) {
                    if (!isRequesting) {
                        isRequesting = true;
                        showRequestFailedHint = true;
                        mRequest.silenceRequestUserInformation(entity.getUserId());
                    }
                }
            }
        }
    }

    /**
     * 设置透明状态栏，内容延伸到状态栏下方
     */
    private void supportStatusBar(boolean statusIsLight) {
        // From Lollipop on, the translucent flags are cleared and the layout is extended under a
        // transparent, app-drawn status bar; the light flag is added only from Marshmallow on. On
        // KitKat the translucent status flag gives a similar result, and older versions are left
        // unchanged.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (statusIsLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(uiFlags);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 改变状态栏状态
     */
    private void changeStatusBarLight(boolean light) {
        // Only from Marshmallow on does this change anything: the current system UI flags are read
        // and only the light-status-bar bit is set or cleared, so the fullscreen layout flags set
        // in supportStatusBar are kept.
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int uiOptions = decorView.getSystemUiVisibility();
                if (light) {
                    uiOptions |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    uiOptions &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(uiOptions);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            }
        }
    }

    /**
     * 修改顶部标题的高度，使title在StatusBar下面
     *
     * @param title           title视图
     * @param configPaddingTop 是否修改paddingTop，如果为true则内部通过修改paddingTop的方式来设置高度
     */
    protected final void supportTitleView(View title, boolean configPaddingTop) {
        // The view must already carry layout params. A fixed height grows by the status bar
        // height, while WRAP_CONTENT and MATCH_PARENT are left alone. Example: a 144 px title with
        // a 72 px status bar becomes 216 px. With configPaddingTop the same amount is added to the
        // top padding.
        if (title == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.LayoutParams params = title.getLayoutParams();
            if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                params.height += getStatusBarHeight();
            }
            title.setFitsSystemWindows(false);
            if (configPaddingTop) {
                title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + getStatusBarHeight(), title.getPaddingRight(), title.getPaddingBottom());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.LayoutParams params = title.getLayoutParams();
            if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT
                    && params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                params.height += getStatusBarHeight();
            }
            title.setFitsSystemWindows(false);
            if (configPaddingTop) {
                title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + getStatusBarHeight(), title.getPaddingRight(), title.getPaddingBottom());
            }
        } else {
            // Below KitKat the content does not extend under the status bar, so no height or
            // padding is added.
            title.setFitsSystemWindows(false);
        }
    }

    /**
     * 设置内容层不适配系统窗口，使内容可以延伸到状态栏下方
     *
     * @param contentView 要进行修改的内容层
     */
    private void supportContentView(View contentView) {
        // On KitKat and later, the root ignores system window insets and, when it is a ViewGroup,
        // children may draw into its padding. Below KitKat it fits system windows and clips to
        // padding, because content stays below the status bar there.
        if (contentView == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView.setFitsSystemWindows(false);
            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).setClipToPadding(false);
            } else {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop() + getStatusBarHeight(), contentView.getPaddingRight(), contentView.getBottom());
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            contentView.setFitsSystemWindows(false);
            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).setClipToPadding(false);
            } else {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop() + getStatusBarHeight(), contentView.getPaddingRight(), contentView.getBottom());
            }
        } else {
            contentView.setFitsSystemWindows(true);
            if (contentView instanceof ViewGroup) {
                ((ViewGroup) contentView).setClipToPadding(true);
            }
        }
    }

    /**
     * 获取StatusBar的高度
     *
     * @return StatusBar的高度
     */
    protected final int getStatusBarHeight() {
        // The height is looked up once from the platform's "status_bar_height" dimen and cached.
        // If that resource is not found, the field stays -1, this method returns -1, and the
        // lookup is repeated on each call.
        if (mStatusBarHeight == -1) {
            synchronized (BaseActivity.class) {
                if (mStatusBarHeight == -1) {
                    Resources res = getResources();
                    int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
                    if (resourceId > 0) {
                        mStatusBarHeight = res.getDimensionPixelSize(resourceId);
                    }
                }
            }
        }
        return mStatusBarHeight;
    }

    /**
     * 显示基础数据
     */
    private void displayBaseData(PanelUserEntity entity) {
        // Redraws every basic field from the entity given here and runs again when the detailed
        // fetch succeeds, so each branch sets both the shown and the hidden state rather than
        // relying on defaults.
        if (entity == null) return;

        PanelUserEntity panelUserEntity = entity;
        // Compared by id with the logged-in user. The follow button, the report button and the
        // space reserved for the floating button are all hidden when users view their own profile.
        boolean isMyself = panelUserEntity.getUserId() == BaseUserConfig.ins().getUserIdInt();

        userInformationActivity_fl_followButtonFrame.setVisibility(isMyself ? View.GONE : View.VISIBLE);
        userInformationActivity_fl_report.setVisibility(isMyself ? View.GONE : View.VISIBLE);
        userInformationActivity_s_FloatingButtonSpace.setVisibility(isMyself ? View.GONE : View.VISIBLE);

        ImageLoader.getInstance().displayImage(panelUserEntity.getPortrait(),
                userInformationActivity_civ_avatar,
                LoadImageUtils.getBuilder(R.drawable.public_default_head).build());
        // An entity that is neither male nor female hides the icon with INVISIBLE, so its space in
        // the row is kept.
        if (panelUserEntity.isMale()) {
            userInformationActivity_iv_gender.setImageResource(R.drawable.male);
        } else if (panelUserEntity.isFemale()) {
            userInformationActivity_iv_gender.setImageResource(R.drawable.female);
        } else {
            userInformationActivity_iv_gender.setVisibility(View.INVISIBLE);
        }
        userInformationActivity_btv_nickname.setText(panelUserEntity.getNickname());
        //设置标签（当前只用来显示星座和年龄。如果都不存在，隐藏此区域）
        int tagDisplayFlag = 0;
        //用来判定个人资料是否有内容
        int profileDisplayFlag = 0;
        // Bit 0 of tagDisplayFlag records that a birthday exists, which shows both zodiac and age;
        // bit 0 of profileDisplayFlag records that at least one of the four profile lines has
        // text. Without a profile object, both flags stay 0 and both areas are hidden.
        ProfileEntity profile = panelUserEntity.getProfile();
        if (profile != null) {
            String birthday = profile.getBirthday();
            if (!TextUtils.isEmpty(birthday)) {
                tagDisplayFlag |= 0b1;
                userInformationActivity_zv_zodiac.setZodiac(ZodiacEnum.lookByDate(birthday));
                userInformationActivity_btv_age.setText(getString(R.string.user_information_age, TimeFormat.formatAge(birthday)));
            }
            //首先查看是否有内容，如果没有，将父视图隐藏
            boolean existProfile = false;
            // Each of the four profile lines is shown only when its text is non-empty, and any one
            // shown line is enough to keep the whole profile block visible.
            String industry = profile.getIndustry();
            if (!TextUtils.isEmpty(industry)) {
                existProfile = true;
                userInformationActivity_btv_industry.setText(industry);
                userInformationActivity_fl_industry.setVisibility(View.VISIBLE);
            } else {
                userInformationActivity_fl_industry.setVisibility(View.GONE);
            }
            String workingField = profile.getWorkingField();
            if (!TextUtils.isEmpty(workingField)) {
                existProfile = true;
                userInformationActivity_btv_workField.setText(workingField);
                userInformationActivity_fl_workField.setVisibility(View.VISIBLE);
            } else {
                userInformationActivity_fl_workField.setVisibility(View.GONE);
            }
            String feeling = profile.getEmotional();
            if (!TextUtils.isEmpty(feeling)) {
                existProfile = true;
                userInformationActivity_btv_feeling.setText(feeling);
                userInformationActivity_fl_feeling.setVisibility(View.VISIBLE);
            } else {
                userInformationActivity_fl_feeling.setVisibility(View.GONE);
            }
            String signature = profile.getSignature();
            if (!TextUtils.isEmpty(signature)) {
                existProfile = true;
                userInformationActivity_btv_signature.setText(signature);
                userInformationActivity_fl_signature.setVisibility(View.VISIBLE);
            } else {
                userInformationActivity_fl_signature.setVisibility(View.GONE);
            }
            if (existProfile) {
                profileDisplayFlag |= 0b1;
            }
        }

        if (tagDisplayFlag != 0) {
            userInformationActivity_zv_zodiac.setVisibility(View.VISIBLE);
            userInformationActivity_btv_age.setVisibility(View.VISIBLE);
        } else {
            userInformationActivity_zv_zodiac.setVisibility(View.GONE);
            userInformationActivity_btv_age.setVisibility(View.GONE);
        }
        if (profileDisplayFlag != 0) {
            userInformationActivity_fl_profile.setVisibility(View.VISIBLE);
        } else {
            userInformationActivity_fl_profile.setVisibility(View.GONE);
        }

        String currLocation = null;
        // Location is shown only when the user has sharing switched on: the place name when the
        // viewer is the logged-in owner, otherwise a distance. An empty result hides both the icon
        // and the text.
        if (panelUserEntity.isLocationSwitchOn()) {
            if (BaseUserConfig.ins().isLogin(panelUserEntity.getUserId())) {
                //自己查看自己时候
                currLocation = LocationUtil.getDisplayLocation(panelUserEntity.getLocation());
            } else {
                //非自己查看，显示距离，如果距离没有数据，不显示
                currLocation = LocationUtil.convertLocationToDistance(panelUserEntity.getLocation());
            }
        }
        if (!TextUtils.isEmpty(currLocation)) {
            userInformationActivity_btv_location.setText(currLocation);
            userInformationActivity_iv_location.setVisibility(View.VISIBLE);
            userInformationActivity_btv_location.setVisibility(View.VISIBLE);
        } else {
            userInformationActivity_iv_location.setVisibility(View.GONE);
            userInformationActivity_btv_location.setVisibility(View.GONE);
        }
        userInformationActivity_ulv_level.setUserLevel(panelUserEntity.getLevel());

        //相册（如果数据有变化，则刷新布局并显示）
        AlbumEntity album = panelUserEntity.getAlbum();
        // When the album's presence differs from the layout now in use, the album frame is rebuilt
        // before being filled, so the photo or empty-state fields used below are bound.
        boolean nowHasAlbum = (album != null && album.getPhotos() != null && album.getPhotos().size() > 0);
        if (nowHasAlbum != hasAlbum) {
            changeAlbumLayout(nowHasAlbum);
        }
        if (hasAlbum) {
            List<PhotosEntity> photos = album.getPhotos();
            if (photos != null && photos.size() > 0) {
                // A detailed entity supplies its own total photo count, which can differ from the
                // size of the embedded list; a basic entity falls back to the list size. The cover
                // image is the album host followed by the first photo's original URL.
                userInformationActivity_btv_photoCount.setText(String.valueOf(panelUserEntity instanceof UserInformationEntity ? ((UserInformationEntity) panelUserEntity).getAlbumPhotoCount() : photos.size()));
                ImageLoader.getInstance().displayImage(album.getHost() + photos.get(0).getOriginalUrl(), userInformationActivity_iv_photo, mOptions);
            }
        } else {
            //无相册时需要设置邀请上传图片按钮的显隐状态
            //这里需要有两个关键数据：1：关系  2：是不是本人 。
            userInformationActivity_btv_inviteUploadPhoto.setVisibility((!isMyself
                    && panelUserEntity.getRelationShip() == 3)
                    ? View.VISIBLE : View.GONE);
            // Without photos, the invite button is shown only to someone else viewing a user whose
            // raw relationship value is 3, and the empty hint wording depends on whether the
            // viewers are looking at themselves.
            userInformationActivity_btv_albumEmptyHint.setText(isMyself
                    ? R.string.user_information_no_album_self : R.string.user_information_no_album);
        }

        //关注按钮文本设置及双方关系更新
        int mRelationShip = mUserEntity.getRelationShip();
        // mUserEntity is read here rather than the parameter; every caller passes the object that
        // mUserEntity already holds. The relationship is pushed to the IM layer, and the follow
        // button takes its label from the matching RelationShipEnum entry.
        IMManagerParty.instance().syncPrivateFriend(mUserEntity, mRelationShip);//同步私聊好友关系
        userInformationActivity_btv_followButton.setText(RelationShipEnum.look(mRelationShip).getOperateResId());
    }

    /**
     * 改变相册布局
     */
    private void changeAlbumLayout(boolean hasAlbum) {
        // All four album view fields are cleared first, so afterwards only those of the new layout
        // are non-null; refreshStatus depends on this when it null-checks the invite button.
        this.hasAlbum = hasAlbum;
        userInformationActivity_aahfl_albumFrame.removeAllViews();
        userInformationActivity_iv_photo = null;
        userInformationActivity_btv_photoCount = null;
        userInformationActivity_btv_inviteUploadPhoto = null;
        userInformationActivity_btv_albumEmptyHint = null;
        View inflate = null;
        if (hasAlbum) {
            inflate = getLayoutInflater().inflate(R.layout.item_user_information_has_album, userInformationActivity_aahfl_albumFrame, false);
            userInformationActivity_iv_photo = (ImageView) inflate.findViewById(R.id.userInformationActivity_iv_photo);
            userInformationActivity_btv_photoCount = (BaseTextView) inflate.findViewById(R.id.userInformationActivity_btv_photoCount);
        } else {
            inflate = getLayoutInflater().inflate(R.layout.item_user_information_no_album, userInformationActivity_aahfl_albumFrame, false);
            userInformationActivity_btv_inviteUploadPhoto = (BaseTextView) inflate.findViewById(R.id.userInformationActivity_btv_inviteUploadPhoto);
            userInformationActivity_btv_albumEmptyHint = (BaseTextView) inflate.findViewById(R.id.userInformationActivity_btv_albumEmptyHint);
        }
        // The new layout is inflated with the frame as parent for its layout params but attached
        // only here, after the old children were removed.
        userInformationActivity_aahfl_albumFrame.addView(inflate);
    }

    /**
     * 显示详细数据
     */
    private void displayDetailedData(UserInformationEntity entity) {
        // A null detailed entity switches the tag area to its failed state, which offers the retry
        // listener set in initViews.
        if (entity == null) {
            //加载失败状态
            userInformationActivity_sfl_tags.setState(2);
            return;
        }
        boolean isMyself = entity.getUserId() == BaseUserConfig.ins().getUserIdInt();

        List<InterestEntity> interests = entity.getInterests();
        // Clearing the list also detaches the empty placeholder, so it is re-added as the first
        // child each time; the parent check stops it being added twice.
        userInformationActivity_ll_interestTags.removeAllViews();
        userInformationActivity_fl_interestTagsEmpty.setVisibility(View.INVISIBLE);
        if (userInformationActivity_fl_interestTagsEmpty.getParent() == null) {
            userInformationActivity_ll_interestTags.addView(userInformationActivity_fl_interestTagsEmpty);
        }
        if (interests == null || interests.size() == 0) {
            userInformationActivity_fl_interestTagsEmpty.setVisibility(View.VISIBLE);
            userInformationActivity_btv_interestTagsEmptyHint.setText(isMyself ? R.string.user_information_no_interests_self : R.string.user_information_no_interests);
        } else {
            boolean hasInterest = false;
            userInformationActivity_fl_interestTagsEmpty.setVisibility(View.GONE);
            // One holder is created per interest group with at least one item. Null groups and
            // empty groups are skipped, and if every group was skipped the empty hint is shown as
            // if the list were empty.
            for (InterestEntity interest : interests) {
                if (interest != null) {
                    List<TagItemEntity> items = interest.getItems();
                    if (items != null && items.size() > 0) {
                        hasInterest = true;
                        UserInformationActivityInterestTagsHolder holder = new UserInformationActivityInterestTagsHolder(this, userInformationActivity_ll_interestTags);
                        holder.bindData(interest);
                        userInformationActivity_ll_interestTags.addView(holder.getView());
                    }
                }
            }
            if (!hasInterest) {
                userInformationActivity_fl_interestTagsEmpty.setVisibility(View.VISIBLE);
                userInformationActivity_btv_interestTagsEmptyHint.setText(isMyself ? R.string.user_information_no_interests_self : R.string.user_information_no_interests);
            }
        }

        //内容状态
        userInformationActivity_sfl_tags.setState(4);
    }


//--------------------------点击回调及自定义监听器--------------------------------------------------//

    /**
     * 内置视图点击事件监听器
     */
    private class InnerClickListener extends OnBaseClickListener {
        /**
         * Dispatches on the clicked view's id.
         */
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.userInformationActivity_fl_back:
                    finish();
                    break;
                case R.id.userInformationActivity_fl_report:
                    onReportClicked();
                    break;
                case R.id.userInformationActivity_aahfl_albumFrame:
                    if (mUserEntity != null) {
                        Intent intent = new Intent(UserInformationActivity.this, UserPicActivity.class);
                        intent.putExtra("userId", mUserEntity.getUserId());
                        startActivity(intent);
                    }
                    break;
                case R.id.userInformationActivity_btv_followButton:
                    if (mUserEntity != null) {
                        int relationShip = mUserEntity.getRelationShip();
                        // Following or mutual following opens the chat with this user. None or
                        // being followed starts a follow at once. Any other relationship value
                        // leads to the unfollow confirmation.
                        if (relationShip == RelationShipEnum.FollowedAndBeFollowed.getValue()
                                || relationShip == RelationShipEnum.Followed.getValue()) {
                            //已互相关注,已关注
                            Intent intent = new Intent(UserInformationActivity.this, ChatActivity.class);
                            intent.putExtra("base_user_entity", mUserEntity);
                            intent.putExtra("show_unread_tip",false);
                            // The chat is opened in a new task when reached from the follow
                            // button.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else if (relationShip == RelationShipEnum.None.getValue()
                                || relationShip == RelationShipEnum.BeFollowed.getValue()) {
                            //关注他
                            appendAttention(mUserEntity);
                        } else {
                            //取消关注
                            removeAttention(mUserEntity);
                        }
                    }
                    break;
                // Opens the chat with a prepared invitation message to upload photos.
                case R.id.userInformationActivity_btv_inviteUploadPhoto: //发送信息
                    if (mUserEntity != null) {
                        String text = getString(R.string.user_information_chat_invite_upload_photo);
                        Intent intent = new Intent(UserInformationActivity.this, ChatActivity.class);
                        intent.putExtra("base_user_entity", mUserEntity);
                        intent.putExtra("show_unread_tip", false);
                        intent.putExtra("text", text);
                        startActivity(intent);
                    }
                    break;
            }
        }
    }

    //---------------------------------请求接口-------------------------------------------------//

    private boolean buildRequest() {
        // Created on first use with double-checked locking. Once it exists this always returns
        // true, so callers' checks of the result never fail after construction.
        if (mRequest == null) {
            synchronized (this) {
                if (mRequest == null) {
                    mRequest = new UserInformationData(this, this);
                }
            }
        }
        return mRequest != null;
    }

    /**
     * Same lazy pattern as buildRequest, for the follow and unfollow client.
     */
    private boolean buildAttentionRequest() {
        if (mAttentionRequest == null) {
            synchronized (this) {
                if (mAttentionRequest == null) {
                    mAttentionRequest = new FriendsData(this);
                }
            }
        }
        return mAttentionRequest != null;
    }

    /**
     * The flag and the entity are updated even when the activity is finishing, so a later
     * onRestart sees a finished fetch and the newest data; only the view updates are skipped.
     */
    @Override
    public void onRequestUserInformationSucceed(UserInformationEntity entity) {
        isRequesting = false;
        mUserEntity = entity;
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }

        // Basic data is redrawn too, because the detailed entity can carry a newer relationship,
        // album or profile than the one passed in.
        displayBaseData(entity);
        displayDetailedData(entity);
    }

    /**
     * A failure only clears the in-flight flag; the failed state is shown only when the caller
     * asked for it through showRequestFailedHint.
     */
    @Override
    public void onRequestUserInformationFailed(int errno, String errMsg) {
        isRequesting = false;
        if (showRequestFailedHint) {
            userInformationActivity_sfl_tags.setState(2);
        }
    }

    @Override
    public void onRequestUserAccountInfoResult(AccountManageResponseEntity value) {
        // This screen never asks UserInformationData for account info.
    }


    /**
     * 举报点击事件
     */
    private void onReportClicked() {
        // Opens an operation sheet with a single report entry for the viewed user.
        if (mUserEntity != null) {
            showOperate(OperatorConfig.Type.One, buildReportOperateItem(this, mUserEntity));
        }
    }


    /**
     * 显示操作表
     *
     * @param type  类型
     * @param items 子项
     * @param <T>   继承抽象子项的子类
     */
    private <T extends OperatorConfig.AbsItem> void showOperate(OperatorConfig.Type<T> type, T... items) {
        // The items are added in the order given and the table is shown at once.
        OperatorTable.make(type, this)
                .addItems(items)
                .show();
    }

    /**
     * 构建举报对象操作项
     *
     * @param activity activity
     * @param entity   参数对象
     * @return 构建后的操作项
     */
    private OperatorConfig.OneItem<PanelUserEntity> buildReportOperateItem(final Activity activity, final PanelUserEntity entity) {
        // The action ignores its argument and reports the captured entity by id, nickname and
        // portrait, tagging the source as "userInformation"; the entry is not drawn as a selected
        // item.
        return new OperatorConfig.OneItem<PanelUserEntity>(activity.getString(R.string.report))
                .setData(entity)
                .setAction(new HintAction2<PanelUserEntity>() {
                    @Override
                    public void onAction(PanelUserEntity panelUserEntity) {
                        ReportManager.reportUser(activity, entity.getUserId(), entity.getNickname(), entity.getPortrait(), "userInformation");
                    }
                })
                .showSelected(false);
    }

    /**
     * 刷新关注
     *
     * @param userId           用户id
     * @param relationShipEnum 关系枚举
     */
    private void refreshStatus(int userId, RelationShipEnum relationShipEnum) {
        // Results for views not yet bound, or for a user other than the one shown, are ignored;
        // the second case can happen when a follow result arrives for a different entity.
        if (userInformationActivity_btv_followButton == null) {
            return;
        }
        if (mUserEntity == null || mUserEntity.getUserId() != userId) {
            return;
        }
        // The stored relationship is updated before the label, so the next follow-button tap
        // branches on the new value.
        mUserEntity.setRelationShip(relationShipEnum.getValue());
        userInformationActivity_btv_followButton.setText(relationShipEnum.getOperateResId());
        // The invite button exists only in the no-album layout; after a follow change it is shown
        // only for mutual following and only when the viewers are not looking at themselves.
        if (userInformationActivity_btv_inviteUploadPhoto != null) {
            userInformationActivity_btv_inviteUploadPhoto.setVisibility((!BaseUserConfig.ins().isLogin(mUserEntity.getUserId())
                    && (relationShipEnum == RelationShipEnum.FollowedAndBeFollowed)) ? View.VISIBLE : View.GONE);
        }

        // The caller receives the user id and the enum's ordinal; each change overwrites the
        // previous result, so the last change wins.
        Intent intent = new Intent();
        intent.putExtra("userId", userId);
        intent.putExtra("relation_ship_enum_ordinal", relationShipEnum.ordinal());
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * 取消关注
     *
     * @param entity 参数
     */
    private void removeAttention(final PanelUserEntity entity) {
        // Unfollowing always goes through a cancelable confirm dialog; nothing is sent unless the
        // confirm button is pressed.
        DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.user_are_unfollow, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                if (buildAttentionRequest() && entity != null) {
                    mAttentionRequest.cancelAttention(entity, new FriendsData.CancelAttentionListener() {
                        @Override
                        public void onSuccess(int relationShip) {
                            // The entity's relationship is updated even when the screen is
                            // closing, and only the view refresh is skipped. Failures are ignored,
                            // and the button keeps its old label.
                            entity.setRelationShip(relationShip);
                            if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                                return;
                            }
                            refreshStatus(entity.getUserId(), RelationShipEnum.look(relationShip));
                        }

                        @Override
                        public void onFail(int errno, String msg) {

                        }
                    });
                }
            }
        }, R.string.cancel, null).show();
    }

    /**
     * 关注动作
     *
     * @param entity 参数
     */
    private void appendAttention(final PanelUserEntity entity) {
        if (buildAttentionRequest() && entity != null) {
            // Following is sent at once with no confirmation, and the new relationship comes from
            // the server response rather than being assumed.
            mAttentionRequest.addAttention(entity, new FriendsData.AttentionListener() {
                @Override
                public void onSuccess(FollowResponseOfPostEntity responseEntity) {
                    int relationShip = responseEntity.getRelationShip();
                    entity.setRelationShip(relationShip);
                    // The entity is updated even when the screen is closing; only the refresh of
                    // the button and the result is skipped.
                    if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                        return;
                    }
                    refreshStatus(entity.getUserId(), RelationShipEnum.look(relationShip));
                }

                // A failed follow leaves the relationship and the button unchanged.
                @Override
                public void onFail(int errno, String msg) {
                }
            });
        }
    }
}
