/*
 * Shows a bottom-anchored, full-width gift picker with a horizontal gift list, the user's balance
 * and a singer name. It reports gift taps and recharge taps to one listener. The setters cache
 * data in fields and write to the views only while the dialog is showing; show() then reapplies
 * every cached value, so data set before the first show still appears. Views and the adapter are
 * created in onCreate, which Dialog runs on the first show, in the order bindViews, addListener,
 * initData, because the later steps use fields the earlier ones assign.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.widget.MyRecyclerView;
import com.pelnoren.chunk.controller.adapter.gift.GiftPanelAdapter;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class GiftPanelDialog2 extends Dialog implements GiftPanelAdapter.GiftClickListener, DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {
    /**
     * Held weakly and handed out only through provideActivity.
     */
    private final WeakReference<Activity> mActivity;
    //歌手名字
    private BaseTextView giftPanelDialog_btv_singerName;
    //礼物列表
    private MyRecyclerView giftPanelDialog_mrv_giftList;
    //k豆数量
    private BaseTextView giftPanelDialog_btv_kDNum;
    //充值按钮
    private BaseTextView giftPanelDialog_btv_buy;
    //送礼物提示
    private BaseTextView giftPanelDialog_btv_tips;
    private String mSingerName;

    private GiftPanelAdapter mAdapter;
    private List<ImagePresentEntity> mGiftList;

    private GiftPanelDialogListener mListener;

    /**
     * Holds one listener at a time; a later call replaces it, and null turns both callbacks off.
     */
    public void setListener(GiftPanelDialogListener l) {
        this.mListener = l;
    }

    /**
     * Stores the list for the next show; the adapter is refreshed now only while visible, since
     * mAdapter stays null until onCreate.
     */
    public void setGifts(List<ImagePresentEntity> gifts) {
        mGiftList = gifts;
        if (mAdapter != null && isShowing()) {
            mAdapter.refreshData(gifts);
        }
    }

    public void setSingerName(String singerName) {
        // Null becomes "", so the text view never receives null.
        if (singerName == null) {
            singerName = "";
        }
        mSingerName = singerName;
        if (giftPanelDialog_btv_singerName != null && isShowing()) {
            giftPanelDialog_btv_singerName.setText(singerName);
        }
    }

    /**
     * Re-reads the balance from BaseUserConfig; does nothing while hidden, since show() reads it
     * anyway.
     */
    public void refreshKDNum() {
        if (giftPanelDialog_btv_kDNum != null && isShowing()) {
            giftPanelDialog_btv_kDNum.setText(String.valueOf(BaseUserConfig.ins().getKdNum()));
        }
    }

    public GiftPanelDialog2(Activity activity) {
        super(activity, R.style.dialog_opacity);
        mActivity = new WeakReference<Activity>(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_send_gift);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams paramsDlg = window.getAttributes();
            // Full display width, combined with bottom gravity, makes the panel span the bottom of
            // the screen.
            paramsDlg.width = DeviceConfig.displayWidthPixels();

            paramsDlg.dimAmount = 0.7f; // Dim level. 0.0 - no dim, 1.0 - completely opaque 设置对话框背景的透明度

            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.dialogListWindowAnim);
            window.setAttributes(paramsDlg);
        }
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Order matters: addListener and initData use views found by bindViews.
        bindViews();
        addListener();
        initData();
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so mAdapter and the views exist before the
        // next lines use them.
        super.show();
        mAdapter.refreshData(mGiftList);
        giftPanelDialog_btv_kDNum.setText(String.valueOf(BaseUserConfig.ins().getKdNum()));
        giftPanelDialog_btv_singerName.setText(mSingerName);
    }

    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    /**
     * 初始化view
     */
    public void bindViews() {

        giftPanelDialog_btv_singerName = (BaseTextView) findViewById(R.id.dialog_send_gift_singer);
        giftPanelDialog_mrv_giftList = (MyRecyclerView) findViewById(R.id.dialog_room_image_gift_recyclerview);
        giftPanelDialog_btv_kDNum = (BaseTextView) findViewById(R.id.dialog_send_gift_kdnum);
        // The balance is written here and again in show(), so it is current each time the panel
        // appears.
        giftPanelDialog_btv_kDNum.setText(String.valueOf(BaseUserConfig.ins().getKdNum()));
        giftPanelDialog_btv_buy = (BaseTextView) findViewById(R.id.dialog_send_gift_recharge);
        giftPanelDialog_btv_tips = (BaseTextView) findViewById(R.id.tv_send_gift_tip);

        LinearLayoutManager imageLayoutManager = new LinearLayoutManager(getOwnerActivity());
        // Horizontal orientation gives a single scrolling row of gifts.
        imageLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        giftPanelDialog_mrv_giftList.setLayoutManager(imageLayoutManager);
    }

    private void addListener() {
        giftPanelDialog_btv_buy.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // Dismisses before notifying, so the listener runs with the panel already closed.
                GiftPanelDialog2.this.dismiss();

                if (mListener != null) {
                    mListener.onBuyKDClicked();
                }
            }
        });
    }

    private void initData() {
        showGiftData();
    }

    private void showGiftData() {
        mAdapter = new GiftPanelAdapter();
        mAdapter.setListener(this);
        // After the adapter is attached, change animations are turned off so refreshed items are
        // not crossfaded.
        giftPanelDialog_mrv_giftList.setAdapter(mAdapter);
        ((SimpleItemAnimator) giftPanelDialog_mrv_giftList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onGiftClicked(ImagePresentEntity gift) {
        // The gift's memo, converted through LangManager, is shown on every tap and stays visible;
        // the panel is not dismissed on send.
        giftPanelDialog_btv_tips.setText(LangManager.instance().convertString(gift.getMemo()));
        giftPanelDialog_btv_tips.setVisibility(View.VISIBLE);

        if (mListener != null) {
            mListener.onSendGiftClicked(gift);
        }
    }

    @Override
    public int providePriority() {
        // Same fixed priority value as ChangeInfoDialog.
        return 200;
    }

    /**
     * Implemented by the owner: onSendGiftClicked receives the tapped gift, and onBuyKDClicked
     * fires after the panel has closed.
     */
    public interface GiftPanelDialogListener {
        void onSendGiftClicked(ImagePresentEntity gift);

        void onBuyKDClicked();
    }
}
