/*
 * Shows a VIP discount hint with an open-VIP action, inflated from a layout into this centered
 * LinearLayout with a fixed background. Callers choose one of two presentations. setHomeStyleInfo
 * puts a formatted discount text in the hint and hides the gold icon and amount, while setBuyStyle
 * shows a fixed hint plus the icon and a numeric amount. Either call with autoHide hides the whole
 * view. A tap on the open hint is forwarded to the listener supplied by the last presentation that
 * was shown.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.party.R;

public class DialogVipHintView extends LinearLayout {

    private BaseTextView hintTv;
    private View icon2;
    private BaseTextView discountsHint;
    private BaseTextView openHintTv;
    /**
     * Replaced only by a call that shows the view; an autoHide call leaves the previous listener
     * in place.
     */
    private IOpenVipClickListener listener;

    public DialogVipHintView(Context context) {
        this(context, null);
    }

    public DialogVipHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogVipHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * This constructor also runs init(), so the child views are inflated and looked up.
     */
    public DialogVipHintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.vip_discount_bg__panel);
        // attachToRoot true adds the inflated children directly to this layout, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.vip_dialog_hint, this, true);
        hintTv = findViewById(R.id.vip_hint);
        icon2 = findViewById(R.id.gold_icon);
        discountsHint = findViewById(R.id.gold_num);
        openHintTv = findViewById(R.id.open_hint);
        // clickListener is a field initializer, which runs before the constructor body calls init,
        // so it is already set here.
        openHintTv.setOnClickListener(clickListener);
    }

    public void setHomeStyleInfo(boolean autoHide, String discountsStr, IOpenVipClickListener listener) {
        if (autoHide) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            // discountsStr is inserted into the string resource as a format argument.
            hintTv.setText(hintTv.getContext().getString(R.string.dress_shop_dialog_vip_hint_discounts1, discountsStr));
            discountsHint.setVisibility(View.GONE);
            icon2.setVisibility(View.GONE);
            this.listener = listener;
            openHintTv.setVisibility(View.VISIBLE);
        }
    }

    public void setBuyStyle(boolean autoHide, int discounts, IOpenVipClickListener listener) {
        if (autoHide) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            hintTv.setText(hintTv.getContext().getString(R.string.dress_shop_dialog_vip_hint_discounts2));
            icon2.setVisibility(View.VISIBLE);
            discountsHint.setVisibility(View.VISIBLE);
            // The amount is shown as its plain decimal text, so 30 shows as 30.
            discountsHint.setText(String.valueOf(discounts));
            openHintTv.setVisibility(View.VISIBLE);
            this.listener = listener;
        }
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only the open hint has this listener attached, and a tap does nothing if no
            // presentation has supplied a listener yet.
            switch (v.getId()) {
                case R.id.open_hint:
                    if (listener != null) {
                        listener.onOpenVipClick();
                    }
                    break;
            }
        }
    };

    public interface IOpenVipClickListener {
        void onOpenVipClick();
    }

}
