/*
 * Bottom dialog listing UserMetaInfo entries as a single-choice radio list, whose confirm button
 * reports the chosen id to an ISelectListener. The constructor inflates the layout and attaches a
 * RecyclerView adapter that reads the shared data list and checkedId. A tap on a row writes the
 * row's id into checkedId and redraws every row. type 1 selects the shorter, non-overscrolling
 * layout, and any other value selects the taller one.
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.model.user.UserMetaInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class IndustryDialog extends Dialog implements DialogHint.BizarreTypeDialog {

    /**
     * Only the reference is stored, so the adapter reads this list live. A null list makes
     * getItemCount throw.
     */
    private ArrayList<UserMetaInfo> data;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Id of the selected entry, compared by value with each UserMetaInfo id. A value of 0 or below
     * counts as no choice, and confirming with it sends nothing.
     */
    private int checkedId;
    private int type = 0;
    private BaseTextView titleView;

    private ISelectListener iSelectListener;
    private OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                // The case has no break, so after notifying the listener it falls through and
                // dismisses. Confirm and cancel both close the dialog.
                case R.id.ensure_btn:
                    if (iSelectListener != null && checkedId > 0)
                        iSelectListener.onSelect(checkedId);
                case R.id.cancel_btn:
                    dismiss();
                    break;
            }
        }
    };

    public IndustryDialog(Context context, ArrayList<UserMetaInfo> data, int type, int checkedId) {
        super(context, R.style.theme_dialog);
        this.context = context;
        this.data = data;
        this.type = type;
        this.checkedId = checkedId;
        initView();
    }

    public void setSelectListener(ISelectListener iSelectListener) {
        this.iSelectListener = iSelectListener;
    }

    private void initView() {
        layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.industry_popupwindow_layout, null);
        setContentView(rootView);

        rootView.findViewById(R.id.cancel_btn).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ensure_btn).setOnClickListener(clickListener);

        View contentView = rootView.findViewById(R.id.content_view);
        titleView = rootView.findViewById(R.id.title);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        // type 1 gives a 355dp content area and any other type gives 450dp. The params object is
        // changed in place before the dialog is first shown.
        lp.height = com.pelnoren.chunk.app.utils.DipPxConversion.dip2px(type == 1 ? 355 : 450);

        RecyclerView listView = rootView.findViewById(R.id.list_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);
        listView.setOverScrollMode(type == 1 ? RecyclerView.OVER_SCROLL_NEVER : RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        listView.setAdapter(new ListAdapter());
    }

    class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder> {

        @Override
        public IndustryDialog.ListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated with no parent, so its size is set explicitly: 295dp wide and
            // the row_h_min dimension high.
            View view = layoutInflater.inflate(R.layout.industry_popupwindow_item, null, false);
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(DipPxConversion.dip2px(295), context.getResources().getDimensionPixelOffset(R.dimen.row_h_min));
            view.setLayoutParams(lp);
            return new IndustryDialog.ListAdapter.ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(IndustryDialog.ListAdapter.ItemViewHolder holder, int position) {
            holder.bindView(data.get(position));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            RadioButton radioView;
            BaseTextView text;
            UserMetaInfo metaInfo;
            Typeface font;

            ItemViewHolder(View itemView) {
                super(itemView);
                radioView = (RadioButton) itemView.findViewById(R.id.item);
                radioView.setOnClickListener(this);
                text = (BaseTextView) itemView.findViewById(R.id.text);
                itemView.setOnClickListener(this);
            }

            /**
             * A row counts as selected when its id equals checkedId. A selected row gets bold
             * text, the main color and a checked radio. Every bind sets all three, so recycled
             * rows lose stale state. The entry is kept for onClick.
             */
            void bindView(UserMetaInfo metaInfo) {
                boolean isSelect = metaInfo.getId() == checkedId;
                text.setText(metaInfo.getValue());
                font = Typeface.create(Typeface.SANS_SERIF, isSelect ? Typeface.BOLD : Typeface.NORMAL);
                text.getPaint().setTypeface(font);
                text.setTextColor(context.getResources().getColor(isSelect ? R.color.yc_main : R.color.yc_70b));
                this.metaInfo = metaInfo;
                radioView.setChecked(isSelect);

            }

            @Override
            public void onClick(View v) {
                // Both the radio and the whole row lead here. Redrawing every row clears the
                // previously checked radio, because bindView recomputes the selection from
                // checkedId.
                checkedId = metaInfo.getId();
                ListAdapter.this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public Activity provideActivity() {
        // The context passed to the constructor must be an Activity, or this cast throws
        // ClassCastException.
        return (Activity) context;
    }

    public void setTitle(String title) {
        // titleView is found in initView during construction, so this can be called at any point
        // after the dialog is created.
        titleView.setText(title);
    }

    public interface ISelectListener {
        void onSelect(int id);
    }
}
