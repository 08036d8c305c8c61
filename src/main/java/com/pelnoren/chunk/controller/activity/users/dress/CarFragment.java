/*
 * Runs the car tab of the dress screen: it fetches car decorations through IndividualDressData and
 * splits them by hasObtain into an owned grid and a not-owned grid. The two grids use separate
 * CarAdapter instances that share one click listener. A click marks that decoration selected
 * across both grids and reports it to IndividualDressActivity through onButtonToggle. A failed
 * fetch shows an ErrorView sized to the remaining screen, with a retry. The host calls the public
 * methods to set the applied item, clear selections or new flags, and refetch when both grids are
 * still empty. An adapter is filled only while it is empty, so later successful fetches do not
 * replace lists already shown.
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
import com.pelnoren.chunk.controller.adapter.users.dress.CarAdapter;
import com.pelnoren.chunk.model.user.dress.DressDetailsInfo;
import com.pelnoren.chunk.model.user.dress.IndividualDressData;
import com.pelnoren.chunk.model.user.dress.IndividualDressInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

public class CarFragment extends BaseFragment {
    private CarAdapter mAlreadyAdapter, mNotAlreadyBgAdapter;
    /**
     * Created only when null in initView, so the same instance survives a rebuilt view, and its
     * listener is replaced each time.
     */
    private IndividualDressData mIndividualDressData;
    private ErrorView rootView;
    private View spacerView;
    private View llCarAlreadyGainView;
    private View llCarNotAlreadyView;
    private View mBottomBarView;

    /**
     * 车
     */
    private CarAdapter.IOnClickListener onCarClickListener = new CarAdapter.IOnClickListener() {
        @Override
        public void onClick(DressDetailsInfo info) {
            if (info != null) {
                // Local selection is updated before the host is told, so the grids already show
                // the choice when onButtonToggle runs.
                onCarBgToggle(info.getDecorationId());
                FragmentActivity activity = getActivity();
                if (activity instanceof IndividualDressActivity) {
                    ((IndividualDressActivity) activity).onButtonToggle(EShowDress.CAR, info);
                }
            }
        }
    };

    public void isNeedRefresh() {
        // Refetches only when both adapters exist and are empty; before onCreateView both are null
        // and nothing happens.
        if (null != mNotAlreadyBgAdapter && mNotAlreadyBgAdapter.getCount() == 0 && null != mAlreadyAdapter && mAlreadyAdapter.getCount() == 0) {
            mIndividualDressData.requestIndividualData(EShowDress.CAR, getActivity());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dress_table_item_layout, null);
        initView(view);
        // Clears selected flags on whatever the new adapters hold.
        onCarReduction();
        return view;
    }

    private void initView(View view) {
        NoScrollGridView gvNotAlreadyView = (NoScrollGridView) view.findViewById(R.id.gvNotAlreadyView);
        NoScrollGridView gvAlreadyGainView = (NoScrollGridView) view.findViewById(R.id.gvAlreadyGainView);
        llCarAlreadyGainView = view.findViewById(R.id.llAlreadyGainView);
        // Both sections start hidden; onSuccess decides which to show.
        llCarAlreadyGainView.setVisibility(View.GONE);
        llCarNotAlreadyView = view.findViewById(R.id.llNotAlreadyView);
        llCarNotAlreadyView.setVisibility(View.GONE);
        rootView = (ErrorView) view.findViewById(R.id.rootView);
        mNotAlreadyBgAdapter = new CarAdapter(getActivity(), onCarClickListener);
        gvNotAlreadyView.setAdapter(mNotAlreadyBgAdapter);
        mAlreadyAdapter = new CarAdapter(getActivity(), onCarClickListener);
        gvAlreadyGainView.setAdapter(mAlreadyAdapter);
        FragmentActivity activity = getActivity();
        if (activity instanceof IndividualDressActivity) {
            // The bottom bar belongs to the host activity's layout; under any other host it stays
            // null and selecting an item never reveals it.
            mBottomBarView = activity.findViewById(R.id.bottomBarView);
        }
        spacerView = view.findViewById(R.id.spacerView);
        if (null == mIndividualDressData)
            mIndividualDressData = new IndividualDressData();
        mIndividualDressData.setIRequestIndividualListener(new IndividualDressData.IRequestIndividualListener() {
            @Override
            public void onSuccess(EShowDress type, IndividualDressInfo info) {
                ArrayList<DressDetailsInfo> alreadyInfoList = new ArrayList<>();
                ArrayList<DressDetailsInfo> notAlreadyInfoList = new ArrayList<>();
                ArrayList<DressDetailsInfo> acquiredDecorations = info.getDressDetailsInfo();
                if (null != acquiredDecorations) {
                    // For example, items with hasObtain true, false, true give two owned entries
                    // and one not-owned entry.
                    for (DressDetailsInfo d : acquiredDecorations) {
                        if (d.hasObtain()) {
                            alreadyInfoList.add(d);
                        } else {
                            notAlreadyInfoList.add(d);
                        }
                    }
                }
                // Only CAR is handled; for any other type the grids are untouched, but the spacer
                // and error view below are still updated.
                switch (type) {
                    case CAR:
                        if (alreadyInfoList.size() != 0) {
                            llCarAlreadyGainView.setVisibility(View.VISIBLE);
                            // Data goes in only while the adapter is empty, so a repeat success
                            // keeps the current list, though section visibility is still
                            // refreshed.
                            if (null != mAlreadyAdapter && mAlreadyAdapter.getCount() == 0) {
                                mAlreadyAdapter.setData(alreadyInfoList);
                            }
                        } else {
                            llCarAlreadyGainView.setVisibility(View.GONE);
                        }
                        if (notAlreadyInfoList.size() != 0) {
                            llCarNotAlreadyView.setVisibility(View.VISIBLE);
                            if (null != mNotAlreadyBgAdapter && mNotAlreadyBgAdapter.getCount() == 0) {
                                rootView.setVisibility(View.GONE);
                                mNotAlreadyBgAdapter.setData(notAlreadyInfoList);
                            }
                        } else {
                            llCarNotAlreadyView.setVisibility(View.GONE);
                        }
                        break;
                }
                // The spacer is shown only when the not-owned grid has entries to separate.
                if (notAlreadyInfoList.size() == 0) {
                    spacerView.setVisibility(View.GONE);
                } else {
                    spacerView.setVisibility(View.VISIBLE);
                }

                rootView.setVisibility(View.GONE);
            }

            @Override
            public void onFail(final int errNo, String errMsg) {
                // The view changes are posted with runOnUiThread, and are skipped if the fragment
                // is no longer attached.
                FragmentActivity activity1 = getActivity();
                if (activity1 != null) {
                    activity1.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error view applies only when nothing has loaded yet; if either
                            // grid holds data it is hidden instead.
                            if (mAlreadyAdapter != null && mAlreadyAdapter.getCount() == 0 && mNotAlreadyBgAdapter != null && mNotAlreadyBgAdapter.getCount() == 0) {
                                // The error view is shown only when error numbers are below 5 and
                                // both grids are empty; otherwise nothing changes in that branch.
                                if (errNo < 5) {
                                    rootView.setVisibility(View.VISIBLE);
                                    ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                                    FragmentActivity activity1 = getActivity();
                                    if (activity1 != null) {
                                        Window window = activity1.getWindow();
                                        if (window != null) {
                                            Rect rectangle = new Rect();
                                            View decorView = window.getDecorView();
                                            // The top of the visible frame is subtracted from the
                                            // display height.
                                            decorView.getWindowVisibleDisplayFrame(rectangle);
                                            WindowManager windowManager = window.getWindowManager();
                                            if (windowManager != null) {
                                                Display defaultDisplay = windowManager.getDefaultDisplay();
                                                if (defaultDisplay != null) {
                                                    int height = defaultDisplay.getHeight();
                                                    int height1 = DipPxConversion.dip2px(292);
                                                    if (layoutParams != null) {
                                                        // For example, with a display height of 1920,
                                                        // dip2px(292) returning 876 and rectangle.top of 72,
                                                        // the error view gets 1920 - 876 - 72 = 972 px.
                                                        layoutParams.height = height - height1 - rectangle.top;
                                                        rootView.setLayoutParams(layoutParams);
                                                    } else {
                                                        // Same height as above: display height minus the 292dp
                                                        // block and the status bar top.
                                                        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height - height1 - rectangle.top));
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Retry checks again that both grids are empty before it hides
                                    // the error view and refetches the car list.
                                    rootView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
                                        @Override
                                        public void onRequestData() {
                                            if (mAlreadyAdapter != null && mAlreadyAdapter.getCount() == 0 && mNotAlreadyBgAdapter != null && mNotAlreadyBgAdapter.getCount() == 0) {
                                                rootView.setVisibility(View.GONE);
                                                mIndividualDressData.requestIndividualData(EShowDress.CAR, getActivity());
                                            }
                                        }
                                    });
                                }
                            } else {
                                rootView.setVisibility(View.GONE);
                            }
                        }
                    });
                }

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity activity = getActivity();
        if (activity instanceof IndividualDressActivity) {
            IndividualDressActivity dressActivity = (IndividualDressActivity) activity;
            if (dressActivity != null) {
                // The host is asked to read its intent each time this tab starts.
                dressActivity.onGetIntent();
            }
        }
    }

    /**
     * Clears the applied flag only on owned items with this id; other items keep their state.
     */
    public void onDisableDress(int id) {
        if (mAlreadyAdapter != null) {
            ArrayList<DressDetailsInfo> data = mAlreadyAdapter.getData();
            if (null != data) {
                for (DressDetailsInfo d : data) {
                    if (d.getDecorationId() == id) {
                        d.setApply(false);
                    }
                }
                mAlreadyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Leaves exactly the matching owned item applied and clears every other one; an id not in the
     * list clears them all.
     */
    public void setDressDetailsSelect(int id) {
        if (mAlreadyAdapter != null) {
            ArrayList<DressDetailsInfo> data = mAlreadyAdapter.getData();
            if (null != data) {
                for (DressDetailsInfo d : data) {
                    if (d.getDecorationId() == id) {
                        d.setApply(true);
                    } else {
                        d.setApply(false);
                    }
                }
                mAlreadyAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops the selection in both grids, but leaves the bottom bar as it is.
     */
    public void onCarReduction() {
        if (mAlreadyAdapter != null) {
            ArrayList<DressDetailsInfo> data = mAlreadyAdapter.getData();
            if (null != data) {
                for (DressDetailsInfo d : data) {
                    d.setSelected(false);
                }
                mAlreadyAdapter.notifyDataSetChanged();
            }
        }
        if (mNotAlreadyBgAdapter != null) {
            ArrayList<DressDetailsInfo> data = mNotAlreadyBgAdapter.getData();
            if (null != data) {
                for (DressDetailsInfo d : data) {
                    d.setSelected(false);
                }
                mNotAlreadyBgAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Selection is exclusive across both grids: the matching id is selected wherever it appears,
     * and the bottom bar is shown if it was hidden.
     */
    public void onCarBgToggle(int decorationId) {
        if (mAlreadyAdapter != null) {
            ArrayList<DressDetailsInfo> data = mAlreadyAdapter.getData();
            for (DressDetailsInfo d : data) {
                if (d.getDecorationId() != decorationId) {
                    d.setSelected(false);

                } else {
                    d.setSelected(true);
                    if (null != mBottomBarView && mBottomBarView.getVisibility() != View.VISIBLE) {
                        mBottomBarView.setVisibility(View.VISIBLE);
                    }
                }
            }
            mAlreadyAdapter.notifyDataSetChanged();
        }

        if (mNotAlreadyBgAdapter != null) {
            ArrayList<DressDetailsInfo> data = mNotAlreadyBgAdapter.getData();
            if (null != data) {
                for (DressDetailsInfo d : data) {
                    if (d.getDecorationId() != decorationId) {
                        d.setSelected(false);
                    } else {
                        d.setSelected(true);
                        if (null != mBottomBarView && mBottomBarView.getVisibility() != View.VISIBLE) {
                            mBottomBarView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                mNotAlreadyBgAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Clears the new flag on owned items only; it does not call notifyDataSetChanged.
     */
    public void onRefresh() {
        if (mAlreadyAdapter != null) {
            ArrayList<DressDetailsInfo> data = mAlreadyAdapter.getData();
            if (null != data) {
                for (DressDetailsInfo d : data) {
                    d.setNew(false);
                }
            }
        }
    }
}
