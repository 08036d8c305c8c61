/*
 * Feeds a ListView with party cards from a list of PartiesInfo, followed by one footer row whose
 * hint text can be shown or hidden. setPartiesInfoInfo replaces the list and switches binding on,
 * addData appends, and getCount adds the footer row whenever the list is non-empty. getView reuses
 * or inflates a row for each view type, then onBindViewHolder writes the party and host data into
 * the views and stores PartyInfo or HomeUserInfo in view tags. One shared click listener reads
 * those tags back to open pages, show the host panel, share, or send a join request whose reply is
 * written into the cached entry.
 */
package com.pelnoren.chunk.controller.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.HorizontalListView;
import com.pelnoren.chunk.app.widget.PartyTimeView;
import com.pelnoren.chunk.controller.activity.party.members.PartyJoinedMembersActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.adapter.users.party.PartyMemberAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.home.PartiesInfo;
import com.pelnoren.chunk.model.home.PartyInfo;
import com.pelnoren.chunk.model.home.RecommendationsInfo;
import com.pelnoren.chunk.model.home.user.HomeUserInfo;
import com.pelnoren.chunk.model.party.PartyData;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Locale;

public class PartyHomeRecycleAdapter extends BaseAdapter {

    /**
     * These are the two row types. getViewTypeCount returns 2, so ListView recycles each row only
     * into rows of the same type, and every type value must stay within 0..1.
     */
    public static final int TYPE_NORMAL = 0x00;
    public static final int TYPE_BOTTOM = 0x01;
    public static final int BOTTOM_AND_INDEX = 0x01;
    /**
     * The adapter owns this list. setPartiesInfoInfo and addData copy elements in rather than
     * keeping the caller's list, and the join callback edits entries in place.
     */
    private final ArrayList<PartiesInfo> mInfo = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Stays false until setPartiesInfoInfo runs once. Until then onBindViewHolder writes nothing,
     * so rows added only through addData keep their freshly inflated content.
     */
    private boolean isAddData = false;
    /**
     * Both options are built once in the constructor and shared by every row: circular host
     * avatars, and party backgrounds with a default card placeholder.
     */
    private final DisplayImageOptions mMemberAvatarOptions;
    private final DisplayImageOptions mRootBgOptions;
    /**
     * Clears first so a refresh never duplicates rows, and enables binding before notifying. The
     * argument must be non-null, since addAll dereferences it.
     */
    public void setPartiesInfoInfo(ArrayList<PartiesInfo> mInfo) {
        this.mInfo.clear();

        isAddData = true;
        this.mInfo.addAll(mInfo);
        notifyDataSetChanged();
    }

    /**
     * Appends a page without enabling binding. An empty list still triggers a redraw.
     */
    public void addData(ArrayList<PartiesInfo> list) {
        this.mInfo.addAll(list);
        notifyDataSetChanged();
    }

    public PartyHomeRecycleAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

