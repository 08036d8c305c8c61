/*
 * Collects a card number and password and submits them as a card purchase for the product chosen
 * on the previous screen. receiveParam reads the room, product and promotion extras from the
 * launching intent and creates the model, and initViews binds the two input fields and the submit
 * button. On a tap, the listener checks both fields, converts the room id to an int and calls buy.
 * buy sends the purchase through MyCardModel and, on success, opens MyCardDetailsActivity and
 * closes this screen.
 */
package com.pelnoren.chunk.controller.activity.users.shop.v2.card;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.party.R;

public class MyCardActivity extends BaseActivity {
    private BaseEditText numberView;
    private BaseEditText pwdView;

    private String roomId;
    private String productCode;
    /**
     * Despite its name, this holds the product id that MyCardListActivity puts under the
     * "pay_type" extra, and buy forwards it as productId.
     */
    private String payType;
    /**
     * JSON text built by MyCardListActivity.getDiscountInformation, passed on unchanged to the
     * purchase request.
     */
    private String promotion;
    private MyCardModel mMyCardModel;

    @Override
    protected void receiveParam() {
        Intent parentIntent = getIntent();
        if (parentIntent != null) {
            roomId = parentIntent.getStringExtra("roomId");
            productCode = parentIntent.getStringExtra("platform_pay");
            payType = parentIntent.getStringExtra("pay_type");
            promotion = parentIntent.getStringExtra("promotion");
        }
        mMyCardModel = new MyCardModel(this);
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.my_card_layout);
        TopView topView = findViewById(R.id.topView);
        topView.initCommonTop(getResources().getString(R.string.my_card_card_count_recharge));


        numberView = findViewById(R.id.numberView);
        pwdView = findViewById(R.id.pwdView);

        findViewById(R.id.submitView).setOnClickListener(baseClickListener);
    }

    @Override
    protected void initData() {

    }

    private final OnBaseClickListener baseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // A null Editable from either field ends the tap silently with no toast, while empty
            // text is reported below with its own message.
            Editable number = numberView.getText();
            Editable pwd = pwdView.getText();
            if (number == null || pwd == null) {
                return;
            }

            String numberStr = number.toString();
            if (TextUtils.isEmpty(numberStr)) {
                ToastUtils.showText(R.string.my_card_card_not_number);
                return;
            }
            String pwdStr = pwd.toString();
            if (TextUtils.isEmpty(pwdStr)) {
                ToastUtils.showText(R.string.my_card_card_not_pwd);
                return;
            }
            // A room id that cannot be parsed is sent as 0
            int roomIdInt = 0;
            // The call to buy sits in finally, so the purchase is sent whether or not parsing
            // succeeded; for example "1024" gives 1024, while null or "abc" throws and leaves 0.
            try {
                roomIdInt = Integer.parseInt(roomId);
            } catch (Exception e) {
                roomIdInt = 0;
            } finally {
                buy(numberStr, pwdStr, payType, roomIdInt, productCode, promotion);
            }


        }
    };

    public void buy(String cardId,String cardPassword,String productId,int roomId,String productCode,String promotion) {
        if (mMyCardModel != null) {
            // The model leaves out empty card, product and promotion values but always sends
            // roomId. Only success navigates, and a failure keeps the user on this form.
            mMyCardModel.getOnlineMyCardBuyProductList(cardId,cardPassword,productId,roomId,productCode,promotion,new MyCardModel.IShopBuyMyCardDataListener() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent(MyCardActivity.this,MyCardDetailsActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onError() {

                }
            });
        }
    }

}
