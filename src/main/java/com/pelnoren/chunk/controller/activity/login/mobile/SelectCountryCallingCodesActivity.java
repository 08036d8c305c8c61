/*
 * Shows a searchable list of country and region calling codes and returns the one the user taps to
 * the calling screen as a RESULT_OK intent extra. initViews wires the title bar, the search bar
 * and the RecyclerView, and initData loads the full list from RegionCodesGenerator into the
 * adapter. Searches need both steps done first, since doSearch does nothing while the list or the
 * adapter is null. A search filters and ranks off the UI thread, then posts the result back to the
 * UI thread, where it is applied only if it still matches the latest query. Showing and leaving
 * the screen are logged through XLogHelper.
 */
package com.pelnoren.chunk.controller.activity.login.mobile;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.collection.SparseArrayCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.edittext.DesignV100SearchBarView;
import com.pelnoren.chunk.controller.activity.chat.BaseSoftKeyboardActivity;
import com.pelnoren.chunk.controller.adapter.login.SelectCountryCallingCodeAdapter;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.model.login.CountryCallingCodesEntity;
import com.pelnoren.chunk.model.user.area.RegionCodesGenerator;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * @ClassName: SelectCountryCallingCodesActivity
 * @Description: 选择国家和地区的国际拨号代码
 */

public class SelectCountryCallingCodesActivity extends BaseSoftKeyboardActivity {
    /**
     * True while a non-empty query is active; it is read only to tag item-click reports as
     * search-list or full-list clicks.
     */
    private boolean isSearch = false;
    /**
     * Latest query handed to doSearch, or null once the query is cleared; background results
     * computed for any other text are dropped when they arrive.
     */
    private String mSearchingText;
    private DesignV100SearchBarView selectCountryCallingCodesActivity_et_search;
    private RecyclerView selectCountryCallingCodesActivity_rv_content;
    /**
     * Full list built in initData and read by the background search; the search never filters it
     * in place.
     */
    private List<CountryCallingCodesEntity> mData;
    /**
     * List currently handed to the adapter: a copy of mData, a search result, or null while a
     * search is running.
     */
    private List<CountryCallingCodesEntity> mCurrentData;
    private SelectCountryCallingCodeAdapter mAdapter;
    /**
     * One shared loading dialog; non-null means it is showing, so repeated searches do not stack
     * dialogs.
     */
    private DialogHint mLoadingDialog;
    private BaseTextView selectCountryCallingCodesActivity_btv_empty;
    private View selectCountryCallingCodesActivity_ll_root;

