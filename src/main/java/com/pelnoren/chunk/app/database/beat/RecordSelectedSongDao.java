/*
 * Reads and writes accompaniment rows (AccompanyDownloadInfo) through an ORMLite Dao taken from
 * recordOpenHelper. Every query or update method runs inside synchronized(G_LOCK), calls
 * openHelper() before touching the Dao and calls closeHelper() in a finally block, so calls that
 * share G_LOCK never interleave their open, use and close steps. Writes either insert a row or
 * overwrite one by its id, and one bulk update rewrites downloadState. Reads filter on
 * downloadState, is_local_import and isRelatedBeat. They return null for lists and single rows, or
 * 0 for the count, when the helper does not open, the Dao is null or an SQLException is logged.
 */
package com.pelnoren.chunk.app.database.beat;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.accompany.AccompanyDownloadInfo;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:已选中的伴奏信息
 */
public class RecordSelectedSongDao extends RecordDaoManger<AccompanyDownloadInfo> {

    public RecordSelectedSongDao() {
        super();
    }

    /**
     * 添加已选中的伴奏信息，如果有则更新其数据
     *
     * @param accompanyInfo
     */
    public void update(AccompanyInfo accompanyInfo) {
        // Converts the AccompanyInfo into a new AccompanyDownloadInfo and picks the row to
        // overwrite from beatType; a null argument or an unopened helper writes nothing, but
        // closeHelper still runs in finally.
        synchronized (G_LOCK) {
            try {
                if (openHelper() && accompanyInfo != null) {
                    AccompanyDownloadInfo downloadInfo = new AccompanyDownloadInfo(accompanyInfo);
                    Dao<AccompanyDownloadInfo, Integer> dao = recordOpenHelper.getDao(AccompanyDownloadInfo.class);
                    if (dao != null) {
                        // Type 2 is keyed by the type itself, types 1, 3 and 4 by beatId; any
                        // other beatType falls through the switch and nothing is written.
                        switch (accompanyInfo.getBeatType()) {
                            case 2:
                                // 该类型只保留一条记录
                                List<AccompanyDownloadInfo> defaultAccompanyList = dao.queryForEq("beatType", 2);
                                // Only the first type-2 row found is considered; if several exist,
                                // the others are left as they are.
                                AccompanyDownloadInfo originInfo = null;
                                if (defaultAccompanyList != null && defaultAccompanyList.size() > 0) {
                                    originInfo = defaultAccompanyList.get(0);
                                }
                                if (originInfo == null) {
                                    dao.create(downloadInfo);
                                } else {
                                    // Both objects take the stored row's id so dao.update
                                    // overwrites that row instead of adding one; e.g. with a
                                    // stored type-2 row id 7, a new type-2 selection replaces row
                                    // 7 and the caller's accompanyInfo now reports id 7.
                                    accompanyInfo.setId(originInfo.getId());
                                    downloadInfo.setId(originInfo.getId());
                                    dao.update(downloadInfo);
                                }
                                break;
                            case 1:
                            case 3:
                            case 4:
                                // One row per beatId is kept for these types: the first row with
                                // the same beatId is overwritten in place, otherwise a new row is
                                // created.
                                List<AccompanyDownloadInfo> defaultList = dao.queryForEq("beatId", accompanyInfo.getBeatId());
                                AccompanyDownloadInfo info = null;
                                if (defaultList != null && defaultList.size() > 0) {
                                    info = defaultList.get(0);
                                }
                                if (info == null) {
                                    dao.create(downloadInfo);
                                } else {
                                    // The caller's object receives the row id only in this
                                    // overwrite branch, not after create.
                                    accompanyInfo.setId(info.getId());
                                    downloadInfo.setId(info.getId());
                                    dao.update(downloadInfo);
                                }
                                break;
                        }
                    }
                }
            } catch (SQLException e) {
                LogUtil.e(e);
            } finally {
                closeHelper();
            }
        }
    }

    /**
     * 将未下载完成的伴奏的下载状态改为失败
     */
    public void updateDownloadStateFailure() {
        synchronized (G_LOCK) {
            try {
                if (openHelper()) {
                    Dao<AccompanyDownloadInfo, Integer> dao = recordOpenHelper.getDao(AccompanyDownloadInfo.class);
                    if (dao != null) {
                        UpdateBuilder<AccompanyDownloadInfo, Integer> updateBuilder = dao.updateBuilder();
                        // Sets every row whose downloadState is neither 4 nor 0 to 5 in one
                        // UPDATE; e.g. rows in states 1, 2 and 5 all end at 5, while rows at 0 and
                        // 4 stay unchanged.
                        updateBuilder.where().notIn("downloadState", Integer.valueOf(4), Integer.valueOf(0));
                        updateBuilder.updateColumnValue("downloadState", 5);
                        updateBuilder.update();
                    }
                }
            } catch (SQLException e) {
                LogUtil.e(e);
            } finally {
                closeHelper();
            }
        }
    }

