/*
 * Builds one page of a paged grid as a vertical LinearLayout of horizontal rows, each filled with
 * equal-width cells inflated from one layout. setColumnRow must be called before initLayoutItem,
 * which reads the row count from index 0 and the column count from index 1, clears the old rows
 * and refills the cell list that getItemView returns in row-major order.
 */
package com.pelnoren.chunk.app.widget.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ViewPageItemView extends LinearLayout {
    private final ArrayList<View> mInfo = new ArrayList<>();
    private LayoutInflater mLayoutInflater;
    /**
     * Empty until setColumnRow is called; initLayoutItem needs at least two entries here.
     */
    private int[] columnRow = new int[]{};

    public ViewPageItemView(Context context) {
        super(context);
        init(context);
    }

    public ViewPageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewPageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(context);
        }
    }

    public void initLayoutItem(int layoutRes, int itemHeight) {
        int rowCount = columnRow[0];
        int columnCount = columnRow[1];
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setOrientation(LinearLayout.VERTICAL);
        // Clearing both the cell list and the children lets a reused page be rebuilt from scratch.
        mInfo.clear();
        removeAllViews();
        for (int i = 0; i < rowCount; i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            // Every row gets the height passed in, which may be WRAP_CONTENT.
            LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(lp2);
            for (int j = 0; j < columnCount; j++) {
                // Inflating with no parent drops the root's XML layout params, so the weighted
                // params below replace them.
                View view = mLayoutInflater.inflate(layoutRes, null);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                // Weight 1 with a width of 0 splits the row evenly; margins are 10 raw pixels, not
                // dp.
                lp.weight = 1;
                lp.leftMargin = 10;
                lp.rightMargin = 10;
                lp.bottomMargin = 10;
                view.setLayoutParams(lp);
                linearLayout.addView(view);
                // Cells are added row by row, so with 4 columns cell index 5 is row 1, column 1.
                mInfo.add(view);
            }
            this.addView(linearLayout);
        }
    }

    public ArrayList<View> getItemView() {
        // Returns the live list, which the next initLayoutItem call clears and refills.
        return mInfo;
    }

    public void setColumnRow(int[] columnRow) {
        this.columnRow = columnRow;
    }
}
