/*
 * Passes one UserInformationEntity between callers through a static slot that is cleared on read,
 * so each stored value is handed out once.
 */
package com.pelnoren.chunk.controller.activity.users.home;

import com.pelnoren.chunk.model.room.UserInformationEntity;

/**
 * @描述：通过临时变量传递数据，读取后即清空
 */

final class UserHomePagerV2UserInformationTemporary {
    private static UserInformationEntity userInformationEntity;

    /**
     * Returns the stored value and empties the slot, so a second read returns null until set is
     * called again.
     */
    public static UserInformationEntity getUserInformationEntity() {
        UserInformationEntity tem = userInformationEntity;
        userInformationEntity = null;
        return tem;
    }

    public static void setUserInformationEntity(UserInformationEntity userInformationEntity) {
        UserHomePagerV2UserInformationTemporary.userInformationEntity = userInformationEntity;
    }
}
