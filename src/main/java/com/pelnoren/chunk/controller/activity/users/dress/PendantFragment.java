/*
 * Shows PENDANT decoration items in two grids split into obtained and not-yet-obtained, and keeps
 * their selected and applied flags in step with IndividualDressActivity. An IndividualDressData
 * loader fetches the list. On success the list is divided by hasObtain into two PortraitAdapter
 * instances, and only the sections with items are shown. On failure, while both grids are empty, a
 * retry view sized to the leftover screen height is shown. One click listener serves both grids:
 * it selects a single item across them and then hands it to the activity. initView has to run
 * first, because the adapters, views and loader used by the public methods are created there.
 */
package com.pelnoren.chunk.controller.activity.users.dress;

import android.graphics.Rect;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.NoScrollGridView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.adapter.users.dress.PortraitAdapter;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.chunk.model.user.dress.IndividualDressData;
import com.pelnoren.chunk.model.user.dress.IndividualDressInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 挂件 fragment
 */

public class PendantFragment extends BaseFragment {

    /**
     * Item loader, made once per instance. isNeedRefresh and the retry action both use it, so they
     * need initView to have run.
     */
    private IndividualDressData mIndividualDressData;
    /**
     * Retry view. It starts hidden, is hidden on every success, and is shown by onFail only while
     * both grids are empty.
     */
    private ErrorView rootView;
    /**
     * Adapter of the not-yet-obtained grid. Data is set only while it is empty.
     */
    private PortraitAdapter mNotAlreadyBgAdapter;
    /**
     * Container of the not-obtained section, gone until a PENDANT reply holds such items.
     */
    private View llNotAlreadyView;
    /**
     * Adapter of the obtained grid. It is the only one whose applied flags are changed.
     */
    private PortraitAdapter mAlreadyAdapter;
    private View llAlreadyView;
    /**
     * Bar from the host activity's layout, not from this fragment's view. It stays null when the
     * host is not IndividualDressActivity.
     */
    private View mBottomBarView;
    /**
     * Visible exactly when the last reply held not-obtained items.
     */
    private View spacerView;

    /**
     * One listener for both grids, so a click anywhere runs the same single-selection toggle over
     * both grids.
     */
    private PortraitAdapter.IOnClickListener onCarClickListener = new PortraitAdapter.IOnClickListener() {
        @Override
        public void onClick(DressDetailsInfo itemDress) {
            if (itemDress != null) {
                // Selection changes before the activity is told, so onButtonToggle sees grids that
                // already show the new choice.
                onPendantToggle(itemDress.getDecorationId());
                FragmentActivity ac = getActivity();
                if (ac instanceof IndividualDressActivity) {
                    ((IndividualDressActivity) ac).onButtonToggle(EShowDress.PENDANT, itemDress);
                }
            }
        }
    };

