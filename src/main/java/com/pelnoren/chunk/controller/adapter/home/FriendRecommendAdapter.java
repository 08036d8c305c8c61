/*
 * Feeds a RecyclerView with recommended users, plus at most one guide row that asks for interests
 * or for location access. setData stores the list in mAllInfo, and onChangeData copies it into
 * mInfo, the list the RecyclerView reads, inserting a null placeholder for the guide row.
 * getItemViewType maps a non-null item to a user row and the null to the interest or location
 * layout. Every holder forwards clicks to one shared listener, which reads the data the user row
 * stored as view tags and calls IListener. onUpdateData and updateLocationGuide patch this state
 * after a follow change or a change in location availability.
 */
package com.pelnoren.chunk.controller.adapter.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.location.LocationUtil;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.permission.PermissionModel;
import com.pelnoren.chunk.app.utils.permission.PermissionsDispatcher;
import com.pelnoren.chunk.app.widget.pic.AnticipateChildSpaceLinearLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.adapter.users.info.UserInfoInterestTagsGenerator;
import com.pelnoren.chunk.model.home.FriendRecommendInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.ZodiacEnum;
import com.pelnoren.party.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class FriendRecommendAdapter
        extends LoadMoreAdapter<RecyclerView.ViewHolder> {
    /**
     * Rows the RecyclerView shows, possibly with one null entry marking the guide row; getItem and
     * getItemCount read only this list.
     */
    private final ArrayList<FriendRecommendInfo> mInfo = new ArrayList<>();
    /**
     * Last list passed to setData, kept so the shown rows can be rebuilt, e.g. by
     * updateLocationGuide, without the caller supplying the data again.
     */
    private final ArrayList<FriendRecommendInfo> mAllInfo = new ArrayList<>();
    /**
     * Read from BaseUserConfig on each setData call; when true the guide row uses the interest
     * layout, which takes precedence over the location one.
     */
    private boolean isInterestGuide = false;
    private final DisplayImageOptions mDisplayImageOptions;
    private final Context context;
    /**
     * Set in the constructor and by updateLocationGuide; true only when isLocationGuide() finds
     * location unavailable.
     */
    private boolean isLocationGuide = false;

    /**
     * Why the location guide is shown, written by isLocationGuide() and read on click to tell the
     * listener whether the location service, rather than the permission, is missing. It keeps its
     * last value when the guide is not needed.
     */
    @LocationReason
    private int reason = LocationReason.SERVICE;


    public FriendRecommendAdapter(Context context) {
        this.context = context;
        // Avatars load with the default head drawable and are drawn as circles.
        mDisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .setDuplicateLoadUriToDisplay(false)
                .displayer(new CircleBitmapDisplayer()).build();
        isLocationGuide = isLocationGuide();
    }

    public FriendRecommendInfo getItem(int position) {
        return mInfo.get(position);
    }


    @Override
    public int getItemCount() {
        return mInfo.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder = null;
        View view;
        // View types come from getItemViewType: 0 is a user row, 1 the interest guide, 2 the
        // location guide. All three holders share clickListener, which tells their targets apart
        // by view id.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.friend_recommend_item_layout, parent, false);
            holder = new ViewHolder(view, clickListener);
        } else if (viewType == 1) {//兴趣行为分析指导
            view = inflater.inflate(R.layout.friend_guide_interest_item_layout, parent, false);
            holder = new InterestHolder(view, clickListener);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.friend_guide_location_item_layout, parent, false);
            holder = new LocationHolder(view, clickListener);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guide rows carry no per-item data, so only user rows are bound.
        if (holder instanceof ViewHolder) {
            FriendRecommendInfo item = getItem(position);
            ((ViewHolder) holder).onBind(item, mDisplayImageOptions);
        }


    }


    @Override
    public int getItemViewType(int position) {
        // The guide placeholder is the only null that onChangeData inserts, so a null item means a
        // guide row. Example: with isInterestGuide false and isLocationGuide true, the null at
        // index 3 gets type 2.
        FriendRecommendInfo item = getItem(position);
        if (item != null) {
            return 0;
        }
        return isInterestGuide ? 1 : 2;
    }

    /**
     * Sets the follow state on the first row whose user id matches and refreshes the list; guide
     * rows and rows without a user are skipped, and nothing is notified when no row matches.
     * baseUserEntity is dereferenced as soon as a row with a user is reached, so it must not be
     * null.
     */
    public void onUpdateData(BaseUserEntity baseUserEntity, int followed) {
        if (mInfo == null) {
            return;
        }
        // Size taken before the change and handed to notify, as in the other refresh paths.
        int itemCount = getItemCount();
        boolean hasUser = false;
        for (int i = 0; i < mInfo.size(); i++) {
            FriendRecommendInfo friendRecommendInfo = mInfo.get(i);
            if (friendRecommendInfo != null) {
                BaseUserEntity user = friendRecommendInfo.getUser();
                if (user != null && user.getUserId() == baseUserEntity.getUserId()) {
                    hasUser = true;
                    friendRecommendInfo.setFollowed(followed);
                    break;
                }
            }
        }
        if (hasUser) {
            notify(itemCount);
        }
    }

    public void setListener(IListener listener) {
        this.mListener = listener;
    }

    private IListener mListener;

    /**
     * Appends mAllInfo to mInfo without clearing it, so callers clear mInfo first, as setData and
     * updateLocationGuide do. The guide placeholder goes at index min(size, 3): with 5 users it
     * lands at index 3, giving 6 rows; with 2 users it goes at the end, giving 3 rows. With no
     * stored users nothing is added, not even the guide row.
     */
    public void onChangeData() {
        // Size before the rebuild, passed to notify along with the new content.
        int itemCount = getItemCount();
        if (mAllInfo != null && !mAllInfo.isEmpty()) {
            // Any exception while adding is swallowed, and notify still runs with whatever mInfo
            // then holds.
            try {
                mInfo.addAll(mAllInfo);
                int addIndex = Math.min(mInfo.size(), 3);
                if (isInterestGuide || isLocationGuide) {
                    mInfo.add(addIndex, null);
                }
            } catch (Exception e) {
            }
        }
        notify(itemCount);
    }

    /**
     * Replaces the stored data and rebuilds the shown rows; the interest flag is refreshed here,
     * but the location flag only by updateLocationGuide. list must not be null, since
     * ArrayList.addAll throws on null.
     */
    public void setData(ArrayList<FriendRecommendInfo> list) {
        //动态获取行为分析
        isInterestGuide = BaseUserConfig.ins().hasInterestGuide();
        mInfo.clear();
        mAllInfo.clear();
        mAllInfo.addAll(list);
        onChangeData();
    }

    /**
     * Re-checks location availability and rebuilds from mAllInfo only when the guide should appear
     * or disappear; a change of reason alone, e.g. from SERVICE to PERMISSION, updates the reason
     * field but causes no rebuild.
     */
    public void updateLocationGuide() {
        boolean locationGuide = isLocationGuide();
        if (isLocationGuide != locationGuide) {
            isLocationGuide = locationGuide;
            mInfo.clear();
            onChangeData();
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the row index, so an item's id shifts when the guide row is inserted before it.
        return position;
    }

    /**
     * Binds one recommended user: avatar, gender, nickname, online dot, personality tags, reason,
     * location and follow button. It stores the click data as view tags, which clickListener reads
     * back.
     */
    private static class ViewHolder
            extends RecyclerView.ViewHolder {

        private final LinearLayout llItemRecommendRoot;
        private final ImageView ivUserAvatarView;
        private final ImageView ivUserGenderView;
        private final NicknameView itvUserNameView;
        private final BaseTextView btAddressView;
        private final BaseTextView btReasonTextView;
        private final BaseTextView btAttentionView;
        private final View location_icon;
        private final AnticipateChildSpaceLinearLayout personalityItems;
        private final UserInfoInterestTagsGenerator generator;
        private final int dp10;
        private final View userOnline;


        ViewHolder(View itemView, OnBaseClickListener listener) {
            super(itemView);
            llItemRecommendRoot = itemView.findViewById(R.id.llItemRecommendRoot);
            llItemRecommendRoot.setOnClickListener(listener);
            ivUserAvatarView = itemView.findViewById(R.id.ivUserAvatarView);
            ivUserGenderView = itemView.findViewById(R.id.ivUserGenderView);
            itvUserNameView = itemView.findViewById(R.id.itvUserNameView);
            userOnline = itemView.findViewById(R.id.userOnline);
            btAddressView = itemView.findViewById(R.id.btAddressView);
            btReasonTextView = itemView.findViewById(R.id.btReasonTextView);
            btAttentionView = itemView.findViewById(R.id.btAttentionView);
            btAttentionView.setOnClickListener(listener);
            location_icon = itemView.findViewById(R.id.location_icon);


            personalityItems = itemView.findViewById(R.id.friendRecommendAdapterPersonalityItems);
            Context context = itemView.getContext();
            generator = new UserInfoInterestTagsGenerator(
                    DipPxConversion.dipToPx(context, 19),
                    DipPxConversion.dipToPx(context, 8),
                    DipPxConversion.dipToPx(context, 8));
            // Right margin put between tag views in onBind.
            dp10 = DipPxConversion.dipToPx(context, 10);


        }


        void onBind(FriendRecommendInfo friendRecommendInfo, DisplayImageOptions displayImageOptions) {
            if (friendRecommendInfo == null) {
                return;
            }
            BaseUserEntity userEntity = friendRecommendInfo.getUser();
            if (userEntity == null) {
                return;
            }
            if (userEntity.getPortrait() != null) {
                ImageLoader.ins().displayImage(userEntity.getPortrait(), ivUserAvatarView, displayImageOptions);
            } else {
                ImageLoader.ins().displayImage(null, ivUserAvatarView, displayImageOptions);
            }
            // Resource 0 clears the icon when the gender is neither male nor female.
            ivUserGenderView.setImageResource(
                    userEntity.isMale() ? R.drawable.male :
                            (userEntity.isFemale() ? R.drawable.female : 0)
            );
            itvUserNameView.setNickname(userEntity);

            userOnline.setBackgroundResource(friendRecommendInfo.isOnline() ? R.drawable.circle_point_green : R.drawable.circle_point_grey);

            //性格爱好
            personalityItems.removeAllViews();
            // Tags are rebuilt on each bind, after the container was emptied above, because the
            // holder is reused for other users and old tags would otherwise pile up.
            ZodiacEnum zodiacEnum = ZodiacEnum.look(friendRecommendInfo.getConstellation());
            ArrayList<TextView> interestTags = generator.generateUserTags(personalityItems.getContext()
                    , zodiacEnum, "", friendRecommendInfo.getPersonalityItems());
            if (CollectionUtils.isEmpty(interestTags)) {
                personalityItems.setVisibility(View.GONE);
            } else {
                personalityItems.setVisibility(View.VISIBLE);

                int size = interestTags.size();
                LinearLayout.LayoutParams layoutParams;
                for (int i = 0; i < size; i++) {
                    View childView = interestTags.get(i);
                    personalityItems.addView(childView);
                    // Every tag but the last gets a dp10 right margin; with 3 tags, indexes 0 and
                    // 1 get it. The cast relies on addView having given the child
                    // LinearLayout.LayoutParams.
                    if (i != size - 1) {
                        layoutParams = (LinearLayout.LayoutParams) childView.getLayoutParams();
                        layoutParams.rightMargin = dp10;
                    }
                }
            }

            btReasonTextView.setText(friendRecommendInfo.convertReason());
            // The address shows only when the location switch is 1, and its icon only when the
            // address is also non-empty; otherwise both are cleared so a recycled row shows no
            // stale location.
            if (friendRecommendInfo.getLocationSwitch() == 1) {
                btAddressView.setText(friendRecommendInfo.getLocationInfo());
                location_icon.setVisibility(TextUtils.isEmpty(friendRecommendInfo.getLocationInfo()) ? View.GONE : View.VISIBLE);
            } else {
                btAddressView.setText("");
                location_icon.setVisibility(View.GONE);
            }
            // Follow states 1 and 3 get their own labels; every other value shows the follow
            // action.
            if (friendRecommendInfo.getFollowed() == 1) {
                btAttentionView.setText(R.string.already_attention_hello);
            } else if (friendRecommendInfo.getFollowed() == 3) {
                btAttentionView.setText(R.string.chat_start_chat);
            } else {
                btAttentionView.setText(R.string.attention);
            }
            // Listeners receive this separate BaseUserEntity built from the listed fields, not the
            // item's own user object.
            BaseUserEntity tempUser = new BaseUserEntity(userEntity.getUserId(), userEntity.getNickname(), userEntity.getPortrait(),
                    userEntity.getGender(), userEntity.getLevel(), userEntity.getVipExpires(), userEntity.getDisplayVip(),
                    userEntity.getYachtExpires(), userEntity.getYachtLevel(), userEntity.getDisplayYacht(), userEntity.getVipLevel());
            // Tag keys must match what clickListener reads: the button carries the user, the
            // follow state in tag_0 and the reason type in tag_1, while the row root carries the
            // user and the reason type in tag_0.
            btAttentionView.setTag(tempUser);
            btAttentionView.setTag(R.id.tag_0, friendRecommendInfo.getFollowed());
            btAttentionView.setTag(R.id.tag_1, friendRecommendInfo.getReasonType());

            llItemRecommendRoot.setTag(tempUser);
            llItemRecommendRoot.setTag(R.id.tag_0, friendRecommendInfo.getReasonType());
        }
    }

    /**
     * Interest guide row; it only wires its button to the shared click listener.
     */
    private static class InterestHolder
            extends RecyclerView.ViewHolder {


        InterestHolder(View itemView, OnBaseClickListener listener) {
            super(itemView);
            BaseTextView friendTextView = itemView.findViewById(R.id.item_friend_guide_interest);
            friendTextView.setOnClickListener(listener);


        }

    }

    /**
     * Location guide row; its button click reports the current reason to the listener.
     */
    private static class LocationHolder
            extends RecyclerView.ViewHolder {


        LocationHolder(View itemView, OnBaseClickListener listener) {
            super(itemView);
            BaseTextView friendTextView = itemView.findViewById(R.id.item_friend_guide_location);
            friendTextView.setOnClickListener(listener);


        }

    }

    /**
     * Dispatches on the clicked view's id. Clicks are dropped when no IListener is set, and
     * user-row clicks are also dropped when the expected tags are missing or of the wrong type.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.btAttentionView) {
                Object tag = v.getTag();
                Object tag_0 = v.getTag(R.id.tag_0);
                Object tag_1 = v.getTag(R.id.tag_1);
                if (tag instanceof BaseUserEntity && tag_0 instanceof Integer && tag_1 instanceof Integer) {
                    BaseUserEntity baseUserEntity = (BaseUserEntity) tag;
                    int followed = (int) tag_0;
                    int reasonType = (int) tag_1;
                    if (mListener != null) {
                        mListener.onItemClickedAttention(baseUserEntity, followed, reasonType);
                    }
                }
            } else if (id == R.id.llItemRecommendRoot) {
                Object tag = v.getTag();
                Object tag_0 = v.getTag(R.id.tag_0);
                if (tag instanceof BaseUserEntity && tag_0 instanceof Integer) {
                    BaseUserEntity baseUserEntity = (BaseUserEntity) tag;
                    int reasonType = (int) tag_0;
                    if (mListener != null) {
                        mListener.onItemClickedUserPortrait(baseUserEntity, reasonType);
                    }
                }
            } else if (id == R.id.item_friend_guide_interest) {
                if (mListener != null) {
                    mListener.onItemClickedInterest();
                }
            } else if (id == R.id.item_friend_guide_location) {
                if (mListener != null) {
                    mListener.onItemClickedLocation(reason == LocationReason.SERVICE);
                }
            }
        }


    };

    /**
     * Decides whether the location guide is needed and records why in reason. It applies only when
     * LangManager reports Traditional Chinese; a missing location provider is checked before
     * permission, so with both missing the reason is SERVICE.
     */
    private boolean isLocationGuide() {
        if (!LangManager.instance().isTraditionalCh()) {
            return false;
        }
        if (!LocationUtil.hasLocationProvider(context)) {
            reason = LocationReason.SERVICE;
            return true;
        }

        if (!PermissionsDispatcher.hasSelfPermissions(context, PermissionModel.PermissionGroupModel.LOCATION)) {
            reason = LocationReason.PERMISSION;
            return true;

        }
        return false;

    }

    /**
     * Int constants for reason; IntDef lets lint check the values assigned to the annotated field.
     */
    @IntDef({LocationReason.SERVICE,LocationReason.PERMISSION})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface LocationReason {
        int SERVICE = 1;//GPS
        int PERMISSION = 2;//缺少定位权限
    }


    /**
     * Callbacks for the four clickable targets; the boxed Integer arguments receive the ints
     * unpacked from the view tags.
     */
    public interface IListener {
        void onItemClickedUserPortrait(BaseUserEntity entity, Integer reasonType);

        void onItemClickedAttention(BaseUserEntity baseUserEntity, Integer followed, Integer reasonType);

        void onItemClickedInterest();

        void onItemClickedLocation(boolean fromService);


    }
}
