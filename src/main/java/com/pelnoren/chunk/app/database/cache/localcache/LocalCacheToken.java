package com.pelnoren.chunk.app.database.cache.localcache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 接口的本地缓存标记：以请求方法加接口名为键，保存服务器上次返回的缓存标记。
 */
@DatabaseTable(tableName = "LocalCacheToken")
public class LocalCacheToken {
    @DatabaseField(columnName = "id", id = true)
    private String id;
    @DatabaseField(columnName = "value")
    private String value;

    /**
     * For the database.
     */
    public LocalCacheToken() {
    }

    public LocalCacheToken(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
