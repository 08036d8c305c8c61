/*
 * Stores and reads HostMusicInfo rows through the ORMLite DAO that the inherited helper supplies,
 * adding beat-specific upserts, a bulk download-state rewrite and filtered lookups to the generic
 * methods of RecordDaoManger. Most methods follow one cycle under the shared static G_LOCK:
 * openHelper creates a fresh helper, getDao fetches the DAO, one statement runs, and closeHelper
 * releases the helper afterwards. update copies the row id back into the caller's AccompanyInfo,
 * so the caller can read it after the call.
 */
package com.pelnoren.chunk.app.database.beat;

import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.HostMusicInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostMusicDao extends RecordDaoManger<HostMusicInfo> {
    public HostMusicDao() {
        super();
    }

    /**
     * Upserts one HostMusicInfo built from info: it looks up an existing row, creates a row if
     * none matches, and otherwise overwrites the matched row by reusing its id. It then stores the
     * resulting id into info. For example, if a row with the same beatId already has id 7, data
     * gets id 7, that row is updated and info.getId() becomes 7. Nothing is written when info is
     * null, when the helper does not open, or when beatType is outside 1 to 4. An SQLException is
     * logged.
     */
    public void update(AccompanyInfo info) {
        synchronized (G_LOCK) {
            try {
                if (openHelper() && info != null) {
                    // Built before the lookup so that it can either be inserted or used to replace
                    // the matched row.
                    HostMusicInfo data = new HostMusicInfo(info);
                    Dao<HostMusicInfo, Integer> recordDao = recordOpenHelper.getDao(HostMusicInfo.class);
                    if (recordDao != null) {
                        // beatType 2 keeps a single record; types 1, 3 and 4 are matched by beatId
                        int beatType = info.getBeatType();
                        if (beatType != 2) {
                            if (beatType == 1 || beatType == 3 || beatType == 4) {
                                List<HostMusicInfo> p = recordDao.queryForEq("beatId", info.getBeatId());
                                HostMusicInfo temp = null;
                                // Only the first match is used when several rows share the beatId.
                                if (!CollectionUtils.isEmpty(p)) temp = p.get(0);
                                if (temp == null) {
                                    recordDao.create(data);
                                    // create sets the generated id on data, and that id is copied
                                    // to info.
                                    info.setId(data.getId());
                                } else {
                                    info.setId(temp.getId());
                                    // data takes the existing id so that update targets that row
                                    // instead of adding a duplicate.
                                    data.setId(temp.getId());
                                    recordDao.update(data);
                                }
                            }
                        } else {
                            // Any existing beatType 2 row is replaced whatever its beatId, so this
                            // method keeps at most one such row.
                            List<HostMusicInfo> p = recordDao.queryForEq("beatType", 2);
                            HostMusicInfo temp = null;
                            if (!CollectionUtils.isEmpty(p)) temp = p.get(0);
                            if (temp == null) {
                                recordDao.create(data);
                                info.setId(data.getId());
                            } else {
                                info.setId(temp.getId());
                                data.setId(temp.getId());
                                recordDao.update(data);
                            }
                        }
                    }
                }
            } catch (SQLException ex) {
                LogUtil.e(ex);
            } finally {
                closeHelper();
            }
        }
    }

    /**
     * Sets downloadState to 5 on every row whose state is neither 4 nor 0, in a single UPDATE
     * statement. For example, rows with states 1, 4 and 0 end up as 5, 4 and 0.
     */
    public void updateDownloadStateFailure() {
        synchronized (G_LOCK) {
            try {
                if (this.openHelper()) {
                    Dao<HostMusicInfo, Integer> recordDao = this.recordOpenHelper.getDao(HostMusicInfo.class);
                    if (recordDao != null) {
                        UpdateBuilder<HostMusicInfo, Integer> updateBuilder = recordDao.updateBuilder();
                        updateBuilder.where().notIn("downloadState", 4, 0);
                        updateBuilder.updateColumnValue("downloadState", 5);
                        updateBuilder.update();
                    }
                }
            } catch (SQLException ex) {
                LogUtil.e(ex);
            } finally {
                this.closeHelper();
            }
        }
    }

    public List<HostMusicInfo> queryAll() {
        return queryAll(HostMusicInfo.class);
    }

    /**
     * Returns only rows whose downloadState is 4, ordered by music_sequence from highest to
     * lowest. It returns null when the helper does not open or the query throws.
     */
    public List<HostMusicInfo> queryAllBySequenceDesc() {
        synchronized (G_LOCK) {
            List<HostMusicInfo> results = null;
            if (openHelper()) {
                final RuntimeExceptionDao<HostMusicInfo, Integer> dao = recordOpenHelper.getRuntimeExceptionDao(HostMusicInfo.class);
                if (dao != null) {
                    try {
                        QueryBuilder<HostMusicInfo, Integer> queryBuilder = dao.queryBuilder();
                        queryBuilder.where().eq("downloadState", 4);
                        queryBuilder.orderBy("music_sequence", false);
                        results = dao.query(queryBuilder.prepare());
                    } catch (SQLException e) {
                        LogUtil.e(e);
                    }
                }
                // Runs only when openHelper succeeded, and runs after the query whether or not an
                // SQLException was caught.
                closeHelper();
            }
            return results;
        }
    }

    /**
     * Returns the first row that matches both beatId and is_local_import = 1. It returns null when
     * nothing matches, the helper does not open or the query throws.
     */
    public HostMusicInfo queryImportByBeatId(int beatId) {
        if (openHelper()) {
            try {
                Dao<HostMusicInfo, Integer> recordDao = recordOpenHelper.getDao(HostMusicInfo.class);
                // queryForFieldValuesArgs combines every map entry with AND and binds the values
                // as arguments.
                Map<String, Object> queryArgs = new HashMap<String, Object>();
                queryArgs.put("beatId", beatId);
                queryArgs.put("is_local_import", 1);
                List<HostMusicInfo> p = recordDao.queryForFieldValuesArgs(queryArgs);
                HostMusicInfo temp = null;
                if (!CollectionUtils.isEmpty(p)) temp = p.get(0);
                return temp;
            } catch (SQLException ex) {
                LogUtil.e(ex);
            }
        }
        return null;
    }

    /**
     * Same lookup as queryImportByBeatId without the is_local_import filter. The finally block
     * closes the helper on the return path as well.
     */
    public HostMusicInfo queryByBeatId(int beatId) {
        synchronized (G_LOCK) {
            if (openHelper()) {
                try {
                    Dao<HostMusicInfo, Integer> recordDao = recordOpenHelper.getDao(HostMusicInfo.class);
                    Map<String, Object> queryArgs = new HashMap<String, Object>();
                    queryArgs.put("beatId", beatId);
                    List<HostMusicInfo> p = recordDao.queryForFieldValuesArgs(queryArgs);
                    HostMusicInfo temp = null;
                    if (!CollectionUtils.isEmpty(p)) temp = p.get(0);
                    return temp;
                } catch (SQLException ex) {
                    LogUtil.e(ex);
                } finally {
                    closeHelper();
                }
            }
            return null;
        }
    }

    /**
     * Writes data over the row that has its id. A null data writes nothing, and an SQLException is
     * logged.
     */
    public void updateInfo(HostMusicInfo data) {
        if (openHelper()) {
            try {
                if (data != null) {
                    Dao<HostMusicInfo, Integer> recordDao = recordOpenHelper.getDao(HostMusicInfo.class);
                    recordDao.update(data);
                }
            } catch (SQLException ex) {
                LogUtil.e(ex);
            }
        }
    }
}
