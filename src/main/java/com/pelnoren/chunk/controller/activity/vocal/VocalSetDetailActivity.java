/*
 * Screen showing one lesson set. It reads the set id from the launching intent, asks VocalMainData
 * for the set detail, and fills a header plus a two-column lesson grid when
 * onSuccess(LessonSetDetail) arrives. The buy button either claims a free set through
 * requestUserLesson or hands a LessonPayEntity to ShopPayActivity. The claim callback and a
 * RESULT_OK from the pay screen both reload the detail, so the button and prices follow server
 * state. Failures show a retry view, a closing dialog or a toast, and finish() reports the set id
 * and bought flag to the caller.
 */
package com.pelnoren.chunk.controller.activity.vocal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.PriceUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.activity.users.shop.ShopPayActivity;
import com.pelnoren.chunk.controller.adapter.vocal.VocalSetDetailAdapter;
import com.pelnoren.chunk.model.user.shop.LessonPayEntity;
import com.pelnoren.chunk.model.vocal.LessonListInfo;
import com.pelnoren.chunk.model.vocal.LessonSetDetail;
import com.pelnoren.chunk.model.vocal.VocalMainData;
import com.pelnoren.party.R;

import java.util.Arrays;

import org.json.JSONArray;

public class VocalSetDetailActivity extends BaseActivity implements VocalMainData.IVocalSetDetailListener,VocalMainData.IUserVocalListener{
    RecyclerView mRecyclerView;
    BaseTextView mName;
    BaseTextView mDesc;
    BaseTextView mLessonTitle;
    BaseTextView mBuyLesson;
    ErrorView mErrorView;

