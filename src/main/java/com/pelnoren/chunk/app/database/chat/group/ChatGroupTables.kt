/*
 * Holds the table and column names of the chat group database, plus the column definitions used to
 * create that table.
 */
package com.pelnoren.chunk.app.database.chat.group

interface ChatGroupTables {

    companion object {

        /**
         * Returns the same value as ChatGroupAttributesTable.TABLE_NAME.
         */
        val tableNameOfGroupAttributes: String
            get() = ChatGroupAttributesTable.TABLE_NAME

    }

    interface ChatGroupAttributesTable {

        companion object {

            /**
             * Every statement in ChatGroupDAOManager targets this table. Each column defined below
             * is NOT NULL, and login_time defaults to '0'.
             */
            const val TABLE_NAME = "chat_groups"

            /** 群组ID */
            const val FIELD_GROUP_ID = "group_id"

            /** IM群组ID */
            const val FIELD_IM_GROUP_ID = "im_group_id"

            /** 群组类型 */
            const val FIELD_GROUP_TYPE = "group_type"

            /** 群组登录时间 */
            const val FIELD_LOGIN_TIME = "login_time"

            /** 群组属性 */
            const val FIELD_GROUP_ATTRIBUTES = "g_attrs"

            /** 个人属性 */
            const val FIELD_PERSONAL_ATTRIBUTES = "p_attrs"

            /** 建表时各字段及其类型定义 */
            @JvmStatic
            val FIELDS_TYPE_CONFIG = arrayOf(arrayOf(FIELD_GROUP_ID, "TEXT NOT NULL"),
                    arrayOf(FIELD_IM_GROUP_ID, "TEXT NOT NULL"),
                    arrayOf(FIELD_GROUP_TYPE, "INTEGER NOT NULL"),
                    arrayOf(FIELD_LOGIN_TIME, "TEXT NOT NULL DEFAULT '0'"),
                    arrayOf(FIELD_GROUP_ATTRIBUTES, "TEXT NOT NULL"),
                    arrayOf(FIELD_PERSONAL_ATTRIBUTES, "TEXT NOT NULL"))

        }

    }
}