    @Override
    protected void receiveParam() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        // Entrance animation, paired with animTopToBottomJustSelf in onBackPressed.
        animBottomToTopJustSelf();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_select_country_calling_codes);

        TopView select_country_calling_codes_top_titleBar = (TopView) findViewById(R.id.selectCountryCallingCodesActivity_tv_titleBar);
        select_country_calling_codes_top_titleBar.setAppTitle(R.string.login_select_country_and_region);
        select_country_calling_codes_top_titleBar.setAppTitleColor(ResourcesCompat.getColor(select_country_calling_codes_top_titleBar.getResources(), R.color.yc_80b, null));
        select_country_calling_codes_top_titleBar.setLeftImageVisibility(View.VISIBLE);
        select_country_calling_codes_top_titleBar.setLeftImgOnClickListener();
        select_country_calling_codes_top_titleBar.setLeftImageResource(R.drawable.public_icn_close_80b_48);
        select_country_calling_codes_top_titleBar.showBottomLine(false);

        selectCountryCallingCodesActivity_ll_root = findViewById(R.id.selectCountryCallingCodesActivity_ll_root);

        selectCountryCallingCodesActivity_et_search = (DesignV100SearchBarView) findViewById(R.id.selectCountryCallingCodesActivity_et_search);
        selectCountryCallingCodesActivity_rv_content = (RecyclerView) findViewById(R.id.selectCountryCallingCodesActivity_rv_content);
        selectCountryCallingCodesActivity_btv_empty = (BaseTextView) findViewById(R.id.selectCountryCallingCodesActivity_btv_empty);
        selectCountryCallingCodesActivity_rv_content.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        selectCountryCallingCodesActivity_et_search.setHint(R.string.common_search);
        // The search bar's right-hand action and the confirm listener below run the same search on
        // the current input, and an empty input restores the full list.
        selectCountryCallingCodesActivity_et_search.setOnRightOperateClickListener(new DesignV100SearchBarView.OnRightOperateClickListener() {
            @Override
            public void onClicked(String subjectId, boolean isSelected) {
                CharSequence text = selectCountryCallingCodesActivity_et_search.getInputText();
                if (text != null) {
                    doSearch(text.toString());
                }
            }
        });

        selectCountryCallingCodesActivity_et_search.setOnExtConfirmClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                CharSequence text = selectCountryCallingCodesActivity_et_search.getInputText();
                if (text != null) {
                    doSearch(text.toString());
                }
            }
        });
    }

    /**
     * Does nothing until initData has set mData and mAdapter. Each call records its text in
     * mSearchingText, so only the newest query's background result is shown.
     */
    private void doSearch(final String text) {
        if (mData == null || mAdapter == null) {
            return;
        }
        // An empty query restores the full list at once and dismisses any dialog left by a pending
        // search; that search's result is dropped later because mSearchingText is now null.
        if (TextUtils.isEmpty(text)) {
            isSearch = false;
            mSearchingText = null;
            mCurrentData = new ArrayList<>(mData);
            mAdapter.refreshData(mData);
            selectCountryCallingCodesActivity_rv_content.setVisibility(View.VISIBLE);
            selectCountryCallingCodesActivity_btv_empty.setVisibility(View.GONE);
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                mLoadingDialog = null;
            }
        } else {
            isSearch = true;
            mSearchingText = text;
            // The adapter gets a null list while the search runs, and a loading dialog is created
            // only if none is showing yet.
            mCurrentData = null;
            mAdapter.refreshData(mCurrentData);
            if (mLoadingDialog == null) {
                mLoadingDialog = DialogHint.makeLoadingDialog(this);
                mLoadingDialog.show();
            }
            // The filter reads mData and the query and builds the result on a background task;
            // every view change waits for the UI task posted at the end.
            new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int resultCode, Object[] taskExecuteResults) {
                    final List<CountryCallingCodesEntity> result = new ArrayList<>();
                    List<Integer> sortTitles = new ArrayList<>();
                    SparseArrayCompat<ArrayList<CountryCallingCodesEntity>> maps = new SparseArrayCompat<ArrayList<CountryCallingCodesEntity>>();
                    // A numeric query matches calling codes, anything else matches country names
                    int code = -1;
                    try {
                        code = Integer.parseInt(text);
                    } catch (Exception e) {
                    }
                    // Each match is bucketed by the position of its first match, so for the query
                    // "an", Andorra (index 0) goes to bucket 0 and Japan ("japan", index 3) to
                    // bucket 3. sortTitles holds each index once, in first-seen order, and both
                    // sides are lowercased with Locale.ENGLISH.
                    for (CountryCallingCodesEntity entity : mData) {
                        if (code != -1) {
                            int index = entity.callingCode.toLowerCase(Locale.ENGLISH).indexOf(text.toLowerCase(Locale.ENGLISH));
                            if (index != -1) {
                                ArrayList<CountryCallingCodesEntity> list = maps.get(index);
                                if (list == null) {
                                    list = new ArrayList<>();
                                    maps.put(index, list);
                                    sortTitles.add(index);
                                }
                                list.add(entity);
                            }
                        } else {
                            int index = entity.generateCountryName(SelectCountryCallingCodesActivity.this).toLowerCase(Locale.ENGLISH).indexOf(text.toLowerCase(Locale.ENGLISH));
                            if (index != -1) {
                                ArrayList<CountryCallingCodesEntity> list = maps.get(index);
                                if (list == null) {
                                    list = new ArrayList<>();
                                    maps.put(index, list);
                                    sortTitles.add(index);
                                }
                                list.add(entity);
                            }
                        }
                    }
                    // Buckets are ordered by ascending match index so earlier matches rank first;
                    // indices are non-negative string positions, so o1 - o2 cannot overflow.
                    if (sortTitles.size() > 1) {
                        Collections.sort(sortTitles, new Comparator<Integer>() {
                            @Override
                            public int compare(Integer o1, Integer o2) {
                                return o1 - o2;
                            }
                        });
                    }
                    // Within a bucket, shorter country names come first, e.g. Angola (6) before
                    // Andorra (7) for "an", even when the match was on the calling code.
                    // Collections.sort is stable, so equal lengths keep mData order.
                    Comparator<CountryCallingCodesEntity> comparator = new Comparator<CountryCallingCodesEntity>() {
                        @Override
                        public int compare(CountryCallingCodesEntity o1, CountryCallingCodesEntity o2) {
                            return o1.generateCountryName(SelectCountryCallingCodesActivity.this).length() - o2.generateCountryName(SelectCountryCallingCodesActivity.this).length();
                        }
                    };
                    // Joining the buckets in sorted index order gives the final ranking.
                    for (Integer letter : sortTitles) {
                        ArrayList<CountryCallingCodesEntity> list = maps.get(letter);
                        if (list.size() > 1) {
                            Collections.sort(list, comparator);
                        }
                        result.addAll(list);
                    }

                    new Task(-1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int resultCode, Object[] taskExecuteResults) {
                            // The result is applied only if no newer query or clear has come in
                            // meanwhile; otherwise the newer search owns the list and the dialog.
                            if (TextUtils.equals(mSearchingText, text)) {
                                mCurrentData = result;
                                mAdapter.refreshData(mCurrentData);
                                // An empty result hides the list and shows the empty-state text
                                // instead.
                                if (result.size() == 0) {
                                    selectCountryCallingCodesActivity_rv_content.setVisibility(View.GONE);
                                    selectCountryCallingCodesActivity_btv_empty.setVisibility(View.VISIBLE);
                                } else {
                                    selectCountryCallingCodesActivity_rv_content.setVisibility(View.VISIBLE);
                                    selectCountryCallingCodesActivity_btv_empty.setVisibility(View.GONE);
                                }
                                if (mLoadingDialog != null) {
                                    mLoadingDialog.dismiss();
                                    mLoadingDialog = null;
                                }
                            }
                        }
                    }).postToUI();
                }
            }).postToBackground();
        }
    }

    @Override
    protected void initData() {
        // The full list is generated here, and the adapter starts with a copy of it.
        mData = new RegionCodesGenerator().generateCountryCallingCodes();
        mCurrentData = new ArrayList<>(mData);
        // The adapter and its click listener are created and attached only once; the RecyclerView
        // comes from initViews, so that must already have run.
        if (mAdapter == null) {
            mAdapter = new SelectCountryCallingCodeAdapter();
            mAdapter.setListener(new SelectCountryCallingCodeAdapter.SelectCountryCallingCodeAdapterListener() {
                @Override
                public void onItemClicked(CountryCallingCodesEntity countryCallingCodesEntity) {
                    // The click report is tagged by isSearch; the chosen entity then goes back
                    // under the "country_calling_code" key with RESULT_OK and the screen closes.
                    XLogHelper.reportClick(XLogHelper.getLoginViewName().getCountryCode(), isSearch ? XLogHelper.getLoginClickName().getSearchList() : XLogHelper.getLoginClickName().getList(), countryCallingCodesEntity.toString());
                    Intent intent = new Intent();
                    intent.putExtra("country_calling_code", countryCallingCodesEntity);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            selectCountryCallingCodesActivity_rv_content.setAdapter(mAdapter);
        }
        mAdapter.refreshData(mCurrentData);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Moves focus to the root view on each resume so the search bar does not keep it, then
        // logs the page view.
        selectCountryCallingCodesActivity_ll_root.requestFocus();
        XLogHelper.reportView(XLogHelper.getLoginViewName().getCountryCode());
    }

    @Override
    public synchronized void onBackPressed() {
        // Back is logged as a close click, then the screen finishes with the exit animation
        // matching the entrance one set in receiveParam.
        XLogHelper.reportClick(XLogHelper.getLoginViewName().getCountryCode(), XLogHelper.getLoginClickName().getClose(), null);
        finish();
        animTopToBottomJustSelf();
    }
}