    /**
     * 查询已下载（非本地导入）或关联的伴奏列表
     */
    public List<AccompanyDownloadInfo> queryDownloadAccompanyList() {
        synchronized (G_LOCK) {
            List<AccompanyDownloadInfo> downloadInfoList = null;
            if (openHelper()) {
                try {
                    Dao<AccompanyDownloadInfo, Integer> dao = recordOpenHelper.getDao(AccompanyDownloadInfo.class);
                    if (dao != null) {
                        QueryBuilder<AccompanyDownloadInfo, Integer> queryBuilder = dao.queryBuilder();
                        // ORMLite's and() and or() each combine the clause before them with the
                        // one after, so the filter reads (downloadState = 4 AND is_local_import =
                        // 0) OR isRelatedBeat = 1, and a related row matches whatever its state or
                        // import flag.
                        Where<AccompanyDownloadInfo, Integer> where = queryBuilder.where();
                        where.eq("downloadState", 4).and().eq("is_local_import", 0)
                                .or().eq("isRelatedBeat", 1);
                        downloadInfoList = queryBuilder.query();
                    }
                } catch (SQLException e) {
                    LogUtil.e(e);
                } finally {
                    closeHelper();
                }
            }
            return downloadInfoList;
        }
    }

    /**
     * 根据伴奏id查询本地导入的伴奏信息
     *
     * @param beatId
     */
    public AccompanyDownloadInfo queryByLocalBeatId(int beatId) {
        synchronized (G_LOCK) {
            AccompanyDownloadInfo accompanyInfo = null;
            if (openHelper()) {
                try {
                    Dao<AccompanyDownloadInfo, Integer> dao = recordOpenHelper.getDao(AccompanyDownloadInfo.class);
                    // queryForFieldValuesArgs matches all map entries together, so only a row with
                    // this beatId that also has is_local_import = 1 qualifies; the first match is
                    // returned, or null when there is none.
                    Map<String, Object> params = new HashMap<>();
                    params.put("beatId", beatId);
                    params.put("is_local_import", 1);
                    List<AccompanyDownloadInfo> accompanyInfoList = dao.queryForFieldValuesArgs(params);
                    if (!CollectionUtils.isEmpty(accompanyInfoList)) {
                        accompanyInfo = accompanyInfoList.get(0);
                    }
                } catch (SQLException e) {
                    LogUtil.e(e);
                } finally {
                    closeHelper();
                }
            }
            return accompanyInfo;
        }
    }

    /**
     * 根据伴奏id查询现在的伴奏信息
     *
     * @param beatId
     */
    public AccompanyDownloadInfo queryByBeatId(int beatId) {
        synchronized (G_LOCK) {
            AccompanyDownloadInfo accompanyInfo = null;
            if (openHelper()) {
                try {
                    Dao<AccompanyDownloadInfo, Integer> dao = recordOpenHelper.getDao(AccompanyDownloadInfo.class);
                    Map<String, Object> params = new HashMap<>();
                    // The import flag is not constrained here, so the first row with this beatId
                    // is returned whether it was imported or downloaded.
                    params.put("beatId", beatId);
                    List<AccompanyDownloadInfo> accompanyInfoList = dao.queryForFieldValuesArgs(params);
                    if (!CollectionUtils.isEmpty(accompanyInfoList)) {
                        accompanyInfo = accompanyInfoList.get(0);
                    }
                } catch (SQLException e) {
                    LogUtil.e(e);
                } finally {
                    closeHelper();
                }
            }
            return accompanyInfo;
        }
    }

    /**
     * 更新伴奏信息
     */
    public void updateAccompanyDownloadInfo(AccompanyDownloadInfo downloadInfo) {
        synchronized (G_LOCK) {
            if (downloadInfo != null && openHelper()) {
                try {
                    Dao<AccompanyDownloadInfo, Integer> dao = recordOpenHelper.getDao(AccompanyDownloadInfo.class);
                    // dao.update writes the row whose id equals downloadInfo's id; an object whose
                    // id matches no row changes nothing.
                    dao.update(downloadInfo);
                } catch (SQLException e) {
                    LogUtil.e(e);
                } finally {
                    closeHelper();
                }
            }
        }
    }

    /**
     * 查询现有的所有数据(包含已下载和未下载)
     *
     * @return 伴奏列表
     */
    public List<AccompanyDownloadInfo> queryAllAccompanyList() {
        synchronized (G_LOCK) {
            List<AccompanyDownloadInfo> downloadInfoList = null;
            if (openHelper()) {
                try {
                    Dao<AccompanyDownloadInfo, Integer> dao = recordOpenHelper.getDao(AccompanyDownloadInfo.class);
                    if (dao != null) {
                        QueryBuilder<AccompanyDownloadInfo, Integer> queryBuilder = dao.queryBuilder();
                        // With no where clause the builder returns every row, whatever its state,
                        // import flag or related flag.
                        downloadInfoList = queryBuilder.query();
                    }
                } catch (SQLException e) {
                    LogUtil.e(e);
                } finally {
                    closeHelper();
                }
            }
            return downloadInfoList;
        }
    }

