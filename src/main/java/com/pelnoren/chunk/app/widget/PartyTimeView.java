/*
 * Inflates party_time_layout into a horizontal row and fills it from a millisecond timestamp.
 * setTime() shows either a "today" icon or a month/day date, and then always sets the hour:minute
 * text.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.textview.CustomFontTextView;
import com.pelnoren.party.R;

public class PartyTimeView extends LinearLayout {
    public PartyTimeView(Context context) {
        this(context, null);
    }

    public PartyTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartyTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In a layout editor preview the inflation is skipped, so the three child fields stay
        // unset there.
        if (isInEditMode()) {
            return;
        }
        init();
    }

    private CustomFontTextView dateTv, timeTv;
    private ImageView todayIv;

    private void init() {
        setOrientation(HORIZONTAL);
        // attachToRoot is true, so the inflated views become children of this LinearLayout, and
        // the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.party_time_layout, this, true);
        dateTv = (CustomFontTextView) findViewById(R.id.partyDate);
        timeTv = (CustomFontTextView) findViewById(R.id.partyTime);
        todayIv = (ImageView) findViewById(R.id.today_view);
    }

    /**
     * 当日显示"今天"图标, 否则显示 月/日; 之后均显示 时:分
     */
    public void setTime(long millis) {
        if (TimeFormat.isTodayByServerTime(millis)) {// 当日
            todayIv.setVisibility(VISIBLE);
            // GONE rather than INVISIBLE, so the hidden date takes no space and the time sits
            // right after the icon.
            dateTv.setVisibility(GONE);
        } else {
            todayIv.setVisibility(GONE);
            dateTv.setVisibility(VISIBLE);
            dateTv.setText(TimeFormat.getTime(millis, TimeFormat.Pattern.MM_dd));
        }
        timeTv.setText(TimeFormat.getTime(millis, TimeFormat.Pattern.HH_mm));
    }
}
