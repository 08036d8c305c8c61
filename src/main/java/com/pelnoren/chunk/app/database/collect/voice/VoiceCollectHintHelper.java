/*
 * Opens the SQLite file for voice-room collect hints at schema version 1 and creates its single
 * table from VoiceCollectHintTables when the file is first created.
 */
package com.pelnoren.chunk.app.database.collect.voice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnoren.chunk.app.database.SQLSentenceHelper;
import com.pelnoren.chunk.app.database.chat.ChatDowngradeException;

/**
 * Description: 收藏提示数据库
 */
final class VoiceCollectHintHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "voice_room_collect_hint.db";
    /**
     * At version 1 there is no older stored version, so the empty onUpgrade is never invoked.
     */
    private static final int VERSION = 1;

    VoiceCollectHintHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            // The CREATE statement comes from SQLSentenceHelper.createTableSqlStr, built from the
            // table name and column pairs.
            db.execSQL(SQLSentenceHelper.createTableSqlStr(
                    VoiceCollectHintTables.TABLE_NAME,
                    VoiceCollectHintTables.FIELDS_WITH_TYPE));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A file stored at a version above 1 cannot be opened and throws this exception.
        throw new ChatDowngradeException();
    }
}
