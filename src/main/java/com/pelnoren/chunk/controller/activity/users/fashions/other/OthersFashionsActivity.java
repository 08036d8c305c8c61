/*
 * Shows another user's profile and outfit. The user id comes from the launch intent, an
 * OthersFashionsRequest fetches the data, and the success callback fills the header views and asks
 * CosPlayManager to build the outfit asynchronously for a CosPlayView. The isRequesting flag ties
 * initData, the retry listener and onRestart together so that one fetch runs at a time, and both
 * callbacks clear it. The content layout is set to state 1 while fetching, 2 on failure or null
 * data, and 3 once data is displayed.
 */
package com.pelnoren.chunk.controller.activity.users.fashions.other;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.cosplay.CosPlayManager;
import com.pelnoren.chunk.app.cosplay.CosPlayView;
import com.pelnoren.chunk.app.cosplay.util.CosPlayDollItemsCompleteListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.controller.activity.cosplay.v2.CosPlayActivity;
import com.pelnoren.chunk.model.cosplay.CrossDressDrawEntity;
import com.pelnoren.chunk.model.room.DressInfo;
import com.pelnoren.chunk.model.user.fashions.FashionsConfig;
import com.pelnoren.chunk.model.user.fashions.OtherFashionsResponseEntity;
import com.pelnoren.chunk.model.user.fashions.OthersFashionsRequest;
import com.pelnoren.party.R;

/**
 * <p>描述：查看其他用户的装扮信息</p>
 */
public class OthersFashionsActivity extends BaseActivity implements OthersFashionsRequest.OthersFashionsRequestCallback {
    // 标记激活，正在进行网络请求
    private boolean isRequesting;

    // view
    private StateFrameLayout othersFashionsActivity_sfl_content;
    private FrameLayout othersFashionsActivity_fl_back;
    private ImageView othersFashionsActivity_iv_bg;
    private ImageView othersFashionsActivity_iv_avatar;
    private ImageView othersFashionsActivity_iv_gender;
    private UserLevelView othersFashionsActivity_ulv_level;
    private TextView othersFashionsActivity_tv_nickname;
    private TextView othersFashionsActivity_tv_myFashions;
    private CosPlayView othersFashionsActivity_cpv_fashions;

    //data
    private int mUserId;

    /**
     * Created lazily by buildRequest and reused for every fetch, including retries and reloads
     * from onRestart.
     */
    private OthersFashionsRequest mRequest;
    private OtherFashionsResponseEntity mResponse;

    // 头像显示配置
    private final DisplayImageOptions mOptions;

    public OthersFashionsActivity() {
        mOptions = LoadImageUtils.getBuilder(R.drawable.avatar_page_img_default).build();
        isRequesting = false;
    }

    @Override
    protected void receiveParam() {
        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra gives -1, and with no intent at all mUserId stays 0; either value is
            // sent to the request as is.
            mUserId = intent.getIntExtra("userId", -1);
        }
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setContentView(R.layout.activity_others_fashions);