    /**
     * 查询现在所有下载成功的数据
     *
     * @return 已下载伴奏列表
     */
    public List<AccompanyDownloadInfo> queryAllDownloadSuccessAccompanyList() {
        synchronized (G_LOCK) {
            List<AccompanyDownloadInfo> downloadInfoList = null;
            if (openHelper()) {
                try {
                    Dao<AccompanyDownloadInfo, Integer> dao = recordOpenHelper.getDao(AccompanyDownloadInfo.class);
                    if (dao != null) {
                        QueryBuilder<AccompanyDownloadInfo, Integer> queryBuilder = dao.queryBuilder();
                        // Only downloadState = 4 applies, so imported and downloaded rows both
                        // appear, while related rows in other states do not.
                        Where<AccompanyDownloadInfo, Integer> where = queryBuilder.where();
                        where.eq("downloadState", 4);
                        downloadInfoList = queryBuilder.query();
                    }
                } catch (SQLException e) {
                    LogUtil.e(e);
                } finally {
                    closeHelper();
                }
            }
            return downloadInfoList;
        }
    }

    /**
     * 查询本地导入的数据
     *
     * @return 本地导入的的伴奏列表
     */
    public List<AccompanyDownloadInfo> queryImportAccompanyList() {
        synchronized (G_LOCK) {
            List<AccompanyDownloadInfo> downloadInfoList = null;
            if (openHelper()) {
                try {
                    Dao<AccompanyDownloadInfo, Integer> dao = recordOpenHelper.getDao(AccompanyDownloadInfo.class);
                    if (dao != null) {
                        QueryBuilder<AccompanyDownloadInfo, Integer> queryBuilder = dao.queryBuilder();
                        // Uses the same filter as queryImportAccompanyCount: state 4 and
                        // is_local_import = 1.
                        Where<AccompanyDownloadInfo, Integer> where = queryBuilder.where();
                        where.eq("downloadState", 4).and().eq("is_local_import", 1);
                        downloadInfoList = queryBuilder.query();
                    }
                } catch (SQLException e) {
                    LogUtil.e(e);
                } finally {
                    closeHelper();
                }
            }
            return downloadInfoList;
        }
    }

    /**
     * 获取导入的伴奏数量
     *
     * @return 本地导入的的伴奏数量
     */
    public long queryImportAccompanyCount() {
        synchronized (G_LOCK) {
            long count = 0;
            if (openHelper()) {
                try {
                    Dao<AccompanyDownloadInfo, Integer> dao = recordOpenHelper.getDao(AccompanyDownloadInfo.class);
                    if (dao != null) {
                        QueryBuilder<AccompanyDownloadInfo, Integer> queryBuilder = dao.queryBuilder();
                        Where<AccompanyDownloadInfo, Integer> where = queryBuilder.where();
                        where.eq("downloadState", 4).and().eq("is_local_import", 1);
                        // countOf runs a COUNT over the same filter as queryImportAccompanyList; a
                        // failed open or query also leaves 0, so the caller sees the same value as
                        // for no imports.
                        count = queryBuilder.countOf();
                    }
                } catch (SQLException e) {
                    LogUtil.e(e);
                } finally {
                    closeHelper();
                }
            }
            return count;
        }
    }

    /**
     * 获取最早下载的伴奏的信息
     *
     * @return 最早下载的伴奏的信息
     */
    public AccompanyInfo queryOldestDownloadAndNotUseAccompany() {
        synchronized (G_LOCK) {
            AccompanyDownloadInfo relDownloadInfo = null;
            if (openHelper()) {
                try {
                    Dao<AccompanyDownloadInfo, Integer> dao = recordOpenHelper.getDao(AccompanyDownloadInfo.class);
                    if (dao != null) {
                        QueryBuilder<AccompanyDownloadInfo, Integer> queryBuilder = dao.queryBuilder();
                        // Uses the same grouping as queryDownloadAccompanyList: (state 4 and not
                        // imported) or related.
                        Where<AccompanyDownloadInfo, Integer> where = queryBuilder.where();
                        where.eq("downloadState", 4).and().eq("is_local_import", 0)
                                .or().eq("isRelatedBeat", 1);
                        // Both orders are ascending, so the earliest operateTime wins and
                        // optionTime breaks ties; e.g. two rows with operateTime 100 and
                        // optionTime 5 and 3 yield the second one.
                        queryBuilder.orderBy("operateTime", true).orderBy("optionTime", true);//下载时间最早的
                        PreparedQuery<AccompanyDownloadInfo> preparedQuery = queryBuilder.prepare();
                        List<AccompanyDownloadInfo> accompanyList = dao.query(preparedQuery);
                        if (accompanyList != null && accompanyList.size() > 0) {
                            // The whole filtered, sorted set is fetched and only its first row is
                            // returned, typed as AccompanyInfo.
                            relDownloadInfo = accompanyList.get(0);
                        }
                    }
                } catch (SQLException e) {
                    LogUtil.e(e);
                } finally {
                    closeHelper();
                }
            }
            return relDownloadInfo;
        }
    }
}
