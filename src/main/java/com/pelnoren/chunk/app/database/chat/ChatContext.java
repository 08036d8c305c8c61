/*
 * Wraps an Android Context so that databases opened through it are stored in a "chat" folder
 * beside the default database directory. It also carries a user id.
 */
package com.pelnoren.chunk.app.database.chat;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public final class ChatContext extends ContextWrapper  {

    private int mUserId = 0;

    public ChatContext(Context base, int userId) {
        super(base);

        setUserId(userId);
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    /**
     * Takes the parent of the default database file and appends "chat". For example,
     * .../databases/x.db becomes .../databases/chat/x.db.
     */
    @Override
    public File getDatabasePath(String name) {
        final String rootPath = super.getDatabasePath(name).getParentFile().getAbsolutePath();
        // The separator check keeps the path from getting a doubled separator when the parent path
        // already ends with one.
        final String chatDbPath = rootPath + (
                rootPath.endsWith(File.separator) ? "" : File.separator)
                + "chat";

        File chatDatabaseFile = new File(chatDbPath, name);
        {
            File chatDatabaseFileParent = chatDatabaseFile.getParentFile();
            // The folder is created before returning, so SQLite can create the file on first open.
            if (chatDatabaseFileParent != null && !chatDatabaseFileParent.exists()) {
                chatDatabaseFileParent.mkdirs();
            }
        }

        return chatDatabaseFile;
    }

    /**
     * The mode argument is ignored. The redirected path is opened with CREATE_IF_NECESSARY and
     * NO_LOCALIZED_COLLATORS, which skips Android's localized collator setup.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        final String databaseFilePath = getDatabasePath(name).getAbsolutePath();
        return SQLiteDatabase.openDatabase(databaseFilePath, factory
                , SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    /**
     * The errorHandler is not passed through, so this overload behaves the same as the one above.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        final String databaseFilePath = getDatabasePath(name).getAbsolutePath();
        return SQLiteDatabase.openDatabase(databaseFilePath, factory
                , SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
    }

}
