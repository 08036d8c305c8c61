/*
 * Reads and writes cached official notices through helpers inherited from CacheDaoManger, and the
 * query wrappers turn a null match value or any exception into a null result.
 * insertAllWithLimitNum works on one read-write connection with auto-commit off. It upserts the
 * batch keyed by userId and noticeId, then trims the rows matching a filter down to limitNum in
 * the given order. It ends with a commit or a rollback, depending on the outcome.
 */
package com.pelnoren.chunk.app.database.cache.localcache;

import androidx.core.util.Pair;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.database.cache.CacheDaoManger;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.model.notice.NoticeDetailsInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.DatabaseConnection;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class OfficialNoticeDao extends CacheDaoManger<NoticeDetailsInfo> {

    public  List<NoticeDetailsInfo> queryAll() {
        return queryAll(NoticeDetailsInfo.class);
    }

    /**
     * Returns null, not an empty list, when equalValue is null or the inherited query throws, so
     * callers must check for null.
     */
    public List<NoticeDetailsInfo> queryBuilderList(String equalColumn, Object equalValue, String desColumn, String ascColumn, boolean ascRule) {
        if (equalValue == null) {
            return null;
        }
        try {
            return queryBuilderList(NoticeDetailsInfo.class, equalColumn, equalValue,desColumn,ascColumn, ascRule);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Follows the same null rules as the overload above, with the ordering given as pairs of
     * column and flag.
     */
    public  List<NoticeDetailsInfo> queryBuilderList(String equalColumn, Object equalValue, List<Pair<String, Boolean>> orderStates) {
        if (equalValue == null) {
            return null;
        }
        try {
            return queryBuilderList(NoticeDetailsInfo.class, equalColumn, equalValue, orderStates);
        } catch (Exception e) {
            return null;
        }
    }

    public void insertAll(final List<NoticeDetailsInfo> list) {
        insertAll(NoticeDetailsInfo.class,list);
    }

    /**
     * 批量写入公告，写入后按查询条件排序，只保留前limitNum条
     * @param list
     * @param limitNum
     * @return
     */
    public  boolean insertAllWithLimitNum(final List<NoticeDetailsInfo> list, final int limitNum,final String queryColumn,final Object queryObj,final List<Pair<String, Boolean>> orderStates) {
        synchronized (glock) {
            Dao<NoticeDetailsInfo, ?> noticeDao = null;
            DatabaseConnection connection = null;
            if (!openHelper() || CollectionUtils.isEmpty(list)) {
                return false;
            }
            boolean isSuccess = false;
            try {

                noticeDao = cacheOpenHelper.getDao(NoticeDetailsInfo.class);
                connection = noticeDao.getConnectionSource().getReadWriteConnection(noticeDao.getTableName());
                final QueryBuilder<NoticeDetailsInfo, ?> builder = noticeDao.queryBuilder();
                // builder is only the trim query, run after the batch. It selects rows whose
                // queryColumn equals queryObj, ordered by each pair in turn. Pairs with a null or
                // empty column are skipped, and the Boolean is OrmLite's ascending flag.
                builder.where().eq(queryColumn, queryObj);
                if (orderStates != null) {
                    for (Pair<String, Boolean> state : orderStates) {
                        if (state == null || state.first == null || state.first.isEmpty()) {
                            continue;
                        }
                        builder.orderBy(state.first, state.second);
                    }
                }

                // Turning auto-commit off keeps the batch writes and the trim pending until the
                // finally block commits or rolls them back.
                noticeDao.setAutoCommit(connection,false);

                // A final copy is needed because noticeDao is reassigned and so cannot be captured
                // by the anonymous Callable.
                final Dao<NoticeDetailsInfo, ?> batchDao = noticeDao;
                isSuccess = noticeDao.callBatchTasks(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        HashMap<String,String> paramsMap = new HashMap<>(2);
                        List<NoticeDetailsInfo> currentMsgEntities = null;
                        boolean operateResult = false;
                        int opResult = -1;
                        for (NoticeDetailsInfo info : list) {
                            if (info == null) {
                                continue;
                            }
                            if (currentMsgEntities != null) {
                                currentMsgEntities.clear();
                            }
                            paramsMap.clear();

                            QueryBuilder<NoticeDetailsInfo, ?> msgIdBuilder = batchDao.queryBuilder();
                            // The stored rows for this userId and noticeId pair decide whether the
                            // notice is updated or created.
                            msgIdBuilder.where().eq("userId", info.getUserId())
                                    .and().eq("noticeId", info.getNoticeId());
                            currentMsgEntities = msgIdBuilder.query();
                            if (currentMsgEntities.size() > 1) {
                                //保证一条公告的唯一性，删除重复的条目
                                opResult = batchDao.delete(currentMsgEntities.subList(1, currentMsgEntities.size()));
                                // The duplicate list is cut to its first row only when the delete
                                // removed every extra row.
                                if (opResult == currentMsgEntities.size() - 1) {
                                    currentMsgEntities = currentMsgEntities.subList(0, 1);
                                }
                            }
                            if (currentMsgEntities.size() == 1) {
                                if (info.getId() == 0) { //本地已存在且未设置id时，沿用本地id进行更新
                                    info.setId(currentMsgEntities.get(0).getId());
                                    opResult = batchDao.update(info);
                                    // operateResult turns true once any single update or create
                                    // affects exactly one row. Example: if the first of two
                                    // notices is already stored and is updated, and the second is
                                    // new and is created, the result is true.
                                    if (!operateResult && opResult == 1) {
                                        operateResult = true;
                                    }
                                } else {
                                    // A notice that arrives with a non-zero id while a stored row
                                    // exists ends the whole batch with false. Later items are
                                    // skipped, and the finally block rolls back.
                                    return false;
                                }
                            }else {
                                opResult = batchDao.create(info);
                                if (!operateResult && opResult == 1) {
                                    operateResult = true;
                                }
                            }
                        }
                        return operateResult;
                    }
                });

                List<NoticeDetailsInfo> currentList = noticeDao.query(builder.prepare());
                // This runs even when the batch returned false. Example: with limitNum 50 and 53
                // matching rows, the rows at positions 50 to 52 in query order are deleted.
                if (!CollectionUtils.isEmpty(list) && currentList.size() > limitNum) {
                    noticeDao.delete(currentList.subList(limitNum, currentList.size()));
                }
            } catch (Exception e) {
                // Any failure is reported and forces a false result, so the finally block rolls
                // back instead of committing.
                BuglyManager.report(e);
                isSuccess = false;
            } finally {
                try {
                    // Commit or rollback happens only while autoCommit is still off; errors here
                    // mark the write as failed, and closeHelper still runs.
                    if (noticeDao != null && !noticeDao.isAutoCommit(connection)) {
                        if (isSuccess) {
                            noticeDao.commit(connection);
                        } else {
                            noticeDao.rollBack(connection);
                        }
                    }
                } catch (Exception e) {
                    BuglyManager.report(e);
                    isSuccess = false;
                }
                closeHelper();
            }
            return isSuccess;
        }
    }
}
