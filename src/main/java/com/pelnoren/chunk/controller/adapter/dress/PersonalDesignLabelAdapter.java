/*
 * Supplies label views to a SingleTypeFlowLayout and styles each label as selected or not from its
 * entity's own selected flag. When toggling is enabled, a tap flips the flag on the entity,
 * restyles that label at once without a data-set notification, and reports the entity to the
 * registered listener. Colours are resolved once in the constructor and shared by all holders;
 * each holder owns its own rounded GradientDrawable.
 */
package com.pelnoren.chunk.controller.adapter.dress;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.SingleTypeFlowLayout;
import com.pelnoren.chunk.model.dress.PersonalDesignLabelEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 个性装扮标签
 */
public class PersonalDesignLabelAdapter extends SingleTypeFlowLayout.BaseFlowItemAdapter {

    private int textColor;
    private int bgColor;
    private int borderColor;
    private int selectedTextColor;
    private int selectedBgColor;

    private final Context context;
    private final LayoutInflater mLayoutInflater;
    private boolean isToggleSelection=true;
    /**
     * Holds the entities passed to setData; selection state lives on these entities and is changed
     * in place by clicks.
     */
    private final ArrayList<PersonalDesignLabelEntity> mInfo;

    public PersonalDesignLabelAdapter(Context context){

        this.context=context;
        mInfo=new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);

        initColor(context);
    }

    /**
     * Returns the live internal list with every label, selected or not; callers read each entity's
     * selected flag.
     */
    public ArrayList<PersonalDesignLabelEntity> getSelectInfo(){

        return mInfo;
    }
    /**
     * With false, every label is drawn unselected and no click listener is attached during bind.
     */
    public void setToggleSelection(boolean toggleSelection){
        isToggleSelection = toggleSelection;
    }

    /**
     * 初始化颜色
     */
    private void initColor(Context context) {

        //边框
        borderColor = ContextCompat.getColor(context, R.color.color_978aff);
        //背景色
        bgColor = ContextCompat.getColor(context, R.color.transparent);
        //字色
        textColor = borderColor;
        //选中背景色,边框色
        selectedBgColor = borderColor;
        //选中字色
        selectedTextColor = ContextCompat.getColor(context, R.color.white);

    }

    /**
     * Reuses convertView through its tag holder; position must be below getCount, as mInfo.get
     * throws otherwise.
     */
    @Override
    public View getView(View convertView, int position, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.personal_design_label_item_layout, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.onBind(mInfo.get(position));

        return convertView;
    }

    /**
     * This is an inner class so it can read the adapter's colours, isToggleSelection and
     * mOnItemClickListener.
     */
    class ViewHolder {

        private final BaseTextView labelView;
        private  final GradientDrawable mGradientDrawable;

        public ViewHolder(View itemView) {

            labelView = (BaseTextView) itemView.findViewById(R.id.labelView);
            // Each holder has its own drawable, so changing one label's fill or stroke does not
            // alter others.
            mGradientDrawable=new GradientDrawable();
            mGradientDrawable.setCornerRadius(DipPxConversion.dip2px(13));
            mGradientDrawable.setGradientType(GradientDrawable.RECTANGLE);

        }

        public void onBind(PersonalDesignLabelEntity info) {

            labelView.setText(info.getName());

            //选中状态
            boolean selected = info.isSelected();
            int test_lineColor;
            // A selected entity still shows unselected styling when toggling is disabled.
            if (selected && isToggleSelection){
                test_lineColor = selectedBgColor;
                whetherSelected(true, test_lineColor);
            }else{

                test_lineColor = borderColor;
                whetherSelected(false, test_lineColor);
            }
            labelView.setBackground(mGradientDrawable);

            //可选中才添加点击效果
            if (isToggleSelection){
                labelView.setTag(info);
                labelView.setOnClickListener(onClickListener);
            }
        }

        //是否选中
        private void whetherSelected(boolean selected, int lineColor) {

            // Selected labels are filled with lineColor and use white text; unselected ones get a
            // transparent fill and border-coloured text. The 1-pixel stroke always uses lineColor,
            // and since selectedBgColor equals borderColor, the outline looks the same in both
            // states.
            if (selected){
                labelView.setTextColor(selectedTextColor);
                mGradientDrawable.setColor(lineColor);

            }else{
                labelView.setTextColor(textColor);
                mGradientDrawable.setColor(bgColor);
            }
            mGradientDrawable.setStroke(1,lineColor);
        }

        //点击事件
        private final OnBaseClickListener onClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {

                // The tag is set only during bind with toggling on, so the instanceof check guards
                // views with no entity attached.
                if (v.getTag() instanceof PersonalDesignLabelEntity) {

                    PersonalDesignLabelEntity gameLabelEntity = (PersonalDesignLabelEntity) v.getTag();
                    // The flag is set to 1 or 0 before the listener runs, so the callback sees the
                    // new state in either branch.
                    if (!gameLabelEntity.isSelected()) {
                        gameLabelEntity.setSelected(1);
                        //选中
                        whetherSelected(true, selectedBgColor);

                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(gameLabelEntity);
                        }
                    } else {

                        gameLabelEntity.setSelected(0);
                        //非选中
                        whetherSelected(false, borderColor);

                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onClick(gameLabelEntity);

                        }
                    }
                }
            }
        };

    }


    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        void onClick(PersonalDesignLabelEntity info);
    }


    @Override
    public int getCount() {
        return mInfo.size();
    }


    /**
     * A null argument leaves the adapter empty; a full refresh is always requested.
     */
    public void setData(List<PersonalDesignLabelEntity> infos) {

        mInfo.clear();
        if (infos != null) {
            mInfo.addAll(infos);
        }
        notifyDataSetChanged();
    }

}
