package com.pelnoren.chunk.controller.activity.users.setting;

import android.content.Context;

import com.pelnoren.chunk.model.room.UserInformationEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.chunk.model.user.account.AccountManageResponseEntity;

/**
 * Reads the account's bind information through UserInformationData.
 */
public class UserProfileSettingModel implements UserProfileSettingContract.IModel {

    @Override
    public void requestUserAccountInfo(Context context, final AccountInfoCallback callback) {
        if (context == null || callback == null) {
            return;
        }
        new UserInformationData(context, new UserInformationData.UserInformationListener() {
            @Override
            public void onRequestUserInformationSucceed(UserInformationEntity entity) {
            }

            @Override
            public void onRequestUserInformationFailed(int code, String msg) {
            }

            @Override
            public void onRequestUserAccountInfoResult(AccountManageResponseEntity value) {
                callback.onRequestUserAccountInfoResult(value);
            }
        }).getAccountBindInfo();
    }
}
