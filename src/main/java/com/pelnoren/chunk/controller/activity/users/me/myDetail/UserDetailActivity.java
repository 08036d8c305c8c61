/*
 * Shows the current user's profile screen: avatar, gender, nickname, level, age and zodiac badges,
 * profile rows, interest categories and personalized tags. onResume paints from values cached in
 * BaseUserConfig, and initData asks UserInformationData for the server copy. The success callback
 * repaints every section; the failure callback swaps the content for a retry panel. Tapping an
 * interest row or the tag area opens InterestLabelActivity for a result, and onActivityResult
 * writes the returned selection back into interestList or personalizedList and redraws that
 * section. The update methods use views found in initViews and image options built in
 * receiveParam, so both must have run before any repaint.
 */
package com.pelnoren.chunk.controller.activity.users.me.myDetail;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.UserLevelView;
import com.pelnoren.chunk.app.widget.ZodiacView;
import com.pelnoren.chunk.controller.activity.users.me.InterestLabelActivity;
import com.pelnoren.chunk.controller.activity.users.me.UserDetailModifyActivity;
import com.pelnoren.chunk.controller.adapter.users.UserInformationPersonalityAdapter;
import com.pelnoren.chunk.model.room.InterestEntity;
import com.pelnoren.chunk.model.room.LocationEntity;
import com.pelnoren.chunk.model.room.PersonalityItemsEntity;
import com.pelnoren.chunk.model.room.ProfileEntity;
import com.pelnoren.chunk.model.room.TagItemEntity;
import com.pelnoren.chunk.model.room.UserInformationEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.chunk.model.user.ZodiacEnum;
import com.pelnoren.chunk.model.user.account.AccountManageResponseEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的-用户信息-个人资料
 */
