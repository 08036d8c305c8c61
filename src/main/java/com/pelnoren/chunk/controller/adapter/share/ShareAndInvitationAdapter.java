/*
 * Feeds a list of user entities into rows that show a circular portrait and a nickname, and can
 * add one extra tile that stands for "more". setData copies the caller's list into mInfo and, when
 * its size equals maxTag, appends a sentinel entity whose nickname and portrait are both TAG.
 * getView recycles rows through ViewHolder, whose onBind draws either a user or the sentinel and
 * stores the entity under R.id.tag_0. The shared onClickListener reads that tag back and routes
 * the click to the registered IOnClickListener.
 */
package com.pelnoren.chunk.controller.adapter.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareAndInvitationAdapter extends BaseAdapter {
	/**
	 * Also matched against nicknames by onBind and the click listener, so any entity carrying this
	 * nickname is drawn and handled as the extra tile.
	 */
	private static final String TAG = "more"; //添加更多使用
	private List<BaseUserEntity> mInfo = new ArrayList<BaseUserEntity>();
	private LayoutInflater mLayoutInflater;
	private DisplayImageOptions mOptions;
	private IOnClickListener mIOnClickListener;

	public ShareAndInvitationAdapter(Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		// One options object shared by every row: images go through CircleBitmapDisplayer, and the
		// default head drawable is handed to the builder.
		mOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).setDuplicateLoadUriToDisplay(false).build();
	}

	@Override public int getCount() {
		return mInfo.size();
	}

	@Override public BaseUserEntity getItem(int position) {
		return mInfo.get(position);
	}

	@Override public long getItemId(int position) {
		return position;
	}

	@Override public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.share_and_invitation_item_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs on every call, fresh or recycled, so a recycled row's image, text,
		// visibility and tag are all overwritten.
		holder.onBind(getItem(position), convertView);
		return convertView;
	}

	private class ViewHolder {
		private ImageView imageView;
		private BaseTextView baseTextView;

		public ViewHolder(View convertView) {
			imageView = (ImageView) convertView.findViewById(R.id.imageView);
			baseTextView = (BaseTextView) convertView.findViewById(R.id.baseTextView);
		}

		public void onBind(BaseUserEntity baseUserEntity, View convertView) {
			if (baseUserEntity != null) {
				if (TextUtils.equals(baseUserEntity.getNickname(), TAG)) {
					ImageLoader.getInstance().displayImage(R.drawable.home_room_share_enter, imageView, mOptions);
					// INVISIBLE hides the name while keeping its layout space.
					baseTextView.setVisibility(View.INVISIBLE);
				} else {
					ImageLoader.getInstance().displayImage(baseUserEntity.getPortrait(), imageView, mOptions);
					baseTextView.setText(baseUserEntity.getNickname());
					// Set back to VISIBLE because a recycled row may last have shown the more
					// tile.
					baseTextView.setVisibility(View.VISIBLE);
				}
				// A keyed tag is used because the plain tag already holds this ViewHolder.
				convertView.setTag(R.id.tag_0,baseUserEntity);
				convertView.setOnClickListener(onClickListener);
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// The instanceof check also rejects a null tag, such as on a row whose entity was null
			// and so was never bound.
			if (v.getTag(R.id.tag_0) instanceof  BaseUserEntity){
				BaseUserEntity baseUserEntity = (BaseUserEntity) v.getTag(R.id.tag_0);
				if (baseUserEntity != null) {
					if (TextUtils.equals(baseUserEntity.getNickname(), TAG)){
						if (mIOnClickListener != null) {
							mIOnClickListener.onMoreClick();
						}
					}else{
						if (mIOnClickListener != null) {
							mIOnClickListener.onClick(baseUserEntity);
						}
					}
				}
			}
		}
	};

	public void setIOnClickListener(IOnClickListener listener) {
		mIOnClickListener = listener;
	}

	public interface IOnClickListener {
		void onMoreClick();

		void onClick(BaseUserEntity... userEntities);
	}

	/**
	 * baseUserEntities must not be null. Example: maxTag 8 and 8 users give 9 rows, the last being
	 * the more tile; 7 or 9 users give no extra tile, since only an exact match adds it.
	 */
	public void setData(List<BaseUserEntity> baseUserEntities, int maxTag) {
		mInfo.clear();
		mInfo.addAll(baseUserEntities);
		if (baseUserEntities.size() == maxTag) {
			BaseUserEntity baseUserEntity = new BaseUserEntity((JSONObject) null);
			baseUserEntity.setNickname(TAG);
			baseUserEntity.setPortrait(TAG);
			mInfo.add(baseUserEntity);
		}
		notifyDataSetChanged();
	}
}
