/*
 * Lists the card products of one kind and hands the chosen one to MyCardActivity for payment. The
 * "platform_pay" extra picks the kind: "KD_BEAN" uses MyCardKDListAdapter and the KD product
 * request, "GOLD_COIN" uses MyCardGoldListAdapter and the gold request, and any other value shows
 * an empty list and sends no request. initViews creates the adapter that the initData callbacks
 * later fill, and sets up an error view whose tap hides it and retries initData. Tapping an item
 * starts MyCardActivity with the product id, product code, room id and a promotion JSON string.
 */
package com.pelnoren.chunk.controller.activity.users.shop.v2.card;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.adapter.users.shop.MyCardGoldListAdapter;
import com.pelnoren.chunk.controller.adapter.users.shop.MyCardKDListAdapter;
import com.pelnoren.chunk.model.user.shop.GoldCoinEntity;
import com.pelnoren.chunk.model.user.shop.KDShopEntity;
import com.pelnoren.party.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardListActivity extends BaseActivity implements MyCardKDListAdapter.IPayClickListener, MyCardGoldListAdapter.IPayClickListener {
    private ErrorView errorView;
    private MyCardKDListAdapter mMyCardKDListAdapter;
    private MyCardGoldListAdapter mMyCardGoldListAdapter;
    /**
     * Taken from the launching intent only so it can be passed through to MyCardActivity.
     */
    private String roomId;
    private String productCode;
    private MyCardModel mMyCardModel;

    @Override
    public void receiveParam() {
        Intent parentIntent = getIntent();
        roomId = parentIntent.getStringExtra("roomId");
        productCode = parentIntent.getStringExtra("platform_pay");
        mMyCardModel = new MyCardModel(this);
    }

    @Override
    public void initData() {
        // TextUtils.equals accepts a null productCode, so no request is made when the extra is
        // missing.
        if (TextUtils.equals(productCode, "KD_BEAN")) {
            if (mMyCardModel != null) {
                mMyCardModel.getOnlineMyCardProductList(getOnlineMyCardProductList);
            }
        } else if (TextUtils.equals(productCode, "GOLD_COIN")) {
            if (mMyCardModel != null) {
                mMyCardModel.getOnlineGoldMyCardProductList(iShopGoldMyCardDataListener);
            }
        }
    }



    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);

        setContentView(R.layout.shop_activity);
        TopView topView = findViewById(R.id.topview);
        topView.initCommonTop(getResources().getString(R.string.my_card_card_count_recharge));

        ListView listView = findViewById(R.id.K_listview);

        // Returning here also skips the error view setup, which leaves errorView null; every later
        // use of it is null-checked for that reason.
        if (productCode == null) {
            return;
        }

        switch (productCode) {
            case "KD_BEAN":
                mMyCardKDListAdapter = new MyCardKDListAdapter(this);
                mMyCardKDListAdapter.setOnPayClickListener(this);
                listView.setAdapter(mMyCardKDListAdapter);
                break;

            case "GOLD_COIN":
                mMyCardGoldListAdapter = new MyCardGoldListAdapter(this);
                mMyCardGoldListAdapter.setOnPayClickListener(this);
                listView.setAdapter(mMyCardGoldListAdapter);
                break;
        }

        errorView = findViewById(R.id.errorView);
        // Retry path: the view is hidden first, so it appears again only if onError runs again for
        // the new request.
        errorView.setContentViewOnClickListener(() -> {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            initData();
        });

        // At start, visibility follows getNetWorkState alone: a result of 0 shows the error view
        // and anything else hides it. The list callbacks change it again later.
        if (NetworkUtils.getNetWorkState() == 0) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }


    private final MyCardModel.IShopMyCardDataListener getOnlineMyCardProductList = new MyCardModel.IShopMyCardDataListener() {
        @Override
        public void onSuccess(List<KDShopEntity> kdList) {
            // Results that arrive after the screen has started finishing are dropped instead of
            // being pushed into the adapter.
            if (isFinishing()) {
                return;
            }
            if (mMyCardKDListAdapter != null) {
                mMyCardKDListAdapter.setData(null, kdList);
            }

            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError() {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        }
    };

    private final MyCardModel.IShopGoldMyCardDataListener iShopGoldMyCardDataListener = new MyCardModel.IShopGoldMyCardDataListener() {

        @Override
        public void onSuccess(List<GoldCoinEntity> goldCoinEntities) {
            // Same finishing guard as in the KD callback.
            if (isFinishing()) {
                return;
            }
            if (mMyCardGoldListAdapter != null) {
                mMyCardGoldListAdapter.setData(null, goldCoinEntities);
            }

            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError() {
            if (errorView != null) {
                errorView.setVisibility(View.VISIBLE);
            }
        }

    };

    @Override
    public void onPayKdClick(KDShopEntity kdShopEntity) {
        if (kdShopEntity == null)
            return;
        Intent intent = new Intent();
        // MyCardActivity reads these back under the same keys: "pay_type" becomes the productId it
        // sends and "platform_pay" becomes the productCode. The key names don't match their
        // contents, so both screens must change together.
        intent.putExtra("pay_type", kdShopEntity.getProductId());
        intent.putExtra("roomId", roomId);
        intent.putExtra("platform_pay", kdShopEntity.getProductCode());
        intent.putExtra("promotion",getDiscountInformation(kdShopEntity.getId(),kdShopEntity.getDiscount(),kdShopEntity.getType(),kdShopEntity.getNum()));
        intent.setClass(this, MyCardActivity.class);
        startActivity(intent);

    }

    @Override
    public void onPayGoldClick(GoldCoinEntity goldCoinEntity) {
        if (goldCoinEntity == null)
            return;
        Intent intent = new Intent();
        intent.putExtra("pay_type", goldCoinEntity.getProductId());
        intent.putExtra("roomId", roomId);
        intent.putExtra("platform_pay", goldCoinEntity.getProductCode());
        intent.putExtra("promotion",getDiscountInformation(goldCoinEntity.getId(),goldCoinEntity.getDiscount(),goldCoinEntity.getType(),goldCoinEntity.getNum()));
        intent.setClass(this, MyCardActivity.class);
        startActivity(intent);
    }

    /**
     * 获取折扣信息
     */
    public String getDiscountInformation(String id, float discount, String type, int num){
        // Builds the promotion string with id and discount at the top level and type and num in a
        // nested "bonus" object, leaving out each value that is empty or zero. For example, id
        // "7", discount 0.5, an empty type and num 5 give
        // {"id":"7","discount":0.5,"bonus":{"num":5}}, and all four empty or zero give "{}".
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonBonus = new JSONObject();
        try {
            if(!TextUtils.isEmpty(id)){
                jsonObject.put("id", id);
            }
            if(discount != 0){
                jsonObject.put("discount",discount);
            }
            if(!TextUtils.isEmpty(type)){
                jsonBonus.put("type", type);
            }
            if(num != 0){
                jsonBonus.put("num", num);
            }
            // The bonus object is attached only when it got at least one key, so no empty "bonus"
            // is sent.
            if(jsonBonus.keys().hasNext()){
                jsonObject.put("bonus",jsonBonus);
            }

        } catch (JSONException e) {
            // On a JSONException the error is only logged, and the keys already put are still
            // returned below.
            LogUtil.e(e);
        }
        return jsonObject.toString();
    }

}
