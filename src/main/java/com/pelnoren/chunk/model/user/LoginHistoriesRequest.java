/*
 * Keeps the device's list of past login accounts and syncs or deletes it on the server through
 * "/api/login/histories". Local changes follow one pattern: read the list from the helper app
 * instance, skip null entries, copy each entry into a JSON array (changing the one whose user id
 * matches), then save the whole array. Saving writes the array text as UTF-8, Base64-encodes it
 * and hands it back to the helper. Each local read-modify-write holds the lock on the class
 * object, so changes from different instances can't interleave. The nested read and save calls
 * take the same lock again, which Java monitors allow.
 */
package com.pelnoren.chunk.model.user;

import android.content.Context;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.base.OtherConfig;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 描述：登录历史请求类
 */
public class LoginHistoriesRequest {

    /**
     * 从服务器同步数据
     */
    public void requestSyncServerLoginHistories(Context context, final IAppCallback callback) {
        // The callback is called here without a null check, so callers must pass one even when the
        // context is null.
        if (context == null) {
            callback.onSyncHistoryResult(false);
            return;
        }
        // This is a silent GET with no loading indicator and no toast. The parse step stores the
        // server's data before the success callback runs.
        OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
            @Override
            protected Object onParseData(JSONObject dataObj) {
                // The server's "histories" array replaces the local list as it is, with no merge.
                // If the array is absent, nothing is saved, but a successful request still reports
                // true.
                if (dataObj != null) {
                    JSONArray jsonArray = dataObj.optJSONArray("histories");
                    if (jsonArray != null)
                        requestSaveLoginHistories2Local(jsonArray);
                }
                return super.onParseData(dataObj);
            }

            @Override
            protected void onRequestSuccess(Object okHttpData) {
                callback.onSyncHistoryResult(true);
            }

            @Override
            protected void onRequestFailed(int code, String msg) {
                callback.onSyncHistoryResult(false);
            }
        }).interfaceName("/api/login/histories").httpMethodEnum(HttpMethodEnum.GET).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).isShowToast(false);
        builder.buildOwn().enqueue();
    }

    /**
     * 保存最近登录账号到本地
     */
    public void requestSaveLocalLoginHistory(HistoryLoginAccountEntity historyLoginAccountEntity) {
        // Entities that are null or fail assertSelfNonNull are dropped without any write.
        if (historyLoginAccountEntity != null && historyLoginAccountEntity.assertSelfNonNull()) {
            synchronized (LoginHistoriesRequest.class) {
                List<HistoryLoginAccountEntity> localLoginHistories = requestAllLocalLoginHistories();
                JSONArray array = new JSONArray();
                // If nothing is stored yet, the new array holds only this entity.
                if (localLoginHistories == null) {
                    array.put(historyLoginAccountEntity.toJsonObject());
                } else {
                    boolean localHasSelf = false;
                    for (Iterator<HistoryLoginAccountEntity> iterator = localLoginHistories.iterator(); iterator.hasNext(); ) {
                        HistoryLoginAccountEntity item = iterator.next();
                        if (item != null) {
                            // Entries match on user id alone. A match is updated in place and
                            // keeps its position; with no match the entity is added at the end.
                            // Example: with stored [A(1), B(2)], saving user 2 gives [A, B
                            // updated], and saving user 3 gives [A, B, C(3)].
                            if (item.getUserId() == historyLoginAccountEntity.getUserId()) {
                                item.updateLastLoginInformation(historyLoginAccountEntity);
                                localHasSelf = true;
                                array.put(item.toJsonObject());
                            } else {
                                array.put(item.toJsonObject());
                            }
                        } else {
                            // Null entries are left out of the array, so the save below also drops
                            // them from storage.
                            iterator.remove();
                        }
                    }
                    if (!localHasSelf) {
                        array.put(historyLoginAccountEntity.toJsonObject());
                    }
                }
                requestSaveLoginHistories2Local(array);
            }
        }
    }

    /**
     * 更新本地登录历史的昵称
     *
     * @param userId
     * @param nickname
     * @return 是否更新成功
     */
    public boolean requestUpdateLocalLoginHistoryNickname(int userId, String nickname) {
        // The result is the updateNickname result for the matching entry; if several entries share
        // the id, the last one decides. A null or empty list writes nothing and returns false.
        // Other entries are written back unchanged.
        synchronized (LoginHistoriesRequest.class) {
            List<HistoryLoginAccountEntity> localLoginHistories = requestAllLocalLoginHistories();
            JSONArray array = new JSONArray();
            boolean doUpdate = false;
            if (localLoginHistories != null && localLoginHistories.size() > 0) {
                for (Iterator<HistoryLoginAccountEntity> iterator = localLoginHistories.iterator(); iterator.hasNext(); ) {
                    HistoryLoginAccountEntity item = iterator.next();
                    if (item == null) {
                        iterator.remove();
                    } else {
                        if (item.getUserId() == userId) {
                            doUpdate = item.updateNickname(userId, nickname);
                            array.put(item.toJsonObject());
                        } else {
                            array.put(item.toJsonObject());
                        }
                    }
                }
                requestSaveLoginHistories2Local(array);
            }
            return doUpdate;
        }
    }

    /**
     * 更新本地登录历史的头像
     *
     * @param userId
     * @param portrait
     * @return 是否更新成功
     */
    public boolean requestUpdateLocalLoginHistoryPortrait(int userId, String portrait) {
        // This follows the same pattern as the nickname update, using updatePortrait. The save
        // runs whenever the list is non-empty, even if no id matched.
        synchronized (LoginHistoriesRequest.class) {
            List<HistoryLoginAccountEntity> localLoginHistories = requestAllLocalLoginHistories();
            JSONArray array = new JSONArray();
            boolean doUpdate = false;
            if (localLoginHistories != null && localLoginHistories.size() > 0) {
                for (Iterator<HistoryLoginAccountEntity> iterator = localLoginHistories.iterator(); iterator.hasNext(); ) {
                    HistoryLoginAccountEntity item = iterator.next();
                    if (item == null) {
                        iterator.remove();
                    } else {
                        if (item.getUserId() == userId) {
                            doUpdate = item.updatePortrait(userId, portrait);
                            array.put(item.toJsonObject());
                        } else {
                            array.put(item.toJsonObject());
                        }
                    }
                }
                requestSaveLoginHistories2Local(array);
            }
            return doUpdate;
        }
    }

    /**
     * Returns a filtered, newest-first view capped at maxSize without saving it back. It returns
     * null when nothing is stored, and an empty list when maxSize is zero or negative.
     */
    public List<HistoryLoginAccountEntity> requestLocalLoginHistories(Context context, int maxSize) {
        synchronized (LoginHistoriesRequest.class) {
            List<HistoryLoginAccountEntity> localLoginHistories = requestAllLocalLoginHistories();
            // QQ accounts are hidden on the abroad channel.
            boolean doFilterQQ = AppConfig.isAbroadChannel();
            // The double negation reduces to: abroad Huawei channel and Google Play not available.
            // Only then are Google accounts hidden.
            boolean doFilterGoogle = !(!AppConfig.isAbroadHuaweiChannel() || CommonUtils.isGooglePlayAvailable(context));
            if (localLoginHistories != null) {
                // Null entries are removed before filtering, so no null entry can reach the sort
                // below.
                localLoginHistories.removeAll(Collections.singleton(null));
                if (doFilterQQ || doFilterGoogle) {
                    for (Iterator<HistoryLoginAccountEntity> iterator = localLoginHistories.iterator(); iterator.hasNext(); ) {
                        HistoryLoginAccountEntity item = iterator.next();
                        if (item == null) {
                            iterator.remove();
                            continue;
                        }
                        if (doFilterQQ && item.getVendor() == OtherConfig.LoginType.QQ.FLAVOUR_CODE) {
                            iterator.remove();
                            continue;
                        }
                        if (doFilterGoogle && item.getVendor() == OtherConfig.LoginType.GOOGLE.FLAVOUR_CODE) {
                            iterator.remove();
                        }
                    }
                }
                if (localLoginHistories.size() > 1) {
                    // The comparator puts later getLastLoginTime values first. Collections.sort is
                    // stable, so entries with equal times keep their stored order.
                    Collections.sort(localLoginHistories, (o1, o2) -> {
                        long time1 = o1.getLastLoginTime();
                        long time2 = o2.getLastLoginTime();
                        if (time1 == time2) {
                            return 0;
                        } else if (time1 > time2) {
                            return -1;
                        } else {
                            return 1;
                        }
                    });
                }
                // Trimming from the tail removes the oldest entries. Example: 5 entries with
                // maxSize 3 leaves the 3 most recent.
                while (localLoginHistories.size() > maxSize) {
                    localLoginHistories.remove(localLoginHistories.size() - 1);
                }
            }
            return localLoginHistories;
        }
    }


    public List<HistoryLoginAccountEntity> requestAllLocalLoginHistories() {
        synchronized (LoginHistoriesRequest.class) {
            return HelperUtils.getHelperAppInstance().getLoginHistoryList();
        }
    }

    /**
     * This is the single write path that every local change goes through.
     */
    public void requestSaveLoginHistories2Local(JSONArray localHistories) {
        synchronized (LoginHistoriesRequest.class) {
            // A null array is turned into an empty string, so a write still happens rather than
            // being skipped.
            String localHistoryStr = localHistories == null ? "" : localHistories.toString();
            try {
                // Java platforms always support the "utf-8" charset name, so the catch only
                // satisfies the checked exception. If it ever ran, nothing would be saved.
                localHistoryStr = Base64Utils.encode(localHistoryStr.getBytes("utf-8"));
                HelperUtils.getHelperAppInstance().saveLoginHistories(localHistoryStr);
            } catch (UnsupportedEncodingException ignored) {
            }
        }
    }

    /**
     * Sends a DELETE with a "users" parameter that holds a one-element JSON array of {userId,
     * vendor}, and shows the default loading indicator. Local storage is not touched here. With a
     * null context nothing is sent and the callback is never called.
     */
    public void requestDelLoginHistory(Context context, int userId, int vendor, IDelLoginHistoryCallback callback) {
        if (context != null) {
            HashMap<String, String> params = new HashMap<>(1);
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            try {
                object.put("userId", userId);
                object.put("vendor", vendor);
                array.put(object);
            } catch (Exception ignored) {
            }
            // The array is sent as its JSON text inside a plain string parameter.
            params.put("users", array.toString());
            OwnRequest.OwnRequestBuilder builder = new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
                @Override
                protected void onRequestSuccess(Object okHttpData) {
                    if (callback != null)
                        callback.onSuccess();
                }

                @Override
                protected void onRequestFailed(int code, String msg) {
                    if (callback != null)
                        callback.onFailed(code, msg);
                }
            }).interfaceName("/api/login/histories").httpMethodEnum(HttpMethodEnum.DELETE).param(params).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT);
            builder.buildOwn().enqueue();
        }
    }

    /**
     * 删除当前的登录历史账号
     */
    public boolean requestDelLocalLoginHistory(HistoryLoginAccountEntity loginAccountEntity) {
        // Removes every stored entry with this user id and returns whether any was found. When
        // nothing is stored, an empty array is still written.
        if (loginAccountEntity == null || !loginAccountEntity.assertSelfNonNull()) return false;
        synchronized (LoginHistoriesRequest.class) {
            List<HistoryLoginAccountEntity> localLoginHistories = requestAllLocalLoginHistories();
            JSONArray array = new JSONArray();
            boolean hasSaved = false;
            if (localLoginHistories != null) {
                for (Iterator<HistoryLoginAccountEntity> iterator = localLoginHistories.iterator(); iterator.hasNext(); ) {
                    HistoryLoginAccountEntity item = iterator.next();
                    if (item == null) {
                        iterator.remove();
                    } else {
                        if (item.getUserId() == loginAccountEntity.getUserId()) {
                            hasSaved = true;
                        } else {
                            array.put(item.toJsonObject());
                        }
                    }
                }
            }
            requestSaveLoginHistories2Local(array);
            return hasSaved;
        }
    }

    /**
     * loginType is read only when an entry matches, so a null loginType fails only in that case.
     * The return value and write rules are the same as for the nickname update.
     */
    public boolean requestUpdateLocalLoginHistoryFlavour(int userId, OtherConfig.LoginType loginType, String openId, String account) {
        synchronized (LoginHistoriesRequest.class) {
            List<HistoryLoginAccountEntity> localLoginHistories = requestAllLocalLoginHistories();
            JSONArray array = new JSONArray();
            boolean doUpdate = false;
            if (localLoginHistories != null && localLoginHistories.size() > 0) {
                for (Iterator<HistoryLoginAccountEntity> iterator = localLoginHistories.iterator(); iterator.hasNext(); ) {
                    HistoryLoginAccountEntity item = iterator.next();
                    if (item == null) {
                        iterator.remove();
                    } else {
                        if (item.getUserId() == userId) {
                            doUpdate = item.updateVendor(userId, loginType.FLAVOUR_CODE, openId, account);
                            array.put(item.toJsonObject());
                        } else {
                            array.put(item.toJsonObject());
                        }
                    }
                }
                requestSaveLoginHistories2Local(array);
            }
            return doUpdate;
        }
    }

    /**
     * Receives true only after a successful sync request, and false on a null context or a failed
     * request.
     */
    public interface IAppCallback {
        void onSyncHistoryResult(boolean doSync);
    }

    public interface IDelLoginHistoryCallback {
        void onFailed(int code, String msg);

        void onSuccess();
    }


}
