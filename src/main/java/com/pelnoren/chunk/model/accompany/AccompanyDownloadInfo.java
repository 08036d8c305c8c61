/*
 * ORMLite entity for accompaniment downloads, mapped to the same "AccompanyInfo" table as its
 * parent. Its copy constructor turns an AccompanyInfo into a download record by assigning
 * inherited fields one by one. Because the copy is an explicit list, a field added to
 * AccompanyInfo is not carried into download records unless it is also assigned here.
 */
package com.pelnoren.chunk.model.accompany;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 伴奏下载表
 */
@DatabaseTable(tableName = "AccompanyInfo")
public final class AccompanyDownloadInfo extends AccompanyInfo {
    /**
     * ORMLite builds rows through a no-argument constructor when reading from the table.
     */
    public AccompanyDownloadInfo() {
        super();
    }

    /**
     * 将伴奏数据转换为下载用歌曲
     */
    public AccompanyDownloadInfo(AccompanyInfo accompanyInfo) {
        // A null source leaves every field at the defaults set by the parent's no-argument
        // constructor. Object fields are assigned directly, so both instances refer to the same
        // objects.
        if (accompanyInfo != null) {
            id = accompanyInfo.id;
            userId = accompanyInfo.userId;
            beat_id = accompanyInfo.beat_id;
            status = accompanyInfo.status;
            name = accompanyInfo.name;
            createTime = accompanyInfo.createTime;
            beatType = accompanyInfo.beatType;
            locAudio = accompanyInfo.locAudio;
            locKsc = accompanyInfo.locKsc;
            singer_id = accompanyInfo.singer_id;
            singerName = accompanyInfo.singerName;
            singerIdOne = accompanyInfo.singerIdOne;
            singerNameOne = accompanyInfo.singerNameOne;
            singerAvatar = accompanyInfo.singerAvatar;
            beatFileSize = accompanyInfo.beatFileSize;
            beatUrl = accompanyInfo.beatUrl;
            kscUrl = accompanyInfo.kscUrl;
            oldZipMd5 = accompanyInfo.oldZipMd5;
            fileMd5 = accompanyInfo.fileMd5;
            tuning = accompanyInfo.tuning;
            pitch = accompanyInfo.pitch;
            isLocalImport = accompanyInfo.isLocalImport;
            isChecked = accompanyInfo.isChecked;
            originalBeatUrl = accompanyInfo.originalBeatUrl;
            originalBeatFileMd5 = accompanyInfo.originalBeatFileMd5;
            originalBeatFileSize = accompanyInfo.originalBeatFileSize;
            locOriginalAudio = accompanyInfo.locOriginalAudio;
            operateTime = accompanyInfo.operateTime;
            singingTimes = accompanyInfo.singingTimes;
            serverCreateTime = accompanyInfo.serverCreateTime;
            categoryId = accompanyInfo.categoryId;
            feedTypes = accompanyInfo.feedTypes;
            isRelatedBeat = accompanyInfo.isRelatedBeat;
            //midi
            midiUrl = accompanyInfo.midiUrl;
            // The MIDI URL, MD5, local path and flag are copied as a group so a download record
            // can fetch and check the MIDI file.
            midiFileMd5 = accompanyInfo.midiFileMd5;
            locMidi = accompanyInfo.locMidi;
            isMidi = accompanyInfo.isMidi;
            downloadSource = accompanyInfo.downloadSource;
            isVip = accompanyInfo.isVip;
            // The high- and normal-quality URL, MD5, size and local-path sets are copied alongside
            // the legacy beatUrl fields.
            highBeatUrl = accompanyInfo.highBeatUrl;
            highZipMd5 = accompanyInfo.highZipMd5;
            highFileMd5 = accompanyInfo.highFileMd5;
            highBeatFileSize = accompanyInfo.highBeatFileSize;
            localAudioHigh = accompanyInfo.localAudioHigh;
            oldZipMd5 = accompanyInfo.oldZipMd5;
            downloadingAudioType = accompanyInfo.downloadingAudioType;
            normalBeatUrl = accompanyInfo.normalBeatUrl;
            normalZipMd5 = accompanyInfo.normalZipMd5;
            normalFileMd5 = accompanyInfo.normalFileMd5;
            normalBeatFileSize = accompanyInfo.normalBeatFileSize;
            localAudioNormal = accompanyInfo.localAudioNormal;
            partyRelationImportBeatId = accompanyInfo.partyRelationImportBeatId;
            hostRelationImportBeatId = accompanyInfo.hostRelationImportBeatId;
            isDuet = accompanyInfo.isDuet;
            half = accompanyInfo.half;
            deputy = accompanyInfo.deputy;
            preludeTime = accompanyInfo.preludeTime;
            beatImportSource = accompanyInfo.beatImportSource;
        }
    }
}