    /**
     * Requests data again only while both grids are empty. Once a grid holds an item, no request
     * is sent. Before onCreateView both adapters are null and nothing happens.
     */
    public void isNeedRefresh() {
        if (null != mNotAlreadyBgAdapter && mNotAlreadyBgAdapter.getCount() == 0 && null != mAlreadyAdapter && mAlreadyAdapter.getCount() == 0) {
            mIndividualDressData.requestIndividualData(EShowDress.PENDANT, getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dress_table_portrait_item_layout, null);
        // 加载控件并处理业务
        initView(view);

        // 还原全部挂件
        onPendantReduction();
        return view;
    }

    private void initView(View view) {
        NoScrollGridView gvNotAlreadyView = (NoScrollGridView) view.findViewById(R.id.gvNotAlreadyView);
        NoScrollGridView gvAlreadyGainView = (NoScrollGridView) view.findViewById(R.id.gvAlreadyGainView);
        llNotAlreadyView = view.findViewById(R.id.llNotAlreadyView);
        //无数据隐藏
        llNotAlreadyView.setVisibility(View.GONE);
        llAlreadyView = view.findViewById(R.id.llAlreadyGainView);
        //无数据隐藏
        llAlreadyView.setVisibility(View.GONE);
        rootView = (ErrorView) view.findViewById(R.id.rootView);
        // Starts hidden, so the retry view appears only after a failure.
        rootView.setVisibility(View.GONE);
        FragmentActivity ac = getActivity();
        if (ac instanceof IndividualDressActivity) {
            // Same bar id that PanelFragment looks up, so both fragments show the activity's one
            // bar.
            mBottomBarView = ac.findViewById(R.id.bottomBarView);
        }
        spacerView = view.findViewById(R.id.spacerView);
        // 未领取的 挂件
        mNotAlreadyBgAdapter = new PortraitAdapter(getActivity(), onCarClickListener);
        gvNotAlreadyView.setAdapter(mNotAlreadyBgAdapter);
        // 已领取的 挂件
        mAlreadyAdapter = new PortraitAdapter(getActivity(), onCarClickListener);
        gvAlreadyGainView.setAdapter(mAlreadyAdapter);
        // The loader survives view recreation.
        if (mIndividualDressData == null) {
            mIndividualDressData = new IndividualDressData();
        }
        // Registered on every initView, outside the null check above, so a recreated view gets a
        // fresh listener on the same loader.
        mIndividualDressData.setIRequestIndividualListener(new IndividualDressData.IRequestIndividualListener() {
            @Override
            public void onSuccess(EShowDress enumType, IndividualDressInfo list) {
                ArrayList<DressDetailsInfo> alreadyGainList = new ArrayList<>();
                ArrayList<DressDetailsInfo> notAlreadyGainList = new ArrayList<>();
                // A null item list leaves both lists empty, which hides both sections and the
                // spacer.
                ArrayList<DressDetailsInfo> dressDetailsInfoList = list.getDressDetailsInfo();
                // 区分已领取和未领取
                if (null != dressDetailsInfoList) {
                    for (DressDetailsInfo dressDetailsInfo : dressDetailsInfoList) {
                        if (dressDetailsInfo.hasObtain()) {
                            //已领取
                            alreadyGainList.add(dressDetailsInfo);
                        } else {
                            notAlreadyGainList.add(dressDetailsInfo);
                        }
                    }
                }
                // Only a PENDANT reply fills the grids. Other types skip both sections but still
                // set the spacer and hide the retry view.
                switch (enumType) {
                    case PENDANT:
                        if (alreadyGainList.size() != 0) {
                            llAlreadyView.setVisibility(View.VISIBLE);
                            // Data goes only into an empty adapter, so a second reply never
                            // replaces items already shown. Example: a grid showing 2 items keeps
                            // those 2 when a reply brings 4.
                            if (null != mAlreadyAdapter && mAlreadyAdapter.getCount() == 0) {
                                //已经领取的挂件数据
                                mAlreadyAdapter.setData(alreadyGainList);
                            }
                        } else {
                            llAlreadyView.setVisibility(View.GONE);
                        }
                        if (notAlreadyGainList.size() != 0) {
                            llNotAlreadyView.setVisibility(View.VISIBLE);
                            if (null != mNotAlreadyBgAdapter && mNotAlreadyBgAdapter.getCount() == 0) {
                                //未领取的
                                mNotAlreadyBgAdapter.setData(notAlreadyGainList);
                            }
                        } else {
                            //无数据隐藏
                            llNotAlreadyView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
                // Follows this reply's not-obtained count, not the adapter contents.
                if (notAlreadyGainList.size() == 0) {
                    spacerView.setVisibility(View.GONE);
                } else {
                    spacerView.setVisibility(View.VISIBLE);
                }
                // Hides a retry view left from an earlier failure.
                rootView.setVisibility(View.GONE);
            }

            @Override
            public void onFail(final int errNo, String errMsg) {
                // Null after the fragment is detached, in which case the failure is ignored.
                if (getActivity() != null) {
                    // Posting to the UI thread lets the failure come from any thread before the
                    // views are touched.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both grids are checked here, so the retry view is shown only while
                            // neither grid has data.
                            if (null != mAlreadyAdapter && mAlreadyAdapter.getCount() == 0 && null != mNotAlreadyBgAdapter && mNotAlreadyBgAdapter.getCount() == 0) {
                                // Codes of 5 and above change nothing, and a retry view already
                                // shown stays.
                                if (errNo < 5) {
                                    rootView.setVisibility(View.VISIBLE);
                                    // The height set below is the screen height minus a 292dp
                                    // block minus the top of the visible frame.
                                    ViewGroup.LayoutParams layoutParamsLeft = rootView.getLayoutParams();
                                    FragmentActivity currentActivity = getActivity();
                                    if (currentActivity != null) {
                                        Window window = currentActivity.getWindow();
                                        if (window != null) {
                                            WindowManager wm = window.getWindowManager();
                                            //获取应用程序区域
                                            Rect rect = new Rect();
                                            // rect.top from the visible display frame is the
                                            // offset subtracted in the height.
                                            View decorView = window.getDecorView();
                                            //获取可见应用区域
                                            decorView.getWindowVisibleDisplayFrame(rect);
                                            if (wm != null) {
                                                Display display = wm.getDefaultDisplay();

                                                if (display != null) {
                                                    //获取屏幕高
                                                    int windowHeight = display.getHeight();
                                                    //除去编辑的高度
                                                    int height = DipPxConversion.dip2px(292f);
                                                    // Example: with a display height of 2400 px,
                                                    // dip2px(292f) returning 1022 and rect.top of 80,
                                                    // the height is 2400 - 1022 - 80 = 1298 px.
                                                    if (layoutParamsLeft != null) {
                                                        layoutParamsLeft.height = windowHeight - height - rect.top;
                                                        rootView.setLayoutParams(layoutParamsLeft);
                                                    } else {
                                                        // Same height as above: screen height, minus 292dp,
                                                        // minus the status bar top.
                                                        rootView.setLayoutParams(new RelativeLayout.
                                                                LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, windowHeight - height - rect.top));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The retry action is set each time this branch shows the
                                    // view.
                                    rootView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
                                        @Override
                                        public void onRequestData() {
                                            // Checked again at tap time, since a success may have
                                            // filled a grid after the view appeared.
                                            if (null != mAlreadyAdapter && mAlreadyAdapter.getCount() == 0 && null != mNotAlreadyBgAdapter && mNotAlreadyBgAdapter.getCount() == 0) {
                                                rootView.setVisibility(View.GONE);
                                                mIndividualDressData.requestIndividualData(EShowDress.PENDANT, getActivity());
                                            }
                                        }
                                    });
                                }
                            } else {
                                // If either grid holds items, a failure only hides the retry view,
                                // and the shown items stay.
                                rootView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Called on every start, so the host's onGetIntent runs each time this fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        if (activity instanceof IndividualDressActivity) {
            IndividualDressActivity individualDressActivity = (IndividualDressActivity) activity;
            if (individualDressActivity != null) {
                individualDressActivity.onGetIntent();
            }
        }
    }

    /**
     * 还原挂件选中状态
     */
    public void onPendantReduction() {
        //已经领取的
        if (null != mAlreadyAdapter) {
            // Clears the selection in both grids and leaves applied flags alone. A grid whose
            // getData returns null is skipped without a redraw.
            ArrayList<DressDetailsInfo> arrayList = mAlreadyAdapter.getData();
            if (null != arrayList) {
                for (DressDetailsInfo info : arrayList) {
                    info.setSelected(false);
                }
                mAlreadyAdapter.notifyDataSetChanged();
            }
        }
        //未领取的
        if (null != mNotAlreadyBgAdapter) {
            ArrayList<DressDetailsInfo> arrayList = mNotAlreadyBgAdapter.getData();
            if (null != arrayList) {
                for (DressDetailsInfo info : arrayList) {
                    info.setSelected(false);
                }
                mNotAlreadyBgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears the applied flag on matching items in the obtained grid only. An unmatched id still
     * triggers a redraw.
     */
    public void onDisableDress(int decorationId) {
        if (null != mAlreadyAdapter) {
            ArrayList<DressDetailsInfo> arrayList = mAlreadyAdapter.getData();
            if (null != arrayList) {
                for (DressDetailsInfo info : arrayList) {
                    if (info.getDecorationId() == decorationId) {
                        info.setApply(false);
                    }
                }
                mAlreadyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Leaves exactly the matching obtained items applied and clears the rest. An unmatched id
     * leaves nothing applied. Not-obtained items are untouched.
     */
    public void setDressDetailsSelect(int decorationId) {
        if (null != mAlreadyAdapter) {
            ArrayList<DressDetailsInfo> arrayList = mAlreadyAdapter.getData();
            if (null != arrayList) {
                for (DressDetailsInfo info : arrayList) {
                    if (info.getDecorationId() == decorationId) {
                        info.setApply(true);
                    } else {
                        info.setApply(false);
                    }
                }
                mAlreadyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 单选点击挂件
     *
     * @param decorationId 挂件ID
     */
    public void onPendantToggle(int decorationId) {
        //已经领取的
        if (null != mAlreadyAdapter) {
            // The same id is tested in both grids. Example: with 3 obtained and 8 not obtained,
            // clicking 8 selects 8 and clears 3.
            ArrayList<DressDetailsInfo> arrayList = mAlreadyAdapter.getData();
            for (DressDetailsInfo info : arrayList) {
                if (info.getDecorationId() != decorationId) {
                    // 点哪个，哪个就设为被选中、其他还原
                    info.setSelected(false);
                } else {
                    info.setSelected(true);
                    // Only a match shows the bar, and nothing here hides it.
                    if (mBottomBarView != null && mBottomBarView.getVisibility() != View.VISIBLE) {
                        mBottomBarView.setVisibility(View.VISIBLE);
                    }
                }
            }
            mAlreadyAdapter.notifyDataSetChanged();
        }
        //未领取的
        if (null != mNotAlreadyBgAdapter) {
            // An id found in neither grid clears every selection.
            ArrayList<DressDetailsInfo> arrayList = mNotAlreadyBgAdapter.getData();
            if (null != arrayList) {
                for (DressDetailsInfo info : arrayList) {
                    if (info.getDecorationId() != decorationId) {
                        // 点哪个，哪个就设为被选中、其他还原
                        info.setSelected(false);
                    } else {
                        info.setSelected(true);
                        if (mBottomBarView != null && mBottomBarView.getVisibility() != View.VISIBLE) {
                            mBottomBarView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                mNotAlreadyBgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Clears the new flag on obtained items only. No notifyDataSetChanged follows, unlike the
     * other methods.
     */
    public void onRefresh() {
        if (null != mAlreadyAdapter) {
            ArrayList<DressDetailsInfo> arrayList = mAlreadyAdapter.getData();
            if (null != arrayList) {
                for (DressDetailsInfo info : arrayList) {
                    info.setNew(false);
                }
            }
        }
    }
}
