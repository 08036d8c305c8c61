/*
 * Shows a grid of every ZodiacEnum value in a plain Dialog and reports the user's choice through
 * ISelectListener. The constructor builds the view at once and hands any preselected zodiac to
 * ZodiacAdapter. The ensure button reads the adapter's current check and calls onSelect, the clear
 * button calls onClear, and both then dismiss. provideActivity lets DialogHint treat the dialog as
 * tied to an activity.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.widget.NoScrollGridView;
import com.pelnoren.chunk.controller.adapter.users.ZodiacAdapter;
import com.pelnoren.chunk.model.user.ZodiacEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZodiacDialog extends Dialog implements DialogHint.BizarreTypeDialog{
    private final Context context;

    private NoScrollGridView zodiac_grid;
    private final ZodiacEnum checkZodiac;
    private final ISelectListener iSelectListener;
    private ZodiacAdapter adapter;

    /**
     * checkZodiac and iSelectListener may be null. A null checkZodiac leaves the adapter's check
     * untouched, and a null listener makes both buttons only dismiss.
     */
    public ZodiacDialog(Context context, ZodiacEnum checkZodiac, ISelectListener iSelectListener) {
        super(context, R.style.theme_dialog);
        this.context = context;
        this.checkZodiac = checkZodiac;
        this.iSelectListener = iSelectListener;
        init();
    }

    private void init() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.zodiac_dialog_layout, null);
        setContentView(contentView);
        // onBaseClickListener is declared below but is already set here: field initializers run
        // right after super(), before the constructor body calls init().
        contentView.findViewById(R.id.clear_btn).setOnClickListener(onBaseClickListener);
        contentView.findViewById(R.id.ensure_btn).setOnClickListener(onBaseClickListener);
        zodiac_grid = contentView.findViewById(R.id.zodiac_grid);
        // values() yields the constants in declaration order, so the grid follows the enum order.
        // Copying into an ArrayList gives the adapter a resizable list instead of the fixed-size
        // Arrays.asList view.
        ArrayList<ZodiacEnum> zodiacEnumList = new ArrayList<>(Arrays.asList(ZodiacEnum.values()));
        adapter = new ZodiacAdapter(context, zodiacEnumList);
        if (checkZodiac != null) {
            adapter.setCheckZodiac(checkZodiac);
        }
        zodiac_grid.setAdapter(adapter);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
             if (v.getId() == R.id.ensure_btn) {
                if (adapter != null && iSelectListener != null) {
                    ZodiacEnum checkZodiac = adapter.getCheckZodiac();
                    // With nothing checked, onSelect is skipped but the dialog still closes.
                    if (checkZodiac != null) {
                        iSelectListener.onSelect(checkZodiac);
                    }
                }
                ZodiacDialog.this.dismiss();
            } else if (v.getId() == R.id.clear_btn) {
                if (iSelectListener != null) {
                    iSelectListener.onClear();
                }
                ZodiacDialog.this.dismiss();
            }
        }
    };

    @Override
    public Activity provideActivity() {
        // Throws ClassCastException if the dialog was built with a context that is not an
        // Activity, such as the application context.
        return (Activity) context;
    }

    public interface ISelectListener {
        void onSelect(ZodiacEnum zodiac);

        void onClear();
    }
}
