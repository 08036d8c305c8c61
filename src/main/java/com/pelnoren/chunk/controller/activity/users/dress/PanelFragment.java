/*
 * Shows PANEL decoration items in two grids: one for items the user has obtained and one for items
 * not yet obtained. It keeps their selected and applied flags in step with the host
 * IndividualDressActivity. One IndividualDressData loader fetches the list. Its success callback
 * splits the list by hasObtain into the two adapters and shows only the sections that got items.
 * Its failure callback shows a retry view sized to the leftover screen height. Clicks in either
 * grid go through one listener that marks a single item selected across both grids and then hands
 * the item to the activity.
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
import com.pelnoren.chunk.controller.adapter.users.dress.PanelAdapter;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.chunk.model.user.dress.IndividualDressData;
import com.pelnoren.chunk.model.user.dress.IndividualDressInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class PanelFragment extends BaseFragment {

    /**
     * Item loader, created once in initView and also used by isNeedRefresh and the retry action,
     * so both rely on initView having run.
     */
    private IndividualDressData mIndividualDressData;
    /**
     * Retry view. It is hidden on every success and shown by onFail only while both grids are
     * empty.
     */
    private ErrorView rootView;
    /**
     * Adapter of the not-yet-obtained grid. It gets data only on a success that arrives while it
     * is empty.
     */
    private PanelAdapter mNotAlreadyBgAdapter;
    /**
     * Container of the not-obtained section, gone until a PANEL reply holds at least one such
     * item.
     */
    private View llNotAlreadyView;
    /**
     * Adapter of the obtained grid. It is the only grid whose applied flag is changed, by
     * onDisableDress and setDressDetailsSelect.
     */
    private PanelAdapter mAlreadyAdapter;
    private View llAlreadyView;
    /**
     * Looked up in the host activity's layout, not in this fragment's view. It stays null when the
     * host is not IndividualDressActivity, and each use checks for that.
     */
    private View mBottomBarView;
    /**
     * Visible exactly when the last reply held not-obtained items.
     */
    private View spacerView;

    /**
     * Both adapters share this listener, so a click in either grid runs the same toggle over both
     * grids.
     */
    private PanelAdapter.IOnClickListener onCarClickListener = new PanelAdapter.IOnClickListener() {
        @Override
        public void onClick(DressDetailsInfo itemDress) {
            if (itemDress != null) {
                // Selection is updated before the activity is told, so the grids already show the
                // new choice when onButtonToggle runs.
                onBgToggle(itemDress.getDecorationId());
                FragmentActivity ac = getActivity();
                // The instanceof check also fails for a null activity once the fragment is
                // detached.
                if (ac instanceof IndividualDressActivity) {
                    ((IndividualDressActivity) ac).onButtonToggle(EShowDress.PANEL, itemDress);
                }
            }
        }
    };

    /**
     * Requests data again only when both grids are empty, for example after a failed first load. A
     * grid holding even one item blocks the request. Before onCreateView the adapters are null and
     * nothing happens.
     */
    public void isNeedRefresh() {
        if (null != mNotAlreadyBgAdapter && mNotAlreadyBgAdapter.getCount() == 0 && null != mAlreadyAdapter && mAlreadyAdapter.getCount() == 0) {
            mIndividualDressData.requestIndividualData(EShowDress.PANEL, getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dress_table_item_layout, null);
        // 加载控件并处理业务
        initView(view);
        // 还原全部背景
        onBgReduction();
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
        // This is the ErrorView child with id rootView, not the inflated root view.
        rootView = (ErrorView) view.findViewById(R.id.rootView);
        FragmentActivity ac = getActivity();
        if (ac instanceof IndividualDressActivity) {
            // Same bar id that PendantFragment looks up, so both fragments toggle the activity's
            // one bar.
            mBottomBarView = ac.findViewById(R.id.bottomBarView);
        }
        spacerView = view.findViewById(R.id.spacerView);
        //未领取的背景
        mNotAlreadyBgAdapter = new PanelAdapter(getActivity(), this.onCarClickListener);
        gvNotAlreadyView.setAdapter(mNotAlreadyBgAdapter);
        //已经领取的背景
        mAlreadyAdapter = new PanelAdapter(getActivity(), this.onCarClickListener);
        gvAlreadyGainView.setAdapter(mAlreadyAdapter);
        // The loader and its listener are made once per fragment instance. If the view is
        // recreated, new adapters are built, but the old listener reads the fields and so reaches
        // the new ones.
        if (mIndividualDressData == null) {
            mIndividualDressData = new IndividualDressData();
            mIndividualDressData.setIRequestIndividualListener(new IndividualDressData.IRequestIndividualListener() {
                @Override
                public void onSuccess(EShowDress enumType, IndividualDressInfo list) {
                    // Lists are fresh on each reply, and the loop below puts every item into
                    // exactly one of them by hasObtain.
                    ArrayList<DressDetailsInfo> alreadyGainList = new ArrayList<>();
                    ArrayList<DressDetailsInfo> notAlreadyGainList = new ArrayList<>();
                    // A null item list leaves both lists empty, so both sections and the spacer
                    // end up hidden.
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
                    // Only a PANEL reply fills the grids. Any other type skips both sections but
                    // still sets the spacer and hides the retry view below.
                    switch (enumType) {
                        case PANEL:
                            if (alreadyGainList.size() != 0) {
                                llAlreadyView.setVisibility(View.VISIBLE);
                                // Data goes only into an empty adapter, so a later success never
                                // replaces items already shown. Example: if the grid shows 2 items
                                // and a reply brings 3 obtained ones, the 2 stay and the section
                                // remains visible.
                                if (null != mAlreadyAdapter && mAlreadyAdapter.getCount() == 0) {
                                    //已经领取的背景数据
                                    mAlreadyAdapter.setData(alreadyGainList);
                                }
                            } else {
                                llAlreadyView.setVisibility(View.GONE);
                            }
                            if (notAlreadyGainList.size() != 0) {
                                llNotAlreadyView.setVisibility(View.VISIBLE);
                                // Same rule as the obtained grid: items already shown are kept.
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
                    // Decided from this reply's list, not from what the adapter holds.
                    if (notAlreadyGainList.size() == 0) {
                        spacerView.setVisibility(View.GONE);
                    } else {
                        spacerView.setVisibility(View.VISIBLE);
                    }
                    // Hides a retry view left over from an earlier failure.
                    rootView.setVisibility(View.GONE);
                }

                @Override
                public void onFail(final int errNo, String errMsg) {
                    // Null once the fragment is detached, in which case the failure is dropped.
                    if (getActivity() != null) {
                        // Posting to the UI thread lets the views below be changed whatever thread
                        // reports the failure.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both grids are checked here, so the retry view is shown only
                                // while neither grid has data.
                                if (null != mAlreadyAdapter && mAlreadyAdapter.getCount() == 0 && null != mNotAlreadyBgAdapter && mNotAlreadyBgAdapter.getCount() == 0) {
                                    // Only error codes below 5 show the retry view. For other
                                    // codes nothing changes, and a retry view already showing
                                    // stays.
                                    if (errNo < 5) {
                                        rootView.setVisibility(View.VISIBLE);
                                        // The retry view's height becomes the screen height minus
                                        // a 292dp block minus the top of the visible frame.
                                        ViewGroup.LayoutParams layoutParamsLeft = rootView.getLayoutParams();
                                        FragmentActivity currentActivity = getActivity();
                                        if (currentActivity != null) {
                                            Window window = currentActivity.getWindow();
                                            if (window != null) {
                                                //获取应用程序区域
                                                Rect rect = new Rect();
                                                // rect.top from the visible display frame is the top
                                                // offset subtracted in the height below.
                                                View decorView = window.getDecorView();
                                                //获取可见应用区域
                                                decorView.getWindowVisibleDisplayFrame(rect);
                                                WindowManager wm = window.getWindowManager();
                                                if (wm != null) {
                                                    Display display = wm.getDefaultDisplay();

                                                    if (display != null) {
                                                        //获取屏幕高
                                                        int windowHeight = display.getHeight();
                                                        //除去编辑的高度
                                                        int height = DipPxConversion.dip2px(292f);
                                                        // Example: with a display height of 1920 px,
                                                        // dip2px(292f) returning 876 and rect.top of 72, the
                                                        // height is 1920 - 876 - 72 = 972 px.
                                                        if (layoutParamsLeft != null) {
                                                            layoutParamsLeft.height = windowHeight - height - rect.top;
                                                            rootView.setLayoutParams(layoutParamsLeft);
                                                        } else {
                                                            // Without layout params, new ones get the same
                                                            // height as above.
                                                            rootView.setLayoutParams(new RelativeLayout.
                                                                    LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, windowHeight - height - rect.top));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The retry listener is set each time this branch shows
                                        // the view.
                                        rootView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
                                            @Override
                                            public void onRequestData() {
                                                // Emptiness is checked again at tap time, since a
                                                // success may have filled a grid after the view
                                                // appeared.
                                                if (null != mAlreadyAdapter && mAlreadyAdapter.getCount() == 0 && null != mNotAlreadyBgAdapter && mNotAlreadyBgAdapter.getCount() == 0) {
                                                    rootView.setVisibility(View.GONE);
                                                    mIndividualDressData.requestIndividualData(EShowDress.PANEL, getActivity());
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    // When either grid already has items, a failure only hides the
                                    // retry view, and the shown items stay.
                                    rootView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Runs on every start, not only the first, so the host's onGetIntent is called each time this
     * fragment starts.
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
     * 还原背景选中状态
     */
    public void onBgReduction() {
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
     * Clears the applied flag only in the obtained grid, on every item whose id matches. An id
     * with no match changes no flag but still redraws.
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
     * Makes the matching item the single applied one in the obtained grid. An id that matches
     * nothing leaves every item not applied. Not-obtained items are never touched.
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
     * 单选点击背景
     *
     * @param decorationId 面板ID
     */
    public void onBgToggle(int decorationId) {
        //已经领取的
        if (null != mAlreadyAdapter) {
            // Both grids are scanned with the same id. Example: with 5 and 7 obtained and 9 not
            // obtained, clicking 7 leaves 7 selected and clears 5 and 9.
            ArrayList<DressDetailsInfo> arrayList = mAlreadyAdapter.getData();
            for (DressDetailsInfo info : arrayList) {
                if (info.getDecorationId() != decorationId) {
                    // 点哪个，哪个就设为被选中、其他还原
                    info.setSelected(false);
                } else {
                    info.setSelected(true);
                    // The bar is shown only when a matching item exists, and this method never
                    // hides it.
                    if (mBottomBarView != null && mBottomBarView.getVisibility() != View.VISIBLE) {
                        mBottomBarView.setVisibility(View.VISIBLE);
                    }
                }
            }
            mAlreadyAdapter.notifyDataSetChanged();
        }
        //未领取的
        if (null != mNotAlreadyBgAdapter) {
            // An id with no match in either grid clears every selection.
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
     * Clears the new flag on obtained items only. Unlike the other methods, no
     * notifyDataSetChanged is called here.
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
