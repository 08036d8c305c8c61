/*
 * Shows how the current user relates to another user who is passed in through the intent. The
 * screen shows both avatars, how the follow came about, the users' meetings and shared interest
 * tags, and one button whose action depends on the current relation. The passed
 * UserInformationEntity is the shared state. The button label comes from its relation value, and
 * the follow and unfollow callbacks write the new value back into it and relabel the button.
 * initViews reads the entity, so receiveParam must have run first. The meeting address is filled
 * in later by a reverse-geocoding lookup that writes into a view kept in a field.
 */
package com.pelnoren.chunk.controller.activity.users.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.location.LocationGEO;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.textview.MultiTypefaceTextView;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.adapter.users.info.UserRelationshipActivityInterestTagsHolder;
import com.pelnoren.chunk.model.RelationShipEnum;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.chunk.model.room.UserInformationEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @描述：好友关系页面
 */
public class UserRelationshipActivity extends BaseActivity {

    /**
     * The user being viewed. It may be null, so every use checks it first. The follow and unfollow
     * callbacks overwrite its relation value, and the whole object is passed to the chat screen.
     */
    private UserInformationEntity informationEntity;

    /**
     * Created on first use by buildAttentionRequest and reused for every later follow or unfollow.
     * It is volatile so the double-checked creation never exposes a half-built object to another
     * thread.
     */
    private volatile FriendsData mAttentionRequest;

    /**
     * Kept as a field because the geocoding callback fills it after initViews has returned. It is
     * only assigned on the path that also starts that lookup.
     */
    private BaseTextView userRelationshipActivity_btv_meet_address;
    private BaseTextView relationshipButton;

