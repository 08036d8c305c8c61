/*
 * Typed CacheDaoManger for LocalCacheToken rows; the constructor ignores its context.
 */
package com.pelnoren.chunk.app.database.cache.localcache;

import android.content.Context;

import com.pelnoren.chunk.app.database.cache.CacheDaoManger;

public class LocalCacheTokenDao extends CacheDaoManger<LocalCacheToken> {
    public LocalCacheTokenDao(Context context) {
    }
}
