/*
 * Lists local media entries, directories and files, so the user can pick one to import as an
 * accompaniment. setData replaces the whole list, and each row tags both its root view and its
 * import button with its MediaVideoInfo. One shared OnBaseClickListener routes taps by view id:
 * import-button taps go to onImportClick and row taps go to onItemClick of the
 * OnImportClickListener. Directories show a folder icon with no import button, files show a music
 * icon with one, and only the last row uses the full-width divider.
 */
package com.pelnoren.chunk.controller.adapter.accompany;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.recycler.adapter.BaseRecyclerViewAdapter;
import com.pelnoren.chunk.model.accompany.MediaVideoInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class SelectLocalAccompanyAdapter extends BaseRecyclerViewAdapter<SelectLocalAccompanyAdapter.InnerViewHolder>{

    /**
     * Display order equals list order, and indexes are the adapter positions.
     */
    private final List<MediaVideoInfo> mData = new ArrayList<>();
    private final LayoutInflater inflater;
    public SelectLocalAccompanyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public interface OnImportClickListener{
        void onImportClick(MediaVideoInfo item);
        void onItemClick(MediaVideoInfo item);
    }

    /**
     * This may be null; both forwarding helpers then skip the call.
     */
    private OnImportClickListener mOnImportClickListener;

    public void setOnImportClickListener(OnImportClickListener listener) {
        this.mOnImportClickListener = listener;
    }

    /**
     * Returns null instead of throwing for an out-of-range position.
     */
    private MediaVideoInfo getItem(int position){
        if(position >= 0 && position < getItemCount()){
            return mData.get(position);
        }
        return null;
    }

    @Override
    public InnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InnerViewHolder(inflater.inflate(R.layout.item_phone_accompaniment_browser,parent,false), mOnBaseClickListener);
    }

    @Override
    public void onBindViewHolder(InnerViewHolder holder, int position) {
        // Only the final position counts as last; with five items, position 4 gets the full
        // divider.
        holder.setData(getItem(position), position == getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class InnerViewHolder extends RecyclerView.ViewHolder{

        private final View spaceLineFull;
        private final View spaceLineHalf;
        private final BaseTextView text;
        private final ImageView image;

        private final BaseTextView importView;
        private final View rootView;
        private final Bitmap directory;
        private final Bitmap file;

        public InnerViewHolder(View itemView, OnBaseClickListener listener) {
            super(itemView);

            // Each holder decodes its own copies of both icons when it is created, then reuses
            // them on every bind.
            directory = BitmapFactory.decodeResource(itemView.getContext().getResources(),R.drawable.file_directory);
            file = BitmapFactory.decodeResource(itemView.getContext().getResources(),R.drawable.music);

            rootView = itemView.findViewById(R.id.rootView);
            text = (BaseTextView) itemView.findViewById(R.id.textView);
            image = (ImageView) itemView.findViewById(R.id.imageView);
            importView = (BaseTextView) itemView.findViewById(R.id.importView);
            spaceLineFull = itemView.findViewById(R.id.spaceLineFull);
            spaceLineHalf = itemView.findViewById(R.id.spaceLineHalf);

            rootView.setOnClickListener(listener);
            importView.setOnClickListener(listener);
        }

        /**
         * data must be non-null because getName is called on it directly. The same item is tagged
         * on both clickable views so the shared listener can tell which entry was tapped.
         */
        public void setData(MediaVideoInfo data, boolean isLast){
            importView.setTag(data);
            rootView.setTag(data);
            spaceLineFull.setVisibility(isLast ? View.VISIBLE : View.GONE);
            spaceLineHalf.setVisibility(isLast ? View.GONE : View.VISIBLE);
            text.setText(data.getName());
            if(data.isDirectory()){
                image.setImageBitmap(directory);
                importView.setVisibility(View.GONE);
            }else if(data.isFile()){
                importView.setVisibility(View.VISIBLE);
                image.setImageBitmap(file);
            }
        }
    }

    /**
     * A null or empty input leaves the list empty, and notify always receives the size from before
     * the clear.
     */
    public void setData(List<MediaVideoInfo> data){
        int previousItemCount = getItemCount();
        mData.clear();
        if(!CollectionUtils.isEmpty(data)){
            mData.addAll(data);
        }
        notify(previousItemCount);
    }

    private void onImportClick(MediaVideoInfo info){
        if(mOnImportClickListener != null){
            mOnImportClickListener.onImportClick(info);
        }
    }

    private void onItemClick(MediaVideoInfo info){
        if(mOnImportClickListener != null){
            mOnImportClickListener.onItemClick(info);
        }
    }

    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Both branches check the tag with instanceof, so a tap on a view without a
            // MediaVideoInfo tag is ignored.
            if(v.getId() == R.id.importView){
                Object tag = v.getTag();
                if(tag instanceof MediaVideoInfo){
                    onImportClick((MediaVideoInfo) tag);
                }
            }else if(v.getId() == R.id.rootView){
                Object tag = v.getTag();
                if(tag instanceof MediaVideoInfo){
                    onItemClick((MediaVideoInfo) tag);
                }
            }
        }
    };
}
