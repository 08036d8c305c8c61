/*
 * Bundles an app id, user signature and optional RtcCallback, visible only within this module.
 */
package com.pelnoren.chunk.controller.activity.room.manage

class TrtcConnectParams(internal val appId: Int, internal val userSign: String?, internal val callback: RtcCallback?)
