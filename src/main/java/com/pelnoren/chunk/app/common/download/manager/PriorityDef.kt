/*
 * Source-retained integer priority levels running from 10 to 100. The inline comments rank higher
 * numbers above lower ones, with 100 meaning start immediately.
 */
package com.pelnoren.chunk.app.common.download.manager

/**
 * 优先级定义
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PriorityDef {
    companion object {
        const val PRIORITY_START_IMMEDIATELY = 100 //立即执行
        const val PRIORITY_HARD = 90//优先级高
        const val PRIORITY_SLIGHTLY = 70 //比普通优先级略高而已
        const val PRIORITY_MIDDLE = 50 //普通优先级略高而已
        const val PRIORITY_NORMAL_H = 30 //较低的优先级
        const val PRIORITY_NORMAL = 10//普通优先级
    }
}
