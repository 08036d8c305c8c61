package com.pelnoren.chunk.app.database.user

import com.pelnoren.chunk.model.user.ProfileEffectsInfo

/**
 * Lookup of a user profile resource by its decoration id.
 */
interface UserResourceDao {

    /**
     * 根据资源Id获取对象
     *
     * @param decorationId 资源Id
     * @return 资源对象
     */
    fun findItem(decorationId: String): ProfileEffectsInfo?
}
