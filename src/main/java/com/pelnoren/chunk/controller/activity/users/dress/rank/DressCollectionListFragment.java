/*
 * Shows one dress-collection ranking page: a podium of three crown slots, a scrolling list for the
 * rest of the ranking, and a bar with the current user's own standing. It is the view of an MVP
 * trio: requestData asks the presenter from providePresenter for data, and the answer comes back
 * through the view callbacks below, so the order of those calls decides what ends up visible. The
 * state layout starts in state 1, which provideCurrentState treats as loading, and moves to 2 on
 * failure or 3 on success. Each loading change is posted to the fragment manager as a
 * "show_loading" result, and crown portrait clicks read the entities cached by the slot callbacks.
 */
package com.pelnoren.chunk.controller.activity.users.dress.rank;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.StrokeTextView;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.adapter.dress.rank.DressCollectionListAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.dress.DressCollectionListUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class DressCollectionListFragment extends BaseMVPFrameFragment2<DressCollectionListContract.IDressCollectionListPresenter, DressCollectionListContract.IDressCollectionListModel> implements DressCollectionListContract.IDressCollectionListView {

    private StateFrameLayout mStateFrameLayout;
    private ConstraintLayout clListCrown;
    private CircleImageView crown1UserIcon;
    private UserLevelView crown1UserLevel;
    private StrokeTextView crown1CollectionNumber;
    private ConstraintLayout clListCrown2;
    private CircleImageView crown2UserIcon;
    private UserLevelView crown2UserLevel;
    private StrokeTextView crown2CollectionNumber;
    private ConstraintLayout clListCrown3;
    private CircleImageView crown3UserIcon;
    private UserLevelView crown3UserLevel;
    private StrokeTextView crown3CollectionNumber;
    private ConstraintLayout userRank;
    private TextView userRanking;
    private CircleImageView userIcon;
    private UserLevelView userLevel;
    private StrokeTextView userDressNumber;
    private RecyclerView mRecyclerView;
    private DressCollectionListAdapter mDressCollectionListAdapter;
    private Typeface mFont;
    private ConstraintLayout dressCollectionFragment;
    private TextView tvDressCollectionRankEmpty;


    private LinearLayout flBubbles;
    private View closePrivacy;
    private NicknameView crown1UserNickname;
    private NicknameView crown2UserNickname;
    private NicknameView crown3UserNickname;
    private NicknameView userName;
    /**
     * Entities shown in crown slots 1 to 3, read by the portrait click handler; while one is null,
     * a click on that crown does nothing.
     */
    private BaseUserEntity userEntity1;
    private BaseUserEntity userEntity2;
    private BaseUserEntity userEntity3;

    /**
     * One set of display options for every portrait here, crown and self alike: a default head
     * placeholder and a circular crop.
     */
    private final DisplayImageOptions mItemDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
            .setDuplicateLoadUriToDisplay(false)
            .displayer(new CircleBitmapDisplayer())
            .build();

    /**
     * Packs the page type and a user id into the fragment arguments under the keys "type" and
     * "id", so they survive the framework recreating the fragment.
     */
    public static DressCollectionListFragment newInstance(int type, String id) {
        DressCollectionListFragment f = new DressCollectionListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("id", id);
        f.setArguments(args);
        return f;
    }

    @Override
    protected DressCollectionListPresenter providePresenter() {
        return new DressCollectionListPresenter();
    }

    @Override
    protected DressCollectionListModel provideModel() {
        return new DressCollectionListModel();
    }

    /**
     * Shared blank image set on a crown icon whenever its slot is reset, so a portrait from an
     * earlier load does not linger.
     */
    private final ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);

    @Override
    protected void onInitViews(View v) {
        Activity activity = getActivity();
        // Setup stops early when checkRun rejects the activity, leaving every view field unbound.
        if (!checkRun(activity)) {
            return;
        }
        // The number font is read from assets once and reused by all four count views.
        if (mFont == null) mFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Kelson Sans Bold.ttf");
        mStateFrameLayout = v.findViewById(R.id.dress_collection_fragment_state);
        mStateFrameLayout.setState(1);

        clListCrown = v.findViewById(R.id.cl_list_crown);
        crown1UserIcon = v.findViewById(R.id.crown1_user_icon);
        crown1UserIcon.setOnClickListener(mOnBaseClickListener);
        crown1UserLevel = v.findViewById(R.id.crown1_user_level);
        crown1UserNickname = v.findViewById(R.id.crown1_user_nickname);
        crown1CollectionNumber = v.findViewById(R.id.crown1_collection_number);

        clListCrown2 = v.findViewById(R.id.cl_list_crown2);
        crown2UserIcon = v.findViewById(R.id.crown2_user_icon);
        crown2UserIcon.setOnClickListener(mOnBaseClickListener);
        crown2UserLevel = v.findViewById(R.id.crown2_user_level);
        crown2UserNickname = v.findViewById(R.id.crown2_user_name);
        crown2CollectionNumber = v.findViewById(R.id.crown2_collection_number);

        clListCrown3 = v.findViewById(R.id.cl_list_crown3);
        crown3UserIcon = v.findViewById(R.id.crown3_user_icon);
        crown3UserIcon.setOnClickListener(mOnBaseClickListener);
        crown3UserNickname = v.findViewById(R.id.crown3_user_name);
        crown3CollectionNumber = v.findViewById(R.id.crown3_collection_number);
        crown3UserLevel = v.findViewById(R.id.crown3_user_level);


        userRank = v.findViewById(R.id.user_rank);
        userRanking = v.findViewById(R.id.user_ranking);
        userRanking.setOnClickListener(mOnBaseClickListener);
        userIcon = v.findViewById(R.id.user_icon);
        userIcon.setOnClickListener(mOnBaseClickListener);
        userLevel = v.findViewById(R.id.user_level);
        userDressNumber = v.findViewById(R.id.dress_number);
        userName = v.findViewById(R.id.user_name);
        flBubbles = v.findViewById(R.id.fl_bubbles);

        mRecyclerView = v.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter is built with the presenter's page type and is filled only by
        // setDressCollectionListUserDataSuccess.
        mDressCollectionListAdapter = new DressCollectionListAdapter(activity, mPresenter.getType());
        mRecyclerView.setAdapter(mDressCollectionListAdapter);
        dressCollectionFragment = v.findViewById(R.id.dress_collection_fragment);

        //点击空白区域，关闭气泡
        closePrivacy = v.findViewById(R.id.close_privacy);
        closePrivacy.setOnClickListener(mOnBaseClickListener);

        // Retry goes through requestData, which first puts the layout back into the loading state.
        mStateFrameLayout.resetOnRetryListener(this::requestData);

        tvDressCollectionRankEmpty = v.findViewById(R.id.tvDressCollectionRankEmpty);
    }

    /**
     * Public and guarded, so it is a no-op if called before the views or the presenter exist.
     */
    public void requestData() {
        if (mStateFrameLayout != null && mPresenter != null) {
            mStateFrameLayout.setState(1);
            mPresenter.requestData();
        }
    }

    @Override
    public void onDressCollectionListFiled(int errorCode, String msg) {
        clListCrown.setVisibility(View.GONE);
        clListCrown2.setVisibility(View.GONE);
        clListCrown3.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        dressCollectionFragment.setVisibility(View.GONE);
        mStateFrameLayout.setState(2);
        showLoading(false);
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showText(msg);
        }
    }

    @Override
    public void onDressCollectionListInfoEmp() {
        setRank1ChildVisibility(View.GONE);
        setRank2ChildVisibility(View.GONE);
        setRank3ChildVisibility(View.GONE);
        userEntity1 = null;
        userEntity2 = null;
        userEntity3 = null;
        mRecyclerView.setVisibility(View.GONE);
        tvDressCollectionRankEmpty.setVisibility(View.VISIBLE);
    }

    /**
     * Sets level and nickname visibility but always blanks the icon, even when showing; the caller
     * loads the new portrait afterwards.
     */
    private void setRank1ChildVisibility(int visibility) {
        crown1UserLevel.setVisibility(visibility);
        crown1UserNickname.setVisibility(visibility);
        crown1UserIcon.setImageDrawable(transparentDrawable);
    }

    private void setRank2ChildVisibility(int visibility) {
        crown2UserLevel.setVisibility(visibility);
        crown2UserNickname.setVisibility(visibility);
        crown2UserIcon.setImageDrawable(transparentDrawable);
    }

    private void setRank3ChildVisibility(int visibility) {
        crown3UserLevel.setVisibility(visibility);
        crown3UserNickname.setVisibility(visibility);
        crown3UserIcon.setImageDrawable(transparentDrawable);
    }

    @Override
    public void goneSelfRank() {
        userRank.setVisibility(View.GONE);
    }

    @Override
    public void dressCollectionListSuccess1(DressCollectionListUserEntity info) {
        setRank2ChildVisibility(View.GONE);
        setRank3ChildVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        if (info != null) {
            setRank1ChildVisibility(View.VISIBLE);
            userEntity1 = info;
            // The portrait load replaces the transparent placeholder the slot helper just set; the
            // decoration count uses the shared font.
            ImageLoader.ins().displayImage(info.getPortrait(), crown1UserIcon, mItemDisplayImageOptions);
            crown1UserLevel.setUserLevel(info.getLevel());
            crown1CollectionNumber.setText(String.valueOf(info.getDecorationNum()));
            crown1CollectionNumber.setTypeface(mFont);
            crown1UserNickname.setNickname(info);
        }
    }

    @Override
    public void dressCollectionListSuccess2(DressCollectionListUserEntity info) {
        setRank3ChildVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        if (info != null) {
            setRank2ChildVisibility(View.VISIBLE);
            userEntity2 = info;
            ImageLoader.ins().displayImage(info.getPortrait(), crown2UserIcon, mItemDisplayImageOptions);
            crown2UserLevel.setUserLevel(info.getLevel());
            crown2CollectionNumber.setText(String.valueOf(info.getDecorationNum()));
            crown2CollectionNumber.setTypeface(mFont);
            crown2UserNickname.setNickname(info);
        }
    }

    @Override
    public void dressCollectionListSuccess3(DressCollectionListUserEntity info) {
        mRecyclerView.setVisibility(View.GONE);
        if (info != null) {
            setRank3ChildVisibility(View.VISIBLE);
            userEntity3 = info;
            ImageLoader.ins().displayImage(info.getPortrait(), crown3UserIcon, mItemDisplayImageOptions);
            crown3UserLevel.setUserLevel(info.getLevel());
            crown3CollectionNumber.setText(String.valueOf(info.getDecorationNum()));
            crown3CollectionNumber.setTypeface(mFont);
            crown3UserNickname.setNickname(info);
        }
    }

    @Override
    public void addFooter(boolean needFooter) {
        mDressCollectionListAdapter.isNeedFooter(needFooter);
    }

    @Override
    public void setDressCollectionListUserDataSuccess(List<DressCollectionListUserEntity> mDressCollectionUserList, int page) {
        if (CollectionUtils.isEmpty(mDressCollectionUserList)) {
            tvDressCollectionRankEmpty.setVisibility(View.VISIBLE);
        } else {
            tvDressCollectionRankEmpty.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mDressCollectionListAdapter.setNewData(mDressCollectionUserList);
        }
    }

    @Override
    public void setBorderColor(int color) {
        crown1CollectionNumber.setBorderColor(color);
        crown2CollectionNumber.setBorderColor(color);
        crown3CollectionNumber.setBorderColor(color);
        userDressNumber.setBorderColor(color);
    }

    @Override
    public void dressCollectionListSuccess() {
        // The root and the crown slots are shown again here because a failure leaves them GONE.
        if (dressCollectionFragment.getVisibility() == View.GONE) {
            dressCollectionFragment.setVisibility(View.VISIBLE);
        }
        // State 3 ends loading, so provideCurrentState reports not loading from here on.
        clListCrown.setVisibility(View.VISIBLE);
        clListCrown2.setVisibility(View.VISIBLE);
        clListCrown3.setVisibility(View.VISIBLE);
        mStateFrameLayout.setState(3);
        showLoading(false);
    }

    @Override
    public void setUserSelf(boolean showSelfInfo, boolean ranked, int curRank, BaseUserConfig user, int dressCount) {
        FragmentActivity activity;
        // The activity is needed for the strings, colours and drawable below; without it nothing
        // is updated.
        if ((activity = getActivity()) == null) {
            return;
        }
        if (showSelfInfo) {
            if (!ranked) {
                // Removes any top icon a previous not-joined call left on the same view.
                userRanking.setCompoundDrawables(null, null, null, null);
            }
            //设置排名数字
            setUserSelfRankTvStyle(true,
                    ranked,
                    ranked ? String.valueOf(curRank) : activity.getString(R.string.dress_collection_list_not_ranked_in),
                    ranked ? 2 : 3,
                    ranked ? 18 : 11,
                    ContextCompat.getColor(activity, ranked ? R.color.white : R.color.yc_white_70));
        } else {
            Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.open_room_voice_seats_rule);
            if (drawable != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so they are set from
                // its minimum size; empty bounds would draw nothing.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            userRanking.setCompoundDrawables(null, drawable, null, null);
            // Passing false keeps the view clickable, so tapping it opens the bubble explanation.
            setUserSelfRankTvStyle(false,
                    ranked,
                    activity.getString(R.string.dress_collection_list_not_join),
                    3,
                    11,
                    ContextCompat.getColor(activity, R.color.yc_white_70));
        }
        // Portrait, count, level and nickname are filled in every branch from the given config and
        // count.
        ImageLoader.ins().displayImage(user.getUserPortrait(), userIcon, this.mItemDisplayImageOptions);
        userDressNumber.setText(String.valueOf(dressCount));
        userDressNumber.setTypeface(mFont);
        userLevel.setUserLevel(user.getLevel());
        userName.setNickname(user.newUserEntity());
    }

    /**
     * banClick disables the ranking view, so only the not-joined style reacts to taps. The int
     * size is read as sp, and boldness is faked on the paint rather than set through a typeface.
     */
    private void setUserSelfRankTvStyle(boolean banClick, boolean isBold, String content, int maxLines, int textSize, int textColor) {
        //设置排名数字
        userRanking.getPaint().setFakeBoldText(isBold);
        userRanking.setText(content);
        userRanking.setMaxLines(maxLines);
        userRanking.setTextSize(textSize);
        userRanking.setTextColor(textColor);
        userRanking.setEnabled(!banClick);
    }


    @Override
    public void showLoading(boolean isShow) {
        Bundle result = new Bundle();
        result.putBoolean("isShow", isShow);
        result.putInt("page", mPresenter.getType());
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.setFragmentResult("show_loading",result);
        }
    }


    @Override
    public void provideCurrentState() {
        showLoading(mStateFrameLayout.getCurrentState() == 1);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_dress_collection_list;
    }

    /**
     * Public and null-guarded so the host can call it before the views are bound; bubble and
     * overlay are always hidden together.
     */
    public void closeDialog() {
        if (flBubbles == null || closePrivacy == null) return;
        if (flBubbles.getVisibility() == View.VISIBLE) {
            flBubbles.setVisibility(View.GONE);
            closePrivacy.setVisibility(View.GONE);
        }
    }

    /**
     * Assigned during construction, before onInitViews runs, so the view setup can register it;
     * dispatch is by clicked view id.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.crown1_user_icon:
                    if (userEntity1 != null) {
                        mPresenter.clickPortrait(userEntity1.getUserId(), userEntity1);
                    }
                    break;
                case R.id.crown2_user_icon:
                    if (userEntity2 != null) {
                        mPresenter.clickPortrait(userEntity2.getUserId(), userEntity2);
                    }
                    break;
                case R.id.crown3_user_icon:
                    if (userEntity3 != null) {
                        mPresenter.clickPortrait(userEntity3.getUserId(), userEntity3);
                    }
                    break;
                // Opens the bubble and the full-area close overlay only if the bubble is hidden;
                // it stays until close_privacy is tapped or closeDialog runs.
                case R.id.user_ranking:
                    if (flBubbles.getVisibility() == View.GONE) {
                        flBubbles.setVisibility(View.VISIBLE);
                        closePrivacy.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.user_icon:
                    // The own portrait uses the logged-in user's config, not a cached ranking
                    // entity.
                    mPresenter.clickPortrait(BaseUserConfig.ins().getUserIdInt(), BaseUserConfig.ins().newUserEntity());
                    break;
                case R.id.close_privacy:
                    closeDialog();
                    break;
            }
        }
    };
}
