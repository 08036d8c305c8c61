/*
 * Opens and migrates one SQLite database file per user, holding friend, conversation,
 * conversation-top and several feed tables. Table names and column arrays come from ChatTables,
 * FeedTables and AIChatTables, and SQLSentenceHelper builds the SQL text. SQLiteOpenHelper calls
 * onCreate for a missing file, which builds the whole current schema at once. It calls onUpgrade
 * for an older file, which replays numbered steps one version at a time, and one of those steps
 * copies the file to a backup through the weakly held context. Opening a file whose version is
 * above VERSION ends in ChatDowngradeException.
 */
package com.pelnoren.chunk.app.database.chat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnoren.chunk.app.database.SQLSentenceHelper;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Each instance is bound to one user id, and both the live file name and the backup file name are
 * derived from it.
 */
class ChatHelper extends SQLiteOpenHelper {
    /**
     * Formatted through Locale.ENGLISH so the digits stay ASCII whatever the device locale; user
     * id 42 gives chat_42.db. The constructor and the version-5 backup step both format it this
     * way, and the backup would look for a different file if they diverged.
     */
    private static final String DATABASE_NAME_FORMATTER = "chat_%1$d.db";
    /**
     * Name of the copy made during the version-5 upgrade step; for user 42 it is
     * backup_chat_42.db, resolved through getDatabasePath like the live file.
     */
    private static final String BACKUP_DATABASE_NAME_FORMATTER = "backup_chat_%1$d.db";
    /**
     * Schema version handed to SQLiteOpenHelper. onUpgrade treats each loop value i as the step
     * from i to i+1, so raising this to N needs a case N-1. A file at version 12 opened here runs
     * cases 12, 13, 14 and 15, and 14 has no step.
     */
    private static final int VERSION = 16;

    /**
     * Held weakly so the helper does not keep the context alive. It is read only by the backup in
     * the version-5 step, which is skipped without any log line when the reference has been
     * cleared.
     */
    private final WeakReference<Context> mContextReference;
    /**
     * Same id that named the database file; reused to rebuild the live and backup file names and
     * in log messages.
     */
    private final int mUserId;

