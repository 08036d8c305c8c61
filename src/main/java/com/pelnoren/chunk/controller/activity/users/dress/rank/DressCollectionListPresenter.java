/*
 * Presenter for a ranking list of decoration collectors. It reads a decoration type and a user id
 * from the launching intent and colours the view's border by that type. It requests data only on
 * the first resume and receives the model's result through its callback methods. The result is
 * split into three top slots plus a remainder list, and the current user's own rank is then looked
 * up. The border colour and the request both read the mType and userId stored from the intent, so
 * they rely on the intent having been received first.
 */
package com.pelnoren.chunk.controller.activity.users.dress.rank;

import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.user.dress.DressCollectionListInfo;
import com.pelnoren.chunk.model.user.dress.DressCollectionListUserEntity;
import com.pelnoren.party.R;

import java.util.List;

public class DressCollectionListPresenter extends DressCollectionListContract.IDressCollectionListPresenter implements DressCollectionListContract.IDressCollectionListModel.DressCollectionListCallBack {

    /**
     * Stays -1 until an intent bundle supplies "type". -1 falls through to the white default
     * border.
     */
    private int mType = -1; // 装扮类型
    private String userId; // 用户id
    /**
     * Makes sure requestData runs only on the first resume. Later resumes only ask the view for
     * its current state.
     */
    private boolean isInit = false;


    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // Runs on every resume, before the one-time guard below.
        mView.provideCurrentState();
        if (isInit){return;}
        isInit = true;
        requestData();
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Types 0 to 6 each map to a fixed colour resource. Any other value, including the
            // initial -1, gets white.
            switch (mType) {
                case 0:
                    mView.setBorderColor(ContextCompat.getColor(activity, R.color.color_ff7200));
                    break;
                case 1:
                    mView.setBorderColor(ContextCompat.getColor(activity, R.color.color_2c98ff));
                    break;
                case 2:
                    mView.setBorderColor(ContextCompat.getColor(activity, R.color.color_5c24ff));
                    break;
                case 3:
                    mView.setBorderColor(ContextCompat.getColor(activity, R.color.color_df3123));
                    break;
                case 4:
                    mView.setBorderColor(ContextCompat.getColor(activity, R.color.color_df00e1));
                    break;
                case 5:
                    mView.setBorderColor(ContextCompat.getColor(activity, R.color.color_00c397));
                    break;
                case 6:
                    mView.setBorderColor(ContextCompat.getColor(activity, R.color.color_db6d00));
                    break;
                default:
                    mView.setBorderColor(ContextCompat.getColor(activity, R.color.white));
                    break;
            }
        }
        // Registers this presenter as the model's callback target, so dressCollectionListSuccess
        // and dressCollectionListFiled are delivered here.
        mModel.dressCollectionListCallBack(this);
    }

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isInitialization, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isInitialization, savedInstanceState);
        if (intent != null){
            Bundle bundle = intent.getExtras();
            if (bundle != null){
                // Bundle.getInt returns 0 for a missing key, so a bundle without "type" selects
                // type 0 rather than keeping -1.
                mType = bundle.getInt("type");
                userId = bundle.getString("id");
            }
        }
    }

    @Override
    public void dressCollectionListSuccess(DressCollectionListInfo info) {
        if (info != null) {
            mView.dressCollectionListSuccess();
            List<DressCollectionListUserEntity> DressCollectionListEntities = info.getListUserEntities();
            if (!CollectionUtils.isEmpty(DressCollectionListEntities)) {
                // With a null userId, neither goneSelfRank nor addFooter is called.
                if (getUserId() != null) {
                    // True when the list belongs to the logged-in user. Only then is the self-rank
                    // row kept, and the same flag chooses the footer.
                    boolean isNobleHomePage = getUserId().equals(BaseUserConfig.ins().getUserId());
                    if (!isNobleHomePage) {
                        mView.goneSelfRank();
                    }
                    mView.addFooter(isNobleHomePage);
                }

                int DressCollectionListSize = DressCollectionListEntities.size();//封装前3名数据
                // Sizes 1 to 3 fill that many top slots. For 4 or more, the first three fill the
                // slots and the rest go to the list. For example, 10 entries put get(0..2) in the
                // slots and subList(3, 10), seven entries, in the list together with the user's
                // decoration count.
                if (DressCollectionListSize == 1) {
                    mView.dressCollectionListSuccess1(DressCollectionListEntities.get(0));
                } else if (DressCollectionListSize == 2) {
                    mView.dressCollectionListSuccess1(DressCollectionListEntities.get(0));
                    mView.dressCollectionListSuccess2(DressCollectionListEntities.get(1));
                } else if (DressCollectionListSize == 3) {
                    mView.dressCollectionListSuccess1(DressCollectionListEntities.get(0));
                    mView.dressCollectionListSuccess2(DressCollectionListEntities.get(1));
                    mView.dressCollectionListSuccess3(DressCollectionListEntities.get(2));
                } else {
                    mView.dressCollectionListSuccess1(DressCollectionListEntities.get(0));
                    mView.dressCollectionListSuccess2(DressCollectionListEntities.get(1));
                    mView.dressCollectionListSuccess3(DressCollectionListEntities.get(2));
                    List<DressCollectionListUserEntity> userEntitiCollectionListsDatasDataEntities =
                            DressCollectionListEntities.subList(3, DressCollectionListEntities.size());
                    ((DressCollectionListContract.IDressCollectionListView) mView).setDressCollectionListUserDataSuccess(
                            userEntitiCollectionListsDatasDataEntities, info.getMyDecorationNum());
                }
            } else {
                mView.onDressCollectionListInfoEmp();
            }
            // The self-rank step runs after both the empty and the non-empty branch, but stops
            // when the fragment has no activity.
            BaseUserConfig userConfig = BaseUserConfig.ins();
            FragmentActivity activity = mView.onProvideViewInstance().getActivity();
            if (activity == null) {
                return;
            }

            if (userConfig != null) {
                boolean nobleHomePageShow = userConfig.isUserHomePageDecorationShow();
                boolean isFindUser = false;
                int findUserRank = 0;
                // The search runs only when the home-page decoration flag is on. Otherwise
                // setUserSelf receives false and rank 0.
                if (nobleHomePageShow && !CollectionUtils.isEmpty(DressCollectionListEntities)) {
                    for (int i = 0; i < DressCollectionListEntities.size(); i++) {
                        DressCollectionListUserEntity userEntity = DressCollectionListEntities.get(i);
                        // Compares numeric ids through getUserIdInt. The rank is 1-based, so a
                        // match at index 4 reports rank 5.
                        if (userEntity.getUserId() == BaseUserConfig.ins().getUserIdInt()) {
                            isFindUser = true;
                            findUserRank = i + 1;
                            break;
                        }
                    }
                }
                mView.setUserSelf(nobleHomePageShow, isFindUser, findUserRank, userConfig, info.getMyDecorationNum());
            }
        } else {
            // A null info is reported as a failure with code -1 and an empty message.
            mView.onDressCollectionListFiled(-1, "");
        }
    }

    @Override
    public void dressCollectionListFiled(int code, String message) {
        mView.onDressCollectionListFiled(code, message);
    }

    @Override
    public int getType() {
        return mType;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void requestData() {
        // When the activity is gone or finishing, neither the loading indicator nor the request
        // starts.
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            mView.showLoading(true);
            mModel.requestData(activity,mType,userId);
        }
    }

    @Override
    public void clickPortrait(int position, BaseUserEntity userEntity) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        // Also checks isDestroyed, because a dialog cannot be shown on a destroyed activity.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()){return;}
        UserPanelDialog.show(activity, "dress_collect_rank", position, userEntity, false, FollowConfig.FollowSource.MOOD_FOLLOW,null);
    }
}
