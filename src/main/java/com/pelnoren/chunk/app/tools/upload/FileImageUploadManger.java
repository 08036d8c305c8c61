/*
 * Uploads the images a user picked from the album. onAutograph calls initUpload, then builds one
 * FilesInfo per picked image holding its path and size on disk, and sends that list to
 * UserPicData.autographUserPic. On success the returned tokens are handed to the base class and
 * onStarted begins the upload. The transaction id is kept in a static field so other code can read
 * it through getTransaction. A signature error reaches mIOnUpload2Listener as SIGNATURE_ERROR.
 */
package com.pelnoren.chunk.app.tools.upload;

import android.content.Context;

import com.pelnoren.chunk.app.tools.upload.base.BaseFileToken;
import com.pelnoren.chunk.app.tools.upload.base.BaseFileUpload;
import com.pelnoren.chunk.app.tools.upload.base.BaseFileUploadManger;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.model.ablum.AlbumImageInfo;
import com.pelnoren.chunk.model.user.pic.FilesInfo;
import com.pelnoren.chunk.model.user.pic.UserPicData;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户资料图片上传类
 */
public class FileImageUploadManger extends BaseFileUploadManger {
    private UserPicData mUserPicData;
    /**
     * Static, so the latest successful signature call overwrites the value for every instance.
     */
    private static String mTransactionId;

    @Override
    public void initUpload() {
        super.initToken();
    }

    public static String getTransaction() {
        return mTransactionId;
    }

    public void onAutograph(Context mContext, final List<AlbumImageInfo> mSelectPic) {
        initUpload();
        // Created once per manager and reused on later calls, so a later Context argument is
        // ignored.
        if (mUserPicData == null) {
            mUserPicData = new UserPicData(mContext);
        }

        final ArrayList<FilesInfo> mFilesInfos = new ArrayList<>();
        FilesInfo temp;
        for (AlbumImageInfo info : mSelectPic) {
            temp = new FilesInfo();
            temp.setFilename(info.getPath());
            temp.setSize(SDCardUtils.getFileSize(info.getPath()));
            mFilesInfos.add(temp);
        }

        mUserPicData.autographUserPic(mFilesInfos, new UserPicData.IOnAutographUserPicListener() {
            @Override
            public void onSuccess(ArrayList<BaseFileToken>
                                          info, String transactionId) {
                mTransactionId = transactionId;
                // The tokens are stored before onStarted runs, so the upload starts with the
                // tokens returned by this call.
                setFileToken(info);
                onStarted();
            }

            @Override
            public void onError(int errno, String errMsg) {
                if (mIOnUpload2Listener != null) {
                    mIOnUpload2Listener.onFailure(BaseFileUpload.EUpload2Error.SIGNATURE_ERROR);
                }
            }
        });
    }
}
