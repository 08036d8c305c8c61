/*
 * Shows zodiac signs in a grid with one sign checked at a time. getView binds each ZodiacEnum
 * through a reused ViewHolder, which is also the row's click listener. A click stores that sign in
 * checkZodiac and refreshes the whole grid, so the old and new choices both redraw. setCheckZodiac
 * presets the choice and getCheckZodiac reads it back.
 */
package com.pelnoren.chunk.controller.adapter.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.user.ZodiacEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Locale;

public class ZodiacAdapter extends BaseAdapter {

    /**
     * Kept as given by the caller; a null list reads as zero items in getCount.
     */
    private final ArrayList<ZodiacEnum> zodiacList;
    private final LayoutInflater inflater;
    private ZodiacEnum checkZodiac;

    public ZodiacAdapter(Context context, ArrayList<ZodiacEnum> zodiacList) {
        this.zodiacList = zodiacList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(zodiacList) ? 0 : zodiacList.size();
    }

    @Override
    public ZodiacEnum getItem(int position) {
        return zodiacList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the sign's own id field rather than its position.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.zodiac_grid_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.bindData(getItem(position));
        return convertView;
    }

    public ZodiacEnum getCheckZodiac() {
        return checkZodiac;
    }

    public void setCheckZodiac(ZodiacEnum checkZodiac) {
        this.checkZodiac = checkZodiac;
    }

    class ViewHolder extends OnBaseClickListener {
        final ImageView zodiac_icon;
        final BaseTextView zodiac_name;
        final BaseTextView time_tv;
        /**
         * The sign last bound to this holder, so a click on a recycled view selects the sign it
         * now shows.
         */
        ZodiacEnum zodiac;

        ViewHolder(View itemView) {
            super();
            zodiac_icon = itemView.findViewById(R.id.zodiac_icon);
            zodiac_name = itemView.findViewById(R.id.zodiac_name);
            time_tv = itemView.findViewById(R.id.time_tv);
            itemView.setOnClickListener(this);
        }

        void bindData(ZodiacEnum zodiac) {
            this.zodiac = zodiac;
            // Enum constants are compared by identity; the checked sign gets the check background
            // and red name and date text, the others the default background and yc_50b.
            boolean check = checkZodiac == zodiac;
            zodiac_icon.setBackgroundResource(check ? R.drawable.zodiac_select_check_bg : R.drawable.zodiac_select_default_bg);
            zodiac_icon.setImageResource(zodiac.iconRes);
            zodiac_name.setText(zodiac.textRes);
            zodiac_name.setTextColor(ContextCompat.getColor(zodiac_name.getContext(), check ? R.color.red : R.color.yc_50b));
            time_tv.setTextColor(ContextCompat.getColor(time_tv.getContext(), check ? R.color.red : R.color.yc_50b));
            // Formats the date span as month.day~month.day: startMonth 3, startMonthDay 21,
            // endMonth 4, endMonthDay 19 give 3.21~4.19.
            time_tv.setText(String.format(Locale.CHINA, "%1$d.%2$d~%3$d.%4$d", zodiac.startMonth, zodiac.startMonthDay, zodiac.endMonth, zodiac.endMonthDay));
        }

        @Override
        public void onBaseClick(View v) {
            // Replacing the one shared field keeps a single sign checked; unlike setCheckZodiac,
            // this click also refreshes the grid.
            checkZodiac = zodiac;
            notifyDataSetChanged();
        }
    }
}