    /**
     * The ChatContext is passed both as the SQLiteOpenHelper context and into the weak reference,
     * so it must be a Context. The constructor opens nothing; SQLiteOpenHelper creates or upgrades
     * the file on first database access.
     */
    ChatHelper(ChatContext context) {
        super(context,
                String.format(Locale.ENGLISH, DATABASE_NAME_FORMATTER, context.getUserId()),
                null,
                VERSION);

        mUserId = context.getUserId();
        mContextReference = new WeakReference<>(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the full current schema in one pass. A fresh file goes straight to version 16
        // without running onUpgrade, so every table and column that an upgrade step adds must also
        // come out of the arrays and calls used here, or new installs and upgraded installs would
        // differ.
        if (null != db) {
            // create friend table
            // friend table name
            String tableName = ChatTables.getTableNameOfFriend();
            // Friend table first, then four indexes: UserId ascending, and Silent and both
            // spelling columns with no explicit order (null). Index names are the table name plus
            // a suffix. The version-5 step drops and recreates exactly these names, so renaming
            // one here needs the same change there.
            db.execSQL(SQLSentenceHelper.createTableSqlStr(tableName, ChatTables.FIELDS_FRIEND));

            // index:userId
            String indexName = tableName + "_Index_UserId";
            db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexName, tableName,
                                                           new String[]{"UserId"},
                                                           new String[]{"ASC"}));
            // index:silent
            indexName = tableName + "_Index_Silent";
            db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexName, tableName,
                                                           new String[]{"Silent"},
                                                           null));
            // index:spellingF
            indexName = tableName + "_Index_SpellingFull";
            db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexName, tableName,
                                                           new String[]{"SpellingFull"},
                                                           null));
            // index:spelling
            indexName = tableName + "_Index_SpellingShort";
            db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexName, tableName,
                                                           new String[]{"SpellingShort"},
                                                           null));

            // create conversation table
            // conversation table name
            tableName = ChatTables.getTableNameOfConversation();
            // Conversation table and four indexes, with the two time columns indexed descending.
            // The five feed tables and the conversation-top table follow, matching what steps 2,
            // 6, 10 and 11 create for older files. Here the feed user table is built from
            // FEED_USER, while step 2 uses FEED_USER_ON_UPGRADE_2.
            db.execSQL(SQLSentenceHelper.createTableSqlStr(tableName, ChatTables.FIELDS_CONVERSATION));

            // index:createTime
            indexName = tableName + "_Index_CreateTime";
            db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexName, tableName,
                                                           new String[]{"CreateTime"},
                                                           new String[]{"DESC"}));
            // index:lastMsgTime
            indexName = tableName + "_Index_LastMsgTime";
            db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexName, tableName,
                                                           new String[]{"LastMsgTime"},
                                                           new String[]{"DESC"}));
            // index:topTag
            indexName = tableName + "_Index_TopTag";
            db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexName, tableName,
                                                           new String[]{"TopTag"},
                                                           null));
            // index:groupTag
            indexName = tableName + "_Index_GroupTag";
            db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexName, tableName,
                                                           new String[]{"GroupTag"},
                                                           null));

            // feed table
            // feed comment table
            db.execSQL(SQLSentenceHelper.createTableSqlStr(FeedTables.getTableNameOfFeedComment(),
                                                           FeedTables.FEED_COMMENT));
            // feed like table
            db.execSQL(SQLSentenceHelper.createTableSqlStr(FeedTables.getTableNameOfFeedLike(),
                                                           FeedTables.FEED_LIKE));
            // feed user table
            db.execSQL(SQLSentenceHelper.createTableSqlStr(FeedTables.getTableNameOfFeedUser(),
                                                           FeedTables.FEED_USER));
            // feed chorus table
            db.execSQL(SQLSentenceHelper.createTableSqlStr(FeedTables.getTableNameOfFeedChorus(),
                                                           FeedTables.FEED_CHORUS));

            // feed gifts table
            db.execSQL(SQLSentenceHelper.createTableSqlStr(FeedTables.getTableNameOfFeedGifts(),
                    FeedTables.FEED_GIFTS));
            // 会话置顶表
            db.execSQL(SQLSentenceHelper.createTableSqlStr(ChatTables.getTableNameOfConversationTop(),
                    ChatTables.FIELDS_CONVERSATION_TOP));
        }
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction when the stored version is below VERSION. An
     * exception escaping any step leaves the stored version unchanged, so the next open restarts
     * the loop from the same oldVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies each step from oldVersion up to newVersion-1 in order, so a file several
        // versions behind receives every intermediate change. Later steps rely on tables made by
        // earlier ones; step 13, for example, adds vipLevel to the gifts table created in step 10.
        for (int i = oldVersion; i < newVersion; i++) {
            // Cases are keyed by the version being left, not the version reached. Values without a
            // case, 14 among them, fall to default and change nothing.
            switch (i) {
                // 1 to 2: adds sort_index to the friend table; existing rows take 0.
                case 1:
                    String tableName = ChatTables.getTableNameOfFriend();
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + tableName +
                            " ADD COLUMN sort_index INTEGER NOT NULL DEFAULT 0");
                    break;
                // 2 to 3: creates the feed comment, like and user tables. The user table comes
                // from FEED_USER_ON_UPGRADE_2, and later steps add vip and yacht columns to it.
                case 2:
                    db.execSQL(SQLSentenceHelper.createTableSqlStr(FeedTables.getTableNameOfFeedComment(),
                                                                   FeedTables.FEED_COMMENT));
                    // feed like
                    db.execSQL(SQLSentenceHelper.createTableSqlStr(FeedTables.getTableNameOfFeedLike(),
                                                                   FeedTables.FEED_LIKE));
                    // feed user
                    db.execSQL(SQLSentenceHelper.createTableSqlStr(FeedTables.getTableNameOfFeedUser(),
                                                                   FeedTables.FEED_USER_ON_UPGRADE_2));
                    break;
                // 3 to 4: adds vipExpires, default 0, to the conversation, friend and feed user
                // tables, with no existence check.
                case 3:
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfConversation() +
                            " ADD COLUMN vipExpires INTEGER NOT NULL DEFAULT 0;");

                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfFriend() +
                            " ADD COLUMN vipExpires INTEGER NOT NULL DEFAULT 0;");

                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + FeedTables.getTableNameOfFeedUser() +
                            " ADD COLUMN vipExpires INTEGER NOT NULL DEFAULT 0;");
                    break;
                // 4 to 5: the two feed columns are added only when checkColumnExists finds no
                // mention of them in the table's stored CREATE text. The conversation and friend
                // columns after them are added unconditionally.
                case 4:
                    // 检查feed like表字段
                    if (!checkColumnExists(db, FeedTables.getTableNameOfFeedLike(), "commentId")) {
                        SQLSentenceHelper.addColumn(db, "ALTER TABLE " + FeedTables.getTableNameOfFeedLike() +
                                " ADD COLUMN commentId TEXT;");
                    }

                    if (!checkColumnExists(db, FeedTables.getTableNameOfFeedUser(), "isDisplayVip")) {
                        SQLSentenceHelper.addColumn(db, "ALTER TABLE " + FeedTables.getTableNameOfFeedUser() +
                                " ADD COLUMN isDisplayVip INTEGER NOT NULL DEFAULT 0;");
                    }

                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfConversation() +
                            " ADD COLUMN isDisplayVip INTEGER NOT NULL DEFAULT 0;");
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfFriend() +
                            " ADD COLUMN isDisplayVip INTEGER NOT NULL DEFAULT 0;");
                    break;
                // 5 to 6: first tries a file backup, then adds three conversation columns and
                // rebuilds all eight friend and conversation indexes. A failed backup is only
                // logged, and the schema changes below run either way.
                case 5:
                    // 数据库备份
                    Context context = mContextReference.get();
                    // Without a context the database path cannot be resolved, so the whole backup
                    // is skipped.
                    if (null != context) {
                        // Rebuilds the same names the constructor and
                        // BACKUP_DATABASE_NAME_FORMATTER produce, so the copy sits next to the
                        // live file in the app's database directory.
                        String srcDbName = String.format(Locale.ENGLISH, DATABASE_NAME_FORMATTER, mUserId);
                        String dstDbName = String.format(Locale.ENGLISH, BACKUP_DATABASE_NAME_FORMATTER, mUserId);
                        File srcDbFile = context.getDatabasePath(srcDbName);
                        try {
                            // Copies only if the source file exists and the free space reported
                            // for its path exceeds the size SDCardUtils.getFileSize returns for
                            // it. Otherwise the space-shortage message is logged, and that also
                            // happens when the source file is missing.
                            if (null != srcDbFile && srcDbFile.exists() &&
                                    SDCardUtils.sizeOfAvailable(srcDbFile.getAbsolutePath()) > SDCardUtils.getFileSize(srcDbFile, 2)) {
                                File dstDbFile = context.getDatabasePath(dstDbName);
                                // createNewFile returns false when a file of that name already
                                // exists, so an earlier backup is not overwritten. That case is
                                // logged as a failure to create the backup file.
                                if (dstDbFile.createNewFile()) {
                                    SDCardUtils.copyFile(srcDbFile, dstDbFile);
                                    LogUtil.d("ChatHelper", "数据库备份成功 -> userId = " + mUserId + " | source = " + srcDbFile.getAbsolutePath() + " | backup = " + dstDbFile.getAbsolutePath());
                                } else {
                                    LogUtil.e("ChatHelper", "数据库备份失败 -> userId = " + mUserId + " ｜ 创建备份文件失败");
                                }
                            } else {
                                LogUtil.e("ChatHelper", "数据库备份失败 -> userId = " + mUserId + " ｜ 空间不足");
                            }
                        } catch (Exception e) {
                            // Any exception from the size checks, file creation or copy is logged
                            // and swallowed, so a failed backup does not abort the upgrade.
                            LogUtil.e("ChatHelper", "数据库备份失败 -> userId = " + mUserId);
                        }
                    }

                    // 1.会话表添加字段
                    String tableOfConversation = ChatTables.getTableNameOfConversation();
                    // 未读数
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + tableOfConversation + " ADD COLUMN unread_count INTEGER NOT NULL DEFAULT 0;");
                    // 最后一次登录时间
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + tableOfConversation + " ADD COLUMN login_time TEXT NOT NULL DEFAULT '0';");
                    // 第一条未读消息的ID
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + tableOfConversation + " ADD COLUMN first_unread_message_id INTEGER NOT NULL DEFAULT 0;");

                    // 2.好友表重新创建索引
                    String tableOfFriend = ChatTables.getTableNameOfFriend();
                    // index:userId
                    String indexNameOfFriend = tableOfFriend + "_Index_UserId";
                    // Each friend index is dropped by name and recreated with the same columns and
                    // order that onCreate uses. Files coming from any earlier version therefore
                    // end up with the same index definitions as a fresh install.
                    db.execSQL(SQLSentenceHelper.createDropIndexSqlStr(indexNameOfFriend));
                    db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexNameOfFriend, tableOfFriend,
                                                                   new String[]{"UserId"},
                                                                   new String[]{"ASC"}));
                    // index:silent
                    indexNameOfFriend = tableOfFriend + "_Index_Silent";
                    db.execSQL(SQLSentenceHelper.createDropIndexSqlStr(indexNameOfFriend));
                    db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexNameOfFriend, tableOfFriend,
                                                                   new String[]{"Silent"},
                                                                   null));
                    // index:spellingF
                    indexNameOfFriend = tableOfFriend + "_Index_SpellingFull";
                    db.execSQL(SQLSentenceHelper.createDropIndexSqlStr(indexNameOfFriend));
                    db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexNameOfFriend, tableOfFriend,
                                                                   new String[]{"SpellingFull"},
                                                                   null));
                    // index:spelling
                    indexNameOfFriend = tableOfFriend + "_Index_SpellingShort";
                    db.execSQL(SQLSentenceHelper.createDropIndexSqlStr(indexNameOfFriend));
                    db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexNameOfFriend, tableOfFriend,
                                                                   new String[]{"SpellingShort"},
                                                                   null));

                    // 3.会话表重新创建索引
                    tableOfConversation = ChatTables.getTableNameOfConversation();
                    // index:createTime
                    String indexNameOfConversation = tableOfConversation + "_Index_CreateTime";
                    // Conversation indexes follow the same drop-then-create pattern with the
                    // onCreate definitions, CreateTime and LastMsgTime descending.
                    db.execSQL(SQLSentenceHelper.createDropIndexSqlStr(indexNameOfConversation));
                    db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexNameOfConversation, tableOfConversation,
                                                                   new String[]{"CreateTime"},
                                                                   new String[]{"DESC"}));
                    // index:lastMsgTime
                    indexNameOfConversation = tableOfConversation + "_Index_LastMsgTime";
                    db.execSQL(SQLSentenceHelper.createDropIndexSqlStr(indexNameOfConversation));
                    db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexNameOfConversation, tableOfConversation,
                                                                   new String[]{"LastMsgTime"},
                                                                   new String[]{"DESC"}));
                    // index:topTag
                    indexNameOfConversation = tableOfConversation + "_Index_TopTag";
                    db.execSQL(SQLSentenceHelper.createDropIndexSqlStr(indexNameOfConversation));
                    db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexNameOfConversation, tableOfConversation,
                                                                   new String[]{"TopTag"},
                                                                   null));
                    // index:groupTag
                    indexNameOfConversation = tableOfConversation + "_Index_GroupTag";
                    db.execSQL(SQLSentenceHelper.createDropIndexSqlStr(indexNameOfConversation));
                    db.execSQL(SQLSentenceHelper.createIndexSqlStr(indexNameOfConversation, tableOfConversation,
                                                                   new String[]{"GroupTag"},
                                                                   null));
                    break;
                // 6 to 7: creates the feed chorus table; step 8 then adds isInvite to it and step
                // 13 adds vipLevel.
                case 6:
                    db.execSQL(SQLSentenceHelper.createTableSqlStr(FeedTables.getTableNameOfFeedChorus(),
                                                                   FeedTables.FEED_CHORUS));
                    break;
                // 7 to 8: adds level, default 0, to the friend and conversation tables.
                case 7:
                    // 好友表添加一个字段level
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfFriend() +
                            " ADD COLUMN level INTEGER NOT NULL DEFAULT 0;");
                    // 会话表添加一个字段level
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfConversation() +
                            " ADD COLUMN level INTEGER NOT NULL DEFAULT 0;");
                    break;
                // 8 to 9: alters the chorus table, so it depends on step 6 having created it.
                case 8:
                    // 合唱表添加字段isInvite
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + FeedTables.getTableNameOfFeedChorus() +
                            " ADD COLUMN isInvite INTEGER NOT NULL DEFAULT 0;");
                    break;
                // 9 to 10: adds yachtExpires, yachtLevel and isDisplayYacht, all integer with
                // default 0, to the friend, feed user and conversation tables, nine ALTER
                // statements in all.
                case 9:
                    // 好友表添加一个字段yachtExpires
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfFriend() +
                            " ADD COLUMN yachtExpires INTEGER NOT NULL DEFAULT 0;");
                    // 好友表添加一个字段yachtLevel
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfFriend() +
                            " ADD COLUMN yachtLevel INTEGER NOT NULL DEFAULT 0;");
                    // 好友表添加一个字段isDisplayYacht
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfFriend() +
                            " ADD COLUMN isDisplayYacht INTEGER NOT NULL DEFAULT 0;");
                    // 动态用户表添加一个字段yachtExpires
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + FeedTables.getTableNameOfFeedUser() +
                            " ADD COLUMN yachtExpires INTEGER NOT NULL DEFAULT 0;");
                    // 动态用户表添加一个字段yachtLevel
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + FeedTables.getTableNameOfFeedUser() +
                            " ADD COLUMN yachtLevel INTEGER NOT NULL DEFAULT 0;");
                    // 动态用户表添加一个字段isDisplayYacht
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + FeedTables.getTableNameOfFeedUser() +
                            " ADD COLUMN isDisplayYacht INTEGER NOT NULL DEFAULT 0;");
                    // 会话表添加一个字段yachtExpires
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfConversation() +
                            " ADD COLUMN yachtExpires INTEGER NOT NULL DEFAULT 0;");
                    // 会话表添加一个字段yachtLevel
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfConversation() +
                            " ADD COLUMN yachtLevel INTEGER NOT NULL DEFAULT 0;");
                    // 会话表添加一个字段isDisplayYacht
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfConversation() +
                            " ADD COLUMN isDisplayYacht INTEGER NOT NULL DEFAULT 0;");
                    break;
                // 10 to 11: creates the feed gifts table from the same FEED_GIFTS definition
                // onCreate uses.
                case 10:
                    // 动态礼物表
                    db.execSQL(SQLSentenceHelper.createTableSqlStr(FeedTables.getTableNameOfFeedGifts(),
                            FeedTables.FEED_GIFTS));
                    break;
                // 11 to 12: creates the conversation-top table; the next step adds GroupId and
                // Type to it.
                case 11:
                    // 会话置顶
                    db.execSQL(SQLSentenceHelper.createTableSqlStr(ChatTables.getTableNameOfConversationTop(),
                            ChatTables.FIELDS_CONVERSATION_TOP));
                    break;
                // 12 to 13: each text column is NOT NULL, so SQLite needs a non-null default for
                // ADD COLUMN, and rows that already exist take the empty string.
                case 12:
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfConversationTop() +
                            " ADD COLUMN GroupId TEXT NOT NULL DEFAULT '';");
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfConversationTop() +
                            " ADD COLUMN Type TEXT NOT NULL DEFAULT '';");
                    // 会话表添加一个字段 GroupId
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfConversation() +
                            " ADD COLUMN GroupId TEXT NOT NULL DEFAULT '';");
                    // 会话表添加一个字段 Family_INFO
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfConversation() +
                            " ADD COLUMN Family_INFO TEXT NOT NULL DEFAULT '';");
                    // 会话表添加一个字段 LastMsgClass
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfConversation() +
                            " ADD COLUMN LastMsgClass TEXT NOT NULL DEFAULT '';");
                    // 会话表添加一个字段 LastMsgAt
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfConversation() +
                            " ADD COLUMN LastMsgAt TEXT NOT NULL DEFAULT '';");

                    break;
                // 13 to 14: adds vipLevel, default 0, to the friend and conversation tables and to
                // all five feed tables.
                case 13:
                    // 好友表添加一个字段vipLevel
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfFriend() +
                            " ADD COLUMN vipLevel INTEGER NOT NULL DEFAULT 0;");
                    // 会话表添加一个字段vipLevel
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + ChatTables.getTableNameOfConversation() +
                            " ADD COLUMN vipLevel INTEGER NOT NULL DEFAULT 0;");
                    // Feed动态评论表添加一个字段vipLevel
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + FeedTables.getTableNameOfFeedComment() +
                            " ADD COLUMN vipLevel INTEGER NOT NULL DEFAULT 0;");
                    // Feed动态用户表添加一个字段vipLevel
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + FeedTables.getTableNameOfFeedUser() +
                            " ADD COLUMN vipLevel INTEGER NOT NULL DEFAULT 0;");
                    // Feed动态礼物表添加一个字段vipLevel
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + FeedTables.getTableNameOfFeedGifts() +
                            " ADD COLUMN vipLevel INTEGER NOT NULL DEFAULT 0;");
                    // Feed动态合唱表添加一个字段vipLevel
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + FeedTables.getTableNameOfFeedChorus() +
                            " ADD COLUMN vipLevel INTEGER NOT NULL DEFAULT 0;");
                    // Feed动态赞表添加一个字段vipLevel
                    SQLSentenceHelper.addColumn(db, "ALTER TABLE " + FeedTables.getTableNameOfFeedLike() +
                            " ADD COLUMN vipLevel INTEGER NOT NULL DEFAULT 0;");
                    break;
                // 15 to 16: delegates to updateAiChatDb, which alters only tables it finds present
                // in this file.
                case 15:
                    updateAiChatDb(db);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 检查字段是否存在
     * @param field 需要检查的字段
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String field) {
        Cursor cursor = null;
        // Stays false on a missing table, on no match, or when the query throws; callers read
        // false as the column being absent and go on to add it.
        boolean result = false;
        try {
            // Finds the table's own row in sqlite_master and tests its stored CREATE text with
            // LIKE '%field%'. That is a substring test, ASCII case-insensitive, over the whole
            // statement, which SQLite rewrites on ADD COLUMN, so columns added by earlier steps
            // are seen too.
            cursor = db.rawQuery("select * from sqlite_master where name = ? and sql like ?"
                    , new String[] {tableName , "%" + field + "%"});
            // moveToFirst is true only when some row matched, meaning the table exists and its
            // text contains the field.
            if(null != cursor && cursor.moveToFirst()){
                result = true;
            }
        } catch (Exception e) {
        } finally {
            // Closed in finally, so the cursor is released on every path, including after a
            // swallowed exception.
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result;
    }

    /**
     * SQLiteOpenHelper calls this when the file's version is above VERSION. Throwing the dedicated
     * ChatDowngradeException instead of making any schema change lets callers catch that case by
     * its type.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new ChatDowngradeException();
    }



    /**
     * Adds chat_id_ext to each of two AI chat tables, named by AIChatTables for the arguments -5
     * and -7. Each table is altered only if it exists in this file and its CREATE text does not
     * already mention the column. The two blocks are identical apart from the argument.
     */
    private void updateAiChatDb(SQLiteDatabase db){
        String chatTableName = AIChatTables.getTableNameOfAIChat(-5);
        // The table name is placed into the SQL text with %1$s rather than bound. count(*) without
        // grouping returns exactly one row, so the outcome rests on that count alone.
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "select count(*) as c from sqlite_master where type ='table' and name ='%1$s';", chatTableName), null);
        if(cursor != null){
            try{
                // getInt(0) reads the count: 1 when the table exists, 0 when it does not, and at 0
                // nothing is altered.
                if(cursor.getCount() == 1 && cursor.moveToFirst() && cursor.getInt(0) == 1){
                    // chat表存在进行升级，不存在就不用理了，注意表名
                    if (!checkColumnExists(db, chatTableName, "chat_id_ext")) {
                        SQLSentenceHelper.addColumn(db, "ALTER TABLE " + chatTableName +
                                " ADD COLUMN chat_id_ext INTEGER NOT NULL DEFAULT 0;");
                    }
                }
            }catch (Exception e){
                // Failures are logged under the ChatDao tag and not rethrown, so the second table
                // is still processed and the upgrade carries on.
                LogUtil.e("ChatDao", "upgrade chat table failed .");
            }finally {
                // The cursor was checked for null before the try, so finally only has to close it
                // if still open.
                if(!cursor.isClosed()){
                    cursor.close();
                }
            }
        }

        // Same check and alteration for the second table; the first cursor has already been closed
        // in its finally block before the variable is reassigned.
        chatTableName = AIChatTables.getTableNameOfAIChat(-7);
        cursor = db.rawQuery(String.format(Locale.ENGLISH, "select count(*) as c from sqlite_master where type ='table' and name ='%1$s';", chatTableName), null);
        if(cursor != null){
            try{
                if(cursor.getCount() == 1 && cursor.moveToFirst() && cursor.getInt(0) == 1){
                    // chat表存在进行升级，不存在就不用理了，注意表名
                    if (!checkColumnExists(db, chatTableName, "chat_id_ext")) {
                        SQLSentenceHelper.addColumn(db, "ALTER TABLE " + chatTableName +
                                " ADD COLUMN chat_id_ext INTEGER NOT NULL DEFAULT 0;");
                    }
                }
            }catch (Exception e){
                LogUtil.e("ChatDao", "upgrade chat table failed .");
            }finally {
                if(!cursor.isClosed()){
                    cursor.close();
                }
            }
        }
    }
}
