/*
 * A SQLiteException subtype with no members of its own, identified only by its type.
 */
package com.pelnoren.chunk.app.database.chat;

import android.database.sqlite.SQLiteException;

public class ChatDowngradeException extends SQLiteException {

}