        othersFashionsActivity_sfl_content = (StateFrameLayout) findViewById(R.id.othersFashionsActivity_sfl_content);
        othersFashionsActivity_fl_back = (FrameLayout) findViewById(R.id.othersFashionsActivity_fl_back);
        // When the status bar can be drawn over, the content is padded and the back button is
        // pushed down by the status bar height, so both sit below the bar.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            findViewById(R.id.othersFashionsActivity_fl_content).setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
            ViewGroup.LayoutParams backLayoutParams = othersFashionsActivity_fl_back.getLayoutParams();
            if(backLayoutParams instanceof ViewGroup.MarginLayoutParams){
                ((ViewGroup.MarginLayoutParams) backLayoutParams).topMargin = StatusBarUtil.getStatusBarHeight(this);
                othersFashionsActivity_fl_back.setLayoutParams(backLayoutParams);
            }
        }
        othersFashionsActivity_iv_bg = (ImageView) findViewById(R.id.othersFashionsActivity_iv_bg);
        othersFashionsActivity_iv_avatar = (ImageView) findViewById(R.id.othersFashionsActivity_iv_avatar);
        othersFashionsActivity_iv_gender = (ImageView) findViewById(R.id.othersFashionsActivity_iv_gender);
        othersFashionsActivity_ulv_level = (UserLevelView) findViewById(R.id.othersFashionsActivity_ulv_level);
        othersFashionsActivity_tv_nickname = (TextView) findViewById(R.id.othersFashionsActivity_tv_nickname);
        othersFashionsActivity_tv_myFashions = (TextView) findViewById(R.id.othersFashionsActivity_tv_myFashions);
        othersFashionsActivity_cpv_fashions = (CosPlayView) findViewById(R.id.othersFashionsActivity_cpv_fashions);
        ViewGroup.LayoutParams layoutParams = othersFashionsActivity_cpv_fashions.getLayoutParams();
        // The outfit view is sized from the display height: a bottom margin of 11% and a top share
        // of 5%, each rounded. Example at 2000 px: bottom 220, top 100, height 2000 - 220 - 100 =
        // 1680, width (int)(1680 * 0.7758621 + 0.5) = 1303. The top share only shrinks the height,
        // and only the bottom margin is set on the view.
        int height = DeviceConfig.displayHeightPixels();
        float displayHeight = height;
        int bottomMargin = (int)(0.11f * displayHeight + 0.5f);
        float heightPercent = 0.05f;
        int topMargin = (int)(displayHeight * heightPercent + 0.5f);
        height = height - bottomMargin - topMargin;
        layoutParams.height = height;
        layoutParams.width = (int)(height * 0.7758621f + 0.5f);
        // The bottom margin is applied only when the parent gives margin layout params; the size
        // is set either way.
        if(layoutParams instanceof ViewGroup.MarginLayoutParams){
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = bottomMargin;
        }
        othersFashionsActivity_cpv_fashions.setLayoutParams(layoutParams);
        // 设置监听
        InnerClickListener listener = new InnerClickListener();
        othersFashionsActivity_fl_back.setOnClickListener(listener);
        othersFashionsActivity_tv_myFashions.setOnClickListener(listener);
        // 重试时重新加载数据
        othersFashionsActivity_sfl_content.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // A retry goes through initData, so it is ignored while a fetch is still running.
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        // Guards against overlapping fetches from onRestart and retry; only the two callbacks
        // clear the flag.
        if(!isRequesting) {
            isRequesting = true;
            // 加载数据
            othersFashionsActivity_sfl_content.setState(1);
            buildRequest().requestOtherFashions(mUserId);
        }
    }

    @Override
    protected void onRestart() {
        // Each return from a stopped state fetches the data again, for example after
        // CosPlayActivity was opened from this screen.
        super.onRestart();
        // 重新加载装扮
        initData();
    }

    @Override
    public void onRequestOthersFashionsSucceed(OtherFashionsResponseEntity responseEntity) {
        // Responses arriving while the activity is finishing or destroyed are dropped. isDestroyed
        // exists only from API 17, so older devices check isFinishing alone.
        if(isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) return;
        mResponse = responseEntity;
        // displayData returns false only for null data, which shows the same state as a failed
        // request.
        othersFashionsActivity_sfl_content.setState(displayData(responseEntity) ? 3 : 2);
        isRequesting = false;
    }

    @Override
    public void onRequestOthersFashionsFailed(int errorCode, String errorMessage) {
        if(isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) return;
        // 标记数据加载失败
        othersFashionsActivity_sfl_content.setState(2);
        isRequesting = false;
    }

    private class InnerClickListener extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.othersFashionsActivity_fl_back) {
                // 后退
                onBackPressed();
            } else if (id == R.id.othersFashionsActivity_tv_myFashions) {
                // 打开我的装扮
                startActivity(new Intent(OthersFashionsActivity.this, CosPlayActivity.class));
            }
        }
    }

    /**
     * Creates one request object lazily, with this activity as both context and callback.
     */
    private OthersFashionsRequest buildRequest() {
        if (null == mRequest) {
            mRequest = new OthersFashionsRequest(this, this);
        }
        return mRequest;
    }

    private boolean displayData(OtherFashionsResponseEntity data) {
        boolean result = false;
        if(data != null) {
            othersFashionsActivity_tv_nickname.setText(data.getNickname());
            ImageLoader.ins().displayImage(data.getPortrait(), othersFashionsActivity_iv_avatar, mOptions);
            othersFashionsActivity_ulv_level.setUserLevel(data.getLevel());
            // The gender icon is hidden when the response is neither male nor female.
            if (data.isMale()) {
                othersFashionsActivity_iv_gender.setImageResource(R.drawable.male);
                othersFashionsActivity_iv_gender.setVisibility(View.VISIBLE);
            } else if (data.isFemale()) {
                othersFashionsActivity_iv_gender.setImageResource(R.drawable.female);
                othersFashionsActivity_iv_gender.setVisibility(View.VISIBLE);
            } else {
                othersFashionsActivity_iv_gender.setVisibility(View.GONE);
            }

            // 装扮信息
            DressInfo info = data.getDressInfo();

            // 构建装饰
            int gender = info == null ? data.getGender() : info.getGender();
            // Without dress info, the gender comes from the profile and items stay null, which is
            // passed to buildCrossDressAsync as is.
            int[] items = info == null ? null : info.getItems();
            FashionsConfig.Utils utils = new FashionsConfig.Utils();
            othersFashionsActivity_iv_bg.setImageResource(utils.getFashionBackgroundDrawableResId(gender));
            ViewGroup.LayoutParams layoutParams = othersFashionsActivity_cpv_fashions.getLayoutParams();
            // With no layout params the build falls back to 450 x 580 dp; otherwise it uses the
            // size set in initViews.
            int width = layoutParams == null ? DipPxConversion.dip2px(450.0f) : layoutParams.width;
            int height = layoutParams == null ? DipPxConversion.dip2px(580.0f) : layoutParams.height;
            CosPlayManager.ins().buildCrossDressAsync(this, items, gender, true, width, height, new CosPlayDollItemsCompleteListener() {
                @Override
                public void complete(final CrossDressDrawEntity crossDresses, int[] items, int gender) {
                    // A null result draws nothing. If the activity is going away, the built result
                    // is recycled instead of being handed to the view. Otherwise setCrossDress is
                    // posted with runOnUiThread, which runs it at once when already on the UI
                    // thread.
                    if(crossDresses == null) return;
                    if(isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                        crossDresses.recycle();
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            othersFashionsActivity_cpv_fashions.setCrossDress(crossDresses);
                        }
                    });
                }

                @Override
                public void onFailed() {

                }
            });
            // Success is reported as soon as the header is filled and the build has started; the
            // outfit appears later through the callback.
            result = true;
        }
        return result;
    }
}
