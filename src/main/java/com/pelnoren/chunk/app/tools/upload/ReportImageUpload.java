/*
 * Uploads report images with tokens and a listener fixed at construction: the constructor stores
 * both in the base class, and initUpload runs the base initToken.
 */
package com.pelnoren.chunk.app.tools.upload;

import com.pelnoren.chunk.app.tools.upload.base.BaseFileToken;
import com.pelnoren.chunk.app.tools.upload.base.BaseFileUploadManger;

import java.util.ArrayList;

/**
 * 上报图片上传类
 */
public class ReportImageUpload extends BaseFileUploadManger {

    public ReportImageUpload(ArrayList<BaseFileToken> mTokens, BaseFileUploadManger.IOnUploadListener
            mIOnUploadListener) {
        setFileToken(mTokens);
        setFileListener(mIOnUploadListener);
    }

    @Override
    public void initUpload() {
        super.initToken();
    }

}
