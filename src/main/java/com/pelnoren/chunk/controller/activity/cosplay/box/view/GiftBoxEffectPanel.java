/*
 * Shows a centered, cancelable dialog with an effect's name and thumbnail and a button that opens
 * a preview of that effect. The button closes the dialog first, then opens
 * PreviewInMicQueueActivity or PreviewOnMicQueueActivity, chosen by the effect's isInMicQueue
 * flag. Cancelling by back press or outside tap is reported through IEffectListener.onDismiss.
 * Closing through dismiss(), as the button does, does not go through the cancel listener.
 */
package com.pelnoren.chunk.controller.activity.cosplay.box.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewInMicQueueActivity;
import com.pelnoren.chunk.controller.activity.dress.preview.PreviewOnMicQueueActivity;
import com.pelnoren.chunk.model.cosplay.box.EffectEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**礼盒--显示物品特效
 */
public class GiftBoxEffectPanel implements DialogHint.BizarreTypeDialog {

    /**
     * 本次请求具体的打开特效的数据
     */
    public static final int REQUEST_GIFT_BOX_SHOW_EFFECT_RESULT_CODE = 17;

    private final WeakReference<Activity> mActivity;
    private final Dialog mDialog;

    private ImageView cosPlayView;
    private BaseTextView tvGiftBoxName;
    private BaseTextView tvGiftBoxLook;

    /**
     * Kept after initData because the button's click handler reads the effect id and queue flag
     * when tapped.
     */
    private final EffectEntity effect;
    private final IEffectListener listener;

    /**
     * Public as well as reachable through make; both paths build the dialog and fill it straight
     * away.
     */
    public GiftBoxEffectPanel(Activity activity, EffectEntity effect, IEffectListener listener) {
        mActivity = new WeakReference<>(activity);
        this.effect = effect;
        mDialog = new Dialog(activity, R.style.theme_dialog);
        this.listener = listener;
        initView();
        initData(effect);
    }

    public static GiftBoxEffectPanel make(Activity activity, EffectEntity info, IEffectListener listener){
        return new GiftBoxEffectPanel(activity, info, listener);
    }


    private void initView() {
        mDialog.setContentView(R.layout.gift_box_effect_panel);
        mDialog.setCancelable(true);//设置是否可点击返回键关闭
        mDialog.setCanceledOnTouchOutside(true);//设置是否可以通过点击对话框外区域关闭对话框
        // Dialog fires this only on cancel (back key or outside tap), not on an explicit
        // dismiss().
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener != null){
                    listener.onDismiss();
                }
            }
        });

        cosPlayView = mDialog.findViewById(R.id.cosPlayView);
        tvGiftBoxName = mDialog.findViewById(R.id.tvGiftBoxName);
        tvGiftBoxLook = mDialog.findViewById(R.id.tvGiftBoxLook);
        tvGiftBoxLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before navigating means the dialog is never left over the preview
                // screen. If the activity is gone or finishing, the panel still closes but nothing
                // opens.
                dismiss();
                Activity activity = mActivity.get();
                if (activity != null && !activity.isFinishing()) {
                    if(effect.isInMicQueue()){
                        // true is passed in the same position where GiftBoxPreviewActivity passes
                        // its isOpenBox value.
                        PreviewInMicQueueActivity.openFromBox(activity, effect.getEffectId(),true);
                    }else{
                        PreviewOnMicQueueActivity.openFromBox(activity, effect.getEffectId(),true);
                    }
                }
            }
        });

        Window window = mDialog.getWindow();
        if(window != null){
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    private void initData(EffectEntity dressItemInfo) {
        // A null effect leaves the name and image as the layout defines them.
        if(dressItemInfo != null){
            String name = dressItemInfo.getName();
            tvGiftBoxName.setText(name);
            // No loading listener is attached, so load failures are not handled here.
            ImageLoader.ins().displayImage(dressItemInfo.getThumbnailUrl(), cosPlayView);
        }
    }

    @Override
    public void show() {
        Activity activity = mActivity.get();
        if (activity != null && !activity.isFinishing()) {
            if(!mDialog.isShowing()){
                mDialog.show();
            }
        }
    }

    @Override
    public void dismiss() {
        // Unlike the detail panel, no flag is kept, since nothing here reacts to late load
        // results.
        if(mDialog.isShowing()){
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

    /**
     * Implemented by the caller to hear that the user cancelled the panel without choosing to
     * look.
     */
    public interface IEffectListener{

        void onDismiss();
    }

}
