/*
 * Reuses the report-image upload path: the constructor passes the tokens and listener to
 * ReportImageUpload, and initUpload runs the base class initToken.
 */
package com.pelnoren.chunk.app.tools.upload;

import com.pelnoren.chunk.app.tools.upload.base.BaseFileToken;
import com.pelnoren.chunk.app.tools.upload.base.BaseFileUploadManger;

import java.util.ArrayList;

/**
 * 反馈图片上传类，沿用上报图片上传流程
 */
public class FeedbackImageUpload extends ReportImageUpload {

    public FeedbackImageUpload(ArrayList<BaseFileToken> mTokens, BaseFileUploadManger.IOnUploadListener
            mIOnUploadListener) {
        super(mTokens, mIOnUploadListener);
    }

    @Override
    public void initUpload() {
        super.initToken();
    }

}
