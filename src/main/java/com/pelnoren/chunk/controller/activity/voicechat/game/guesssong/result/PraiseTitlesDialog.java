package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.result;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnoren.chunk.model.guess.song.BasePraiseTitleEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * Lists the praise titles that can be given to a player of the result page. A tap on a title
 * hands it to the listener; after a failed load a tap on the hint asks the listener to reload.
 */
public class PraiseTitlesDialog extends Dialog {

    public interface CallbackListener {
        void onChooseUserTitle(PraiseTitlesDialog dialog, BasePraiseTitleEntity praiseTitleEntity);

        void reloadData(PraiseTitlesDialog dialog);
    }

    private final CallbackListener mListener;
    private final LinearLayout mListLayout;

    private PraiseTitlesDialog(Activity activity, BaseUserEntity targetUser, CallbackListener listener) {
        super(activity);
        mListener = listener;
        mListLayout = new LinearLayout(activity);
        mListLayout.setOrientation(LinearLayout.VERTICAL);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(mListLayout);
        setContentView(scrollView);
        setCanceledOnTouchOutside(true);
    }

    public static PraiseTitlesDialog makeDialog(Activity activity, BaseUserEntity targetUser, CallbackListener listener) {
        return new PraiseTitlesDialog(activity, targetUser, listener);
    }

    /**
     * Replaces the shown titles; entries that are null are skipped.
     */
    public void update(List<BasePraiseTitleEntity> praiseTitles) {
        mListLayout.removeAllViews();
        if (praiseTitles == null) {
            return;
        }
        for (final BasePraiseTitleEntity entity : praiseTitles) {
            if (entity == null) {
                continue;
            }
            TextView item = newItemView();
            item.setText(entity.getName());
            item.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onChooseUserTitle(PraiseTitlesDialog.this, entity);
                }
            });
            mListLayout.addView(item);
        }
    }

    public void onLoadFailed() {
        mListLayout.removeAllViews();
        TextView hint = newItemView();
        hint.setText(R.string.resource_loading_failed_please_retry);
        hint.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.reloadData(PraiseTitlesDialog.this);
            }
        });
        mListLayout.addView(hint);
    }

    private TextView newItemView() {
        TextView textView = new TextView(getContext());
        int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
