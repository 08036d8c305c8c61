/*
 * Stores accompany entries in their own ORMLite table, named HostMusicInfo, while inheriting all
 * of its column fields from AccompanyInfo. The copy constructor converts any AccompanyInfo into
 * this table's type field by field, so the same song data can be persisted under this table.
 */
package com.pelnoren.chunk.model.accompany;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = HostMusicInfo.TABLE_NAME)
public final class HostMusicInfo extends AccompanyInfo {
    public static final String TABLE_NAME = "HostMusicInfo";

    /**
     * ORMLite creates row objects through a no-argument constructor, so this one has to stay.
     */
    public HostMusicInfo() {
        super();
    }

    /**
     * A null source leaves a blank instance. Fields are assigned directly, so object-valued fields
     * end up shared with the source rather than duplicated. A field added to AccompanyInfo is
     * carried over only if a line for it is added here.
     */
    public HostMusicInfo(AccompanyInfo info) {
        super();

        if (info != null) {
            id = info.id;
            userId = info.userId;
            beat_id = info.beat_id;
            status = info.status;
            name = info.name;
            createTime = info.createTime;
            beatType = info.beatType;
            locAudio = info.locAudio;
            locKsc = info.locKsc;
            singer_id = info.singer_id;
            singerName = info.singerName;
            singerIdOne = info.singerIdOne;
            singerNameOne = info.singerNameOne;
            singerAvatar = info.singerAvatar;
            beatFileSize = info.beatFileSize;
            beatUrl = info.beatUrl;
            kscUrl = info.kscUrl;
            fileMd5 = info.fileMd5;
            tuning = info.tuning;
            pitch = info.pitch;
            isLocalImport = info.isLocalImport;
            isChecked = info.isChecked;
            musicSequence = info.musicSequence;
            isPlaying = info.isPlaying;
            operateTime = info.operateTime;
            singingTimes = info.singingTimes;
            serverCreateTime = info.serverCreateTime;
            categoryId = info.categoryId;
            feedTypes = info.feedTypes;
            isRelatedBeat = info.isRelatedBeat;
            midiUrl = info.midiUrl;
            midiFileMd5 = info.midiFileMd5;
            locMidi = info.locMidi;
            isMidi = info.isMidi;
            downloadSource = info.downloadSource;
            isVip = info.isVip;
            highBeatUrl = info.highBeatUrl;
            highZipMd5 = info.highZipMd5;
            highFileMd5 = info.highFileMd5;
            highBeatFileSize = info.highBeatFileSize;
            localAudioHigh = info.localAudioHigh;
            oldZipMd5 = info.oldZipMd5;
            downloadingAudioType = info.downloadingAudioType;
            normalBeatUrl = info.normalBeatUrl;
            normalZipMd5 = info.normalZipMd5;
            normalFileMd5 = info.normalFileMd5;
            normalBeatFileSize = info.normalBeatFileSize;
            localAudioNormal = info.localAudioNormal;
            partyRelationImportBeatId = info.partyRelationImportBeatId;
            hostRelationImportBeatId = info.hostRelationImportBeatId;
            isDuet = info.isDuet;
            half = info.half;
            deputy = info.deputy;
            preludeTime = info.preludeTime;
            beatImportSource = info.beatImportSource;
        }
    }
}
