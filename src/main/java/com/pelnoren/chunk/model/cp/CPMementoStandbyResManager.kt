/*
 * Gives BaseResourceManager the CP memento standby directories from SDCardConfig; the temp root
 * ignores resourceId, so all resources share one temp directory.
 */
package com.pelnoren.chunk.model.cp

import com.pelnoren.chunk.app.common.BaseResourceManager
import com.pelnoren.chunk.app.config.SDCardConfig

/**
 * CP信物待机资源管理器
 */
class CPMementoStandbyResManager : BaseResourceManager() {
    override fun provideResourceRootPath(): String {
        return SDCardConfig.CP_MEMENTO_STANDBY
    }

    override fun provideResourceTempRootPath(resourceId: String): String {
        return SDCardConfig.CP_MEMENTO_STANDBY_TEMP
    }
}
