/*
 * Supplies flow-layout item views for a list of gift entries, keeping at most eight gifts plus one
 * extra marker entry when the input was longer. setData trims the caller's list, copies it into
 * the backing list and records the index of the last gift before any marker is added, then calls
 * notifyDataSetChanged. getView inflates an item view or reuses one, keeping its InnerHolder in
 * the view tag. bind then picks the item's look from the entry's flags and from whether the item
 * sits at that last-gift index.
 */
package com.pelnoren.chunk.controller.adapter.chat;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.chat.mood.GiftsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Function:兴趣标签适配器
 */
public class ChatGiftInterestsAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {

    private final ArrayList<GiftsInfo> arrayList = new ArrayList<>();

    /**
     * Cap on gift entries kept by setData; the marker entry comes on top, so the backing list
     * holds at most nine items.
     */
    private final int maxGifts = 8;

    private final Context context;
    private final Resources resources;
    private final DisplayImageOptions mOptions;

    /**
     * Index of the last gift after setData, or -1 after an empty list; it is left unchanged when
     * setData gets null. bind compares each position to it to choose a different string for that
     * one item.
     */
    private int lastGiftPosition;

    public ChatGiftInterestsAdapter(Context context) {
        this.context = context;
        this.resources = context.getResources();
        // One set of display options, built once and shared by every holder this adapter creates.
        this.mOptions = LoadImageUtils.getBuilder().setDuplicateLoadUriToDisplay(false).build();
    }

    /**
     * 标签：R.layout.gift_interests_adapter_item_layout
     */
    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        InnerHolder innerHolder;
        // The holder is created once per inflated view and stored in its tag, so a recycled view
        // skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gift_interests_adapter_item_layout, parent, false);
            innerHolder = new InnerHolder(resources, mOptions, convertView);
            convertView.setTag(innerHolder);
        } else {
            innerHolder = (InnerHolder) convertView.getTag();
        }

        GiftsInfo data = getItem(position);
        innerHolder.bind(data, position, lastGiftPosition);
        return convertView;
    }

    public GiftsInfo getItem(int position) {
        // Returns null past the end instead of throwing; bind then hides the view.
        return arrayList.size() > position ? arrayList.get(position) : null;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    public void setData(List<GiftsInfo> arrayList) {
        this.arrayList.clear();

        if (arrayList != null) {
            boolean mustAddEllipsis = false;

            // Trims the caller's list in place, from the end, so the caller sees the shorter list
            // too. For example, 11 entries lose their last 3 and keep indices 0 to 7.
            while (arrayList.size() > maxGifts) {
                arrayList.remove(arrayList.size() - 1);

                mustAddEllipsis = true;
            }

            this.arrayList.addAll(arrayList);
            // Read before the marker is appended, so with 11 input gifts it is 7 while the list
            // holds 9 items; with an empty input it is -1.
            this.lastGiftPosition = this.arrayList.size() - 1;

            if (mustAddEllipsis) {
                // Marker entry appended only when at least one entry was trimmed.
                this.arrayList.add(new GiftsInfo(false, true));
            }
        }

        notifyDataSetChanged();
    }


    private static class InnerHolder {

        private final View root;

        private final ImageView gift_image;

        private final BaseTextView gift_name;

        private final DisplayImageOptions mDisplayImageOptions;
        private final Resources resources;

        private InnerHolder(Resources resources, DisplayImageOptions options, View convertView) {
            this.resources = resources;
            this.root = convertView;
            this.mDisplayImageOptions = options;

            this.gift_image = convertView.findViewById(R.id.gift_image);
            this.gift_name = convertView.findViewById(R.id.gift_name);
        }

        private void bind(GiftsInfo data, int position, int lastGiftPosition) {

            // A null item, from a position past the end, hides the whole view.
            if (data == null) {
                root.setVisibility(View.GONE);
            } else {
                root.setVisibility(View.VISIBLE);

                // isText is checked before isEllipsis, so an entry with both flags set shows the
                // first string.
                if (data.isText()) {
                    this.gift_image.setVisibility(View.GONE);

                    this.gift_name.setText(R.string.chat_msg_gift_msg);
                } else if (data.isEllipsis()) {
                    this.gift_image.setVisibility(View.GONE);

                    this.gift_name.setText(R.string.chat_msg_gift_adapter_text_2);
                } else {
                    this.gift_image.setVisibility(View.VISIBLE);

                    ImageLoader.ins().displayImage(data.getGiftIcon(), this.gift_image, this.mDisplayImageOptions);

                    // Only the item at lastGiftPosition uses the alternate string; both strings
                    // take the gift count as their format argument.
                    if (position == lastGiftPosition) {
                        this.gift_name.setText(resources.getString(R.string.chat_msg_gift_adapter_text_1, data.getGiftNum()));
                    } else {
                        this.gift_name.setText(resources.getString(R.string.chat_msg_gift_adapter_text, data.getGiftNum()));
                    }
                }
            }
        }
    }
}