    VocalSetDetailAdapter mAdapter;
    VocalMainData mMainData;
    LessonSetDetail mSetDetail;
    /**
     * Request code matched in onActivityResult to recognise the return from the pay screen.
     */
    private final int REQ_PAY_CODE = 16;
    /**
     * Both unbought branches of onSuccess attach this listener. It does nothing until a detail has
     * loaded, and it picks the free or paid path at click time from the latest mSetDetail.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            if(VocalSetDetailActivity.this.mSetDetail!=null){
                if(VocalSetDetailActivity.this.mSetDetail.getPrice()==0){
                    // Free set: claim it directly. The reply lands in onSuccess(LessonListInfo),
                    // which reloads the detail.
                    VocalSetDetailActivity.this.mMainData.requestUserLesson(String.valueOf(VocalSetDetailActivity.this.mSetDetail.getLessonSetId()), null, VocalSetDetailActivity.this);
                }else{
                    // Paid set: copy the product, price and payment-vendor fields into the entity
                    // that ShopPayActivity receives.
                    LessonPayEntity entity = new LessonPayEntity();
                    entity.setProductId(VocalSetDetailActivity.this.mSetDetail.getProductId());
                    entity.setProductCode(VocalSetDetailActivity.this.mSetDetail.getProductCode());
                    entity.setUsdPrice(VocalSetDetailActivity.this.mSetDetail.getUsdPrice());
                    entity.setCreditCardSupport(VocalSetDetailActivity.this.mSetDetail.getCreditCardSupport());
                    entity.setPayerMaxEBankEnabled(VocalSetDetailActivity.this.mSetDetail.getPayerMaxEBankEnabled());
                    entity.setPayerMaxEWalletEnabled(VocalSetDetailActivity.this.mSetDetail.getPayerMaxEWalletEnabled());
                    entity.setPayerMaxBarcodeEnabled(VocalSetDetailActivity.this.mSetDetail.getPayerMaxBarcodeEnabled());
                    entity.setPaymentVendorsEntities(VocalSetDetailActivity.this.mSetDetail.getPaymentVendorsOriginalData(), Arrays.asList(VocalSetDetailActivity.this.mSetDetail.paymentVendorsEntitiesArrays()));
                    entity.setLessonSetId(VocalSetDetailActivity.this.mSetDetail.getLessonSetId());
                    entity.setPrice(VocalSetDetailActivity.this.mSetDetail.getPrice());
                    entity.setName(VocalSetDetailActivity.this.mSetDetail.getName());
                    entity.setCurrencySymbol(VocalSetDetailActivity.this.mSetDetail.getCurrencySymbol());
                    entity.setPayVendors(VocalSetDetailActivity.this.mSetDetail.getPayVendors());
                    VocalSetDetailActivity.this.onPayLesson(entity);
                }
            }
        }
    };

    @Override
    protected void receiveParam() {
    }

    @Override
    protected void initData() {
        // A missing extra gives -1, which is still sent as the request id. The id is captured for
        // the retry listener below, and mErrorView must already be assigned by initViews.
        int lessonSetId = getIntent().getIntExtra("VocalSetDetailActivity",-1);
        mMainData = new VocalMainData(this);
        mMainData.requestLessonSetdetail(lessonSetId,this);
        // Retry hides the error view and repeats the same request; onSuccess makes the list
        // visible again.
        mErrorView.setContentViewOnClickListener(() -> {
            mErrorView.setVisibility(View.GONE);
            mMainData.requestLessonSetdetail(lessonSetId,VocalSetDetailActivity.this);
        });
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_vocal_set_detail);
        TopView topView = findViewById(R.id.top_view);
        topView.initCommonTop(R.string.lesson_set_detail);
        mBuyLesson = findViewById(R.id.buy_lesson);
        mErrorView = findViewById(R.id.error_view);
        mRecyclerView = findViewById(R.id.recycler_view);
        // Two columns; the decoration below insets each item by the parity of its position.
        GridLayoutManager layoutManager = new GridLayoutManager(this,2);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new VocalSetDetailAdapter(this);
        // Tapping a lesson opens its course detail keyed by lesson id; null items are ignored.
        mAdapter.setVocalListener(info -> {
            if(info==null)return;
            Intent intent = new Intent();
            intent.setClass(VocalSetDetailActivity.this,VocalCourseDetailActivity.class);
            intent.putExtra("course_id",info.getLessonId());
            startActivity(intent);
        });
        // Inflated against the RecyclerView but not attached, so the adapter owns it. The name,
        // description and subtitle views live in this header, not in the activity layout.
        View header = LayoutInflater.from(this).inflate(R.layout.header_vocal_set_detail,mRecyclerView,false);
        mName = header.findViewById(R.id.name);
        mDesc = header.findViewById(R.id.desc);
        mLessonTitle = header.findViewById(R.id.sub_lesson_title);
        mAdapter.setHeaderView(header);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Position 0 gets no inset. After it, even positions get a 10dp right inset and
                // odd ones a 10dp left inset; for example position 1 pads left and position 2 pads
                // right.
                int pos = parent.getChildLayoutPosition(view);
                if(pos ==0) return;
                if(pos %2==0){
                    outRect.set(0,0, DipPxConversion.dip2px(10.0F),0);
                }else{
                    outRect.set(DipPxConversion.dip2px(10.0F),0,0 ,0);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    public void onSuccess(LessonSetDetail info) {
        // Undoes the GONE that onFail sets on a network error.
        mRecyclerView.setVisibility(View.VISIBLE);
        mSetDetail = info;
        mName.setText(info.getName());
        mDesc.setText(info.getDescription());
        // The subtitle is formatted with the lesson count, so getLessons() must not be null here.
        mLessonTitle.setText(mName.getContext().getResources().getString(R.string.lesson_set_detail_sub_title,info.getLessons().size()));

        // Resets the listener and price display first, so a reload after purchase leaves a bought
        // set with no active button and no prices.
        mBuyLesson.setOnClickListener(null);
        mAdapter.setShowPrice(false);
        if(info.isBuy()){
            mBuyLesson.setVisibility(View.GONE);
        }else{
            long price = info.getPrice();
            // A zero price shows the free-charge label; any other price is formatted with the
            // set's currency symbol. Both branches attach the same listener and show prices.
            if(price ==0){
                mBuyLesson.setText(R.string.course_book_detail_free_charge);
                mBuyLesson.setOnClickListener(onBaseClickListener);
                mAdapter.setShowPrice(true);
            }else {
                String priceStr = PriceUtil.getPrice(mSetDetail.getCurrencySymbol(),price);
                mBuyLesson.setText(getString(R.string.course_book_detail_buy,priceStr));
                mBuyLesson.setOnClickListener(onBaseClickListener);
                mAdapter.setShowPrice(true);
            }
            mBuyLesson.setVisibility(View.VISIBLE);
        }

        mAdapter.setData(info.getCurrencySymbol(),info.getLessons());


    }

    @Override
    public void onSuccess(LessonListInfo userVocal) {
        // Claiming the free set succeeded, so reload to refresh isBuy() and hide the button.
        mMainData.requestLessonSetdetail(mSetDetail.getLessonSetId(),this);
    }

    @Override
    public void onFail(int code, String msg) {
        // Network-level errors swap the list for the retry view. Code 460002 shows a cancelable
        // dialog whose positive button closes the screen, and anything else toasts the server
        // message.
        if(ErrorCodeConfig.hasBaseNetError(code)){
            mErrorView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }else if(code == 460002){
            DialogHint.make(DialogConfig.Type.Cancelable,this,
                    getResources().getString(R.string.course_book_detail_off_shelf_tip), R.string.course_book_detail_off_shelf_positive_button,()->finish()).show();
        }else {
            ToastUtils.showText(msg);
        }
    }

    public void onPayLesson(LessonPayEntity lessonPayEntity) {
        // The vendor list travels both inside the entity and as separate extras. The raw vendor
        // JSON is sent as a string and is added only when present.
        if(lessonPayEntity ==null) return;
        Intent intent = new Intent();
        intent.putExtra("LESSON_INFO",lessonPayEntity);
        intent.putExtra("currency_symbol",lessonPayEntity.getCurrencySymbol());
        intent.putExtra("currency_pay_vendors",lessonPayEntity.paymentVendorsEntitiesArrays());
        JSONArray jsonArray = lessonPayEntity.getPaymentVendorsOriginalData();
        if(jsonArray!=null){
            intent.putExtra("currency_pay_vendors_original_data",jsonArray.toString());
        }
        intent.putExtra("pay_type","pay_type_lesson");
        intent.setClass(this,ShopPayActivity.class);
        // The result comes back through onActivityResult with REQ_PAY_CODE.
        startActivityForResult(intent,REQ_PAY_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful payment reloads the detail; a cancel or any other code leaves the
        // screen unchanged.
        if(requestCode == REQ_PAY_CODE && resultCode == Activity.RESULT_OK){
            mMainData.requestLessonSetdetail(mSetDetail.getLessonSetId(),this);
        }
    }

    @Override
    public void finish() {
        // This runs on every finish, including the dialog button. A result is set only once a
        // detail has loaded, so a screen closed before loading returns no data.
        if(mSetDetail!=null){
            Intent intent = new Intent();
            intent.putExtra("course_id",mSetDetail.getLessonSetId());
            intent.putExtra("course_buy",mSetDetail.isBuy());
            setResult(Activity.RESULT_OK,intent);
        }
        super.finish();
    }
}