        mMemberAvatarOptions = LoadImageUtils
                .getBuilder(R.drawable.public_default_head)
                .setDuplicateLoadUriToDisplay(false)
                .displayer(new CircleBitmapDisplayer())
                .build();
        // Below API 21 the background is loaded through a displayer that rounds its corners with
        // an 11dp radius converted to pixels. From API 21 on, the bitmap is shown as loaded.
        if (Build.VERSION.SDK_INT < 21) {
            mRootBgOptions = LoadImageUtils
                    .getBuilder(R.drawable.partycard_default)
                    .setDuplicateLoadUriToDisplay(false)
                    .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(context, 11)))
                    .build();
        } else {
            mRootBgOptions = LoadImageUtils
                    .getBuilder(R.drawable.partycard_default)
                    .setDuplicateLoadUriToDisplay(false)
                    .build();
        }
    }


    @Override
    public Object getItem(int position) {
        return mInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItemViewHolder itemHolder = null;
        // Each branch inflates a layout only when ListView supplies no recycled view. Otherwise it
        // reuses the holder stored in the view's tag, which is sound because ListView matches
        // recycled views by getItemViewType.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_BOTTOM:
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.home_recycleview_button_layout, parent, false);
                    itemHolder = new ButtonViewHolder(convertView);
                    convertView.setTag(itemHolder);
                } else {
                    itemHolder = (BaseItemViewHolder) convertView.getTag();
                }
                // The footer branch binds and returns here, so it is bound once and never reaches
                // the shared bind below.
                onBindViewHolder(itemHolder, position);
                return convertView;
            case TYPE_NORMAL:
            default:
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(R.layout.party_home_recycleview_normal_layout, parent, false);
                    itemHolder = new NormalViewHolder(convertView);
                    convertView.setTag(itemHolder);
                } else {
                    itemHolder = (BaseItemViewHolder) convertView.getTag();
                }
                break;
        }

        onBindViewHolder(itemHolder, position);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, because getCount reserves one row past the data.
        // With 3 parties getCount is 4 and position 3 is the footer.
        if(getCount() - 1 == position){
            return TYPE_BOTTOM;
        }
        return TYPE_NORMAL;
    }

    /**
     * A common supertype, so getView can keep either holder in one variable and one tag.
     */
    private class BaseItemViewHolder {

    }

    /**
     * Holds the footer's text view, which is shown or hidden according to footerIsVisibility.
     */
    private class ButtonViewHolder extends BaseItemViewHolder {

        private BaseTextView baseTextView;

        ButtonViewHolder(View itemView) {
            baseTextView = (BaseTextView) itemView.findViewById(R.id.noDataView);
        }

    }

    private class NormalViewHolder extends BaseItemViewHolder {

        private BaseTextView partyTitle, userName, partyJoinNum;
        private ImageView userHeadImg;

        private ImageView bgView;
        private View partyJoin;
        private View partyShare;
        private View llPartyBgView;
        private PartyTimeView partyTimeView;
        private HorizontalListView partyJoinListView;

        /**
         * Each card row owns one member adapter. It is set on the horizontal list at bind time and
         * refilled with the party's members, so recycled rows reuse it instead of creating
         * another.
         */
        private PartyMemberAdapter adapter;

        /**
         * Every clickable view shares onClickListener, which tells them apart by view id, so the
         * ids wired here must match the cases there.
         */
        public NormalViewHolder(View convertView) {
            partyTitle = (BaseTextView) convertView.findViewById(R.id.partyTitle);
            userName = (BaseTextView) convertView.findViewById(R.id.userName);
            partyJoinNum = (BaseTextView) convertView.findViewById(R.id.partyJoinNum);
            userHeadImg = (ImageView) convertView.findViewById(R.id.userHeadImg);
            bgView = (ImageView) convertView.findViewById(R.id.bgView);
            userHeadImg.setOnClickListener(onClickListener);
            partyJoin = convertView.findViewById(R.id.partyJoin);
            partyJoin.setOnClickListener(onClickListener);
            partyShare = convertView.findViewById(R.id.partyShare);
            partyShare.setOnClickListener(onClickListener);
            llPartyBgView = convertView.findViewById(R.id.llPartyBgView);
            partyTimeView = (PartyTimeView) convertView.findViewById(R.id.partyTimeView);
            partyJoinListView = (HorizontalListView) convertView.findViewById(R.id.partyJoinListView);
            partyJoinListView.setDividerWidth(mContext.getResources().getDimensionPixelOffset(R.dimen.padding_small));
            partyJoinListView.setOnClickListener(onClickListener);
            llPartyBgView.setOnClickListener(onClickListener);
            adapter = new PartyMemberAdapter(mContext);
        }
    }

    private void onBindViewHolder(final BaseItemViewHolder holder, final int position) {
        // Does nothing until setPartiesInfoInfo has run, so data added only through addData is not
        // drawn.
        if (isAddData) {
            if (holder instanceof NormalViewHolder) {
                NormalViewHolder normalHolder = (NormalViewHolder) holder;

                if (mInfo.size() != 0) {
                    PartiesInfo info = null;
                    // A position outside the list leaves info null, and the row is left unbound
                    // instead of throwing.
                    try {
                        info = mInfo.get(position);
                    } catch (Exception e) {
                    }
                    if (info != null) {
                        HomeUserInfo homeUserInfo = info.getHomeUserInfo();
                        if (homeUserInfo != null) {
                            String portraitUrl = homeUserInfo.getPortrait();
                            ImageLoader.getInstance().displayImage(portraitUrl, normalHolder.userHeadImg, mMemberAvatarOptions);

                            normalHolder.userName.setText(homeUserInfo.getNickname());
                            // The host info is stored in a tag so the avatar click can open the
                            // user panel without looking up the row.
                            normalHolder.userHeadImg.setTag(R.id.tag_0, homeUserInfo);
                            // The join button is hidden when the signed-in user's id, compared as
                            // text, equals the host's id, so a host is not offered joining their
                            // own party.
                            if (TextUtils.equals(BaseUserConfig.ins().getUserId(), String.valueOf(homeUserInfo.getUserId()))) {
                                normalHolder.partyJoin.setVisibility(View.GONE);
                            } else {
                                normalHolder.partyJoin.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Without host info the recycled row is reset. The avatar is requested
                            // with a null URI, the name and tag are cleared so avatar clicks do
                            // nothing, and join is shown again.
                            ImageLoader.getInstance().displayImage(null, normalHolder.userHeadImg, mMemberAvatarOptions);
                            normalHolder.userName.setText(null);
                            normalHolder.userHeadImg.setTag(R.id.tag_0, null);
                            normalHolder.partyJoin.setVisibility(View.VISIBLE);
                        }
                        PartyInfo partyInfo = info.getPartyInfo();
                        if (partyInfo != null) {
                            // Tags carry the PartyInfo to each click target. tag_1 on the join
                            // button also stores the row position, so the join reply can find the
                            // cached entry.
                            normalHolder.llPartyBgView.setTag(R.id.tag_0, partyInfo);
                            normalHolder.partyJoinListView.setTag(R.id.tag_0, partyInfo);
                            normalHolder.partyShare.setTag(R.id.tag_0, partyInfo);
                            normalHolder.partyJoin.setTag(R.id.tag_0, partyInfo);
                            normalHolder.partyJoin.setTag(R.id.tag_1, position);
                            String title = partyInfo.getName();
                            normalHolder.partyTitle.setText(title);
                            // The member count is capped for display: 1500 members are shown as
                            // 999, and 12 as 12.
                            normalHolder.partyJoinNum.setText(String.format(Locale.CHINA, mContext.getString(R.string.party_join_num), partyInfo.getMembersCount() >= 999 ? 999 : partyInfo.getMembersCount()));
                            normalHolder.partyTimeView.setTime(partyInfo.getBeginTime());
                            ImageLoader.getInstance().displayImage(partyInfo.getTemplateUrl(), normalHolder.bgView, mRootBgOptions);

                            normalHolder.partyJoinListView.setAdapter(normalHolder.adapter);

                            normalHolder.adapter.setData(partyInfo.getMemberInfo());
                        }
                    }
                }
            } else if (holder instanceof ButtonViewHolder) {
                ButtonViewHolder buttonViewHolder = (ButtonViewHolder) holder;

                // The footer's hint follows footerIsVisibility, which setFooterVisibility changes
                // and redraws.
                if (footerIsVisibility) {
                    buttonViewHolder.baseTextView.setVisibility(View.VISIBLE);
                } else {
                    buttonViewHolder.baseTextView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Public and read only at bind time. Assigning it directly skips the redraw that
     * setFooterVisibility performs.
     */
    public boolean footerIsVisibility = false;

    public void setFooterVisibility(boolean footerIsVisibility) {
        this.footerIsVisibility = footerIsVisibility;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;

        // An empty list gives zero rows, with no footer. Otherwise one footer row is added, so 5
        // parties give 6 rows.
        if (mInfo.size() == 0) {
            count = 0;
        } else {
            count = mInfo.size() + 1;
        }
        return count;
    }

    /**
     * The number of parties without the footer row, unlike getCount.
     */
    public int getDataCount(){
        return mInfo.size();
    }


    /**
     * Shared by every clickable view of every card. Each case reads the data stored in tag_0 at
     * bind time, and a view whose tag is missing or of another type is ignored.
     */
    protected final OnBaseClickListener onClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.llPartyBgView:
                    Object obj = v.getTag(R.id.tag_0);
                    if (obj instanceof PartyInfo) {
                        PartyInfo partyInfo = (PartyInfo) obj;

                        // The party's detail link is opened in the in-app web page.
                        String url = partyInfo.getDetailLink();

                        MainWebActivity.openPage(mContext, url);

                    }

                    break;
                case R.id.partyJoinListView:
                    Object joinListViewObj = v.getTag(R.id.tag_0);

                    if (joinListViewObj instanceof PartyInfo) {
                        PartyInfo partyInfo = (PartyInfo) joinListViewObj;

                        // Starts the member list from the clicked view's context, passing the
                        // party id and its total member count as extras.
                        Intent intent = new Intent(v.getContext(), PartyJoinedMembersActivity.class);
                        intent.putExtra("partyId", partyInfo.getPartyId());
                        intent.putExtra("member_count", partyInfo.getMembersCount());
                        v.getContext().startActivity(intent);
                    }

                    break;
                case R.id.partyShare:
                    // Sharing does nothing until setShareListener has supplied a listener.
                    if (mShareListener != null) {
                        Object shareObj = v.getTag(R.id.tag_0);
                        if (shareObj instanceof PartyInfo) {
                            PartyInfo partyInfo = (PartyInfo) shareObj;
                            if (partyInfo != null) {
                                mShareListener.onShareClick(String.valueOf(partyInfo.getPartyId()), partyInfo.getName(), partyInfo.getBeginTime(), partyInfo.getDetailLink());
                            }
                        }
                    }
                    break;

                case R.id.partyJoin:
                    Object partyJoinObj = v.getTag(R.id.tag_0);
                    if (partyJoinObj instanceof PartyInfo) {
                        final PartyInfo partyInfo = (PartyInfo) partyJoinObj;

                        // The position recorded at bind time. It is captured before the request
                        // because the list may change before the reply arrives.
                        final int pos = (int) v.getTag(R.id.tag_1);

                        int partyId = partyInfo.getPartyId();
                        // The room id is read now so the enter-room action of a failure dialog can
                        // use it later. It stays null when the party has no room.
                        String roomId = null;
                        if (partyInfo.getRoom() != null) {
                            roomId = partyInfo.getRoom().getRoomId();
                        }
                        final String finalRoomId = roomId;
                        new PartyData(mContext).requestJoinParty(String.valueOf(partyId), new PartyData.IPartyJoinRequestCallBack() {
                            @Override
                            public void onSuccess(PartyInfo partyInfo, int status) {
                                if (partyInfo != null) {
                                    ToastUtils.showText(R.string.party_join_success);
                                    // The cached entry is updated only if the recorded position is
                                    // still in range and still holds the same party id. If the
                                    // list was refreshed or reordered in the meantime, nothing is
                                    // changed or redrawn.
                                    PartiesInfo info = pos < mInfo.size() && mInfo.get(pos) != null && mInfo.get(pos).getPartyInfo() != null && mInfo.get(pos).getPartyInfo().getPartyId() == partyId ? mInfo.get(pos) : null;
                                    if (info != null) {
                                        PartyInfo mPartyInfo = info.getPartyInfo();
                                        if (mPartyInfo != null) {
                                            // The reply's member count and members overwrite the
                                            // cached ones in place. If the cached member list is
                                            // null it stays null, so only the count changes.
                                            mPartyInfo.setMembersCount(partyInfo.getMembersCount());
                                            ArrayList<BaseUserEntity> mlist = mPartyInfo.getMemberInfo();
                                            if (mlist != null) {
                                                mlist.clear();
                                                if (partyInfo.getMemberInfo() != null) {
                                                    mlist.addAll(partyInfo.getMemberInfo());
                                                }
                                            }
                                        }
                                        notifyDataSetChanged();
                                    }

                                }

                            }

                            @Override
                            public void onFailure(int status, String message) {
                                switch (status) {
                                    case 430004:
                                        // Each of the three handled codes shows a cancelable
                                        // dialog. This requires mContext to be an Activity,
                                        // otherwise the cast throws ClassCastException. Any other
                                        // failure code is ignored without feedback.
                                        DialogHint.make(DialogConfig.Type.Cancelable, (Activity) mContext, mContext.getString(R.string.party_is_not_enable),
                                                R.string.confirm, null).show();
                                        break;
                                    case 430005:
                                        DialogHint.make(DialogConfig.Type.Cancelable, (Activity) mContext, mContext.getString(R.string.party_is_cancel),
                                                R.string.confirm, null).show();
                                        break;
                                    case 430017:
                                        // This dialog offers entering the room whose id was
                                        // captured before the request, or cancelling.
                                        DialogHint.make(DialogConfig.Type.Cancelable, (Activity) mContext, R.string.party_is_begin_is_enter_room,
                                                R.string.party_enter_room, new HintAction() {
                                                    @Override
                                                    public void onAction() {
                                                        EnterRoomUtils enterRoomUtils = new EnterRoomUtils(mContext);
                                                        enterRoomUtils.enterRoom(finalRoomId);
                                                    }
                                                }, R.string.cancel, null).show();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }

                    break;
                case R.id.userHeadImg:
                    Object headImgTag = v.getTag(R.id.tag_0);
                    if (headImgTag instanceof HomeUserInfo) {
                        HomeUserInfo info = (HomeUserInfo) headImgTag;
                        // The user panel needs a FragmentActivity, so from any other context the
                        // click does nothing. A BaseUserEntity is built from the host fields shown
                        // on the card.
                        if (mContext instanceof FragmentActivity) {
                            FragmentActivity fragmentActivity = (FragmentActivity) mContext;

                            BaseUserEntity baseUserEntity = new BaseUserEntity();
                            baseUserEntity.setNickname(info.getNickname());
                            baseUserEntity.setGender(info.getGender());
                            baseUserEntity.setLevel(info.getLevel());
                            baseUserEntity.setPortrait(info.getPortrait());
                            baseUserEntity.setUserId(info.getUserId());
                            UserPanelDialog.show(fragmentActivity, info.getUserId(), baseUserEntity, false, null);
                        }
                    }
                    break;
                case R.id.btGotoView:
                    // Unlike the other cases, this reads the view's untagged tag and expects a
                    // RecommendationsInfo, then enters its room by id.
                    Object btGotoTag = v.getTag();
                    if (btGotoTag instanceof RecommendationsInfo) {
                        RecommendationsInfo info = (RecommendationsInfo) btGotoTag;
                         if (info != null) {
                            EnterRoomUtils enterRoomUtils = new EnterRoomUtils(mContext);
                            enterRoomUtils.enterRoom(String.valueOf(info.getRoomId()));
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Set through setShareListener and null until then.
     */
    private PartyHomeRecycleAdapter.IOnShareListener mShareListener;

    public interface IOnShareListener {
        void onShareClick(String partyId, String partyName, long beginTime, String shareUrl);
    }

    /**
     * Returns the adapter so calls can be chained.
     */
    public PartyHomeRecycleAdapter setShareListener(IOnShareListener iOnShareListener) {
        mShareListener = iOnShareListener;
        return this;
    }
}
