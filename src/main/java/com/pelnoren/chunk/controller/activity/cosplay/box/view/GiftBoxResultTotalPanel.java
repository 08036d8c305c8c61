/*
 * Builds and controls a centered dialog that shows a formatted fashion count above a three-column
 * grid of dress items, and tells a listener whether the user confirmed or cancelled. The
 * constructor creates the Dialog, then runs initView to wire the views, listeners and adapter,
 * then runs bindData to fill them. That order is needed because bindData uses the views and
 * adapter that initView creates. The Activity is held weakly, so show and bindData check it before
 * use.
 */
package com.pelnoren.chunk.controller.activity.cosplay.box.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.controller.adapter.cosplay.box.GiftBoxResultAdapter;
import com.pelnoren.chunk.model.cosplay.SimpleDressItemInfo;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class GiftBoxResultTotalPanel implements DialogHint.BizarreTypeDialog {

    public interface IGiftBoxResultSureListener {
        void onSure();

        void onCancel();
    }

    /**
     * Held weakly so this panel does not keep the Activity alive; get() may return null once the
     * Activity is gone.
     */
    private final WeakReference<Activity> mActivity;
    private final IGiftBoxResultSureListener listener;
    private final Dialog mDialog;

    private BaseTextView tvGiftBoxSure;
    private RecyclerView recyclerView;
    private BaseTextView tvFashionNum;

    private GiftBoxResultAdapter adapter;


    public static DialogHint.BizarreTypeDialog make(Activity activity, long fashionNum, List<SimpleDressItemInfo> dressItemInfoList, IGiftBoxResultSureListener listener) {
        return new GiftBoxResultTotalPanel(activity, fashionNum, dressItemInfoList, listener);
    }

    public GiftBoxResultTotalPanel(Activity activity, long fashionNum, List<SimpleDressItemInfo> dressItemInfoList, IGiftBoxResultSureListener listener) {
        mActivity = new WeakReference<>(activity);
        mDialog = new Dialog(activity, R.style.CustomDialogFragment);
        this.listener = listener;

        initView(activity);
        bindData(fashionNum, dressItemInfoList);
    }


    private void initView(Activity activity) {
        mDialog.setContentView(R.layout.gift_box_result_total_panel);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        // Runs only on a real cancel, from the back key or a touch outside, not on dismiss(), so
        // the sure button never also triggers onCancel.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        tvGiftBoxSure = mDialog.findViewById(R.id.tvGiftBoxSure);
        tvFashionNum = mDialog.findViewById(R.id.tvFashionNum);

        tvGiftBoxSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog before calling onSure, so the listener already sees it closed.
                dismiss();
                if (listener != null) {
                    listener.onSure();
                }
            }
        });

        recyclerView = mDialog.findViewById(R.id.recyclerView);
        // Reads the weak reference, which still holds the Activity passed to the constructor at
        // this point.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity.get(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new GiftBoxResultAdapter(activity);
        recyclerView.setAdapter(adapter);

        Window window = mDialog.getWindow();
        if(window != null){
            final WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;//中央居中
            window.setAttributes(lp);

        }


    }

    private void bindData(long fashionNum, List<SimpleDressItemInfo> dressItemInfoList) {
        Activity activity = mActivity.get();
        if (activity != null) {
            // Skipped if the Activity is gone, but the adapter below still receives the list.
            tvFashionNum.setText(activity.getString(R.string.dress_fashion_numb_str, NumberUtil.formatNumber(activity, fashionNum)));
        }
        adapter.setData(dressItemInfoList);

    }


    @Override
    public void show() {
        final Activity activity = mActivity.get();
        // Skips showing for a finishing or collected Activity, and the isShowing check keeps a
        // second call from showing the dialog again.
        if (activity != null && !activity.isFinishing()) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }

    @Override
    public void dismiss() {
        // Guarded so a repeated call, such as after the sure button, does nothing once the dialog
        // is closed.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }
}
