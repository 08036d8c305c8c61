/*
 * Stores recording drafts as WorkInfo rows through an ORMLite Dao and offers two lookups of
 * accompaniment data. Draft reads match the current user's id from BaseUserConfig and workStatus
 * 0. Writes address rows by createTime, and deleteWorkInfo also removes the draft's resource
 * folder for that time. Each method that opens the helper holds G_LOCK and calls closeHelper() in
 * finally. deleteWorkInfo, modifyWorkInfo and updateWorkInfo return -2 when the helper does not
 * open, and -1 on a swallowed SQLException or a null Dao.
 */
package com.pelnoren.chunk.app.database.beat;

import android.text.TextUtils;
import android.util.SparseArray;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.user.work.WorkInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class WorkInfoDao extends RecordDaoManger<WorkInfo> {

    public WorkInfoDao() {
        super();
    }

    /**
     * 查询现有草稿
     * @param sequenceType 根据什么排序，如果为空默认updateTime
     */
    public List<WorkInfo> queryWorkDraftActivityShowList(String sequenceType){
        // sequenceType is used directly as the column name and sorted descending; null or empty
        // falls back to updateTime, newest first. An SQLException is discarded and leaves null,
        // while no drafts gives an empty list.
        synchronized (G_LOCK) {
            List<WorkInfo> resultList = null;
            if (openHelper()) {
                try {
                    Dao<WorkInfo, Integer> dao = recordOpenHelper.getDao(WorkInfo.class);
                    if (dao != null) {
                        QueryBuilder<WorkInfo, Integer> queryBuilder = dao.queryBuilder();
                        Where<WorkInfo, Integer> where = queryBuilder.where();
                        where.eq("userId", BaseUserConfig.ins().getUserId()).and().eq("workStatus", 0);
                        if (!TextUtils.isEmpty(sequenceType)){
                            queryBuilder.orderBy(sequenceType, false);
                        }else {
                            queryBuilder.orderBy("updateTime", false);
                        }
                        resultList = queryBuilder.query();
                    }
                } catch (SQLException e) {
                    e.getMessage();
                } finally {
                    closeHelper();
                }
            }
            return resultList;
        }
    }

    /**
     * 查询草稿数
     */
    public long queryWorkDraftNum(){
        synchronized (G_LOCK) {
            long count = 0;
            if (openHelper()) {
                try {
                    Dao<WorkInfo, Integer> dao = recordOpenHelper.getDao(WorkInfo.class);
                    if (dao != null) {
                        QueryBuilder<WorkInfo, Integer> queryBuilder = dao.queryBuilder();
                        Where<WorkInfo, Integer> where = queryBuilder.where();
                        where.eq("userId", BaseUserConfig.ins().getUserId()).and().eq("workStatus", 0);
                        // Counts with the same user and workStatus 0 filter as the list query; 0
                        // is also the result when the helper does not open or the query fails.
                        count = queryBuilder.countOf();
                    }
                } catch (SQLException e) {
                    e.getMessage();
                } finally {
                    closeHelper();
                }
            }
            return count;
        }
    }

    /**
     * 根据创建时间查询草稿
     * @param createTime
     */
    public WorkInfo queryWorkDraftActivityInfo(long createTime){
        synchronized (G_LOCK) {
            WorkInfo resultInfo = null;
            // A negative createTime returns null without opening the helper; otherwise the first
            // draft of the current user with exactly this createTime is returned.
            if (createTime >= 0 && openHelper()) {
                try {
                    Dao<WorkInfo, Integer> dao = recordOpenHelper.getDao(WorkInfo.class);
                    if (dao != null) {
                        QueryBuilder<WorkInfo, Integer> queryBuilder = dao.queryBuilder();
                        Where<WorkInfo, Integer> where = queryBuilder.where();
                        where.eq("userId", BaseUserConfig.ins().getUserId()).and().eq("createTime", createTime).and().eq("workStatus", 0);
                        List<WorkInfo> resultList = queryBuilder.query();
                        if (resultList != null && resultList.size() > 0) {
                            resultInfo = resultList.get(0);
                        }
                    }
                } catch (SQLException e) {
                    e.getMessage();
                } finally {
                    closeHelper();
                }
            }
            return resultInfo;
        }
    }


    /**
     * 删除作品数据
     */
    public int deleteWorkInfo(long createTime) {
        synchronized (G_LOCK) {
            try {
                if (openHelper()) {
                    Dao<WorkInfo, Integer> dao = recordOpenHelper.getDao(WorkInfo.class);
                    if (dao != null) {
                        DeleteBuilder<WorkInfo, Integer> deleteBuilder = dao.deleteBuilder();
                        // Unlike the draft queries, this filter has no userId or workStatus
                        // condition, so every row with this createTime is removed.
                        deleteBuilder.where().eq("createTime", createTime);
                        // The folder is deleted before the row; if the delete then throws, the
                        // files are gone, the row remains and -1 is returned.
                        deleteWorkFile(createTime);
                        return deleteBuilder.delete();
                    }
                } else {
                    return -2;
                }
            } catch (SQLException e) {
            } finally {
                closeHelper();
            }
            return -1;
        }
    }

    private void deleteWorkFile(final long draftCreateTime){
        // Zero or negative times skip deletion; the folder path comes from
        // MoodResourcesFileGenerator for this creation time.
        if (draftCreateTime > 0){
            MoodResourcesFileGenerator moodResourcesFileGenerator = new MoodResourcesFileGenerator();
            String moodResourcesFolder = moodResourcesFileGenerator.generateMoodDraftDateFolder(draftCreateTime).getPath();
            SDCardUtils.deleteDirectory(moodResourcesFolder);
        }
    }

    /**
     * 修改作品状态
     */
    public int modifyWorkInfo(long createTime, boolean isSave) {
        synchronized (G_LOCK) {
            try {
                if (openHelper()) {
                    Dao<WorkInfo, Integer> dao = recordOpenHelper.getDao(WorkInfo.class);
                    if (dao != null) {
                        UpdateBuilder<WorkInfo, Integer> updateBuilder = dao.updateBuilder();
                        updateBuilder.where().eq("createTime", createTime);
                        // isSave true writes 0, the status the draft queries select; false writes
                        // 1, which hides the row from them. The result is the number of rows
                        // changed, e.g. 1 for one matching draft.
                        updateBuilder.updateColumnValue("workStatus", isSave ? 0 : 1);
                        return updateBuilder.update();
                    }
                } else {
                    return -2;
                }
            } catch (SQLException e) {
            } finally {
                closeHelper();
            }
            return -1;
        }
    }
    /**
     * 更新作品数据
     */
    public int updateWorkInfo(WorkInfo workInfo) {
        synchronized (G_LOCK) {
            try {
                // A null workInfo also yields -2, the same code as an unopened helper.
                if (openHelper() && workInfo != null) {
                    Dao<WorkInfo, Integer> dao = recordOpenHelper.getDao(WorkInfo.class);
                    if (dao != null) {
                        // The id of the first row with the same createTime is copied, so
                        // createOrUpdate overwrites that row; with no match, the object's own id
                        // goes to createOrUpdate unchanged. E.g. a stored row id 12 at createTime
                        // 1000 becomes an update returning 1, and a new createTime becomes an
                        // insert returning 0.
                        List<WorkInfo> workInfoList = dao.queryBuilder().where().eq("createTime", workInfo.getCreateTime()).query();
                        if (!CollectionUtils.isEmpty(workInfoList)) {
                            workInfo.setId(workInfoList.get(0).getId());
                        }
                        Dao.CreateOrUpdateStatus createOrUpdateStatus = dao.createOrUpdate(workInfo);
                        if (createOrUpdateStatus.isUpdated()) {
                            return createOrUpdateStatus.getNumLinesChanged();
                        } else {
                            if (createOrUpdateStatus.isCreated()) {
                                return 0;
                            }
                        }
                    }
                } else {
                    return -2;
                }
            } catch (SQLException e) {
            } finally {
                closeHelper();
            }
            return -1;
        }
    }



    public boolean update(WorkInfo info) {
        synchronized (G_LOCK) {
            boolean success = false;
            try {
                if (openHelper()) {
                    // These early returns still pass through finally, so closeHelper runs on every
                    // path.
                    if (info == null) {
                        return false;
                    }
                    Dao<WorkInfo, Integer> dao = recordOpenHelper.getDao(WorkInfo.class);
                    if (dao == null) {
                        return false;
                    }
                    // True only when exactly one row with the object's id changed; an SQLException
                    // gives false, and an unopened helper leaves the false default.
                    success = (1 == dao.update(info));
                }
            } catch (SQLException e) {
                success = false;
            } finally {
                closeHelper();
            }
            return success;
        }
    }

    /**
     * 获取当前的导入伴奏
     */
    public AccompanyInfo getImportAccompanyInfo(int currentSelectedBeatResId) {
        // Not synchronized here, because queryByLocalBeatId takes G_LOCK itself; returns the first
        // local-import row with this beatId, or null.
        RecordSelectedSongDao selectedSongDao = new RecordSelectedSongDao();
        return selectedSongDao.queryByLocalBeatId(currentSelectedBeatResId);
    }

    public AccompanyInfo getAccompanyInfo(int currentSelectedBeatResId) {
        // Reads RecordController's in-memory edit data, keyed by beat resource id, without
        // touching the database; returns a clone of the entry, or null when the array or the key
        // is missing.
        SparseArray<AccompanyInfo> selectedSparseArray = RecordController.getInstance().getEditAccompanyData();
        if (selectedSparseArray != null) {
            AccompanyInfo info = selectedSparseArray.get(currentSelectedBeatResId);
            if (info != null) {
                return info.clone();
            }
        }
        return null;
    }
}
