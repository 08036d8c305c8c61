/*
 * Shows a paged list of received gift entries loaded through GiftListData, with pull-up paging, an
 * empty-state view and a retry view for failed loads into an empty list. The view is inflated
 * once, and the first page is requested at that point. Later pages are requested from the pull-up
 * listener, using the last item's time offset. Both request paths share one callback that replaces
 * or appends data and switches the list, subtitle, no-data and error views. Tapping an item opens
 * the sender's statistics screen.
 */
package com.pelnoren.chunk.controller.fragment.gift;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.activity.users.gift.ConsumeType;
import com.pelnoren.chunk.controller.activity.users.gift.IMGiftStatisticsDetailActivity;
import com.pelnoren.chunk.controller.adapter.users.gift.IMGiftListAdapter;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.gift.GiftListData;
import com.pelnoren.chunk.model.user.gift.IMGiftUserInfo;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.party.R;

import java.util.List;

public class IMReceiveGiftListFragment extends BaseFragment implements IMGiftListAdapter.OnItemClickListener {

	private View mParentView = null;

	private PullToRefreshRecyclerView listView;
	private GiftListData giftListData;
	private IMGiftListAdapter adapter;
	private View errorRootView;
	private ErrorView errorView;
	private BaseTextView noDataView;
	private View subtitle_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflation and the first request happen once per fragment instance. A cached view is
		// detached from its old parent before it is returned again.
		if (mParentView == null) {
			mParentView = inflater.inflate(R.layout.fragment_im_gift_list, container, false);
			initView();
			requestData();
		} else {
			ViewGroup parent = (ViewGroup) mParentView.getParent();
			if (parent != null) {
				parent.removeView(mParentView);
			}
		}
		return mParentView;
	}

	private void initView() {
		subtitle_layout = mParentView.findViewById(R.id.subtitle_layout);
		listView = (PullToRefreshRecyclerView) mParentView.findViewById(R.id.listView);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {

				// Pull-up loads the next page, using the last item's send time as the offset. With
				// an empty list nothing is requested and the refresh indicator stays up.
				if (adapter != null && !adapter.isEmptyData()){
					requestData(adapter.getLastOffsetTime(), false);
				}
			}
		});
		// Only pulling from the end is enabled, so a refresh always loads a further page and never
		// reloads the first one.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		noDataView = (BaseTextView) mParentView.findViewById(R.id.noDataView);
		errorRootView = mParentView.findViewById(R.id.errorRootView);
		// The adapter must exist before any request, because requestData and both callbacks read
		// adapter.isEmptyData().
		adapter = new IMGiftListAdapter(ConsumeType.type_receive_gift);
		adapter.setOnItemClickListener(this);
		listView.getRefreshableView().setLayoutManager(new LinearLayoutManager(getContext()));
		listView.getRefreshableView().setAdapter(adapter);
		errorView = (ErrorView) mParentView.findViewById(R.id.errorView);
		errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
			@Override
			public void onRequestData() {
				errorView.setVisibility(View.GONE);
				errorRootView.setVisibility(View.GONE);
				requestData();
			}
		});
	}

	private void requestData(){
		// GiftListData is created on first use and reused for every later request, including
		// retries.
		if (giftListData == null){
			giftListData = new GiftListData(getActivity());
		}
		long offset = 0;
		// Offset 0 requests the first page. isNeedLoading marks a load into an empty list, as on
		// first load or a retry from the error view; the request itself shows no loading indicator.
		boolean isNeedLoading = adapter.isEmptyData();
		requestData(offset, isNeedLoading);
	}

	private void requestData(long offset, boolean isNeedLoading){
		giftListData.requestIMGiftListData(offset, ConsumeType.type_receive_gift, new GiftListData.IRequestIMGiftsUserListListener() {
			@Override
			public void onSuccess(long offset, List<IMGiftUserInfo> data) {
				// The offset the callback reports decides the merge: 0 replaces the adapter data,
				// as on first load or retry, and any other value appends a page.
				if (offset == 0) {
					adapter.setData(data);
				} else {
					adapter.addData(data);
				}
				// These checks look at the adapter's whole content, not just this page, so an
				// empty later page leaves the existing list visible.
				if (adapter.isEmptyData()) {
					errorRootView.setVisibility(View.VISIBLE);
					noDataView.setVisibility(View.VISIBLE);
					errorView.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					subtitle_layout.setVisibility(View.GONE);
				}else {
					errorRootView.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					errorView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					subtitle_layout.setVisibility(View.VISIBLE);
				}
				if (listView != null) {
					listView.onRefreshComplete();
					// An empty page turns pulling off. The mode change is posted 50 ms after
					// onRefreshComplete rather than applied at once.
					if (CollectionUtils.isEmpty(data)) {
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.setMode(PullToRefreshBase.Mode.DISABLED);
							}
						}, 50);
					}
				}
			}

			@Override
			public void onFail(int errNo, String errMsg) {
				// A failed page load leaves items that are already shown on screen. Only a failure
				// with nothing loaded swaps in the error view, whose retry runs requestData again.
				if (adapter != null && adapter.isEmptyData()) {
					errorView.setVisibility(View.VISIBLE);
					errorRootView.setVisibility(View.VISIBLE);
					subtitle_layout.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				}else{
					errorView.setVisibility(View.GONE);
					errorRootView.setVisibility(View.GONE);
					subtitle_layout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
				}

				if (listView != null) {
					listView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onItemClick(IMGiftUserInfo giftSingSongBean) {

		Intent send = new Intent(getActivity(), IMGiftStatisticsDetailActivity.class);
		send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		BaseUserEntity authInfo = giftSingSongBean.getUser();
		// If the entry has no user, the detail screen is still started, but without the sender
		// extras.
		if (authInfo != null) {
			send.putExtra("KEY_SENDER_NAME", authInfo.getNickname());
			send.putExtra("KEY_SENDER_ID", authInfo.getUserId());
		}
		startActivity(send);
	}

	/**
	 * This list opens only the sender's detail screen; avatar and more taps do nothing here.
	 */
	@Override
	public void onImgClick(BaseUserEntity user) {
	}

	@Override
	public void onItemMoreClick(int position, IMGiftUserInfo iMGiftUserInfo) {
	}
}
