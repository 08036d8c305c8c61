/*
 * Acts as a no-argument function for avatar display options: each call builds them from the
 * default head drawable with duplicate-load-URI display turned off.
 */
package com.pelnoren.chunk.game.singerduel.settlement

import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.party.R

/**
 * 单挑游戏结算页面默认的头像设置
 */
internal object SingerDuelSettlementAvatarOption : () -> DisplayImageOptions {
    override fun invoke(): DisplayImageOptions {
        return LoadImageUtils.getBuilder(R.drawable.public_default_head)
                .setDuplicateLoadUriToDisplay(false)
                .build()
    }

}
