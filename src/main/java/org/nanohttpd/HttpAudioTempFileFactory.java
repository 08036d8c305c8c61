/*
 * Creates upload file items whose temp files sit in a fixed repository directory under sequential
 * names, and empties that directory on demand. createItem builds an AudioTempFileItem with the
 * factory's size threshold and repository and, when a FileCleaningTracker is set, registers its
 * temp file for deletion once the item is garbage-collected. clearRepository moves every entry
 * into a tempFile subdirectory and hands it to deleteDirectory, which first renames the directory
 * with a trailing __ and then deletes its contents depth-first before the directory itself.
 */
package org.nanohttpd;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileCleaningTracker;

/**
 * 上传文件临时文件工厂
 */

public class HttpAudioTempFileFactory extends DiskFileItemFactory {
    /**
     * The repository must be set here, since AudioTempFileItem rejects a null one when createItem
     * runs.
     */
    HttpAudioTempFileFactory(File repositoryFile) {
        super.setRepository(repositoryFile);
    }

    @Override
    public FileItem createItem(String fieldName, String contentType, boolean isFormField, String fileName) {
        AudioTempFileItem result = new AudioTempFileItem(fieldName, contentType, isFormField, fileName, getSizeThreshold(), getRepository());
        result.setDefaultCharset(getDefaultCharset());
        //create prepared file, will clean after usage
        final FileCleaningTracker fileCleaningTracker = getFileCleaningTracker();
        if (fileCleaningTracker != null) {
            fileCleaningTracker.track(result.getTempFile(), result);
        }
        return result;
    }

    /**
     * clear upload repository
     */
    void clearRepository(){
        File repositoryFile = getRepository();
        if(repositoryFile != null && repositoryFile.exists() && repositoryFile.isDirectory()) {
            // listFiles returns null on an I/O error, in which case nothing is moved or deleted.
            File[] files = repositoryFile.listFiles();
            if(files != null){
                // The files are moved into a "tempFile" child directory of the repository.
                File tempDir = new File(repositoryFile.getPath() + File.separator + "tempFile");
                if(!tempDir.exists()){
                    tempDir.mkdirs();
                }
                // A tempFile directory left from an earlier run is listed too; it cannot be moved
                // into itself, but it is the directory deleted next, so its contents go as well.
                // Entries whose rename fails stay in the repository.
                for(File file : files){
                    if(file != null){
                        String fileName = file.getName();
                        file.renameTo(new File(tempDir, fileName));
                    }
                }
                deleteDirectory(tempDir, true);
            }
        }
    }

    /**
     * delete directory
     * @param dir       directory
     * @param isDelete  rename the directory before deleting it
     * @return true: delete ok  false: delete fail
     */
    public static boolean deleteDirectory(File dir, boolean isDelete){
        boolean result = false;
        if(dir != null) {
            boolean isDir = false;
            try{
                isDir = dir.exists() && dir.isDirectory();
            }catch(SecurityException e){ }
            if(isDir) {
                File targetDir = dir;
                if(isDelete){
                    if(targetDir.getParentFile() != null){
                        // Example: tempFile is renamed to tempFile__ beside it; a leftover
                        // tempFile__ is deleted first, and if that or the rename fails, targetDir
                        // becomes null and the method returns false without deleting anything.
                        File disableDir = new File(targetDir.getParent(), targetDir.getName() + "__");
                        boolean canSeparate = false;
                        try{
                            canSeparate = !disableDir.exists() || deleteDirectory(disableDir, false);
                        }catch(SecurityException e){ }
                        if(canSeparate && targetDir.renameTo(disableDir)) { //文件夹正常重命名
                            targetDir = disableDir; //将文件夹替换为删除文件夹
                        } else {
                            targetDir = null;
                        }
                    }
                }
                if(targetDir != null) {
                    boolean xResult = false;
                    try {
                        File[] files = targetDir.listFiles();
                        if (files != null) {
                            xResult = true;
                            // An empty directory keeps xResult true and goes straight to deleting
                            // itself; otherwise the loop stops at the first child that cannot be
                            // removed and the directory is kept.
                            if(files.length > 0){
                                xResult = false;
                                for (File file : files) {
                                    if (file != null) {
                                        if (file.isDirectory()) {
                                            // Nested directories are passed false, so only the top
                                            // directory is renamed.
                                            xResult = deleteDirectory(file, false);
                                            if(!xResult) {
                                                break;
                                            }
                                        } else {
                                            xResult = deleteFile(file);
                                            if (!xResult) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if(xResult) {
                                xResult = deleteFile(targetDir);
                            }
                            // A null listing or a SecurityException leaves the result false.
                            result = xResult;
                        }
                    } catch (SecurityException e) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * delete file
     * @param file  file object
     * @return true: delete ok  false: delete fail
     */
    private static boolean deleteFile(File file){
        boolean result = false;
        if(file != null) {
            boolean isExist = false;
            try{
                isExist = file.exists();
            }catch(SecurityException e){ }
            // A file that does not exist counts as a failure, not as already deleted.
            if(isExist) {
                try {
                    if(file.delete()){
                        result = true;
                    }
                }catch (SecurityException e){ }
            }
        }
        return result;
    }

    /**
     * upload temp file item
     */
    public static class AudioTempFileItem extends DiskFileItem {
        /**
         * Shared by all items, so each new temp file name gets its own sequence number.
         */
        private static final AtomicInteger XCOUNTER = new AtomicInteger(0);

        private final File mRepository;
        private final String mFileName;

        /**
         * Created on the first getTempFile call and reused afterwards, so the path registered in
         * createItem matches every later call.
         */
        private File mTempFile;

        AudioTempFileItem(String fieldName, String contentType, boolean isFormField, String fileName, int sizeThreshold, File repository) {
            super(fieldName, contentType, isFormField, fileName, sizeThreshold, repository);
            if (repository == null) {
                // A null repository is refused, since temp file paths are built inside it.
                throw new RuntimeException(" repository can't null");
            }
            mRepository = repository;
            mFileName = fileName;
        }

        @Override
        public File getTempFile() {
            super.getTempFile();
            if (mTempFile == null) {
                // Example: the first item for "song.mp3" gets upload_00000000_song.mp3; a null
                // file name is formatted as the text null.
                mTempFile = new File(mRepository, String.format("upload_%s_%s", getUniqueId(), baseName(mFileName)));
            }
            return mTempFile;
        }

        private static String baseName(String fileName) {
            if (fileName == null) {
                return null;
            }
            // Example: "C:\music\a.mp3" and "dir/a.mp3" both give "a.mp3"; with no separator the
            // index is -1 and the whole name is kept.
            int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
            return fileName.substring(index + 1);
        }

        private static String getUniqueId() {
            final int limit = 100000000;
            // Example: 7 gives "000000007".substring(1) = "00000007"; from 100000000 on the id has
            // nine or more digits and is used unpadded.
            int current = XCOUNTER.getAndIncrement();
            String id = Integer.toString(current);
            // ids below the limit are zero-padded to 8 digits
            return (current < limit) ? ("00000000" + id).substring(id.length()) : id;
        }
    }
}
