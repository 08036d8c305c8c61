/*
 * Shows the progress of a batch upload of accompaniment items. Each row's look depends on the
 * item's numeric upload status. Callers replace the list with setData and remove entries either by
 * equality or by id. They push progress through refreshUploadStatus, which finds the entry by beat
 * id, copies the status and progress into it, and refreshes that one row. Rows have no click
 * handling. getSelectedList returns the entries whose isChecked flag is set, skipping nulls.
 */
package com.pelnoren.chunk.controller.adapter.accompany.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SimpleRoundLineProgressBar;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class BatchUploadAccompanyAdapter extends BaseRecyclerViewAdapter<BatchUploadAccompanyAdapter.UploadViewHolder> {
    private final List<AccompanyInfo> mAccompanyList = new ArrayList<>();
    /**
     * Built once and shared by every holder; the displayer rounds the image corners by 5 dp
     * converted to pixels.
     */
    private final DisplayImageOptions mOptions =
            LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default)
                    .displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(5.0f)))
                    .setDuplicateLoadUriToDisplay(false)
                    .build();

    private final LayoutInflater mLayoutInflater;

    public BatchUploadAccompanyAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Clears, then copies; notify runs with the old count only if the list was non-empty before or
     * the input is non-empty.
     */
    public void setData(List<AccompanyInfo> accompanyList) {
        int count = getItemCount();
        boolean dataChanged = false;
        if (!mAccompanyList.isEmpty()) {
            mAccompanyList.clear();
            dataChanged = true;
        }
        if (!CollectionUtils.isEmpty(accompanyList)) {
            mAccompanyList.addAll(accompanyList);
            dataChanged = true;
        }
        if (dataChanged) {
            notify(count);
        }
    }

    /**
     * Removes entries equal to the given ones; notify runs only if removeAll reports that
     * something was removed.
     */
    public void delete(List<AccompanyInfo> accompanyInfoList) {
        int count = getItemCount();
        boolean dataChanged = false;
        if (!mAccompanyList.isEmpty() && !CollectionUtils.isEmpty(accompanyInfoList)) {
            dataChanged = mAccompanyList.removeAll(accompanyInfoList);
        }
        if (dataChanged) {
            notify(count);
        }
    }

    /**
     * Removes the first non-null entry whose getId equals the given item's id; does nothing for
     * null input or when no id matches.
     */
    public void delete(AccompanyInfo info) {
        if (info == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < mAccompanyList.size(); i++) {
            AccompanyInfo accompanyInfo = mAccompanyList.get(i);
            if (accompanyInfo == null) {
                continue;
            }
            if (accompanyInfo.getId() == info.getId()) {
                index = i;
                break;
            }
        }
        // notifyItemRemoved animates the removal, and the range refresh rebinds the rows that
        // shifted up. Example: 5 items, remove index 1, then count is 4 and rows 1 to 3 refresh.
        // When the last row is removed, index equals count and the range refresh is skipped.
        if (index >= 0) {
            mAccompanyList.remove(index);
            notifyItemRemoved(index);
            int count = getItemCount();
            if (index < count) {
                notifyItemRangeChanged(index, count - index);
            }
        }
    }

    /**
     * Returns a new list of the same objects whose isChecked flag is set; it is empty when nothing
     * is checked.
     */
    public ArrayList<AccompanyInfo> getSelectedList() {
        ArrayList<AccompanyInfo> list = new ArrayList<>();
        if (mAccompanyList.isEmpty()) {
            return list;
        }
        for (AccompanyInfo info : mAccompanyList) {
            if (info == null) {
                continue;
            }
            if (info.isChecked) {
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public UploadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_accompany_batch_upload_layout, parent, false);
        return new UploadViewHolder(view, mOptions);
    }

    @Override
    public void onBindViewHolder(UploadViewHolder holder, int position) {
        holder.bindData(mAccompanyList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mAccompanyList.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public AccompanyInfo getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return mAccompanyList.get(position);
        }
        return null;
    }

    /**
     * Changes only the status and progress of the first entry with the same beat id, then
     * refreshes that row; nothing happens when no entry matches. The argument is read inside the
     * loop, so it must be non-null whenever the list has a non-null entry.
     */
    public void refreshUploadStatus(AccompanyInfo accompanyInfo) {
        int length = mAccompanyList.size();
        if (length < 1) {
            return;
        }
        for (int i = 0; i < length; i++) {
            AccompanyInfo info = mAccompanyList.get(i);
            if (info == null) {
                continue;
            }
            if (info.getBeatId() == accompanyInfo.getBeatId()) {
                info.setUploadStatus(accompanyInfo.getUploadStatus());
                info.setUploadProgress(accompanyInfo.getUploadProgress());
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Looks up the row's child views once at creation; the image options come from the adapter.
     */
    public static class UploadViewHolder extends RecyclerView.ViewHolder {
        private final DisplayImageOptions mOptions;

        private final BaseTextView accompanyName;
        private final BaseTextView singerName;
        private final BaseTextView tvUploadProgress;
        private final BaseTextView tvUploadStatus;
        private final View vUploadMask;

        private final ImageView singerImage;
        private final SimpleRoundLineProgressBar roundLineProgressBar;


        UploadViewHolder(View itemView, DisplayImageOptions options) {
            super(itemView);
            mOptions = options;

            singerImage = (ImageView) itemView.findViewById(R.id.singerImage);
            accompanyName = (BaseTextView) itemView.findViewById(R.id.accompanyName);
            singerName = (BaseTextView) itemView.findViewById(R.id.singerName);
            vUploadMask = itemView.findViewById(R.id.vUploadMask);
            tvUploadProgress = (BaseTextView) itemView.findViewById(R.id.tvUploadProgress);
            tvUploadStatus = (BaseTextView) itemView.findViewById(R.id.tvUploadStatus);
            roundLineProgressBar = (SimpleRoundLineProgressBar) itemView.findViewById(R.id.roundLineProgressBar);
        }

        /**
         * The position argument is not used when binding these rows.
         */
        void bindData(AccompanyInfo accompanyInfo, int position) {
            if (accompanyInfo != null) {
                if (accompanyInfo.isLocalImport()) {
                    ImageLoader.ins().displayImage(R.drawable.default_head, singerImage, mOptions);
                } else {
                    ImageLoader.ins().displayImage(accompanyInfo.getSingerAvatar(), singerImage, mOptions);
                }
                Context context = accompanyName.getContext();
                String name = accompanyInfo.convertAccompanyName();
                if (accompanyInfo.isLocalImport()) {
                    name = context.getString(R.string.selected_import) + name;
                }
                accompanyName.setText(name);
                singerName.setText(accompanyInfo.convertSingerName());
                // Codes 0 to 4 each set the status color and text. Any other value matches no
                // case, so the status views keep whatever the last bind set.
                int uploadStatus = accompanyInfo.getUploadStatus();
                switch (uploadStatus) {
                    case 0: // waiting
                        tvUploadStatus.setTextColor(ContextCompat.getColor(tvUploadStatus.getContext(), R.color.yc_50b));
                        tvUploadStatus.setText(R.string.accompany_batch_upload_status_wait);
                        tvUploadProgress.setVisibility(View.GONE);
                        vUploadMask.setVisibility(View.GONE);
                        roundLineProgressBar.setVisibility(View.GONE);
                        break;
                    // Only the uploading state shows the mask, the percentage text and the
                    // progress bar, and both views use the same getUploadProgress value.
                    case 1: // uploading
                        tvUploadStatus.setTextColor(ContextCompat.getColor(tvUploadStatus.getContext(), R.color.yc_50b));
                        tvUploadStatus.setText(R.string.accompany_batch_upload_status_ing);
                        vUploadMask.setVisibility(View.VISIBLE);
                        tvUploadProgress.setVisibility(View.VISIBLE);
                        roundLineProgressBar.setVisibility(View.VISIBLE);
                        tvUploadProgress.setText(tvUploadStatus.getContext().getString(R.string.mood_progress, accompanyInfo.getUploadProgress()));
                        roundLineProgressBar.setProgress(accompanyInfo.getUploadProgress());
                        break;
                    case 2: // success
                        tvUploadStatus.setTextColor(ContextCompat.getColor(tvUploadStatus.getContext(), R.color.color_0fc08a));
                        tvUploadStatus.setText(R.string.accompany_batch_upload_status_success);
                        tvUploadProgress.setVisibility(View.GONE);
                        vUploadMask.setVisibility(View.GONE);
                        roundLineProgressBar.setVisibility(View.GONE);
                        break;
                    case 3: // failed
                        tvUploadStatus.setTextColor(ContextCompat.getColor(tvUploadStatus.getContext(), R.color.color_f81b3c));
                        tvUploadStatus.setText(R.string.accompany_batch_upload_status_fail);
                        tvUploadProgress.setVisibility(View.GONE);
                        vUploadMask.setVisibility(View.GONE);
                        roundLineProgressBar.setVisibility(View.GONE);
                        break;
                    case 4: // failed on time
                        tvUploadStatus.setTextColor(ContextCompat.getColor(tvUploadStatus.getContext(), R.color.color_f81b3c));
                        tvUploadStatus.setText(R.string.accompany_batch_upload_status_fail_time);
                        tvUploadProgress.setVisibility(View.GONE);
                        vUploadMask.setVisibility(View.GONE);
                        roundLineProgressBar.setVisibility(View.GONE);
                        break;
                }
            } else {
                // A null entry shows the default avatar, empty texts and no progress views; the
                // status text color is left as it was.
                ImageLoader.ins().displayImage(R.drawable.public_library_img_avatar_default, singerImage, mOptions);
                accompanyName.setText("");
                singerName.setText("");
                tvUploadStatus.setText("");
                tvUploadProgress.setVisibility(View.GONE);
                vUploadMask.setVisibility(View.GONE);
                roundLineProgressBar.setVisibility(View.GONE);
            }
        }
    }

}
