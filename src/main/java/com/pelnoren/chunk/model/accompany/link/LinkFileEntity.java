/*
 * A download file entity for link imports. It takes a server-clock timestamp at construction and
 * puts it in front of the generated download name, so two entities for the same URL made at
 * different times get different local names. getDownFile returns null for a non-network URL, when
 * name generation throws, or when the root path is empty. LinkImportDownloadTask reads the same
 * prefix when it renames finished files.
 */
package com.pelnoren.chunk.model.accompany.link;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.image.cache.disc.naming.HashCodeFileNameGenerator;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.model.accompany.download.FileEntity;

import java.io.File;

public class LinkFileEntity extends FileEntity {

    private final long fileNamePrefix;

    public LinkFileEntity(int fileType, String fileRootPath, int subStart, int subRange, String name, String fileServerPath) {
        // Delegates with no MD5, which in turn means no zip progress range and no zip MD5.
        this(fileType, fileRootPath, subStart, subRange, name, fileServerPath, null);
    }

    public LinkFileEntity(int fileType, String fileRootPath, int subStart, int subRange, String name, String fileServerPath, String fileMd5) {
        this(fileType, fileRootPath, subStart, subRange, 0, 0, name, fileServerPath, fileMd5, null);
    }

    public LinkFileEntity(int fileType, String fileRootPath, int subStart, int subRange, int zipSubStart, int zipSubRange, String name, String fileServerPath, String fileMd5, String zipFileMd5) {
        super(fileType, fileRootPath, subStart, subRange, zipSubStart, zipSubRange, name,fileServerPath, fileMd5, zipFileMd5);

        // Fixed for the life of the entity, so every name built from it shares one prefix.
        fileNamePrefix = TimeFormat.getServerTimeMillisByLocal();
    }

    @Override
    protected File getDownFile(int delay) {
        File downFile = null;
        // URLUtil.isNetworkUrl accepts only http and https URLs; anything else leaves downFile
        // null.
        if (URLUtil.isNetworkUrl(mUrl)) {
            String fileName = "";
            try {
                // The name is the prefix followed by the generated name with its extension; for
                // example, prefix 123 and generated name x.mp3 give 123x.mp3. If generation
                // throws, the name stays empty and no file is made.
                fileName = fileNamePrefix + new HashCodeFileNameGenerator().generateWithExt(mUrl, false);
            } catch (Exception e) {
            }

            try {
                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(mFileRootPath)) {
                    downFile = new File(new File(mFileRootPath), fileName);
                }
            } catch (Exception e) {
            }
        }

        return downFile;
    }

    public long getFileNamePrefix() {
        return fileNamePrefix;
    }
}
