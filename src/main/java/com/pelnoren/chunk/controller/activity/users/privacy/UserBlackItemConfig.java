/*
 * Builds the block or unblock menu item for a user entry and runs the chosen action. The setters
 * store optional listeners, which are passed on to the blacklist calls, and return the same
 * instance so they can be chained before build. A checked item adds the entry's user to the
 * blacklist through BlackListManager. An unchecked item removes the user by id through
 * UserInformationData, unless the activity is finishing or destroyed.
 */
package com.pelnoren.chunk.controller.activity.users.privacy;

import android.app.Activity;
import android.os.Build;

import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.controller.manage.BlackListManager;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.UserInformationData;
import com.pelnoren.party.R;

public class UserBlackItemConfig<E extends BaseUserEntity> {

    private final Activity mActivity;
    private final String mSource;
    /**
     * Either listener may still be null when an action runs, and it is passed on as it is.
     */
    private UserInformationData.IBlackListener mAddListener;
    private UserInformationData.IBlackListener mRemoveListener;

    public UserBlackItemConfig(Activity activity, String source) {
        mActivity = activity;
        mSource = source;
    }

    public UserBlackItemConfig setAddListener(UserInformationData.IBlackListener addListener) {
        mAddListener = addListener;
        return this;
    }

    public UserBlackItemConfig setRemoveListener(UserInformationData.IBlackListener removeListener) {
        mRemoveListener = removeListener;
        return this;
    }

    /**
     * When isChecked is true the add item is built, and when false the remove item. Both items are
     * shown unselected and carry data, which their action receives back when tapped.
     */
    public OperatorConfig.OneItem build(boolean isChecked, E data) {

        OperatorConfig.OneItem item;
        if (isChecked) {
            item = new OperatorConfig.OneItem(mActivity.getString(R.string.user_block_add));
            item.setData(data);
            item.setAction(new HintAction2<E>() {
                @Override
                public void onAction(E data) {
                    // Tapping add goes straight to the add call, the same path that onFirstConfirm
                    // takes.
                    onSecondaryConfirmOfBlackAdd(data);
                }
            });
            item.showSelected(false);
        } else {
            item = new OperatorConfig.OneItem(mActivity.getString(R.string.user_block_remove));
            item.setData(data);
            item.setAction(new HintAction2<E>() {
                @Override
                public void onAction(E data) {
                    onRemove(data.getUserId());
                }
            });
            item.showSelected(false);
        }
        return item;
    }

    public void onFirstConfirm(E data) {
        onSecondaryConfirmOfBlackAdd(data);
    }

    /**
     * A null entry does nothing. Otherwise a new BlackListManager is created on each call and adds
     * the user's id with the add listener.
     */
    private void onSecondaryConfirmOfBlackAdd(E data) {
        if (data == null) {
            return;
        }
        BlackListManager manager = new BlackListManager();
        manager.addBlackList(mActivity, mSource, data.getUserId(), false, mAddListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 在 Android 4.2 及更高版本上使用此方法
            if (data == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }
        } else {
            // 在 Android 4.2 以下版本上使用此方法
            if (data == null || mActivity.isFinishing()) {
                return;
            }
        }

    }

    private void onRemove(int userId) {

        // Activity.isDestroyed exists only from API 17, so older versions check isFinishing alone.
        // A closing activity skips the remove request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 在 Android 4.2 及更高版本上使用此方法
            if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }
        } else {
            // 在 Android 4.2 以下版本上使用此方法
            if (mActivity.isFinishing()) {
                return;
            }
        }

        UserInformationData mData = new UserInformationData(mActivity);
        mData.blackRemove(userId, mSource, mRemoveListener);
    }

}
