/*
 * Moves the file of each stored work into a folder built from the work's creation time and updates
 * its database record. For a record with a path, the file is copied into a scratch "workstation"
 * directory under the mood cache root. The target folder is created if needed, and any file
 * already at the target is removed. The scratch copy is then renamed into place and the record
 * gets its new path, update time and size. Records with an empty path are not moved but still get
 * the new update time and size. Any exception ends the whole run and is reported; records handled
 * before it stay migrated.
 */
package com.pelnoren.chunk.controller.activity.users.work;

import android.text.TextUtils;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.database.beat.WorkInfoDao;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.model.user.work.WorkInfo;

import java.io.File;
import java.util.List;

import party.xlog.android.sdk.LogApi;

public final class StorageMigrateManager {

	public void startLocalWorkMigrate() {
		try {
			WorkInfoDao workInfoDao = new WorkInfoDao();
			List<WorkInfo> workInfoList = workInfoDao.queryBuilderAll(WorkInfo.class, "updateTime", 0);
			if (workInfoList != null && workInfoList.size() > 0) {
				File workstationDir = new File(SDCardConfig.MOOD_CACHE_ROOT + "workstation");
				for (WorkInfo workInfo : workInfoList) {
					if (workInfo != null) {
						String workInfoPath = workInfo.getFilePath();
						// An empty path counts as success, so such a record still gets its update
						// time and size written below.
						boolean moveSuccess = TextUtils.isEmpty(workInfoPath);
						File moodDraftDir = null;
						if (!TextUtils.isEmpty(workInfoPath)) {
							String filename = SDCardUtils.getFilenameWithPath(workInfoPath, true);
							moodDraftDir = new MoodResourcesFileGenerator().generateMoodDraftDateFolder(workInfo.getCreateTime());
							File tempDraftFile = new File(workstationDir, filename);
							// The scratch directory is removed before each copy; if it exists and
							// cannot be deleted, this record is not moved.
							if (workstationDir.exists() && !SDCardUtils.deleteDirectory(workstationDir)) {
								moveSuccess = false;
							} else moveSuccess = SDCardUtils.copyFile(workInfoPath, tempDraftFile.getAbsolutePath()) && (moodDraftDir.exists() || moodDraftDir.mkdirs());
							File finalDraftFile = new File(moodDraftDir, filename);
							// An existing file at the target is deleted first so the rename can
							// take its place; if the delete or rename fails, the record keeps its
							// old path and is not updated.
							if (moveSuccess && (!finalDraftFile.exists() || finalDraftFile.delete()) && tempDraftFile.renameTo(finalDraftFile)) {
								workInfo.setFilePath(new File(moodDraftDir, filename).getAbsolutePath());
							} else moveSuccess = false;
						}
						if (moveSuccess) {
							// The update time is reset to the creation time, and the stored size
							// is taken from the file size.
							workInfo.setUpdateTime(workInfo.getCreateTime());
							workInfo.setWorkSize(workInfo.getFileSize());
							// The old file is deleted only after the database update succeeds;
							// otherwise the moved file is removed, leaving the source as the only
							// copy; a file already at its place is that copy and stays.
							if (workInfoDao.update(workInfo)) {
								SDCardUtils.delete(workInfoPath);
							} else if (!TextUtils.equals(workInfoPath, workInfo.getFilePath())) SDCardUtils.delete(workInfo.getFilePath());
						}
					}
				}
			}
		} catch (Exception e) {
			LogApi.ins().report(e);
		}
	}
}
