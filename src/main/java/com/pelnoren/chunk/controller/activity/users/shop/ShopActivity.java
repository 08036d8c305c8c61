/*
 * Shows a list of purchasable products for a room and hands a chosen product to ShopPayActivity
 * for payment. receiveParam reads the room id, initViews builds the list and the error view, and
 * initData starts the online product fetch whose callbacks fill the adapter or show the error
 * view. Both callbacks null-check the adapter and error view before using them. Tapping a
 * product's pay button stores that product and opens the payment screen for a result, and a
 * RESULT_OK reply shows a success dialog naming the stored product.
 */
package com.pelnoren.chunk.controller.activity.users.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.adapter.users.shop.ShopAdapter;
import com.pelnoren.chunk.model.user.shop.ShopData;
import com.pelnoren.chunk.model.user.shop.ShopKDInfo;
import com.pelnoren.party.R;

import java.util.List;
import java.util.Locale;

public class ShopActivity extends BaseActivity implements ShopAdapter.IPayClickListener{

    /**
     * Room id taken from the launching intent, or null if the extra is absent; it is passed
     * unchanged to the payment screen.
     */
    private String roomId;
    private ShopAdapter shopAdapter;
    /**
     * Product most recently sent to payment, read back in onActivityResult to name it in the
     * success dialog; each new tap overwrites it.
     */
    private ShopKDInfo selectProductInfo;

    /**
     * Request code that ties the payment screen's result back to this activity; onActivityResult
     * ignores results with any other code.
     */
    private final static int MSG_PAY_KD = 1;

    private ShopData mShopData;

    private ErrorView errorView;

    @Override
    public void receiveParam() {
        roomId = getIntent().getStringExtra("roomId");
    }

    @Override
    public void initData() {
        // Success loads the list and hides the error view; failure only shows the error view, so a
        // list loaded earlier stays in the adapter.
        mShopData = new ShopData(this, new ShopData.IShopDataListener() {
            @Override
            public void onSuccess(List<ShopKDInfo> productList) {
                if(shopAdapter != null){
                    shopAdapter.setData(productList);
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
        });
        mShopData.getOnlineProductList();
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.shop_activity);
        TopView topview = (TopView) findViewById(R.id.topview);
        topview.initCommonTop(getResources().getString(R.string.string_k_beans_pay_title));
        ListView kListview = (ListView) findViewById(R.id.K_listview);
        shopAdapter = new ShopAdapter(this);
        shopAdapter.setOnPayClickListener(this);
        kListview.setAdapter(shopAdapter);
        errorView = (ErrorView) findViewById(R.id.errorView);
        // Retry hides the error view before re-requesting; if the request fails again, onError
        // shows it.
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {

            @Override
            public void onRequestData() {
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (mShopData != null) {
                    mShopData.getOnlineProductList();
                }
            }
        });
        // Shows the error view up front when there is no network, separately from the fetch
        // started in initData; a later successful fetch hides it again.
        if (com.pelnoren.chunk.app.utils.NetworkUtils.getNetWorkState() == NetworkUtils.NetWorkType.UNAVAILABLE) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == MSG_PAY_KD){
            if(resultCode == Activity.RESULT_OK){
                // A RESULT_OK arriving with no stored product shows no dialog.
                if(selectProductInfo != null){
                    // The product name fills the placeholder in the success string.
                    DialogUtil.showWarningDlg(this,String.format(Locale.CHINA,getString(R.string.string_pay_success),selectProductInfo.getName()));
                }
            }
        }
    }



    @Override
    public void onPayClick(ShopKDInfo bean) {
        if(bean != null){
            selectProductInfo = bean;
            Bundle bundle = new Bundle();
            // These two keys are how the payment screen receives the product and the room id.
            bundle.putParcelable("KD_BEAN",bean);
            bundle.putString("roomId",roomId);
            // The result comes back through onActivityResult under MSG_PAY_KD.
            startEnterActivityForResult(ShopPayActivity.class,bundle,MSG_PAY_KD);
        }
    }
}