    /**
     * One listener serves both the back view and the relation button, telling them apart by view
     * id.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.title_back) {
                finish();
            } else if (id == R.id.relation_button) {
                if (informationEntity == null) {
                    return;
                }
                // The relation value picks the action. Followed or FollowedAndBeFollowed opens a
                // chat, None or BeFollowed sends a follow, and any other value asks to unfollow.
                int relationShip = informationEntity.getRelationShip();
                if (relationShip == RelationShipEnum.FollowedAndBeFollowed.getValue() || relationShip == RelationShipEnum.Followed.getValue()) {// 私聊
                    Intent intent = new Intent(UserRelationshipActivity.this, ChatActivity.class);
                    // The chat screen gets the whole entity, the source value 5 and a flag that
                    // turns off the unread tip. Only ChatActivity defines what these values mean.
                    intent.putExtra("base_user_entity", informationEntity);
                    intent.putExtra("chat_from", 5);
                    intent.putExtra("show_unread_tip", false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (relationShip == RelationShipEnum.None.getValue() || relationShip == RelationShipEnum.BeFollowed.getValue()) {// 关注
                    appendAttention(informationEntity);
                } else {// 取消关注
                    // Unfollowing is not sent at once: removeAttention first asks the user to
                    // confirm in a dialog.
                    removeAttention(informationEntity);
                }
            }
        }
    };

    @Override
    protected void receiveParam() {
        // If the extra "user_info" is missing, this is null, and initViews then leaves the meeting
        // and interest sections at their layout defaults.
        informationEntity = getIntent().getParcelableExtra("user_info");
    }

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById call below, or those lookups would return
        // null.
        setContentView(R.layout.layout_user_relationship);
        View titleBackView = findViewById(R.id.title_back);
        if (titleBackView != null) {
            titleBackView.setOnClickListener(clickListener);
        }

        // One option set with the default head placeholder is shared by both avatars.
        DisplayImageOptions imageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build();
        if (informationEntity != null) {
            ImageLoader.ins().displayImage(informationEntity.getPortrait(), (CircleImageView) findViewById(R.id.avatar_left), imageOptions);
            BaseTextView relation_type = findViewById(R.id.relation_type);
            relation_type.setText(informationEntity.getFollowSourceText());
        }
        ImageLoader.ins().displayImage(BaseUserConfig.ins().getUserPortrait(), (CircleImageView) findViewById(R.id.avatar_right), imageOptions);
        relationshipButton = findViewById(R.id.relation_button);
        relationshipButton.setOnClickListener(clickListener);
        // Must come after relationshipButton is assigned, because showRelationButton writes its
        // label.
        showRelationButton();
        ConstraintLayout constraintLayout_meet = findViewById(R.id.userRelationshipActivity_layout_meet);
        ConstraintLayout constraintLayout_meet_empty = findViewById(R.id.userRelationshipActivity_layout_meet_empty);
        ConstraintLayout constraintLayout_commonInterestTags = findViewById(R.id.userRelationshipActivity_layout_commonInterestTags);
        ConstraintLayout constraintLayout_commonInterestTags_empty = findViewById(R.id.userRelationshipActivity_layout_commonInterestTags_empty);

        //一起见面
        if (informationEntity != null) {
            // A meet count of zero or less shows the placeholder layout instead of the meeting
            // details.
            if (informationEntity.getMeetCount() <= 0) {
                constraintLayout_meet.setVisibility(View.GONE);
                constraintLayout_meet_empty.setVisibility(View.VISIBLE);
            } else {
                constraintLayout_meet.setVisibility(View.VISIBLE);
                constraintLayout_meet_empty.setVisibility(View.GONE);
                MultiTypefaceTextView multiTypefaceTextView = findViewById(R.id.userRelationshipActivity_btv_meet);
                // The plain parts reuse the button's typeface so they match the rest of the
                // screen, and only the middle piece uses the bundled bold font.
                Typeface normalTypeFace = relationshipButton.getTypeface();
                Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Kelson Sans Bold.ttf");
                String textStr = getString(R.string.user_relationship_meet_start);
                MultiTypefaceTextView.FormatInfo mFormatInfo = new MultiTypefaceTextView.FormatInfo(textStr, normalTypeFace);
                // The meet count is formatted into the middle resource string, so with a count of
                // 3 the line reads start text, the bold piece built from 3, then end text.
                String dayStr = String.format(Locale.getDefault(), getString(R.string.user_relationship_meet_middle), informationEntity.getMeetCount());
                MultiTypefaceTextView.FormatInfo dayInfo = new MultiTypefaceTextView.FormatInfo(dayStr, type);
                String str = getString(R.string.user_relationship_meet_end);
                MultiTypefaceTextView.FormatInfo endInfo = new MultiTypefaceTextView.FormatInfo(str, normalTypeFace);
                List<MultiTypefaceTextView.FormatInfo> formatInfos = new ArrayList<>(3);
                formatInfos.add(mFormatInfo);
                formatInfos.add(dayInfo);
                formatInfos.add(endInfo);
                multiTypefaceTextView.setInfoList(formatInfos);

                ImageView userRelationshipActivity_iv_meet_map = findViewById(R.id.userRelationshipActivity_iv_meet_map);
                // Rounds the map image corners with a radius of 10dp, converted to pixels for the
                // current screen density.
                DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.friend_recommend_meet_default)
                        .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(this, 10f))).build();
                ImageLoader.ins().displayImage(informationEntity.getMeetStaticMapUrl(), userRelationshipActivity_iv_meet_map, options);
                String lati = String.valueOf(informationEntity.getMeetLastLatitude());
                String longi = String.valueOf(informationEntity.getMeetLastLongitude());
                userRelationshipActivity_btv_meet_address = findViewById(R.id.userRelationshipActivity_btv_meet_address);
                // Hidden until the lookup below reports a non-empty address.
                userRelationshipActivity_btv_meet_address.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(lati) && !TextUtils.isEmpty(longi)) {
                    // The only place the geocoding lookup starts, so the address field above is
                    // always assigned before a callback can use it.
                    buildAddressRequest(Double.parseDouble(lati), Double.parseDouble(longi));
                }
                BaseTextView userRelationshipActivity_btv_meet_date = findViewById(R.id.userRelationshipActivity_btv_meet_date);
                userRelationshipActivity_btv_meet_date.setText(TimeFormat.getMeetTime(getResources(), informationEntity.getMeetLastTime()));
            }
        }

        // 共同点
        if (informationEntity != null) {
            List<InterestEntity> interestEntityList = informationEntity.getCommonInterests();
            // A null or empty list shows the placeholder layout for shared interests.
            if (interestEntityList != null && interestEntityList.size() != 0) {
                constraintLayout_commonInterestTags.setVisibility(View.VISIBLE);
                constraintLayout_commonInterestTags_empty.setVisibility(View.GONE);
                LinearLayout llv_interestTags = findViewById(R.id.userRelationshipActivity_ll_commonInterestTags_detail);
                // Cleared so the single holder added below is the only child, even if this section
                // is built again.
                llv_interestTags.removeAllViews();
                // All tag items are merged into the first non-null interest with an item list so
                // one holder shows every common tag.
                InterestEntity interestEntity = null;
                // Counts every merged tag for the summary text. For example, interests with 2 and
                // 3 items give one entity holding 5 items and allSize 5. A leading interest with a
                // null list is replaced by the next one, and its count starts from that one's
                // items.
                int allSize = 0;
                for (InterestEntity interest : interestEntityList) {
                    if (interest == null) {
                        continue;
                    }
                    // The merge target is taken or replaced while it has no item list, because
                    // items can only be appended into an existing list.
                    if (interestEntity == null || interestEntity.getItems() == null) {
                        interestEntity = interest;
                        if (interestEntity.getItems() != null && interestEntity.getItems().size() > 0) {
                            allSize += interestEntity.getItems().size();
                        }
                    } else {
                        List<TagItemEntity> items = interest.getItems();
                        if (items == null || items.size() == 0) {
                            continue;
                        }
                        for (TagItemEntity item : items) {
                            interestEntity.getItems().add(item);
                        }
                        allSize += interest.getItems().size();
                    }
                }
                // One holder is bound to the merged entity, so all shared tags appear in a single
                // view.
                UserRelationshipActivityInterestTagsHolder holder = new UserRelationshipActivityInterestTagsHolder(this, llv_interestTags);
                holder.bindData(interestEntity);
                llv_interestTags.addView(holder.getView());

                MultiTypefaceTextView userRelationshipActivity_btv_commonInterest = findViewById(R.id.userRelationshipActivity_btv_commonInterest);
                Typeface normalTypeFace = relationshipButton.getTypeface();
                Typeface type = Typeface.createFromAsset(getAssets(), "fonts/Kelson Sans Bold.ttf");
                String textStr = getString(R.string.user_relationship_common_start);
                MultiTypefaceTextView.FormatInfo mFormatInfo = new MultiTypefaceTextView.FormatInfo(textStr, normalTypeFace);
                // The tag total is formatted into the middle piece, which is shown in the bold
                // font between the plain start and end strings.
                String dayStr = String.format(Locale.getDefault(), getString(R.string.user_relationship_common_middle), allSize);
                MultiTypefaceTextView.FormatInfo dayInfo = new MultiTypefaceTextView.FormatInfo(dayStr, type);
                String str = getString(R.string.user_relationship_common_end);
                MultiTypefaceTextView.FormatInfo endInfo = new MultiTypefaceTextView.FormatInfo(str, normalTypeFace);
                List<MultiTypefaceTextView.FormatInfo> formatInfos = new ArrayList<>(3);
                formatInfos.add(mFormatInfo);
                formatInfos.add(dayInfo);
                formatInfos.add(endInfo);
                userRelationshipActivity_btv_commonInterest.setInfoList(formatInfos);
            } else {
                constraintLayout_commonInterestTags.setVisibility(View.GONE);
                constraintLayout_commonInterestTags_empty.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initData() {

    }

    /**
     * 刷新关注关系文本
     */
    private void showRelationButton() {
        if (informationEntity != null) {
            // look turns the stored relation value into an enum whose operate resource gives the
            // button text. This runs at start-up and after each successful follow or unfollow, so
            // the label follows the latest relation.
            relationshipButton.setText(RelationShipEnum.look(informationEntity.getRelationShip()).getOperateResId());
        }
    }

