/*
 * Lists owned car decorations, each row showing the item's image, name, intro, a new badge, an
 * applied mark, and a gray border when the item is selected. getView recycles rows through
 * ViewHolder and stores the item under R.id.tag_0. The shared click listener marks that item
 * selected and passes it to the IOnClickListener given to the constructor. Image loading is
 * asynchronous: onErrorUi shrinks the image slot and the success callback restores it, so the
 * holder keeps the slot's original width in carViewWidth.
 */
package com.pelnoren.chunk.controller.adapter.users.dress;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class CarAdapter extends BaseAdapter {
    private ArrayList<DressDetailsInfo> mInfo = new ArrayList<DressDetailsInfo>();
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    public IOnClickListener mIOnClickListener;

    public interface IOnClickListener {
        void onClick(DressDetailsInfo dress);
    }

    public CarAdapter(Context context, IOnClickListener listener) {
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
            view = mLayoutInflater.inflate(R.layout.car_already_item_layout, null);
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
        private BaseTextView btCarNameView, btCarGradeView;
        private ImageView IvNewIconView, ivSelectedView, ivCarView;
        private View ivCarBgView,ivElectBgView;
        /**
         * Null until onErrorUi first runs; from then on it holds the image's width from before the
         * first shrink, and only then can the success path restore it.
         */
        private Integer carViewWidth;

        public ViewHolder(View view) {
            btCarNameView = (BaseTextView) view.findViewById(R.id.btCarNameView);
            btCarGradeView = (BaseTextView) view.findViewById(R.id.btCarGradeView);
            IvNewIconView = (ImageView) view.findViewById(R.id.IvNewIconView);
            ivSelectedView = (ImageView) view.findViewById(R.id.ivSelectedView);
            ivCarView = (ImageView) view.findViewById(R.id.ivCarView);
            ivCarBgView = view.findViewById(R.id.ivCarBgView);
            ivElectBgView = view.findViewById(R.id.ivElectBgView);
        }

        private void onBinding(DressDetailsInfo dressDetailsInfo) {
            // Both branches set the background, so a recycled row never keeps the previous item's
            // border.
            if(dressDetailsInfo.hasSelected()){
                ivElectBgView.setBackgroundResource(R.drawable.select_dress_gray_border_bg);
            }else{
                ivElectBgView.setBackgroundColor(mContext.getResources().getColor(R.color.color_192047));
            }
            ImageLoader.getInstance().displayImage(dressDetailsInfo.getImage(), ivCarView, new ImageLoadingListener() {
                @Override public void onLoadingStarted(String s, View view) {
                }

                @Override public void onLoadingFailed(String s, View view, FailReason failReason) {
                    onErrorUi();
                }

                @Override public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // An empty URI counts as a failure even though loading reported completion.
                    if (TextUtils.isEmpty(s)){
                        onErrorUi();
                    }else{
                        // Shown again at its own width because onErrorUi may have hidden it and
                        // shrunk the image on an earlier binding of this recycled view.
                        ivCarBgView.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams layoutParams = ivCarView.getLayoutParams();
                        // The width is restored only when a shrink has been recorded and the
                        // current width differs. Example: with a layout width of 120, a failed
                        // load records 120 and shrinks the slot to dip2px(38f); the next
                        // successful load on this recycled row puts 120 back.
                        if (carViewWidth != null && layoutParams != null && layoutParams.width != carViewWidth) {
                            layoutParams.width = carViewWidth;
                            ivCarView.setLayoutParams(layoutParams);
                        }
                    }
                }

                @Override public void onLoadingCancelled(String s, View view) {
                }
            });
            btCarNameView.setText(dressDetailsInfo.getName());
            btCarGradeView.setText(dressDetailsInfo.getIntro());
            IvNewIconView.setVisibility(dressDetailsInfo.hasNew()? View.VISIBLE : View.GONE);

            ivSelectedView.setVisibility(dressDetailsInfo.hasApply()? View.VISIBLE : View.GONE);
        }

        private void onErrorUi(){
            if(ivCarBgView != null) {
                ivCarBgView.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams layoutParams = ivCarView.getLayoutParams();
                if(layoutParams != null){
                    // Saved only once, so a second failure on an already shrunk row does not
                    // overwrite the original width with the shrunk one.
                    if (carViewWidth == null) {
                        carViewWidth = layoutParams.width;
                    }
                    layoutParams.width = DipPxConversion.dip2px(38f);
                    ivCarView.setLayoutParams(layoutParams);
                    // The default drawable replaces whatever the loader left in the slot.
                    ivCarView.setImageResource(R.drawable.me_dress_show_default);
                }
            }
        }
    }

    public void setData(ArrayList<DressDetailsInfo> acquiredDecorations) {
        mInfo.clear();
        // Copies the items into the adapter's own list; acquiredDecorations must not be null.
        mInfo.addAll(acquiredDecorations);
        notifyDataSetChanged();
    }
}