public class UserDetailActivity extends BaseActivity implements
		UserInformationData.UserInformationListener, UserDetailActivityInterestTagsHolder.HolderClickListener {
	private ImageView userModifyView;
	private ImageView genderView;
	private UserLevelView lvLevel;
	private BaseTextView nicknameView, btvAge, btvLocation, btvIndustry, btvPosition, btvEmotionalState, btvPersonalizedSign, btvComplete;
	private ZodiacView zdcZodiac;
	/**
	 * Round-avatar options used for every avatar load; built in receiveParam and null before it.
	 */
	private DisplayImageOptions options;
	private UserInformationData mRequest;
	private View llDetail, llIndustry, llPosition, llEmotionalState, llPersonalizedSign, redPointHobby,/* 个人信息完善提示 */
			rlPersonalizedEmptyGroup, rlPersonalizedGroup, redPointPersonalized,/* 个性化签名 */
			httpFail, httpSuccess;
	private ImageView ivLocation;
	private LinearLayout llInterestList;// 兴趣爱好展示
	private SingleTypeFlowLayout flPersonalized;
	/**
	 * Replaced wholesale by updateInterestList, while onActivityResult edits only the entry at
	 * position.
	 */
	private List<InterestEntity> interestList;// 兴趣爱好
	/**
	 * Current tag selection, sent to the editor and replaced by its result; null until
	 * updatePersonalizedList or a result first sets it.
	 */
	private List<TagItemEntity> personalizedList;// 个性化签名
	private UserInformationPersonalityAdapter mUserInformationPersonalityAdapter;
	/**
	 * Index of the interest category last tapped, saved by onHolderClick so onActivityResult knows
	 * which entry of interestList to update.
	 */
	private int position;
	/**
	 * Request codes are 10001 for interests and 10002 for personalized tags; they must differ so
	 * onActivityResult can route each result.
	 */
	private final int interest_request_code = 10001;
	private final int personalized_request_code = interest_request_code + 1;

	@Override
	public void receiveParam() {
		// 图片缓存
		options = LoadImageUtils.getBuilder(R.drawable.img_default_super).displayer(new CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build();
	}

	@Override
	public void initData() {
		// 初始化网络请求
		mRequest = new UserInformationData(this, this);
		// The answer arrives in onRequestUserInformationSucceed or onRequestUserInformationFailed.
		mRequest.requestUserInformation(BaseUserConfig.ins().getUserId());

	}

	@Override
	public void initViews() {
		StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
		setContentView(R.layout.activity_user_detail);
		TopView topView = (TopView) findViewById(R.id.topView);
		topView.initCommonTop(R.string.me_information);
		userModifyView = (ImageView)findViewById(R.id.user_modify);
		genderView = (ImageView)findViewById(R.id.user_gender);
		ivLocation=(ImageView)findViewById(R.id.iv_location);
		nicknameView = (BaseTextView)findViewById(R.id.nickname);
		btvLocation = (BaseTextView)findViewById(R.id.location);
		// The edit icon, base info block, detail block and complete prompt all lead to the same
		// editor; see mOnBaseClickListener.
		findViewById(R.id.user_edit).setOnClickListener(mOnBaseClickListener);
		lvLevel = (UserLevelView)findViewById(R.id.userLevel);
		zdcZodiac = (ZodiacView) findViewById(R.id.zodiac);
		btvAge = (BaseTextView) findViewById(R.id.age);
		btvIndustry = (BaseTextView) findViewById(R.id.industry);
		btvPosition = (BaseTextView) findViewById(R.id.position);
		btvEmotionalState = (BaseTextView) findViewById(R.id.emotional_state);
		btvPersonalizedSign = (BaseTextView) findViewById(R.id.personalized_signature);
		llDetail = findViewById(R.id.ll_detail);
		llDetail.setOnClickListener(mOnBaseClickListener);
		findViewById(R.id.rl_baseInfo).setOnClickListener(mOnBaseClickListener);
		llIndustry = findViewById(R.id.ll_industry);
		llPosition = findViewById(R.id.ll_position);
		llEmotionalState = findViewById(R.id.ll_emotional_state);
		llPersonalizedSign = findViewById(R.id.ll_personalized_signature);
		btvComplete = (BaseTextView)findViewById(R.id.complete);
		btvComplete.setOnClickListener(mOnBaseClickListener);
		redPointHobby = findViewById(R.id.hobby_circle);
		llInterestList = (LinearLayout)findViewById(R.id.ll_interestList);
		redPointPersonalized = findViewById(R.id.personalized_circle);
		rlPersonalizedGroup = findViewById(R.id.personalized_layout);
		rlPersonalizedGroup.setOnClickListener(mOnBaseClickListener);
		flPersonalized = (SingleTypeFlowLayout)findViewById(R.id.personalized);
		rlPersonalizedEmptyGroup = findViewById(R.id.personalized_empty_layout);
		// httpFail and httpSuccess are toggled as a pair by the request callbacks, and a tap on
		// httpFail retries the request.
		httpFail = findViewById(R.id.include_network_fail);
		httpFail.setOnClickListener(mOnBaseClickListener);
		httpSuccess = findViewById(R.id.scroll_view);
	}
	
	/**
	 * 显示本地保存的用户信息
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, painting the header and profile rows from cached BaseUserConfig
		// values without waiting for the network.
		LocationEntity locationEntity = new LocationEntity();
		locationEntity.setProvince(BaseUserConfig.ins().getUserProvince());
		locationEntity.setCountry(BaseUserConfig.ins().getUserCountry());
		locationEntity.setCity(BaseUserConfig.ins().getUserCity());
		// A cached gender of 1 is drawn as male; any other value is drawn as female.
		updateBaseUserInfo(BaseUserConfig.ins().getUserPortrait(), BaseUserConfig.ins().getGender() == 1, BaseUserConfig.ins().isUserLocationSwitchOn(),
				locationEntity, BaseUserConfig.ins().getUserNickname(), BaseUserConfig.ins().getLevel(), BaseUserConfig.ins().getBirthday());
		// Arguments follow the ProfileEntity constructor order (birthday, working field, industry,
		// emotional, signature); swapping them would put values in the wrong rows.
		updateProfile(new ProfileEntity(BaseUserConfig.ins().getBirthday(),BaseUserConfig.ins().getWorkingField(),BaseUserConfig.ins().getIndustry(),BaseUserConfig.ins().getEmotional(),BaseUserConfig.ins().getSignature()));
	}

	/**
	 * 编辑点击事件
	 */
	private OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {

		@Override
		public void onBaseClick(View v) {
			switch (v.getId()) {
			case R.id.user_edit:
			case R.id.rl_baseInfo:
			case R.id.ll_detail:
			case R.id.complete:
				// No result is requested here; the screen repaints from the cache in onResume.
				startEnterActivity(UserDetailModifyActivity.class);
				break;
			case R.id.personalized_layout:// 个性化标签
				Bundle bundle = new Bundle();
				bundle.putBoolean("interestOrLabel", false);// 是个性化标签
				// Sends the current selection so the editor can preselect it; the cast relies on
				// personalizedList being an ArrayList, which both of its assignments in this class
				// provide.
				bundle.putParcelableArrayList("select_info", (ArrayList<? extends Parcelable>) personalizedList);
				startEnterActivityForResult(InterestLabelActivity.class, bundle, personalized_request_code);
				break;
			case R.id.include_network_fail:// 网络连接失败时，重新请求
				// Retries the same request and hides the panel; the callbacks then show either the
				// content or the panel again.
				mRequest.requestUserInformation(BaseUserConfig.ins().getUserId());
				httpFail.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * 从兴趣爱好返回的数据回调
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == interest_request_code) {// 兴趣爱好返回的数据
			if (resultCode == RESULT_OK) {
				// The returned selection replaces the tags of the category saved in position, then
				// every interest row is rebuilt from interestList.
				ArrayList<TagItemEntity> itemList = data.getParcelableArrayListExtra("select_info");
				interestList.get(position).setItems(itemList);
				updateInterestList(interestList);
	
			}
		} else if (requestCode == personalized_request_code) {// 个性化签名返回的数据
			if (resultCode == RESULT_OK) {
				// Replaces the whole tag selection; a result other than RESULT_OK leaves it
				// unchanged.
				personalizedList = data.getParcelableArrayListExtra("select_info");
				updatePersonalizedList(personalizedList);
			}
		}
	}

	/**
	 * 显示个人基本信息
	 * @param icon
	 * @param isMale
	 * @param location
	 * @param locationEntity
	 * @param nickname
	 * @param level
	 * @param birthday
	 */
	private void updateBaseUserInfo(String icon, boolean isMale, boolean location, LocationEntity locationEntity, String nickname, int level, String birthday){
		// 用户头像
		ImageLoader.getInstance().displayImage(icon, userModifyView,options);
		// 性别
		genderView.setImageResource(isMale ? R.drawable.male : R.drawable.female);
		// 用户昵称
		nicknameView.setText(nickname);
		// 等级
		lvLevel.setUserLevel(level);
		// 生日，年龄，星座
		if (!TextUtils.isEmpty(birthday)) {
			zdcZodiac.setVisibility(View.VISIBLE);
			btvAge.setVisibility(View.VISIBLE);
			// Zodiac and age are both derived from the same birthday string.
			zdcZodiac.setZodiac(ZodiacEnum.lookByDate(birthday));
			btvAge.setText(getString(R.string.age, TimeFormat.formatAge(birthday)));
			// The corner radius is the badge height; before layout getHeight() is 0, so 19dp
			// converted to pixels is used instead.
			btvAge.setBackground(buildDrawable(btvAge.getHeight() > 0 ? btvAge.getHeight() : DipPxConversion.dip2px(19.0f), 0xFFF7F7F7));
		} else {
			// A null or empty birthday hides both badges.
			zdcZodiac.setVisibility(View.GONE);
			btvAge.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示个人资料
	 * @param entity
	 */
	private void updateProfile(ProfileEntity entity) {
		// Becomes true if any of the five fields is non-empty; birthday has no row here but still
		// counts, because updateBaseUserInfo shows its age and zodiac badges.
		boolean haProfile = false;
		if (!TextUtils.isEmpty(entity.getBirthday())) {
			haProfile = true;
		}
		// 行业
		if (!TextUtils.isEmpty(entity.getIndustry())) {
			haProfile = true;
			llIndustry.setVisibility(View.VISIBLE);
			btvIndustry.setText(entity.getIndustry());
		} else {
			llIndustry.setVisibility(View.GONE);
		}
		// 职业
		if (!TextUtils.isEmpty(entity.getWorkingField())) {
			haProfile = true;
			llPosition.setVisibility(View.VISIBLE);
			btvPosition.setText(entity.getWorkingField());
		} else {
			llPosition.setVisibility(View.GONE);
		}
		// 情感状态
		if (!TextUtils.isEmpty(entity.getEmotional())) {
			haProfile = true;
			llEmotionalState.setVisibility(View.VISIBLE);
			btvEmotionalState.setText(entity.getEmotional());
		} else {
			llEmotionalState.setVisibility(View.GONE);
		}
		// 个性签名
		if (!TextUtils.isEmpty(entity.getSignature())) {
			haProfile = true;
			llPersonalizedSign.setVisibility(View.VISIBLE);
			btvPersonalizedSign.setText(entity.getSignature());
		} else {
			llPersonalizedSign.setVisibility(View.GONE);
		}
		// 用户资料为空时隐藏资料区域
		llDetail.setVisibility(haProfile ? View.VISIBLE : View.GONE);
		// 去完善的提示
		if (haProfile) {
			btvComplete.setVisibility(View.GONE);
		} else {
			btvComplete.setVisibility(View.VISIBLE);
			// Example: with all five fields empty, haProfile stays false, llDetail is hidden and
			// this prompt is shown on a red background whose radius is its height, or 25dp before
			// layout.
			btvComplete.setBackground(buildDrawable(btvComplete.getHeight() > 0 ? btvComplete.getHeight() : DipPxConversion.dip2px(25.0f), getResources().getColor(R.color.red)));
		}
	}

	/**
	 * 显示兴趣爱好
	 * @param list
	 */
	private void updateInterestList(List<InterestEntity> list) {
		// Stored even when null or empty, so onHolderClick and onActivityResult index the same
		// list that was drawn.
		interestList = list;
		// Old rows are cleared first, so repeated calls don't stack duplicates.
		llInterestList.removeAllViews();
		if (!CollectionUtils.isEmpty(list)) {
			for (int i = 0, length = list.size(); i < length; i++) {
				// Each holder gets index i, which it reports back through onHolderClick; i is also
				// its child index in llInterestList.
				UserDetailActivityInterestTagsHolder holder = new UserDetailActivityInterestTagsHolder(this, llInterestList, this);
				holder.bindData(i, list.get(i));
				llInterestList.addView(holder.getView(), i);
			}
		}
	}
	
	/**
	 * 点击兴趣爱好，跳转编辑兴趣爱好页面
	 * @param position
	 */
	@Override
	public void onHolderClick(int position) {
	    // Saved before launching so the returned selection can be written back to this category.
	    this.position = position;
		InterestEntity entity = interestList.get(position);
		Bundle bundle = new Bundle();
		bundle.putBoolean("interestOrLabel", true);// 是兴趣爱好
		bundle.putInt("categoryId", entity.getCategoryId());
		bundle.putString("categoryName", entity.getName());
		bundle.putParcelableArrayList("select_info", (ArrayList<? extends Parcelable>)entity.getItems());
		startEnterActivityForResult(InterestLabelActivity.class, bundle, interest_request_code);
	}
	
	/**
	 * 显示个性签名
	 * @param list
	 */
	private void updatePersonalizedList(List<TagItemEntity> list){
		personalizedList = list;
		// A null or empty list shows the placeholder group and hides the flow layout.
		if (CollectionUtils.isEmpty(list)) {
			rlPersonalizedEmptyGroup.setVisibility(View.VISIBLE);
			flPersonalized.setVisibility(View.GONE);
		} else {
			rlPersonalizedEmptyGroup.setVisibility(View.GONE);
			flPersonalized.setVisibility(View.VISIBLE);
			// The adapter is made once, on the first non-empty list, with white text set before it
			// is attached; later lists only refresh it.
			if(mUserInformationPersonalityAdapter == null){
				mUserInformationPersonalityAdapter = new UserInformationPersonalityAdapter();
				mUserInformationPersonalityAdapter.setTextColor(getResources().getColor(R.color.white));
				mUserInformationPersonalityAdapter.refresh(list);
				flPersonalized.setAdapter(mUserInformationPersonalityAdapter);
			}else {
				mUserInformationPersonalityAdapter.refresh(list);
			}
		}
	}
	
	/**
	 * 请求获取所有资料成功回调
	 */
	@Override
	public void onRequestUserInformationSucceed(UserInformationEntity entity) {
		httpFail.setVisibility(View.GONE);
		httpSuccess.setVisibility(View.VISIBLE);
		// 显示个人基本信息
		updateBaseUserInfo(entity.getPortrait(), entity.isMale(), entity.isLocationSwitchOn(),
				entity.getLocation(), entity.getNickname(), entity.getLevel(),entity.getProfile().getBirthday());
		// 显示个人资料
		updateProfile(entity.getProfile());
		// 显示兴趣爱好
		redPointHobby.setBackground(buildDrawable(redPointHobby.getHeight(),getResources().getColor(R.color.red)));
		updateInterestList(entity.getInterests());
		// 显示个性签名
		redPointPersonalized.setBackground(buildDrawable(redPointPersonalized.getHeight(),getResources().getColor(R.color.red)));
		// The server's personalized tags ("tags") become the tags shown and preselected for editing.
		ArrayList<TagItemEntity> personalized = new ArrayList<>();
		// Missing personality items leave the list empty, so updatePersonalizedList shows the
		// placeholder.
		if (entity.getPersonalityItems() != null) {
			for (PersonalityItemsEntity item : entity.getPersonalityItems()) {
				try {
					// Each item becomes a TagItemEntity built from a JSON object holding itemId
					// and title, plus the item's highlight color; an item whose JSON fails to
					// build is logged and skipped.
					personalized.add(new TagItemEntity(new JSONObject().put("itemId", item.getItemId()).put("title", item.getTitle()), item.getHighlightColor()));
				} catch (JSONException e) {
					LogUtil.e(e);
				}
			}
		}
		// Passing a fresh ArrayList keeps personalizedList an ArrayList, which the cast when
		// opening the editor relies on.
		updatePersonalizedList(personalized);
	}

	/**
	 * 请求获取所有资料失败回调
	 */
	@Override
	public void onRequestUserInformationFailed(int errno, String errMsg) {
		// Hides the content and shows the retry panel; the data painted last stays in the hidden
		// views.
		httpFail.setVisibility(View.VISIBLE);
		httpSuccess.setVisibility(View.GONE);
	}

	@Override
	public void onRequestUserAccountInfoResult(AccountManageResponseEntity value) {
		// This screen never asks UserInformationData for account info.
	}

	/**
	 * 构造圆角背影
	 * 
	 * @param radius
	 * @param solidColor
	 * @return
	 */
	private Drawable buildDrawable(float radius, int solidColor) {
		// Solid fill with all four corners rounded by radius, in pixels.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(solidColor);
		drawable.setCornerRadius(radius);
		return drawable;
	}
}
