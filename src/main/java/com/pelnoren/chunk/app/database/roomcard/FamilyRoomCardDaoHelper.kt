package com.pelnoren.chunk.app.database.roomcard

import android.content.Context
import com.pelnoren.chunk.model.room.card.FamilyRoomCardEntity

object FamilyRoomCardDaoHelper {

    /**
     * 查找对应id 房间卡片资源
     *
     * @param context      Context对象
     * @param id 资源Id
     * @return 返回查找对象
     */
    @JvmStatic
    internal fun getEntityById(context: Context, id: Int): FamilyRoomCardEntity? {
        // A new manager is built on every call, so no database state is shared between lookups.
        val manager = FamilyRoomCardDaoManager(context)
        return manager.findItem(id)
    }
}
