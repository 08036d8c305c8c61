/*
 * Lists owned portrait decorations, each row showing an asynchronously loaded image, a name, an
 * intro, a new badge, an applied mark, and a gray border when the item is selected. Rows are
 * recycled through ViewHolder, which records the image slot's layout width at construction. Every
 * bind first restores that width, then starts a load; a failure or an empty URI narrows the slot
 * to dip2px(38f) and shows a default drawable. Clicks mark the tagged item selected and hand it to
 * the IOnClickListener given to the constructor.
 */
package com.pelnoren.chunk.controller.adapter.users.dress;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class PortraitAdapter extends BaseAdapter {
    private ArrayList<DressDetailsInfo> mInfo = new ArrayList<DressDetailsInfo>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    public IOnClickListener mIOnClickListener;

    public interface IOnClickListener {
        void onClick(DressDetailsInfo dress);
    }

    public PortraitAdapter(Context context, IOnClickListener listener) {
        mContext = context;
        mIOnClickListener = listener;
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    public ArrayList<DressDetailsInfo> getData() {
        // Returns the live backing list, so changes made through it show only after
        // notifyDataSetChanged.
        return mInfo;
    }

    @Override
    public int getCount() {
        return mInfo.size();
    }

    @Override
    public DressDetailsInfo getItem(int i) {
        // Throws for an index outside the list; there is no range check here.
        return mInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.portrait_already_item_layout, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        DressDetailsInfo dressDetailsEntity = getItem(i);
        // A null item is skipped for binding, yet it is still stored as the tag, where the click
        // listener's instanceof check ignores it.
        if(dressDetailsEntity != null){
            viewHolder.onBinding(dressDetailsEntity);
        }
        view.setTag(R.id.tag_0,dressDetailsEntity);
        view.setOnClickListener(onClickListener);
        return view;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(mIOnClickListener != null) {
                if(view.getTag(R.id.tag_0) instanceof DressDetailsInfo) {
                    DressDetailsInfo dressDetailsInfo = (DressDetailsInfo) view.getTag(R.id.tag_0);
                    if(dressDetailsInfo != null){
                        // The flag is set on the item itself before the callback; the row shows
                        // the gray border only once it is bound again.
                        dressDetailsInfo.setSelected(true);
                        mIOnClickListener.onClick(dressDetailsInfo);
                    }
                }
            }
        }
    };

    private class ViewHolder {
        private BaseTextView btPortraitNameView, btPortraitGradeView;
        private ImageView ivBgView, IvNewIconView, ivSelectedView;
        private View ivElectBgView;
        /**
         * The layout width at construction, or 0 when the image or its params are missing, in
         * which case restoreBgWidth sets the width to 0.
         */
        private int bgWidth;

        public ViewHolder(View view) {
            btPortraitNameView = (BaseTextView) view.findViewById(R.id.btPortraitNameView);
            btPortraitGradeView = (BaseTextView) view.findViewById(R.id.btPortraitGradeView);
            ivBgView = (ImageView) view.findViewById(R.id.ivBgView);
            IvNewIconView = (ImageView) view.findViewById(R.id.IvNewIconView);
            ivSelectedView = (ImageView) view.findViewById(R.id.ivSelectedView);
            ivElectBgView = view.findViewById(R.id.ivElectBgView);
            if (ivBgView != null && ivBgView.getLayoutParams() != null) {
                bgWidth = ivBgView.getLayoutParams().width;
            }
        }

        private void onBinding(DressDetailsInfo dressDetailsInfo) {
            // Both branches set the background, so a recycled row never keeps the previous item's
            // border.
            if(dressDetailsInfo.hasSelected()){
                ivElectBgView.setBackgroundResource(R.drawable.select_dress_gray_border_bg);
            }else{
                ivElectBgView.setBackgroundColor(mContext.getResources().getColor(R.color.color_192047));
            }
            // Restoring before the load undoes any narrowing left by an earlier failed bind of
            // this recycled row, so a successful load needs no width handling of its own.
            restoreBgWidth();
            ImageLoader.getInstance().displayImage(dressDetailsInfo.getImage(), ivBgView, new ImageLoadingListener() {
                @Override public void onLoadingStarted(String s, View view) {

                }

                @Override public void onLoadingFailed(String s, View view, FailReason failReason) {
                    onErrorUi();
                }

                @Override public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // An empty URI counts as a failure even though loading reported completion.
                    if (TextUtils.isEmpty(s)){
                        onErrorUi();
                    }
                }

                @Override public void onLoadingCancelled(String s, View view) {

                }
            });
            btPortraitNameView.setText(dressDetailsInfo.getName());
            btPortraitGradeView.setText(dressDetailsInfo.getIntro());
            IvNewIconView.setVisibility(dressDetailsInfo.hasNew() ? View.VISIBLE : View.GONE);
            ivSelectedView.setVisibility(dressDetailsInfo.hasApply() ? View.VISIBLE : View.GONE);
        }

        private void restoreBgWidth() {
            if (ivBgView != null) {
                ViewGroup.LayoutParams lp = ivBgView.getLayoutParams();
                // Example: with a layout width of 100, an earlier failure left dip2px(38f); the
                // next bind sees the mismatch and sets 100 back before loading.
                if (lp != null && lp.width != bgWidth) {
                    lp.width = bgWidth;
                    ivBgView.setLayoutParams(lp);
                }
            }
        }

        private void onErrorUi(){
            if(ivBgView != null) {
                // The cast requires the image's params to be FrameLayout params; any other kind
                // throws ClassCastException here.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivBgView.getLayoutParams();
                if(layoutParams != null){
                    layoutParams.width = DipPxConversion.dip2px(38f);
                    ivBgView.setLayoutParams(layoutParams);
                    ivBgView.setImageResource(R.drawable.me_dress_show_default);
                }
            }
        }
    }

    public void setData(ArrayList<DressDetailsInfo> decorations) {
        mInfo.clear();
        // Copies the items into the adapter's own list; decorations must not be null.
        mInfo.addAll(decorations);
        notifyDataSetChanged();
    }
}
