/*
 * Builds the download list for a link import. Up to four files are included, each only when its
 * URL is http or https: lyrics, original vocal, midi and accompaniment. They take the progress
 * slices 0–10, 10–50, 50–60 and 60–90, and the accompaniment's zip step takes 90–95. The
 * LinkFileEntity list goes to the prepare listener before the list is returned. After each
 * download, syncFileLocalPath puts the entity's timestamp in front of the file name and records
 * the new path.
 */
package com.pelnoren.chunk.model.accompany.link;

import android.webkit.URLUtil;

import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.download.FileEntity;
import com.pelnoren.chunk.model.accompany.download.MoodRecordDownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class LinkImportDownloadTask extends MoodRecordDownloadTask {

    /**
     * Optional; when it is null, the file list is built without notifying anyone.
     */
    private IOnDownloadResultPrepareListener prepareListener;

    public LinkImportDownloadTask(String fileRootPath) {
        super(fileRootPath);
    }

    /**
     * Returns this so it can be chained after the constructor; it must be called before
     * createDownloadTaskOfWork runs.
     */
    public LinkImportDownloadTask setPrepareListener(IOnDownloadResultPrepareListener prepareListener) {
        this.prepareListener = prepareListener;
        return this;
    }

    @Override
    protected LinkedList<FileEntity> createDownloadTaskOfWork(AccompanyOperateEnum operate, AccompanyInfo downloadInfo) {
        LinkedList<FileEntity> list = new LinkedList<>();
        ArrayList<LinkFileEntity> linkFileEntities = new ArrayList<>();

        LinkFileEntity linkFileEntity;

        // Goes up once per slot whether or not a file is added, so each kind keeps a fixed type: 0
        // lyrics, 1 original, 2 midi, 3 accompaniment.
        int fileType = 0;

        int subStartProgress = 0;
        String kscUrl = downloadInfo.getKscUrl();
        if(URLUtil.isNetworkUrl(kscUrl)){
            // 歌词文件
            linkFileEntity = new LinkFileEntity(fileType, mFileRootPath, subStartProgress, 10, downloadInfo.getLocKsc(), kscUrl);
            list.add(linkFileEntity);
            linkFileEntities.add(linkFileEntity);

            // Records whether a lyric download was queued, for the base task.
            hasLyricTask = true;
        }else{
            hasLyricTask = false;
        }
        //原唱
        subStartProgress += 10;
        // The progress start moves on even when the lyric file was skipped, so the original vocal
        // always covers start 10, range 40, that is 10 to 50.
        fileType++;

        String originalBeatUrl = downloadInfo.getOriginalBeatUrl();
        if(URLUtil.isNetworkUrl(originalBeatUrl)){
            linkFileEntity = new LinkFileEntity(fileType, mFileRootPath, subStartProgress, 50 - subStartProgress, downloadInfo.getLocOriginalAudio(), originalBeatUrl, downloadInfo.getOriginalBeatFileMd5());
            list.add(linkFileEntity);
            linkFileEntities.add(linkFileEntity);
        }

        //midi
        subStartProgress += 40;
        // Start becomes 50 and the range 60 - 50 = 10, so midi covers 50 to 60.
        fileType++;

        String midiUrl = downloadInfo.getMidiUrl();
        if(URLUtil.isNetworkUrl(midiUrl)){
            linkFileEntity = new LinkFileEntity(fileType, mFileRootPath, subStartProgress, 60 - subStartProgress, downloadInfo.getLocMidi(), midiUrl, downloadInfo.getMidiFileMd5());
            list.add(linkFileEntity);
            linkFileEntities.add(linkFileEntity);
        }

        //伴奏带文件
        subStartProgress = 60;
        // Reset to 60 outright rather than incremented; the accompaniment covers 60 to 90.
        fileType++;

        String beatUrl = downloadInfo.getBeatUrl();
        if(URLUtil.isNetworkUrl(beatUrl)){
            // Takes the download slice 60–90 plus a zip slice of 90–95, and carries both the file
            // MD5 and the zip MD5.
            linkFileEntity = new LinkFileEntity(fileType, mFileRootPath, subStartProgress, 90 - subStartProgress, 90 , 5, downloadInfo.getLocAudio(), beatUrl, downloadInfo.getFileMd5(), downloadInfo.getZipMd5());
            list.add(linkFileEntity);
            linkFileEntities.add(linkFileEntity);
        }

        // The listener gets the same entity objects that go into the returned list, without the
        // plain FileEntity wrapper type.
        if(null != prepareListener){
            prepareListener.onDownloadResultPrepareListener(linkFileEntities);
        }

        return list;
    }

    @Override
    protected boolean syncFileLocalPath(FileEntity fileEntity, File file) {
        // Entities that are not link entities go to the base behaviour, and true is returned
        // whatever that does.
        boolean renameTo = true;
        if(fileEntity instanceof LinkFileEntity){
            // Renames within the same folder by putting the prefix in front; for example, prefix
            // 123 and a.mp3 give 123a.mp3. The local path is set to the new name either way, and
            // the return value carries whether the rename worked.
            File newFile = new File(file.getParent(), ((LinkFileEntity)fileEntity).getFileNamePrefix() + file.getName());
            renameTo = file.renameTo(newFile);
            fileEntity.setLocalFilePath(newFile.getAbsolutePath());
        }else {
            super.syncFileLocalPath(fileEntity, file);
            renameTo = true;
        }
        return renameTo;
    }

    public interface IOnDownloadResultPrepareListener{
        void onDownloadResultPrepareListener(ArrayList<LinkFileEntity> linkFileEntities);
    }
}
