/*
 * Lists the string values a decoration type can take, and defines a StringDef annotation. The
 * annotation limits annotated fields, parameters, accessors and locals to these values for lint
 * checks.
 */
package com.pelnoren.chunk.controller.activity.users.backpack.info

import androidx.annotation.StringDef

import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy

import kotlin.annotation.AnnotationTarget

/**
 * 背包item type类型
 */
interface DecorationInfoType {
    companion object {
        const val TYPE_HOME_PROFILE = "profileEffect"    // 个人头像框
        const val TYPE_ON_MIC_QUEUE = "onMicQueue"    // 上麦队列头像框
        const val TYPE_IN_MIC_QUEUE = "inMicQueue"    // 候麦队列头像框
        const val TYPE_PENDANT = "pendant"    // 挂件
        const val TYPE_CHAT_BUBBLE = "chatEffect"       // 聊天气泡
        const val TYPE_CAR = "car"        // 座驾
        const val TYPE_PANEL = "panel"// 通  面板内未点亮
        const val TYPE_PANEL_EFFECT = "panelEffect"

    }

    /**
     * A new type constant has no effect on these checks until it is also added to the value list
     * below.
     */
    @Target(AnnotationTarget.FIELD,AnnotationTarget.FUNCTION,AnnotationTarget.PROPERTY_GETTER,
            AnnotationTarget.PROPERTY_SETTER,AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE)
    /**
     * RUNTIME retention also keeps the annotation readable by reflection, beyond the source-level
     * lint check.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @StringDef(value = [DecorationInfoType.TYPE_HOME_PROFILE, DecorationInfoType.TYPE_ON_MIC_QUEUE
    ,DecorationInfoType.TYPE_IN_MIC_QUEUE,DecorationInfoType.TYPE_PENDANT,DecorationInfoType.TYPE_CAR,DecorationInfoType.TYPE_CHAT_BUBBLE
    ,DecorationInfoType.TYPE_PANEL,DecorationInfoType.TYPE_PANEL_EFFECT])
    annotation class DecorationInfoTypeDef()
}
