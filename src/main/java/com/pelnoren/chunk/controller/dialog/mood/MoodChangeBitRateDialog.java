/*
 * Shows a bottom-anchored dialog where the user picks between the Normal and High accompaniment
 * audio types and reports the choice through MoodChangeBitRateDialogListener. The static factory
 * writes the initial type, the accompaniment and the listener straight into fields. onViewCreated
 * then marks the initial type and fills each row's description, adding file sizes when an
 * accompaniment is given. Row taps only move the selection held in mSelectingAudioType. The
 * confirm button passes that selection to onBitRateConfirmed and dismisses, and onViewDestroyed
 * passes the same field to onDismissed, so both callbacks see whatever was last selected.
 */
package com.pelnoren.chunk.controller.dialog.mood;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.dialog.base.BaseDialogFragmentBizarreTypeDialog;
import com.pelnoren.chunk.app.utils.AccompanyUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.party.R;

public class MoodChangeBitRateDialog extends BaseDialogFragmentBizarreTypeDialog implements DialogHint.AutoPriorityProvider {

    private ImageView moodBitRateChangeDialog_iv_highItemSelected;
    private ImageView moodBitRateChangeDialog_iv_normalItemSelected;
    private LinearLayout moodBitRateChangeDialog_ll_highItem;
    private LinearLayout moodBitRateChangeDialog_ll_normalItem;
    private TextView moodBitRateChangeDialog_tv_confirm;
    private TextView moodBitRateChangeDialog_tv_highItemDesc;
    private TextView moodBitRateChangeDialog_tv_normalItemDesc;
    private MoodChangeBitRateDialogListener mListener;
    /**
     * Holds the current selection. It starts null, so the first updateSelectedAudioType call with
     * a non-null type always repaints both icons.
     */
    private AccompanyUtils.AccompanyAudioType mSelectingAudioType;
    /**
     * Set by make and read only once, in onViewCreated.
     */
    private AccompanyUtils.AccompanyAudioType mInitialAudioType;
    /**
     * Optional accompaniment; when it is null, each row shows only its rate text, without a file
     * size.
     */
    private AccompanyInfo mAccompany;

    /**
     * Builds the dialog and wraps it in a DialogHint without showing it, so the caller must show
     * it. The values go into plain fields rather than fragment arguments.
     */
    public static DialogHint make(
            final FragmentActivity activity,
            final AccompanyUtils.AccompanyAudioType type,
            AccompanyInfo accompany,
            final MoodChangeBitRateDialogListener listener
    ) {
        final MoodChangeBitRateDialog dialog = new MoodChangeBitRateDialog();
        dialog.setDependentActivity(activity);
        dialog.mAccompany = accompany;
        dialog.mInitialAudioType = type;
        dialog.mListener = listener;

        return DialogHint.make(dialog);
    }

    @Override
    protected int provideDialogFragmentStyle() {
        return 2;
    }

    @Override
    protected int provideThemeStyle() {
        return R.style.CustomDialogFragmentWithAnimAndClipBoard;
    }

    @Override
    protected String provideTag() {
        return "MoodChangeBitRateDialog";
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        final View contentView = inflater.inflate(R.layout.dialog_mood_bit_rate_change, container, false);

        moodBitRateChangeDialog_ll_normalItem = (LinearLayout) contentView.findViewById(R.id.moodBitRateChangeDialog_ll_normalItem);
        moodBitRateChangeDialog_ll_highItem = (LinearLayout) contentView.findViewById(R.id.moodBitRateChangeDialog_ll_highItem);
        moodBitRateChangeDialog_iv_normalItemSelected = (ImageView) contentView.findViewById(R.id.moodBitRateChangeDialog_iv_normalItemSelected);
        moodBitRateChangeDialog_iv_highItemSelected = (ImageView) contentView.findViewById(R.id.moodBitRateChangeDialog_iv_highItemSelected);
        moodBitRateChangeDialog_tv_normalItemDesc = (TextView) contentView.findViewById(R.id.moodBitRateChangeDialog_tv_normalItemDesc);
        moodBitRateChangeDialog_tv_highItemDesc = (TextView) contentView.findViewById(R.id.moodBitRateChangeDialog_tv_highItemDesc);
        moodBitRateChangeDialog_tv_confirm = (TextView) contentView.findViewById(R.id.moodBitRateChangeDialog_tv_confirm);

        return contentView;
    }

