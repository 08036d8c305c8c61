package com.pelnoren.chunk.app.database;

import android.content.Context;
import android.content.ContextWrapper;

import com.pelnoren.chunk.app.tools.other.ResConfManager;

import java.io.File;

/**
 * 资源配置库的上下文：数据库文件就是该类型部署好的配置文件。
 */
public final class ResContext extends ContextWrapper {
    private final ResConfManager.Internal.Type mType;

    public ResContext(Context base, ResConfManager.Internal.Type type) {
        super(base);
        mType = type;
    }

    ResConfManager.Internal.Type getType() {
        return mType;
    }

    @Override
    public File getDatabasePath(String name) {
        return mType.getConfigFile();
    }
}
