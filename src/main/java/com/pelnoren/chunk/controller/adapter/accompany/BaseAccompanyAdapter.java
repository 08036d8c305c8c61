/*
 * Backs a RecyclerView list of accompaniment tracks: it holds the AccompanyInfo rows, rebinds
 * single rows, keeps at most one row flagged as playing, and passes row button events to one
 * optional listener. Lists enter through setData or addData, which first sync non-local lists with
 * RecordController's local cache and then hand them to BaseMoreAdapter. Rows are found either by
 * equals or by beat id. The playing flag lives on each AccompanyInfo and is also tracked in
 * lastPlayAccompanyInfo, which onReceivePlayStartOrPause uses to clear the previous row when
 * another starts.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.assist.ImageScaleType;
import com.pelnoren.chunk.app.widget.RecordButtonsView;
import com.pelnoren.chunk.app.widget.recycler.refresh.BaseMoreAdapter;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.party.R;

import java.util.List;

/**
 * 功能描述：伴奏列表adapter基类
 */

public abstract class BaseAccompanyAdapter extends BaseMoreAdapter<AccompanyInfo> implements RecordButtonsView.IRoomSingSongListener {
    protected final Context mContext;
    protected final LayoutInflater mLayoutInflater;
    protected final DisplayImageOptions mOptions;
    protected IBaseAccompanySongListener baseAccompanySongListener;
    /**
     * Tab of the current list, set by setData; addData reads it to decide whether appended pages
     * skip the cache sync for the "local" tab.
     */
    private String mTabId = null;
    /**
     * Row last reported as playing; null after a pause, so the next start has no earlier row to
     * clear.
     */
    private AccompanyInfo lastPlayAccompanyInfo;
    /**
     * Index of that row when it started playing; reset to 0 on pause.
     */
    private int lastPlayPosition;

    BaseAccompanyAdapter(Context pContext) {
        mContext = pContext;
        mLayoutInflater = LayoutInflater.from(mContext);
        mOptions = LoadImageUtils.getBuilder(R.drawable.public_library_img_avatar_default).imageScaleType(ImageScaleType.EXACTLY).build();
        setHasStableIds(true);//id唯一
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so after removeData the rows below the removed one take
        // new ids.
        return position;
    }

    public void setData(List<AccompanyInfo> pList) {
        // A null tab is never equal to "local", so this overload always syncs the list and resets
        // mTabId to null.
        setData(pList, null);
    }

    public void setData(List<AccompanyInfo> list, String tabId) {
        // The check uses the incoming tabId, because mTabId is only updated below.
        if (!TextUtils.equals(tabId, "local"))
            RecordController.getInstance().syncLocalCacheBeatInfo(list);
        if (!TextUtils.equals(mTabId, tabId)) {
            mTabId = tabId;
        }
        setData(list, true);
    }

    public void addData(List<AccompanyInfo> list) {
        // Uses the tab stored by the last setData, so later pages of the same tab follow the same
        // sync rule as the first page.
        if (!TextUtils.equals(mTabId, "local"))
            RecordController.getInstance().syncLocalCacheBeatInfo(list);
        addData(list, true);
    }

    /**
     * 删除一首歌
     */
    public void removeData(AccompanyInfo accompanyInfo) {
        if (accompanyInfo == null) {
            return;
        }
        // Stays -1 when nothing matches; removeData(int) rejects it, so an unknown item is a
        // no-op. Only the first equal row is removed.
        int itemPosition = -1;
        for (int i = 0; i < getMData().size(); i++) {
            AccompanyInfo entity = getMData().get(i);
            if (entity != null && entity.equals(accompanyInfo)) {
                itemPosition = i;
                break;
            }
        }
        removeData(itemPosition);
    }