    @Override
    protected void onViewCreated() {
        // Marks the initial type before any listener is attached. A null initial type leaves both
        // icons as laid out, because the field already holds null and nothing changes.
        updateSelectedAudioType(mInitialAudioType);

        if (mAccompany != null) {
            final Resources resources = moodBitRateChangeDialog_tv_normalItemDesc.getContext().getResources();
            // 普通音质
            String normalValue = NumberUtil.vipAccompanyFileSizeFormat(mAccompany.getBeatFileSize(AccompanyUtils.AccompanyAudioType.Normal));
            // Each description is the rate text followed directly by the formatted size wrapped in
            // the file-size string, with no separator added here. The normal row uses the Normal
            // file size and the high row uses the High one.
            String normalFileSizeDesc = resources.getString(R.string.mood_bit_rate_change_file_size, normalValue);
            String normalRateDesc = resources.getString(R.string.accompany_audio_rate_change_normal_rate);
            StringBuilder flexibleTitle = new StringBuilder(normalRateDesc).append(normalFileSizeDesc);
            moodBitRateChangeDialog_tv_normalItemDesc.setText(flexibleTitle.toString());

            // 高音质
            String highValue = NumberUtil.vipAccompanyFileSizeFormat(mAccompany.getBeatFileSize(AccompanyUtils.AccompanyAudioType.High));
            String highFileSizeDesc = resources.getString(R.string.mood_bit_rate_change_file_size, highValue);
            String highRateDesc = resources.getString(R.string.accompany_audio_rate_change_high_rate);
            StringBuilder highTitle = new StringBuilder(highRateDesc).append(highFileSizeDesc);
            moodBitRateChangeDialog_tv_highItemDesc.setText(highTitle.toString());

        } else {
            // Without an accompaniment no sizes are known, so each row shows just its rate text.
            moodBitRateChangeDialog_tv_normalItemDesc.setText(R.string.accompany_audio_rate_change_normal_rate);
            moodBitRateChangeDialog_tv_highItemDesc.setText(R.string.accompany_audio_rate_change_high_rate);
        }

        moodBitRateChangeDialog_ll_normalItem.setOnClickListener(mClickListener);
        moodBitRateChangeDialog_ll_highItem.setOnClickListener(mClickListener);
        moodBitRateChangeDialog_tv_confirm.setOnClickListener(mClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Dialog dialog = getDialog();
        if (dialog != null) {
            final Window window = dialog.getWindow();
            if (window != null) {
                final WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    // Stretches the window to full width, sizes it to its content and pins it to
                    // the bottom edge with no margins. This runs after super and is skipped
                    // silently if the dialog, the window or its attributes are null.
                    params.width = MATCH_PARENT;
                    params.height = WRAP_CONTENT;
                    params.gravity = Gravity.BOTTOM;
                    params.horizontalMargin = 0;
                    params.verticalMargin = 0;
                    window.setAttributes(params);
                }
            }
        }
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        // Back press and taps outside close the dialog without calling onBitRateConfirmed, since
        // only the confirm button calls it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onViewDestroyed() {
        // Reports mSelectingAudioType whether or not confirm was tapped, so a row that was tapped
        // and then abandoned still arrives here.
        if (mListener != null) {
            mListener.onDismissed(mSelectingAudioType);
        }
    }

    /**
     * Repaints only when the type changes. Normal marks the normal row, and any other value, High
     * included, marks the high row. Example: with an initial type of High, a tap on the normal row
     * sets Normal and swaps both icons; a second tap on the normal row does nothing.
     */
    private void updateSelectedAudioType(AccompanyUtils.AccompanyAudioType type) {
        if (mSelectingAudioType != type) {
            mSelectingAudioType = type;

            if (mSelectingAudioType == AccompanyUtils.AccompanyAudioType.Normal) {
                moodBitRateChangeDialog_iv_normalItemSelected.setImageResource(R.drawable.library_hq_select);
                moodBitRateChangeDialog_iv_highItemSelected.setImageResource(R.drawable.library_hq_unselect);

            } else {
                moodBitRateChangeDialog_iv_normalItemSelected.setImageResource(R.drawable.library_hq_unselect);
                moodBitRateChangeDialog_iv_highItemSelected.setImageResource(R.drawable.library_hq_select);
            }
        }
    }

    @Override
    public int providePriority() {
        return 200;
    }

    /**
     * Tells views apart by identity against the fields bound in onInflateView. A row tap only
     * changes the selection; only the confirm button notifies the listener and dismisses.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == moodBitRateChangeDialog_ll_highItem) {
                updateSelectedAudioType(AccompanyUtils.AccompanyAudioType.High);

            } else if (v == moodBitRateChangeDialog_ll_normalItem) {
                updateSelectedAudioType(AccompanyUtils.AccompanyAudioType.Normal);

            } else if (v == moodBitRateChangeDialog_tv_confirm) {
                // Confirms the current selection, which is still the initial type if no row was
                // tapped.
                if (mListener != null) {
                    mListener.onBitRateConfirmed(mSelectingAudioType);
                }

                dismiss();
            }
        }
    };

    /**
     * Both callbacks receive the selection at that moment. It can be null if the dialog was made
     * with a null type and no row was tapped.
     */
    public interface MoodChangeBitRateDialogListener {
        /**
         * 比特率确定
         *
         * @param audioType
         */
        void onBitRateConfirmed(AccompanyUtils.AccompanyAudioType audioType);

        /**
         * 关闭回调
         *
         * @param audioType
         */
        void onDismissed(AccompanyUtils.AccompanyAudioType audioType);
    }
}
