/*
 * Shows grouped quick phrases as a bottom row of tabs, one per group, above a flow layout of
 * phrase chips for the selected group. The first onCreateView inflates and caches mRoot. initData
 * then resolves colors and padding and asks FastPhrasesManger for data inside a background Task.
 * Later calls detach the cached root from its old parent, and refreshData repeats the fetch.
 * Results are posted to the UI thread, where mQuickPhrasesList is set and inflateBottomTab
 * rebuilds the tabs and shows the first usable group. Tapping a tab swaps the chips to that
 * group's index; tapping a chip sends its trimmed text to the OnFastWordClickedListener.
 */
package com.pelnoren.chunk.controller.fragment.room;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.init.FastPhrasesManger;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.FlowLayout;
import com.pelnoren.chunk.model.init.FastPhrasesInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷语界面
 *
 */
public class RoomFastWordsFragment extends BaseFragment {
    private FlowLayout mQuickPhrasesLayout;
    /**
     * Index into mQuickPhrasesList, not into the visible tab views; hidden groups still occupy an
     * index.
     */
    private int mCurrentBottomTabPosition = 0;
    private LinearLayout mBottomBarLayout;
    private OnFastWordClickedListener onFastWordClickedListener;
    private View mRoot;
    /**
     * Size is applied in sp. mTextPadding starts at 10 px, but initData replaces it with 5 dp
     * converted to px when checkRun passes, for example 15 px at density 3.
     */
    private int mTextSize = 16;
    private int mTextPadding = 10;
    private int mQuickPhraseTextColor;
    private int mBottomTabItemBackgroundColorSelect;
    private int mBottomTabItemBackgroundColorUnselect;
    private List<FastPhrasesInfo.PhraseInfoGroup> mQuickPhrasesList;
    private ScrollView mScrollView;
    /**
     * Holds one TextView per group, hidden ones included, so entry i, tag i and group i always
     * refer to the same group.
     */
    private List<TextView> mBottomBarItems = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is reused across view recreation. A View can have only one parent, so the
        // else branch removes it from its previous parent before it is returned again.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.fragment_fast_words, container, false);
            initView(mRoot);
            initData();
        } else {
            ViewParent parent = mRoot.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
            refreshData();
        }
        return mRoot;
    }

    /**
     * Looks up views only when their fields are null, then repeats initData's fetch without
     * recomputing colors or padding.
     */
    private void refreshData() {
        if (mQuickPhrasesLayout == null) {
            mQuickPhrasesLayout = (FlowLayout) mRoot.findViewById(R.id.fast_content_flowlayout);
        }
        if (mBottomBarLayout == null) {
            mBottomBarLayout = (LinearLayout) mRoot.findViewById(R.id.fast_words_tab_ll);
        }
        if (mScrollView == null) {
            mScrollView = (ScrollView) mRoot.findViewById(R.id.scrollView);
        }


        // The fetch is wrapped in a Task sent through postToBackground; the callback switches to
        // runOnUiThread before it touches any view.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int msg, Object[] args) {
                FastPhrasesManger.ins().getAsync(new FastPhrasesManger.IAsyncResult() {
                    @Override
                    public void onResult(FastPhrasesInfo o) {
                        // mQuickPhrasesList is assigned on the UI thread, together with the tabs.
                        final List<FastPhrasesInfo.PhraseInfoGroup> list = o.getList();
                        FragmentActivity activity = getActivity();
                        // getActivity is read again inside the callback because the fragment may
                        // have lost its activity while the fetch ran; checkRun gates the UI post.
                        if (checkRun(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mQuickPhrasesList = list;
                                    inflateBottomTab(list);
                                }
                            });
                        }
                    }
                });
            }
        }).postToBackground();
    }

    private void initView(View view) {
        mQuickPhrasesLayout = (FlowLayout) view.findViewById(R.id.fast_content_flowlayout);
        mBottomBarLayout = (LinearLayout) view.findViewById(R.id.fast_words_tab_ll);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollView);
    }

    public void initData() {
        // When checkRun fails, the color fields stay 0 and mTextPadding stays at 10 px.
        FragmentActivity activity = getActivity();
        if(checkRun(activity)) {
            mTextPadding = DipPxConversion.dip2px(activity, 5);
            mQuickPhraseTextColor = activity.getResources().getColor(R.color.black);
            mBottomTabItemBackgroundColorSelect = activity.getResources().getColor(R.color.fast_words_bg);
            mBottomTabItemBackgroundColorUnselect = activity.getResources().getColor(R.color.danmu_bg_color);
        }



        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int msg, Object[] args) {
                FastPhrasesManger.ins().getAsync(new FastPhrasesManger.IAsyncResult() {
                    @Override
                    public void onResult(FastPhrasesInfo o) {
                        final List<FastPhrasesInfo.PhraseInfoGroup> list = o.getList();
                        FragmentActivity activity = getActivity();
                        if (checkRun(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mQuickPhrasesList = list;
                                    inflateBottomTab(list);
                                }
                            });
                        }
                    }
                });
            }
        }).postToBackground();
    }

    public interface OnFastWordClickedListener {
        void onItemClick(String item);
    }

    public void setOnFastWordClickedListener(OnFastWordClickedListener onFastWordClickedListener) {
        this.onFastWordClickedListener = onFastWordClickedListener;
    }

    public void inflateQuickPhrases(FastPhrasesInfo.PhraseInfoGroup listBean) {
        FragmentActivity dependentActivity = getActivity();
        if (checkRun(dependentActivity)) {
            // Chips are cleared first so that a tab switch replaces them rather than appending. A
            // null group or a null phrase list leaves the area empty.
            mQuickPhrasesLayout.removeAllViews();
            if (listBean != null) {
                List<FastPhrasesInfo.PhraseInfo> phrases = listBean.getPhraseList();
                if (phrases != null) {
                    for (int i = 0; i < phrases.size(); i++) {
                        FastPhrasesInfo.PhraseInfo phrase = phrases.get(i);
                        String content = phrase.convertContent();
                        // Phrases whose convertContent is empty get no chip, so the chip count can
                        // be lower than phrases.size().
                        if (TextUtils.isEmpty(content)) continue;
                        TextView textView = new TextView(dependentActivity);
                        textView.setGravity(Gravity.CENTER);
                        textView.setText(content);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
                        textView.setTextColor(mQuickPhraseTextColor);
                        textView.setBackgroundResource(R.drawable.fast_words_bg);
                        textView.setPadding(mTextPadding, mTextPadding, mTextPadding, mTextPadding);

                        mQuickPhrasesLayout.addView(textView);
                        // The tag keeps the untrimmed content; mQuickPhraseClickListener trims it
                        // only when reporting.
                        textView.setTag(content);
                        textView.setOnClickListener(mQuickPhraseClickListener);
                    }
                }
            }
        }
    }

    View.OnClickListener mQuickPhraseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            Object tag = v.getTag();
            // Only TextViews tagged with a String report a click, so the chips built in
            // inflateQuickPhrases are the views that trigger the listener.
            if (v instanceof TextView && tag != null && tag instanceof String) {
                if (onFastWordClickedListener != null) {
                    onFastWordClickedListener.onItemClick(((String) tag).trim());
                }
            }
        }
    };

    View.OnClickListener mBottomBarItemsClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // The tag is the Integer group index set in inflateBottomTab, unboxed here.
            int position = (int) v.getTag();

            if (mQuickPhrasesList != null) {
                // Re-tapping the current tab returns before the highlight loop, so nothing
                // changes. When mQuickPhrasesList is null, the chips stay as they are but the
                // highlight below still moves.
                if (mCurrentBottomTabPosition == position) return;

                FastPhrasesInfo.PhraseInfoGroup quickPhraseGroup = mQuickPhrasesList.get(position);
                inflateQuickPhrases(quickPhraseGroup);
                mCurrentBottomTabPosition = position;
                // Scrolls back to the top so the new group's chips are shown from their start.
                mScrollView.scrollTo(0, 0);
            }
            if (mBottomBarItems != null && mBottomBarItems.size() > 0) {
                for (int i = 0; i < mBottomBarItems.size(); i++) {
                    TextView textView = mBottomBarItems.get(i);
                    // Because items are indexed by group, position == i highlights only the tapped
                    // tab. Hidden items are recolored too, but they are not in the layout.
                    textView.setBackgroundColor(position == i ? mBottomTabItemBackgroundColorSelect : mBottomTabItemBackgroundColorUnselect);
                }
            }

        }
    };

    /**
     * Rebuilds the tabs from scratch. A group with no phrases or an empty name gets a TextView in
     * mBottomBarItems but is not added to the layout. The first visible group is highlighted and
     * shown, and mCurrentBottomTabPosition is set to its index.
     */
    private void inflateBottomTab(List<FastPhrasesInfo.PhraseInfoGroup> quickPhrasesList) {
        if (quickPhrasesList == null) return;
        // The layout and mBottomBarItems are both cleared before the rebuild so that indices match
        // the new list on every refresh.
        mBottomBarLayout.removeAllViews();
        mBottomBarItems.clear();
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            boolean first = true;
            if (quickPhrasesList != null && quickPhrasesList.size() > 0) {
                if (mBottomBarLayout != null) {
                    for (int i = 0; i < quickPhrasesList.size(); i++) {
                        FastPhrasesInfo.PhraseInfoGroup quickPhraseGroup = quickPhrasesList.get(i);
                        boolean tempFlg = true;
                        if (quickPhraseGroup == null || CollectionUtils.isEmpty(quickPhraseGroup.getPhraseList()))
                            tempFlg = false;
                        // A null group gets the name "", so it is always hidden by the empty-name
                        // check below.
                        String name = quickPhraseGroup == null ? "" : quickPhraseGroup.convertName();
                        if (TextUtils.isEmpty(name)) tempFlg = false;
                        // Inflating with attachToRoot false takes layout params from
                        // mBottomBarLayout but adds the view only for visible groups.
                        View view = activity.getLayoutInflater().inflate(R.layout.chat_fast_words_tab, mBottomBarLayout, false);
                        TextView bottomTabItem = (TextView) view.findViewById(R.id.fast_words_tab_content_tv);
                        bottomTabItem.setText(name);
                        bottomTabItem.setOnClickListener(mBottomBarItemsClickListener);
                        bottomTabItem.setTag(i);
                        mBottomBarItems.add(bottomTabItem);
                        // The tag and list entry are set before this skip to keep indices aligned.
                        // Example: for groups [A, empty B, C], items 0–2 exist but only A and C
                        // are shown, with tags 0 and 2; tapping C passes 2 and highlights item 2.
                        if (!tempFlg) continue;
                        mBottomBarLayout.addView(view);
                        if (first) {
                            bottomTabItem.setBackgroundColor(mBottomTabItemBackgroundColorSelect);
                            first = false;
                            // If no group is visible, mCurrentBottomTabPosition keeps its earlier
                            // value and the chip area keeps whatever it showed before.
                            mCurrentBottomTabPosition = i;
                            inflateQuickPhrases(quickPhraseGroup);
                        }
                    }
                }
            }
        }
    }

}