    /**
     * 构建添加关注网络请求
     *
     * @return 是否成功
     */
    private boolean buildAttentionRequest() {
        // The outer check skips locking once the object exists, and the inner check under the lock
        // stops two threads from each creating one.
        if (mAttentionRequest == null) {
            synchronized (this) {
                if (mAttentionRequest == null) {
                    mAttentionRequest = new FriendsData(this);
                }
            }
        }
        return mAttentionRequest != null;
    }

    /***
     * 取消关注
     * @param panelUserEntity 用户实体
     */
    private void removeAttention(final PanelUserEntity panelUserEntity) {
        // Shows a cancelable dialog. Only the confirm button runs the unfollow request, and the
        // cancel button has no action.
        DialogHint.make(DialogConfig.Type.Cancelable, UserRelationshipActivity.this,
                R.string.user_are_unfollow, R.string.confirm, () -> {
                    if (buildAttentionRequest()) {
                        if (panelUserEntity != null) {
                            mAttentionRequest.cancelAttention(panelUserEntity, new FriendsData.CancelAttentionListener() {
                                @Override
                                public void onSuccess(int relationShip) {
                                    if (informationEntity != null) {
                                        informationEntity.setRelationShip(relationShip);
                                        showRelationButton();
                                    }
                                }
                            });
                        }
                    }
                }, R.string.cancel, null).show();
    }

    /***
     * 添加关注
     * @param panelUserEntity 用户实体
     */
    private void appendAttention(PanelUserEntity panelUserEntity) {
        if (buildAttentionRequest()) {
            if (panelUserEntity != null) {
                // Sends the follow with the USER_FOLLOW source. The relation value in the response
                // then replaces the local one and the button is relabelled.
                mAttentionRequest.addAttention(panelUserEntity, FollowConfig.FollowSource.USER_FOLLOW.getSource(), new FriendsData.AttentionListener() {
                    @Override
                    public void onSuccess(FollowResponseOfPostEntity data) {
                        if (informationEntity != null) {
                            informationEntity.setRelationShip(data.getRelationShip());
                            showRelationButton();
                        }
                    }
                });
            }
        }
    }

    /**
     * 构建地址解析网络请求
     *
     * @param latitude  纬度
     * @param longitude 经度
     */
    private void buildAddressRequest(final double latitude, final double longitude) {
        // Each call makes its own lookup object, and both callbacks destroy it once a result
        // arrives.
        final LocationGEO.BD bd = new LocationGEO.BD();
        bd.request(latitude, longitude, new LocationGEO.BD.ICallback() {
            @Override
            public void onFail() {
                bd.destroy();
            }

            @Override
            public void onSuccess(String address) {
                bd.destroy();
                Activity activity = UserRelationshipActivity.this;
                // The result can arrive after the screen has closed, so the views are only touched
                // while the activity is still alive.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                BaseTextView textView = userRelationshipActivity_btv_meet_address;
                // An empty result keeps the address line hidden. Otherwise the address is inserted
                // into the format resource and the line is shown.
                if (TextUtils.isEmpty(address)) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(activity.getResources().getString(R.string.user_relationship_meet_address, address));
                    textView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
