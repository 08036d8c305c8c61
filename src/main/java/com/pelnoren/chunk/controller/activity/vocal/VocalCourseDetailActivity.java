/*
 * Shows the detail page of one course. The "course_id" extra is sent to VocalDetailData, and each
 * detail result is stored in detailInfo and inflates either the bought ViewStub or the not-bought
 * one, depending on isBuy. The not-bought view plays a sample video, shows the optional ability
 * and anatomy sections, and has a buy button that either opens ShopPayActivity for a priced course
 * or claims a free one. A successful payment, a free claim or failure code 460003 requests the
 * detail again so the page redraws, and finish() hands course_id and, once loaded, course_buy back
 * to the caller.
 */
package com.pelnoren.chunk.controller.activity.vocal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.PriceUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.controller.activity.users.shop.ShopPayActivity;
import com.pelnoren.chunk.controller.activity.vocal.view.LessonContentView;
import com.pelnoren.chunk.controller.activity.vocal.view.VocalAnatomyView;
import com.pelnoren.chunk.controller.activity.vocal.view.VocalVideoView;
import com.pelnoren.chunk.controller.activity.vocal.view.VocalViewMediaListener;
import com.pelnoren.chunk.controller.activity.vocal.view.VoiceAbilityView;
import com.pelnoren.chunk.model.user.shop.LessonPayEntity;
import com.pelnoren.chunk.model.vocal.LessonDetailInfo;
import com.pelnoren.chunk.model.vocal.VocalDetailData;
import com.pelnoren.party.R;

import java.util.Arrays;

import org.json.JSONArray;

/**
 * 定制课详情
 */
public class VocalCourseDetailActivity extends BaseActivity implements VocalDetailData.IVocalDetailData, VocalViewMediaListener {
    
