package com.pelnoren.chunk.controller.activity.users.home.header

import androidx.annotation.IntDef

/**
 * Roles a user-home header is shown in.
 */
class UserHomeHeaderConfig {

    /**
     * 0 the signed-in user's own profile, 1 another user's home page, 2 the account-removal page.
     */
    @IntDef(0, 1, 2)
    @Retention(AnnotationRetention.SOURCE)
    annotation class HeaderDef
}
