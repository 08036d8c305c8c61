/*
 * Shows the second step of the prize-exchange dialog, where a prize is given to another user. The
 * host passes the prize through setData, and passes the found user or null through setUser after
 * the fragment forwards a typed game id through searchUser. Both methods write to views, so they
 * need onViewCreated to have run first. Confirm hands the current user and prize to the listener,
 * the back button returns to the first step, and taps on the root view or the back button close
 * the soft keyboard. onViewCreated starts in the empty-result state with a grey confirm button.
 */
package com.pelnoren.chunk.controller.dialog.claw.awards;

import android.graphics.Outline;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.model.claw.ClawDollPrizesEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

public class ClawAwardsExchangeFragmentNext extends BaseFragment {

    /**
     * Host callbacks; each one is skipped while no listener has been set.
     */
    public interface AwardsExchangeFragmentNextListener {
        void dismissDialog();

        void clickBefore();

        void confirmSendGifts(BaseUserEntity mUser, ClawDollPrizesEntity mPrizes);

        void searchUser(String gameId);
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            AwardsExchangeFragmentNextListener listener = mListener;
            switch (v.getId()) {
                // 关闭
                case R.id.imgCloseNext: {
                    if (listener != null) {
                        listener.dismissDialog();
                    }
                    break;
                }
                // 确认赠送
                case R.id.tvConfirm: {
                    // Needs only a prize; mUser is passed as is and is null when no search result
                    // has been set.
                    if (listener != null && mPrizes != null) {
                        listener.confirmSendGifts(mUser, mPrizes);
                    }
                    break;
                }
                // 上一步
                case R.id.tvBefore: {
                    if (listener != null) {
                        listener.clickBefore();
                    }
                    // Closes the keyboard even when no listener is set.
                    SoftKeyboardUtils.closeSoftKeyBoard(etSearch);
                    break;
                }
                // 搜索
                case R.id.tvSearch: {
                    if (listener != null) {
                        Editable editable = etSearch.getText();
                        // A null text becomes a null id, and TextUtils.isEmpty rejects both null
                        // and an empty string. So only non-empty input reaches the host; otherwise
                        // a hint toast is shown.
                        String gameId = editable != null ? editable.toString() : null;
                        if (!TextUtils.isEmpty(gameId)) {
                            listener.searchUser(gameId);
                        } else {
                            ToastUtils.showText(R.string.claw_awards_exchange_next_search_hint);
                        }
                    }
                    break;
                }
                // 关闭软键盘
                case R.id.rootView: {
                    SoftKeyboardUtils.closeSoftKeyBoard(etSearch);
                    break;
                }
            }
        }
    };
    private ImageView imgAwards;
    private BaseTextView tvAwardsName;
    private AwardsExchangeFragmentNextListener mListener;
    private View rlSearchEmpty;
    private ImageView imgSearchResultAvatar;
    private BaseTextView tvSearchResultName;
    private View clSearchResult;
    private BaseTextView tvConfirm;
    private View llAwardsView;
    private BaseEditText etSearch;
    /**
     * Current search result, or null while none is shown.
     */
    private BaseUserEntity mUser;
    /**
     * Prize to give, set through setData; confirm does nothing while it is null.
     */
    private ClawDollPrizesEntity mPrizes;

    public ClawAwardsExchangeFragmentNext setListener(AwardsExchangeFragmentNextListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_claw_awards_exchange_next, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.imgCloseNext).setOnClickListener(mOnBaseClickListener);
        view.findViewById(R.id.rootView).setOnClickListener(mOnBaseClickListener);
        etSearch = (BaseEditText) findViewById(R.id.etSearch);
        imgAwards = (ImageView) findViewById(R.id.imgAwards);
        tvAwardsName = (BaseTextView) findViewById(R.id.tvAwardsName);
        imgSearchResultAvatar = (ImageView) findViewById(R.id.imgSearchResultAvatar);
        tvSearchResultName = (BaseTextView) findViewById(R.id.tvSearchResultName);
        rlSearchEmpty = findViewById(R.id.rlSearchEmpty);
        clSearchResult = findViewById(R.id.clSearchResult);
        view.findViewById(R.id.tvSearch).setOnClickListener(mOnBaseClickListener);
        view.findViewById(R.id.tvBefore).setOnClickListener(mOnBaseClickListener);
        tvConfirm = (BaseTextView) view.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(mOnBaseClickListener);
        llAwardsView = findViewById(R.id.awardsView);

        // Starts with no user: the empty panel is shown and confirm is greyed out.
        setUser(null);
    }

    /**
     * 设置用户
     */
    public void setUser(BaseUserEntity user) {
        // Passing the user already shown only re-shows the result panel and skips rebinding the
        // name, avatar and button. Null never takes this path, so setUser(null) always resets to
        // the empty state.
        if (mUser != null && mUser == user) {
            rlSearchEmpty.setVisibility(View.GONE);
            clSearchResult.setVisibility(View.VISIBLE);
            return;
        }
        mUser = user;
        if (mUser != null) {
            rlSearchEmpty.setVisibility(View.GONE);
            clSearchResult.setVisibility(View.VISIBLE);
            tvSearchResultName.setText(user.getNickname());
            // The avatar is loaded with a builder given R.drawable.public_default_head and a
            // circular displayer.
            ImageLoader.ins().displayImage(mUser.getPortrait(), imgSearchResultAvatar,
                    LoadImageUtils.getBuilder(R.drawable.public_default_head)
                            .displayer(new CircleBitmapDisplayer())
                            .build());
            // Confirm turns orange once a user is set and grey again for null, matching the first
            // step's button styles.
            tvConfirm.setBackgroundResource(R.drawable.shape_solid_ff8e43_stroke_none_radius_20);
            tvConfirm.setTextColor(ContextCompat.getColor(tvConfirm.getContext(), R.color.white));
        } else {
            rlSearchEmpty.setVisibility(View.VISIBLE);
            clSearchResult.setVisibility(View.GONE);
            tvConfirm.setBackgroundResource(R.drawable.shape_solid_e5e5e5_stroke_none_radius_20);
            tvConfirm.setTextColor(ContextCompat.getColor(tvConfirm.getContext(), R.color.color_999999));
        }
    }

    /**
     * 设置礼物
     */
    public void setData(ClawDollPrizesEntity prizesEntity) {
        mPrizes = prizesEntity;
        // A null prize clears mPrizes, which blocks confirm, but leaves the previous name, image
        // and outline in place.
        if (mPrizes != null) {
            tvAwardsName.setText(mPrizes.getName());
            // The padding dimension is reused as the corner radius; it is final so the outline
            // provider below can capture it.
            final int dimensionPixelSize = tvAwardsName.getResources().getDimensionPixelSize(R.dimen.padding_normal);
            ImageLoader.ins().displayImage(mPrizes.getCoverImage(), imgAwards, LoadImageUtils.getBuilder()
                    .build());
            ViewOutlineProvider provider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is computed from the view's current size each time, so the
                    // rounded corners follow layout changes.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dimensionPixelSize);
                }
            };
            // Clipping to the outline makes the prize block's content follow the rounded corners.
            llAwardsView.setClipToOutline(true);
            llAwardsView.setOutlineProvider(provider);
        }
    }

}
