package com.pelnoren.chunk.model.family.nameplate

/**家族勋章*/
data class FamilyNameplateEntity(
    /**勋章id*/
    val namePlateId: Int,
    /**勋章url*/
    val badgeUrl: String?,
    /**勋章大图url*/
    val badgeHugeUrl: String?,
    /**勋章尺寸*/
    val badgeSize: Int,
    /**背景图url*/
    val backgroundUrl: String?,
    /**文字颜色*/
    val textColor: String?,
    /**家族等级颜色*/
    val levelColor: String?,
)