    public void removeData(int position) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        getMData().remove(position);
        notifyItemRemoved(position);
        int itemCount = getItemCount();
        // Rows after the removed one are rebound so their bound positions match again. Example:
        // with 5 rows, removing position 1 leaves 4, so rows 1 to 3 are rebound; removing position
        // 4 leaves 4 and 4 < 4 fails, so nothing more is rebound.
        if (position < itemCount) {
            notifyItemRangeChanged(position, itemCount - position);
        }
    }

    public void notifyItemChangedById(int id) {
        int size = getMData().size();
        for (int i = 0; i < size; i++) {
            AccompanyInfo item = getMData().get(i);
            // Only the first row with this beat id is rebound.
            if (item != null && item.getBeatId() == id) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void notifyItemChanged(AccompanyInfo accompanyInfo) {
        if (accompanyInfo == null) {
            return;
        }
        int size = getMData().size();
        for (int i = 0; i < size; i++) {
            AccompanyInfo item = getMData().get(i);
            if (item != null && item.equals(accompanyInfo)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    //收到播放开始或暂停的通知后刷新对应条目
    public void onReceivePlayStartOrPause(int beatId, boolean isPlay) {
        // Only the first row with this beat id is updated. If no row has it, nothing changes,
        // including lastPlayAccompanyInfo. Example: beat 7 plays at row 2, then beat 9 starts at
        // row 5; row 5 is flagged and rebound, beat 7 is unflagged and rebound, and row 5 becomes
        // the tracked row.
        int size = getMData().size();
        for (int i = 0; i < size; i++) {
            AccompanyInfo item = getMData().get(i);
            if (item != null && item.getBeatId() == beatId) {
                item.setPlaying(isPlay);
                if (isPlay) {
                    // Only one row shows as playing: starting a different beat clears the flag on
                    // the previous row and rebinds it by looking up its current position.
                    if (lastPlayAccompanyInfo != null && lastPlayAccompanyInfo.getBeatId() != beatId && lastPlayAccompanyInfo.isPlaying) {
                        lastPlayAccompanyInfo.setPlaying(false);
                        // The row is found in the current data, so inserted or removed rows do not
                        // shift which row is rebound.
                        notifyItemChanged(lastPlayAccompanyInfo);
                    }
                    lastPlayAccompanyInfo = item;
                    lastPlayPosition = i;
                } else {
                    // Any pause clears tracking, even one for a beat other than the tracked one.
                    lastPlayAccompanyInfo = null;
                    lastPlayPosition = 0;
                }
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setBaseAccompanySongListener(IBaseAccompanySongListener accompanySongListener) {
        this.baseAccompanySongListener = accompanySongListener;
    }

    @Override
    public void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity micDuetParamEntity) {
        // Each forwarding method here is a no-op while no listener is set.
        if (baseAccompanySongListener != null)
            baseAccompanySongListener.onRoomAccompanyClick(accompanyInfo, micDuetParamEntity);
    }

    @Override
    public void onAddHostMusic(AccompanyInfo accompanyInfo) {
        if (baseAccompanySongListener != null)
            baseAccompanySongListener.onAddHostMusic(accompanyInfo);
    }

    @Override
    public void onOpenVip(int page) {
        if (baseAccompanySongListener != null)
            baseAccompanySongListener.openVip(page);
    }

    @Override
    public void onMoodRecord(AccompanyInfo accompanyInfo) {
        if (baseAccompanySongListener != null)
            baseAccompanySongListener.onMoodRecord(accompanyInfo);
    }

    @Override
    public void onOpenAccompanySingTypeSelectActivity(AccompanyInfo accompanyInfo) {
        if (baseAccompanySongListener != null) {
            baseAccompanySongListener.openAccompanySingTypeSelectPanel(accompanyInfo);
        }
    }

    @Override
    public void onRoomRestrictAddSong(AccompanyInfo accompanyInfo) {
        if (baseAccompanySongListener != null) {
            baseAccompanySongListener.onRoomRestrictAddSong(accompanyInfo);
        }
    }

    @Override
    public void onAddImportAccompanyToHostMusic(AccompanyInfo accompanyInfo) {
        if (baseAccompanySongListener != null) {
            baseAccompanySongListener.onAddImportAccompanyToHostMusic(accompanyInfo);
        }
    }

    /**
     * Empty in this class; a subclass can override it.
     */
    @Override
    public void onRequestAccompanyInfo(AccompanyInfo accompanyInfo){
    }

    /**
     * Empty in this class; a subclass can override it.
     */
    @Override
    public void uploadAccompany(AccompanyInfo accompanyInfo){
    }

    @Override
    public void onNotify(AccompanyInfo accompanyInfo) {
        // Rebinds the row that equals the given item, if it is in the list.
        notifyItemChanged(accompanyInfo);
    }

    /**
     * Receives row actions from the list. Seven methods are reached through this class's
     * RecordButtonsView callbacks; playOrPauseOriginal, onCollectAccompany and toAccompanyDetail
     * are not called from this base class.
     */
    public interface IBaseAccompanySongListener {
        void playOrPauseOriginal(AccompanyInfo aInfo);

        void onCollectAccompany(AccompanyInfo aInfo, final int type);

        void onRoomAccompanyClick(AccompanyInfo accompanyInfo, MicDuetParamEntity micDuetParamEntity);

        void onAddHostMusic(AccompanyInfo accompanyInfo);

        void openVip(int page);

        void onMoodRecord(AccompanyInfo accompanyInfo);

        void openAccompanySingTypeSelectPanel(AccompanyInfo accompanyInfo);

        void onRoomRestrictAddSong(AccompanyInfo accompanyInfo);

        void onAddImportAccompanyToHostMusic(AccompanyInfo accompanyInfo);

        void toAccompanyDetail(AccompanyInfo item);
    }

    abstract static class BaseAccompanyHolder extends RecyclerView.ViewHolder {
        BaseAccompanyHolder(View itemV) {
            super(itemV);
        }

        /**
         * Called with the row position plus any extra values the subclass passes for binding.
         */
        abstract void bindData(final int aPosition, Object... aDatas);
    }
}
