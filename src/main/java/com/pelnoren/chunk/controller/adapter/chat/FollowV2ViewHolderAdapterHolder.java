/*
 * Holds one photo row. onBind loads the image from the host prefix joined to the entity's url and
 * sets the shared click listener. It then stores the entity under tag_0 and the user id as the
 * plain tag, for the listener to read back.
 */
package com.pelnoren.chunk.controller.adapter.chat;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.model.room.PhotosEntity;
import com.pelnoren.party.R;

public class FollowV2ViewHolderAdapterHolder extends RecyclerView.ViewHolder {

    private final ImageView mImageView;
    private final DisplayImageOptions mDisplayImageOptions;

    public FollowV2ViewHolderAdapterHolder(View itemView, DisplayImageOptions options) {
        super(itemView);

        this.mImageView = itemView.findViewById(R.id.userAvatar);
        this.mDisplayImageOptions = options;
    }

    public void onBind(String photosHost, PhotosEntity data, int userId, OnBaseClickListener listener) {
        ImageLoader.ins().displayImage(photosHost + data.getUrl(), this.mImageView, this.mDisplayImageOptions);

        this.itemView.setOnClickListener(listener);

        this.itemView.setTag(R.id.tag_0, data);
        // The plain tag and the keyed tag_0 are separate slots, so both values stay on the same
        // view.
        this.itemView.setTag(userId);
    }
}
