/*
 * Receives the outcome of a v2 share: success or cancel tagged with a ShareType, or an error
 * message.
 */
package com.pelnoren.chunk.app.tools.other.share.v2;

import com.pelnoren.chunk.app.tools.other.base.OtherConfig;

/**
 * function:v2分享回调
 */

public interface IShareListener {
    void onShareSucceed(OtherConfig.ShareType shareType);

    void onShareCancel(OtherConfig.ShareType shareType, V2ShareManager.ShareError shareError);

    void onShareError(String msg);
}
