/*
 * Dialog for picking a birth year from a non-looping wheel of 101 years, running from the current
 * year back 100 years. The constructor reads the year from the given birthday as the initial
 * choice, defaulting to 2000, and records the current year. It then inflates the view and fills
 * the wheel. List index i always stands for year maxYear − i. Confirm turns the wheel's selected
 * index back into a year string for ISelectListener.onSelect, cancel calls clear instead, and both
 * then dismiss.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.widget.loopview.LoopView;
import com.pelnoren.chunk.app.widget.loopview.OnItemSelectedListener;
import com.pelnoren.party.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class BirthdayDialog extends Dialog implements DialogHint.BizarreTypeDialog {

    private ISelectListener  iSelectListener;
    private final Context context;
    private LoopView         loopYear;
    private final ArrayList<String> yearList;
    /**
     * The current year when the dialog is built. It is the top entry of the wheel and the base for
     * converting an index back to a year.
     */
    private final int maxYear;
    /**
     * Initial year when the birthday is empty or cannot be parsed.
     */
    private int              defaultYear     = 2000;
    /**
     * Wheel index of defaultYear. It stays 0, the current year, when defaultYear is not among the
     * 101 listed years.
     */
    private int              selectYearIndex = 0;

    public BirthdayDialog(@NonNull Context context, String birthday) {
        super(context, R.style.theme_dialog);
        this.context = context;
        yearList = new ArrayList<>();
        // Must run before init, because initYearList searches for defaultYear while building the
        // list.
        strToDate(birthday);
        // Also needed before init, since each list entry is derived from maxYear.
        maxYear  = Calendar.getInstance().get(Calendar.YEAR);
        init(context);
    }

    /**
     *  将字符串转为时间
     */
    private void strToDate(String dateStr){
        // Null or empty input keeps the default year.
        if (TextUtils.isEmpty(dateStr)){
            return;
        }
        // Only the year field is read. A ParseException is logged and the default is kept.
        SimpleDateFormat format = new SimpleDateFormat("yyyy", Locale.getDefault());
        try {
            Date date = format.parse(dateStr);
            if (date != null){
                GregorianCalendar gregorianCalendar = new GregorianCalendar();
                gregorianCalendar.setTime(date);
                // For example, parsing "1995" sets defaultYear to 1995.
                defaultYear = gregorianCalendar.get(Calendar.YEAR);
            }
        } catch (ParseException e) {
            LogUtil.e(e);
        }
    }

    private void init(Context context){
        View      view     = LayoutInflater.from(context).inflate(R.layout.birthday_popup_wind_layout, null);
        setContentView(view);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            params.x = 0;
            params.y = DeviceConfig.displayHeightPixels();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            onWindowAttributesChanged(params);
        }
        view.findViewById(R.id.cancel_btn).setOnClickListener(onBaseClickListener);
        view.findViewById(R.id.ensure_btn).setOnClickListener(onBaseClickListener);
        loopYear = view.findViewById(R.id.loop_year);
        // Looked up on the dialog itself, which works only because setContentView has already run.
        BaseTextView describeTv = findViewById(R.id.describe_tv);
        describeTv.setText(R.string.user_info_age_hint1);
        initLoopViewStyle(loopYear);
        initYearList();
    }

    private void initLoopViewStyle(LoopView loopView){
        loopView.setTextColorById(R.color.lightgray, R.color.yc_80b);
        loopView.setLineColor(ContextCompat.getColor(loopView.getContext(), R.color.white), 0);
        loopView.setTextSizeById(R.dimen.font_larger);
    }

    private void initYearList(){
        // Builds 101 labels. Index 0 is maxYear and index 100 is maxYear − 100, so a birthday of
        // maxYear − 30 sits at index 30.
        for (int i = 0; i <= 100; i++) {
            int year = maxYear - i;
            yearList.add(String.format(context.getString(R.string.user_info_birthday_year), year));
            // A future year, or one more than 100 years back, never matches, so the wheel opens on
            // the current year.
            if (year == defaultYear) {
                selectYearIndex = i;
            }
        }
        loopYear.setLoop(false);
        loopYear.setItems(yearList);
        // The wheel opens on the matched year, or on index 0 when none matched.
        loopYear.setInitPosition(selectYearIndex);
        loopYear.invalidateView();
        loopYear.setListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Records each scroll. The confirm handler reads the index from the wheel directly
                // instead.
                selectYearIndex = index;
            }
        });
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.ensure_btn) {
                if (iSelectListener != null) {
                    int yearIndex  = loopYear.getSelectedItem();
                    // Index 30 yields maxYear − 30 as plain digits, not the formatted label shown
                    // on the wheel.
                    String year = String.valueOf(maxYear - yearIndex);
                    iSelectListener.onSelect(year);
                }
                dismiss();
            } else if (id == R.id.cancel_btn) {
                if (iSelectListener != null) {
                    // Cancel reports clear rather than passing a year.
                    iSelectListener.clear();
                }
                dismiss();
            }
        }
    };


    public void setISelectListener(ISelectListener selectListener) {
        iSelectListener = selectListener;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public Activity provideActivity() {
        // Assumes the context given to the constructor is an Activity; any other context throws
        // ClassCastException here.
        return (Activity) context;
    }

    /**
     *
     * @description  选择生日的回调接口
     *
     */
    public interface ISelectListener {
        void onSelect(String year);
        void clear();
    }
}
