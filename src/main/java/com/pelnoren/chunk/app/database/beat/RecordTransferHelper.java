/*
 * Migrates rows of the SQLite table AccompanyInfo and their audio and lyric files into the
 * SDCardConfig.ACCOMPANY folder. transferRecordData reads id, beatId, beatType, downloadState and
 * both file paths of every row. joinAccompanyList then keeps the first state-4 row per beatId and
 * puts every other row into deleteInfoList. transferDBDataAndFile copies the kept rows' files and
 * rewrites their paths, and deleteDBDataAndFile then drops the listed rows. Both post Tasks to
 * mTaskHandler, which removes the old files in the background.
 */
package com.pelnoren.chunk.app.database.beat;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordTransferHelper {

    /**
     * Filled by joinAccompanyList and read by deleteDBDataAndFile; nothing here clears it, so
     * entries from an earlier call on the same instance stay in it.
     */
    private final List<AccompanyInfo> deleteInfoList = new ArrayList<>();

    public RecordTransferHelper() {

    }

    public void transferRecordData(SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase != null) {
            queryAllData(sqLiteDatabase);
        }
    }

    private void queryAllData(SQLiteDatabase sqLiteDatabase) {
        List<AccompanyInfo> accompanyInfoList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Column indexes 0 to 5 below follow this select list: downloadState goes into status,
            // beatFileName into locAudio and kscFileName into locKsc.
            cursor = sqLiteDatabase.rawQuery("select id,beatId,beatType,downloadState,beatFileName,kscFileName from AccompanyInfo", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        AccompanyInfo info = new AccompanyInfo();
                        info.setId(cursor.getInt(0));
                        info.setBeatId(cursor.getInt(1));
                        info.setBeatType(cursor.getInt(2));
                        info.setStatus(cursor.getInt(3));
                        info.setLocAudio(cursor.getString(4));
                        info.setLocKsc(cursor.getString(5));
                        accompanyInfoList.add(info);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        } finally {
            // Any exception while reading is swallowed, and the rows read before it are still
            // migrated; the isClosed check keeps the cursor from being closed a second time after
            // the normal close above.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (!CollectionUtils.isEmpty(accompanyInfoList)) {
            // Copying runs before deletion, and each copy finishes before its task is posted, so a
            // file that a dropped duplicate shares with a kept row is copied before the dropped
            // row's task removes it.
            transferDBDataAndFile(joinAccompanyList(accompanyInfoList), sqLiteDatabase);
            deleteDBDataAndFile(sqLiteDatabase);
        }
    }

    private List<AccompanyInfo> joinAccompanyList(List<AccompanyInfo> accompanyInfoList) {
        List<AccompanyInfo> accompanyInfos = new ArrayList<>();
        for (AccompanyInfo info : accompanyInfoList) {
            if (info != null) {
                // Duplicates are checked only against rows already kept, and those all have state
                // 4; e.g. rows (beat 9, state 2), (beat 9, state 4), (beat 9, state 4): the first
                // is dropped for its state, the second kept, the third dropped as a duplicate.
                boolean exist = false;
                for (AccompanyInfo accompanyInfo : accompanyInfos) {
                    if (accompanyInfo != null && accompanyInfo.getBeatId() == info.getBeatId()) {
                        exist = true;
                        deleteInfoList.add(info);
                        break;
                    }
                }
                if (!exist) {
                    if (info.getStatus() == 4) {
                        accompanyInfos.add(info);
                    } else {
                        deleteInfoList.add(info);
                    }
                }
            }
        }
        return accompanyInfos;
    }

    private void deleteDBDataAndFile(SQLiteDatabase sqLiteDatabase) {
        try {
            if (CollectionUtils.isEmpty(deleteInfoList)) {
                return;
            }
            for (int s = 0; s < deleteInfoList.size(); s++) {
                final AccompanyInfo info = deleteInfoList.get(s);
                if (info != null) {
                    // Each listed row is removed by its integer id, then a task deletes its files
                    // unless they already lie in the target folder.
                    String sql = "delete from AccompanyInfo where id =  '" + info.getId() + "'";
                    sqLiteDatabase.execSQL(sql);
                    new Task(-1, mTaskHandler, info).postToBackground();
                }
            }
        } catch (Exception e) {
            LogUtil.d("\u4f34\u594f\u5e93\u6570\u636e\u5220\u9664", e);
        }
    }

    private void transferDBDataAndFile(List<AccompanyInfo> accompanyInfoList, SQLiteDatabase sqLiteDatabase) {
        try {
            if (CollectionUtils.isEmpty(accompanyInfoList)) {
                return;
            }
            for (int i = 0; i < accompanyInfoList.size(); i++) {
                AccompanyInfo info = accompanyInfoList.get(i);
                if (info != null) {
                    LogUtil.d("迁移前数据库伴奏地址:" + info.getLocAudio() + "\n歌词地址：" + info.getLocKsc());
                    // A null path throws here, and the outer catch then skips all remaining rows.
                    File file = new File(info.getLocAudio());
                    File kscFile = new File(info.getLocKsc());
                    // A row whose audio file is gone is deleted outright; its lyric file is not
                    // touched and no task is posted.
                    if (!file.exists()) {
                        String sql = "delete from AccompanyInfo where id = '" + info.getId() + "'";
                        sqLiteDatabase.execSQL(sql);
                        continue;
                    }
                    String fileName = file.getName();
                    File newFile = new File(SDCardConfig.ACCOMPANY, fileName);
                    // A row that already points at its target path needs neither a copy nor a
                    // cleanup task.
                    if (TextUtils.equals(info.getLocAudio(), newFile.getAbsolutePath())) {
                        continue;
                    }
                    // The clone is taken before the paths change, so the cleanup task receives the
                    // old locations.
                    final AccompanyInfo accompanyInfo = info.clone();
                    boolean result = SDCardUtils.copyFile(info.getLocAudio(), newFile.getAbsolutePath());
                    if (result) {
                        info.setLocAudio(newFile.getAbsolutePath());
                        if (kscFile.exists()) {
                            String kscFileName = kscFile.getName();
                            File newKscFile = new File(SDCardConfig.ACCOMPANY, kscFileName);
                            boolean kscResult = SDCardUtils.copyFile(info.getLocKsc(), newKscFile.getAbsolutePath());
                            // If the lyric copy fails, the old lyric file is deleted and the row
                            // keeps an empty lyric path; if the lyric file is missing, the old
                            // path is written back unchanged.
                            if (!kscResult) {
                                kscFile.delete();
                                info.setLocKsc("");
                            } else {
                                info.setLocKsc(newKscFile.getAbsolutePath());
                            }
                        }
                        LogUtil.d("迁移成功后  数据库伴奏地址:" + info.getLocAudio() + "\n歌词地址：" + info.getLocKsc());
                        String sql = "update  AccompanyInfo set beatFileName = ? , kscFileName = ? where id = ?";
                        // Bound arguments carry the new paths into the row; the clone then goes to
                        // mTaskHandler so the old files are deleted.
                        sqLiteDatabase.execSQL(sql, new Object[]{info.getLocAudio(), info.getLocKsc(), info.getId()});
                        new Task(-1, mTaskHandler, accompanyInfo).postToBackground();
                    } else {
                        // When the audio copy fails, the row and its files stay as they were.
                        LogUtil.d("迁移伴奏失败:" + info.getBeatId());
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("伴奏库数据迁移", e);
        }
    }

    // 后台删除旧的伴奏文件和歌词文件
    private final ITaskHandler mTaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int workerId, Object[] param) {
            // param[0] must be an AccompanyInfo; its audio and lyric paths are deleted unless they
            // already lie in the target folder.
            if (param != null && param.length > 0) {
                AccompanyInfo info = (AccompanyInfo) param[0];
                String audio = info.getLocAudio();
                // A file already in the target folder may still belong to the kept row of the beat.
                if (TextUtils.isEmpty(audio) || !TextUtils.equals(audio, new File(SDCardConfig.ACCOMPANY, new File(audio).getName()).getAbsolutePath())) {
                    // E.g. an audio path /old/a.mp3 differs from the target-folder path ending in
                    // a.mp3, so it is deleted; an empty path is passed to deleteFile as is.
                    SDCardUtils.deleteFile(audio);
                }
                String ksc = info.getLocKsc();
                if (TextUtils.isEmpty(ksc) || !TextUtils.equals(ksc, new File(SDCardConfig.ACCOMPANY, new File(ksc).getName()).getAbsolutePath())) {
                    SDCardUtils.deleteFile(ksc);
                }
            }
        }
    };
}