    private final int COURSE_ID_NOT_FOUND=-1;
    private VocalDetailData detailData;
    private ViewStub viewStubNotBuy;
    private ViewStub viewStubBuy;
    /**
     * Root of the inflated not-bought layout, kept because a ViewStub inflates only once; later
     * initNotBuyView calls reuse it to refill the contents.
     */
    private View notBuyView;
    // 未购买成功视图
    private BaseTextView vocalCourseDetailActivityCourseName;
    private BaseTextView vocalCourseDetailActivityCourseViewSum;
    private VocalVideoView sampleVideoView;
    private BaseTextView vocalCourseDetailActivityBuyButton;
    /**
     * Null until the first getCourseDetailSuccess; the click handler, the free-claim callbacks and
     * onActivityResult read it, and finish() checks it before reporting course_buy.
     */
    private LessonDetailInfo detailInfo;
    // 网络异常
    private View vocalCourseDetailActivityNetFail;
    // 课程空白头部
    private View vocalCourseDetailActivityCourseSpace;
    // 隐藏视图
    private View vocalCourseDetailActivityCourseView;
    // 已购买界面
    private LessonContentView vocalCourseDetailActivityBuyCourseContent;
    /**
     * Taken from the "course_id" extra, -1 when the extra is absent; used for the first load and
     * for retries from the error view.
     */
    private int courseId;
    /**
     * Request code for ShopPayActivity; onActivityResult reloads the detail only for this code
     * with RESULT_OK.
     */
    private final int MSG_PAY_KD = 100;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, otherwise receiveParam would read the extras of the intent
        // that first started the activity.
        setIntent(intent);
        receiveParam();
        initData();
    }

    @Override
    protected void receiveParam() {
        courseId = getIntent().getIntExtra("course_id", -1);
    }

    @Override
    protected void initData() {
        // The activity is passed in both arguments; it implements
        // VocalDetailData.IVocalDetailData, whose methods below receive the load and free-claim
        // results.
        detailData = new VocalDetailData(this, this);
        detailData.getCourseDetail(String.valueOf(courseId));
    }
    /**
     * Detaches the click and inflate listeners and pauses any playing media; called from finish().
     * The buy button, sample video and lesson content exist only after their stub has inflated,
     * hence the null checks.
     */
    private void release() {
        vocalCourseDetailActivityNetFail.setOnClickListener(null);
        if (vocalCourseDetailActivityBuyButton != null) {
            vocalCourseDetailActivityBuyButton.setOnClickListener(null);
        }
        baseClickListener = null;
        viewStubBuy.setOnInflateListener(null);
        viewStubNotBuy.setOnInflateListener(null);
        if (sampleVideoView != null) {
            sampleVideoView.pause();
        }
        if (vocalCourseDetailActivityBuyCourseContent != null) {
            vocalCourseDetailActivityBuyCourseContent.onPause();
        }
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_vocal_course_detail);
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.initCommonTop(R.string.course_book_detail_tip);
        vocalCourseDetailActivityCourseName = (BaseTextView) findViewById(R.id.vocalCourseDetailActivityCourseName);
        vocalCourseDetailActivityCourseViewSum = (BaseTextView) findViewById(R.id.vocalCourseDetailActivityCourseViewSum);
        viewStubNotBuy = (ViewStub) findViewById(R.id.vocalCourseDetailActivityNotBuy);
        viewStubBuy = (ViewStub) findViewById(R.id.vocalCourseDetailActivityBuy);
        vocalCourseDetailActivityNetFail = findViewById(R.id.vocalCourseDetailActivityNetFail);
        vocalCourseDetailActivityNetFail.setOnClickListener(baseClickListener);
        vocalCourseDetailActivityCourseSpace = findViewById(R.id.vocalCourseDetailActivityCourseSpace);
        // The course header and body stay hidden until getCourseDetailSuccess makes them visible,
        // so nothing of the course shows before a detail has loaded.
        vocalCourseDetailActivityCourseSpace.setVisibility(View.GONE);
        vocalCourseDetailActivityCourseView = findViewById(R.id.vocalCourseDetailActivityCourseView);
        vocalCourseDetailActivityCourseView.setVisibility(View.GONE);
    }

    // 未购买界面初始化
    private void initNotBuyView() {
        viewStubBuy.setVisibility(View.GONE);
        // Kept in a variable so it can be run by hand as well as by the stub: it fills the shared
        // header, the sample video, the description, the optional sections and the buy button from
        // detailInfo.
        ViewStub.OnInflateListener inflateListener = (stub,view)->{
            notBuyView = view;
            vocalCourseDetailActivityCourseName.setText(detailInfo.getName());
            vocalCourseDetailActivityCourseViewSum.setText(detailInfo.getView());
            sampleVideoView = (VocalVideoView) view.findViewById(R.id.vocalCourseDetailActivityNotBuyVideoView);
            sampleVideoView.setData(detailInfo.getExampleVideo());
            sampleVideoView.setVocalViewMediaListener(VocalCourseDetailActivity.this);
            sampleVideoView.setActivity(VocalCourseDetailActivity.this);
            BaseTextView vocalCourseDetailActivityNotBuyIntroduction = (BaseTextView) view.findViewById(R.id.vocalCourseDetailActivityNotBuyIntroduction);
            vocalCourseDetailActivityNotBuyIntroduction.setText(detailInfo.getDescription());
            VoiceAbilityView voiceAbilityView = (VoiceAbilityView) view.findViewById(R.id.vocalCourseDetailActivityNotBuyVoiceAbility);
            boolean isVoiceAbility=false;
            // Voice ability counts as present only when non-null and of non-zero length; the
            // anatomy list counts as present when not empty.
            if (detailInfo.getVoiceAbility() != null && detailInfo.getVoiceAbility().length()>0) {
                voiceAbilityView.setData(detailInfo.getVoiceAbility());
                isVoiceAbility=true;
            }
            VocalAnatomyView vocalAnatomyView = (VocalAnatomyView) view.findViewById(R.id.vocalCourseDetailActivityNotBuyVocalAnatomy);
            boolean isVocalAnatomy=false;
            if (!CollectionUtils.isEmpty(detailInfo.getVoiceAnatomy())) {
                vocalAnatomyView.setData(detailInfo.getVoiceAnatomy());
                isVocalAnatomy=true;
            }
            // Hides by what is missing: with neither section the spacer and the whole ability
            // block go; with one missing, only that section's tip and view go.
            if (!isVoiceAbility && !isVocalAnatomy) { // 隐藏
                View spaceView = findViewById(R.id.vocalCourseDetailActivityNotBuySpace);
                spaceView.setVisibility(View.GONE);
                View voiceAbility = findViewById(R.id.vocalCourseDetailActivityNotBuyAbility); // 隐藏
                voiceAbility.setVisibility(View.GONE);
            } else if (!isVoiceAbility) {
                View voiceAbilityTip = findViewById(R.id.vocalCourseDetailActivityNotBuyVoiceAbilityTip); // 隐藏
                voiceAbilityTip.setVisibility(View.GONE);
                voiceAbilityView.setVisibility(View.GONE);
            } else if (!isVocalAnatomy) {
                View vocalAnatomyTip = findViewById(R.id.vocalCourseDetailActivityNotBuyVocalAnatomyTip); // 隐藏
                vocalAnatomyTip.setVisibility(View.GONE);
                vocalAnatomyView.setVisibility(View.GONE);
            }
            // Looked up on the activity and stored in a field so initBuyView and release can reach
            // it later.
            vocalCourseDetailActivityBuyButton = (BaseTextView) findViewById(R.id.vocalCourseDetailActivityBuyButton);
            vocalCourseDetailActivityBuyButton.setOnClickListener(baseClickListener);
            vocalCourseDetailActivityBuyButton.setVisibility(View.VISIBLE);
            // A price of zero or below shows the free label; otherwise PriceUtil formats the price
            // with the currency symbol into the buy text.
            if (detailInfo.getPrice() <= 0) {
                vocalCourseDetailActivityBuyButton.setText(getResources().getString(R.string.course_book_detail_free_charge));
            } else {
                String price = PriceUtil.getPrice(detailInfo.getCurrencySymbol(), detailInfo.getPrice());
                vocalCourseDetailActivityBuyButton.setText(getResources().getString(R.string.course_book_detail_buy, price));
            }
        };
        // On a repeat call the stub has already inflated and will not call the listener again, so
        // the listener is run directly on the cached view to refresh its contents.
        if (notBuyView != null) {
            inflateListener.onInflate(viewStubNotBuy, notBuyView);
        }
        viewStubNotBuy.setOnInflateListener(inflateListener);
        // The first time, this inflates the stub and triggers the listener; after inflation
        // ViewStub.setVisibility applies to the inflated view instead.
        viewStubNotBuy.setVisibility(View.VISIBLE);
    }

    // 已购界面
    private void initBuyView() {
        // The buy button is held in a field and may have been shown by the not-bought view, so it
        // is hidden here as well.
        viewStubNotBuy.setVisibility(View.GONE);
        if (vocalCourseDetailActivityBuyButton != null) {
            vocalCourseDetailActivityBuyButton.setVisibility(View.GONE);
        }
        // No view is cached here, so this listener fills the header and lesson content only when
        // the stub actually inflates, that is on the first call.
        viewStubBuy.setOnInflateListener((stub,view)->{
            vocalCourseDetailActivityCourseName.setText(detailInfo.getName());
            vocalCourseDetailActivityCourseViewSum.setText(detailInfo.getView());
            vocalCourseDetailActivityBuyCourseContent = (LessonContentView) view.findViewById(R.id.vocalCourseDetailActivityBuyCourseContent);
            vocalCourseDetailActivityBuyCourseContent.setActivity(VocalCourseDetailActivity.this);
            // The lesson content arrives as a JSON string and is converted with JsonUtils before
            // being passed to the view.
            vocalCourseDetailActivityBuyCourseContent.setData(JsonUtils.getJSONArray(detailInfo.getContent()));
        });
        viewStubBuy.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // course_id is always returned; course_buy is returned only after a detail has loaded, so
        // a caller reading it with a default gets that default when loading never succeeded.
        intent.putExtra("course_id", courseId);
        if (detailInfo != null) {
            intent.putExtra("course_buy", detailInfo.isBuy());
        }
        setResult(Activity.RESULT_OK, intent);
        super.finish();
        release();
    }

    private OnBaseClickListener baseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.vocalCourseDetailActivityBuyButton:// 购买
                    // The sample video is paused first, so playback stops whether the tap leads to
                    // payment or to a free claim.
                    if (sampleVideoView != null) {
                        sampleVideoView.pause();
                    }
                    // A positive price copies the course, price and payment vendor fields into a
                    // LessonPayEntity for ShopPayActivity; a price of zero or less claims the
                    // course for free through detailData.
                    if (detailInfo.getPrice()>0) {
                        LessonPayEntity info = new LessonPayEntity();
                        info.setLessonId(detailInfo.getLessonId());
                        info.setLessonSetId(detailInfo.getLessonSetId());
                        info.setPrice(detailInfo.getPrice());
                        info.setName(detailInfo.getName());

                        info.setUsdPrice(detailInfo.getUsdPrice());
                        info.setLessonId(detailInfo.getLessonId());
                        info.setProductCode(detailInfo.getProductCode());
                        info.setProductId(detailInfo.getProductId());
                        info.setCurrencySymbol(detailInfo.getCurrencySymbol());
                        info.setPayVendors(detailInfo.getPayVendors());

                        info.setCreditCardSupport(detailInfo.getCreditCardSupport());
                        info.setPayerMaxEBankEnabled(detailInfo.getPayerMaxEBankEnabled());
                        info.setPayerMaxEWalletEnabled(detailInfo.getPayerMaxEWalletEnabled());
                        info.setPayerMaxBarcodeEnabled(detailInfo.getPayerMaxBarcodeEnabled());
                        info.setPaymentVendorsEntities(detailInfo.getPaymentVendorsOriginalData(), Arrays.asList(detailInfo.paymentVendorsEntitiesArrays()));
                        Intent intent = new Intent();
                        intent.putExtra("LESSON_INFO", info);
                        intent.putExtra("currency_symbol", info.getCurrencySymbol());
                        // The vendor list and its original JSON are also sent as separate extras;
                        // the JSON goes as a string and only when non-null.
                        intent.putExtra("currency_pay_vendors", info.paymentVendorsEntitiesArrays());
                        JSONArray paymentVendorsEntitiesArray = info.getPaymentVendorsOriginalData();
                        if(paymentVendorsEntitiesArray!=null)
                            intent.putExtra("currency_pay_vendors_original_data",paymentVendorsEntitiesArray.toString());
                        intent.putExtra("pay_type", "pay_type_lesson");
                        // ShopPayActivity
                        intent.setClass(VocalCourseDetailActivity.this, ShopPayActivity.class);
                        startActivityForResult(intent, MSG_PAY_KD);
                    } else {// 领取课程
                        detailData.getCourseForFree(String.valueOf(detailInfo.getLessonId()));
                    }
                    break;
                case R.id.vocalCourseDetailActivityNetFail:// 网络
                    // The error view is hidden before retrying, so it reappears only if
                    // getCourseDetailFail runs again.
                    vocalCourseDetailActivityNetFail.setVisibility(View.GONE);
                    detailData.getCourseDetail(String.valueOf(courseId));
                    break;
            }
        }
    };


    @Override
    public void getCourseDetailSuccess(LessonDetailInfo courseDetailInfo) {
        detailInfo = courseDetailInfo;
        // Header and body become visible on every success; then the stub matching isBuy is shown
        // and the other is hidden.
        vocalCourseDetailActivityCourseSpace.setVisibility(View.VISIBLE);
        vocalCourseDetailActivityCourseView.setVisibility(View.VISIBLE);
        if (detailInfo.isBuy()) {
            initBuyView();
        } else {
            initNotBuyView();
        }
    }


    @Override
    public void getCourseDetailFail(int code, String msg) {
        // Code 460001 shows a cancelable dialog with the course_book_detail_off_shelf_tip text,
        // whose positive button finishes the page; any other code shows the retry view.
        if (code == 460001) {
            DialogHint.make(DialogConfig.Type.Cancelable, VocalCourseDetailActivity.this,
                    getResources().getString(R.string.course_book_detail_off_shelf_tip),
                    R.string.course_book_detail_off_shelf_positive_button,
                    ()->{VocalCourseDetailActivity.this.finish();}).show();
        }else {
            vocalCourseDetailActivityNetFail.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getCourseFreeSuccess() {
         // Reloads by detailInfo's lesson id rather than courseId, so a result with isBuy set
         // switches the page to the bought view.
         detailData.getCourseDetail(String.valueOf(detailInfo.getLessonId()));
    }

    @Override
    public void getCourseFreeFail(int code, String msg) {
        // Code 460003 is handled like success by reloading the detail; other codes are ignored
        // without any message.
        if (code==460003) {
            detailData.getCourseDetail(String.valueOf(detailInfo.getLessonId()));
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the payment request reloads; any other result leaves the page
        // unchanged.
        if (MSG_PAY_KD==requestCode && Activity.RESULT_OK==resultCode) {
            detailData.getCourseDetail(String.valueOf(detailInfo.getLessonId()));
        }
    }

    /**
     * Start, stop and fullscreen events from the sample video need no handling on this page.
     */
    @Override
    public void onStartClick(int position) {
        
    }


    @Override
    public void stop(int position) {
        
    }


    @Override
    public void onComplete(int position) {
        // When the sample finishes, a course_book_detail_buy_for_whole_tip toast is shown.
        ToastUtils.showText(getResources().getString(R.string.course_book_detail_buy_for_whole_tip));
    }


    @Override
    public void onFullScreen(int position, boolean fullscreen) {
        
    }

}
