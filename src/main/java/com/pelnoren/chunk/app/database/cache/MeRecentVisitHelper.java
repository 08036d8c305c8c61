/*
 * Keeps a per-user list of recently visited rooms in the cache database, capped at 30 rows. insert
 * updates the stored row for the same room or adds a new one, dropping the oldest visit when the
 * cap is reached. The delete and paging methods delegate to queries inherited from CacheDaoManger.
 */
package com.pelnoren.chunk.app.database.cache;

import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.room.RecentlyRoomInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

//最近访问
public class MeRecentVisitHelper extends CacheDaoManger<RecentlyRoomInfo> {

    private static MeRecentVisitHelper helper;
    /**
     * Column names used to filter by the visiting user and to order by visit time.
     */
    private final String visitUserId = "visitUserId";
    private final String visitTime = "visitTime";

    public static MeRecentVisitHelper getHelper() {
        if (helper == null) {
            helper = new MeRecentVisitHelper();
        }

        return helper;
    }

    /**
     * Returns the row count from update or create, or -1 when item is null, the helper does not
     * open, or a query throws. Exceptions are swallowed, and closeHelper runs in every case after
     * the open.
     */
    public int insert(RecentlyRoomInfo item) {
        int result = -1;
        if (item == null) {
            return result;
        }
        synchronized (glock) {

            if (!openHelper()) {
                return result;
            }

            try {
                Dao<RecentlyRoomInfo, ?> dao = cacheOpenHelper.getDao(RecentlyRoomInfo.class);
                if (null != dao) {
                    QueryBuilder<RecentlyRoomInfo, ?> queryBuilder = dao.queryBuilder();
                    // Only the logged-in user's rows are read, newest visitTime first, so the last
                    // element is the oldest visit.
                    queryBuilder.where().eq(visitUserId, BaseUserConfig.ins().getUserId());
                    queryBuilder.orderBy(visitTime, false);
                    List<RecentlyRoomInfo> currentList = queryBuilder.query();
                    if (CollectionUtils.isEmpty(currentList)) {
                        result = dao.create(item);
                    } else {
                        int updateState = -1;
                        int index = 0;
                        int size = currentList.size();
                        for (; index < size; index++) {
                            RecentlyRoomInfo recInfo = currentList.get(index);
                            if (recInfo != null) { //查看是否存在roomid相同的数据，如果存在执行更新操作
                                // TextUtils.equals treats two null room ids as equal. On a match,
                                // the stored id is copied into the caller's item so update
                                // rewrites that row instead of adding a duplicate.
                                if (TextUtils.equals(item.getRoomId(), recInfo.getRoomId())) {
                                    item.setId(recInfo.getId());
                                    updateState = dao.update(item); //更新数据
                                    result = updateState;
                                    break;
                                }
                            }
                        }
                        // index reaches size only when no room matched. Example: with 30 rows
                        // stored and a new room, the row at index 29, the oldest visit, is deleted
                        // before create, so the count stays at 30.
                        if (index >= size) { //判断是否进行了数据更新，如果未更新那么进行插入操作
                            if (currentList.size() >= 30) {
                                dao.delete(currentList.get(currentList.size() - 1));
                            }
                            result = dao.create(item);
                        }
                    }
                }
            } catch (IllegalStateException | SQLException e) {
            } finally {
                closeHelper();
            }
            return result;
        }
    }

    public boolean delete(RecentlyRoomInfo item) {
        return delete(RecentlyRoomInfo.class, item);
    }

    public void delete(List<RecentlyRoomInfo> item) {
        delete(RecentlyRoomInfo.class, item);
    }

    public boolean delete(String roomId) {
        // Matches by roomId and the current visiting user, so only that user's row is removed.
        List<RecentlyRoomInfo> rows = queryBuilderLits(RecentlyRoomInfo.class, "roomId", roomId, visitUserId, BaseUserConfig.ins().getUserId());
        // Only the first matching row is deleted, and the method returns false when none matches.
        RecentlyRoomInfo recentlyRoomInfo = CollectionUtils.isEmpty(rows) ? null : rows.get(0);
        if (recentlyRoomInfo != null) {
           return delete(recentlyRoomInfo);
        }
        return false;
    }

    public List<RecentlyRoomInfo> requestRecentLyRoom(String userId, Long pageSize, Long firstNumber) {
        return queryBuilderList(RecentlyRoomInfo.class, visitUserId, userId, visitTime, false, pageSize, firstNumber);
    }
}
