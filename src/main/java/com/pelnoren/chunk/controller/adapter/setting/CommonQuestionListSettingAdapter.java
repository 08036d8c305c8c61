/*
 * Shows common questions as an expandable list: each CommonQuestionInfo is a group headed by its
 * title, and each string in its content list is a child row under it. setData swaps in the list
 * and refreshes, after which the list view pulls counts, groups and children through the
 * overrides. Group and child views are inflated once and then reused through view holders kept as
 * the view's tag.
 */
package com.pelnoren.chunk.controller.adapter.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.user.setting.CommonQuestionInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class CommonQuestionListSettingAdapter extends BaseExpandableListAdapter {

    /**
     * Starts empty so every count is zero before setData; setData replaces this reference with the
     * caller's list rather than copying it.
     */
    private ArrayList<CommonQuestionInfo> data = new ArrayList<>();
    private final LayoutInflater mInflater;

    public CommonQuestionListSettingAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        CommonQuestionInfo info = data.get(groupPosition);
        // A null entry, or one whose content list is null or empty, shows as a group with no
        // children.
        if (info == null || CollectionUtils.isEmpty(info.getContent()))
            return 0;
        return info.getContent().size();
    }

    @Override
    public CommonQuestionInfo getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        CommonQuestionInfo info = data.get(groupPosition);
        if (info == null)
            return null;
        // A position one past the end is moved back by one, so with three answers position 3 reads
        // the answer at index 2.
        if (childPosition >= info.getContent().size()) {
            childPosition--;
        }
        return info.getContent().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they change whenever the data changes; hasStableIds reports
        // false to match.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        // Views are inflated without a parent and keep their holder as the tag, so a recycled view
        // skips the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.common_question_group, null);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        CommonQuestionInfo info = getGroup(groupPosition);

        groupViewHolder.bindView(info, groupPosition, isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ChildViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.common_question_solution, null);
            viewHolder = new ChildViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        String text = getChild(groupPosition, childPosition);
        if (text != null) {
            viewHolder.tv.setText(text);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Answer rows only display text and never take selection.
        return false;
    }

    public void setData(ArrayList<CommonQuestionInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    private static class ChildViewHolder {
        BaseTextView tv;

        public ChildViewHolder(View view) {
            tv = view.findViewById(R.id.content_tv);
        }
    }

    /**
     * Not static, because bindView calls the adapter's getGroupCount to tell whether this group is
     * the last one.
     */
    private class GroupViewHolder {
        BaseTextView nameTv;
        View bottomLine1, bottomLine2;
        ImageView arrowsIcon;

        GroupViewHolder(View view) {
            nameTv = view.findViewById(R.id.name_tv);
            bottomLine1 = view.findViewById(R.id.bottom_line_1);
            bottomLine2 = view.findViewById(R.id.bottom_line_2);
            arrowsIcon = view.findViewById(R.id.arrows_icon);
        }

        public void bindView(CommonQuestionInfo info, int groupPosition, boolean isExpanded) {
            if (info == null)
                return;
            nameTv.setText(info.getTitle());
            // The arrow follows isExpanded: the close drawable while the answers are shown, the
            // open drawable while collapsed.
            arrowsIcon.setImageResource(isExpanded
                    ? R.drawable.me_feedback_close
                    : R.drawable.me_feedback_open);
            // Only the final group swaps dividers: with 4 groups, position 3 hides bottom_line_1
            // and shows bottom_line_2, while positions 0 to 2 do the reverse.
            boolean isLast = groupPosition == getGroupCount() - 1;
            bottomLine1.setVisibility(isLast ? View.GONE : View.VISIBLE);
            bottomLine2.setVisibility(isLast ? View.VISIBLE : View.GONE);
        }
    }

}
