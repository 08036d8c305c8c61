/*
 * Prepares on-disk resources for the mood feature and reports each load through a shared listener
 * interface. Script packs, single downloadable files and zipped video effect packs follow one
 * path: check what is already on disk and verify it by MD5 where a hash is given. Otherwise the
 * file is downloaded with DownloadTask, then hashed or unzipped in a task posted with
 * postToBackground, and the result reaches the listener through a task posted with postToUI. When
 * a cached copy fails verification its files are deleted and the same load method is called again,
 * so the second pass takes the download branch. Chorus background images are instead composed from
 * asset templates and two avatars by MCChorusImageGenerator and written to the entity's local
 * file.
 */
package com.pelnoren.chunk.model.mood;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelnoren.chunk.app.common.download.core.DownloadCallback;
import com.pelnoren.chunk.app.common.download.core.DownloadTask;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ZipUtil;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.activity.mood.MoodResourcesFileGenerator;
import com.pelnoren.chunk.model.mood.edit.MoodChorusImageUserConfigEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageCategoryEntity;
import com.pelnoren.chunk.model.mood.edit.MoodImageEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptDetailEntity;
import com.pelnoren.chunk.model.mood.record.MoodScriptExclusivesEntity;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;
import com.pelnoren.party.R;
import com.mc.videokit.kit.tools.chorus.MCChorusImageAvatarParam;
import com.mc.videokit.kit.tools.chorus.MCChorusImageGenerator;

import java.io.File;
import java.util.ArrayList;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONObject;

/**
 * Holds no fields; each method works only on the entity, generator and listener passed to it, so
 * calls share state only through those entities and the files on disk.
 */
public class MoodResources {

    /**
     * Callbacks a load reports through. In the download paths onNeedNetworkLoading comes first,
     * then onDownloadStarted and progress updates, and the load ends with onDownloadSucceed or
     * onDownloadFailed. isLocal is true when files already on disk passed their checks, and false
     * when they were just downloaded or generated.
     */
    public interface ResourceLoadListener<T> {
        void onDownloadStarted(T entity);
        void onDownloadProgressChanged(T entity, long completeSize, long totalSize);
        void onDownloadSucceed(T entity, boolean isLocal);
        /**
         * entity can be null here when loadMoodScriptResource is called with a null entity.
         */
        void onDownloadFailed(T entity);
        void onNeedNetworkLoading(T entity);
    }

    /**
     * No-op implementation of every callback, so a caller can override only the ones it needs.
     */
    public static class ResourceLoadListenerAdapter<T> implements ResourceLoadListener<T> {

        @Override
        public void onDownloadStarted(T entity) {
        }

        @Override
        public void onDownloadProgressChanged(T entity, long completeSize, long totalSize) {

        }

        @Override
        public void onDownloadSucceed(T entity, boolean isLocal) {
        }

        @Override
        public void onDownloadFailed(T entity) {

        }

        @Override
        public void onNeedNetworkLoading(T entity) {

        }

    }

    //资源加载
    public void loadMoodScriptResource(final MoodScriptDetailEntity entity, final MoodResourcesFileGenerator generator, final ResourceLoadListener<MoodScriptDetailEntity> listener) {
        // A null entity ends the load at once with onDownloadFailed(null), since no paths can be
        // derived from it.
        if (entity == null) {
            if (listener != null) {
                listener.onDownloadFailed(null);
            }
            return;
        }
        // All paths come from the generator, keyed by script id and resource URL. The lyric file
        // is required in every case, while midiFile stays null when hasMidi() is false.
        final File scriptResourceFolder = generator.generateSomeMoodScriptSomeVersionResourceFolder(entity.getId(), entity.getResourcesUrl());
        final File lyricFile = generator.generateMoodScriptDialogueResource(entity.getId(), entity.getResourcesUrl(), entity.getLyricFileName());
        final File midiFile = entity.hasMidi() ? generator.generateMoodScriptDialogueResource(entity.getId(), entity.getResourcesUrl(), entity.getMidiFileName()) : null;

        // Optional exclusive audio and background files are resolved only when the exclusives
        // entity declares them; they stay null otherwise, and every later null check treats null
        // as not required.
        File audioFileAssure = null;
        File backgroundFileAssure = null;
        final MoodScriptExclusivesEntity exclusivesEntity = entity.getExclusives();
        if (exclusivesEntity != null) {
            if (exclusivesEntity.hasAudio()) {
                audioFileAssure = generator.generateMoodScriptMusicResource(entity.getId(), entity.getResourcesUrl(), exclusivesEntity.getAudioFileName());
            }
            if (exclusivesEntity.hasBackground()) {
                backgroundFileAssure = generator.generateMoodScriptImageResource(entity.getId(), entity.getResourcesUrl(), exclusivesEntity.getBackgroundFileName());
            }
        }
        // Final copies so the anonymous callbacks below can capture them.
        final File audioFile = audioFileAssure;
        final File backgroundFile = backgroundFileAssure;
        boolean isNeedUnzip = false;
        // The labeled block stops at the first missing required file. For example, a present
        // folder and lyric but a missing audio file set isNeedUnzip at the second check and skip
        // the background check.
        assignment:
        {
            if (!scriptResourceFolder.exists() || !lyricFile.exists() || (midiFile != null && !midiFile.exists())) {
                isNeedUnzip = true;
                break assignment;
            }

            if (audioFile != null && !audioFile.exists()) {
                isNeedUnzip = true;
                break assignment;
            }
            if (backgroundFile != null && !backgroundFile.exists()) {
                isNeedUnzip = true;
            }
        }
        // Any missing file fetches the whole archive again rather than only the missing piece.
        if (isNeedUnzip) {
            //清空老版本的剧本资源
            File oldDialogueResourceFolder = generator.generateSomeMoodScriptAllVersionResourceFolder(entity.getId());
            // Flags false and true empty the script's folder for every version, removing
            // subfolders entirely, but keep the top folder itself.
            deleteFile(oldDialogueResourceFolder, false, true);
            if (listener != null) {
                listener.onNeedNetworkLoading(entity);
            }

            final DownloadCallback callback = new DownloadCallback() {
                // Download size plus five percent, used as the progress total so the reported
                // progress stays short of full until unzipping and hashing finish. A
                // 1,000,000-byte archive gives 1,050,000.
                private int totalLengthWithZip = 0;

                @Override
                public void onPrepare() {
                }

                @Override
                public void onStart(long totalLength) {
                    totalLengthWithZip = (int) (totalLength * 1.05);
                    if (listener != null) {
                        listener.onDownloadStarted(entity);
                    }
                }

                @Override
                public void onDownloading(long readedLength, long totalLength) {
                    if (listener != null) {
                        // Reports progress against the inflated total computed in onStart.
                        listener.onDownloadProgressChanged(entity, totalLength, totalLengthWithZip);
                    }
                }

                @Override
                public void onSuccess(final File file) {
                    // Unzipping and hashing run in a task posted with postToBackground; results
                    // come back through postToUI tasks.
                    Task unzipTask = new Task(-1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int taskId, Object[] objects) {
                            try {
                                // Extracts into the version folder computed above, which is where
                                // the existence checks look on the next call.
                                ZipUtil.unzip(file, scriptResourceFolder, "");
                                // Verification stops at the first mismatch. Each optional file
                                // passes if it is not required, or if its expected hash is
                                // non-empty and matches the file's MD5 ignoring case. With no
                                // exclusives entity no hash is checked and allSucceed stays true.
                                boolean allSucceed = true;
                                if (exclusivesEntity != null) {
                                    final String audioMd5 = exclusivesEntity.getAudioMd5();
                                    allSucceed = audioFile == null || (!TextUtils.isEmpty(audioMd5) && audioMd5.equalsIgnoreCase(new HashUtils().md5File(audioFile)));
                                    if (allSucceed) {
                                        final String backgroundMd5 = exclusivesEntity.getBackgroundMd5();
                                        allSucceed = backgroundFile == null || (!TextUtils.isEmpty(backgroundMd5) && backgroundMd5.equalsIgnoreCase(new HashUtils().md5File(backgroundFile)));
                                    }
                                    if (allSucceed) {
                                        final String midiFileMD5 = entity.getMidiFileMD5();
                                        allSucceed = midiFile == null || (!TextUtils.isEmpty(midiFileMD5) && midiFileMD5.equalsIgnoreCase(new HashUtils().md5File(midiFile)));
                                    }
                                }
                                // On a mismatch the audio and background files are deleted, so the
                                // next call finds them missing and downloads the archive again.
                                if (!allSucceed) {
                                    if (audioFile != null) {
                                        audioFile.delete();
                                    }
                                    if (backgroundFile != null) {
                                        backgroundFile.delete();
                                    }
                                }
                                if (listener != null) {
                                    new Task(-1, new ITaskHandler() {
                                        @Override
                                        public void handler(Task task, int taskId, Object[] objects) {
                                            // The verdict travels as the task's single argument.
                                            // Only a Boolean true sends full progress (total over
                                            // total) followed by success; anything else reports
                                            // failure.
                                            if (objects != null && objects.length == 1 && objects[0] instanceof Boolean && (Boolean) objects[0]) {
                                                listener.onDownloadProgressChanged(entity, totalLengthWithZip, totalLengthWithZip);
                                                listener.onDownloadSucceed(entity, false);
                                            } else {
                                                listener.onDownloadFailed(entity);
                                            }
                                        }
                                    }, allSucceed).postToUI();
                                }
                            } catch (ZipException e) {
                                // A ZipException reports failure through a postToUI task.
                                if (listener != null) {
                                    new Task(-1, new ITaskHandler() {
                                        @Override
                                        public void handler(Task task, int taskId, Object[] objects) {
                                            listener.onDownloadFailed(entity);
                                        }
                                    }).postToUI();
                                }
                            } finally {
                                // The downloaded archive is removed whether extraction succeeded
                                // or not, so only the extracted files stay on disk.
                                deleteFile(file, false, false);
                            }
                        }
                    });
                    unzipTask.postToBackground();
                }

                @Override
                public void onFailure(int code, String desc) {
                    if (listener != null) {
                        listener.onDownloadFailed(entity);
                    }
                }
            };

            // The archive is written to a temporary zip path from the generator, separate from the
            // folder it is extracted into.
            final DownloadTask scriptTask = new DownloadTask(entity.getResourcesUrl(), generator.generateMoodScriptDialogueTempZipResource(entity.getId(), entity.getResourcesUrl()), callback);
            scriptTask.submit2multiTask();
        } else {
            // With every required file present and no optional file to verify, success is reported
            // directly on the calling thread with isLocal true, without posting a task.
            if (audioFile == null && backgroundFile == null && midiFile == null) {
                if (listener != null) {
                    listener.onDownloadSucceed(entity, true);
                }
            } else {
                // Otherwise the cached optional files are hashed in a postToBackground task, using
                // the same first-mismatch rules as after a download.
                new Task(-1, new ITaskHandler() {
                    @Override
                    public void handler(Task task, int taskId, Object[] objects) {
                        //验证文件是否需要重新下载
                        boolean allSucceed = true;
                        if (exclusivesEntity != null) {
                            final String audioMd5 = exclusivesEntity.getAudioMd5();
                            allSucceed = audioFile == null || (!TextUtils.isEmpty(audioMd5) && audioMd5.equalsIgnoreCase(new HashUtils().md5File(audioFile)));
                            if (allSucceed) {
                                final String backgroundMd5 = exclusivesEntity.getBackgroundMd5();
                                allSucceed = backgroundFile == null || (!TextUtils.isEmpty(backgroundMd5) && backgroundMd5.equalsIgnoreCase(new HashUtils().md5File(backgroundFile)));
                            }
                            if (allSucceed) {
                                final String midiFileMD5 = entity.getMidiFileMD5();
                                allSucceed = midiFile == null || (!TextUtils.isEmpty(midiFileMD5) && midiFileMD5.equalsIgnoreCase(new HashUtils().md5File(midiFile)));
                            }
                        }
                        // Files that pass are reported through postToUI as local successes.
                        if (allSucceed) {
                            if (listener != null) {
                                new Task(-1, new ITaskHandler() {
                                    @Override
                                    public void handler(Task task, int taskId, Object[] objects) {
                                        listener.onDownloadSucceed(entity, true);
                                    }
                                }).postToUI();
                            }
                        } else {
                            // On a mismatch all three optional files are deleted and the load is
                            // restarted through postToUI. Because those files are now missing, the
                            // second pass clears old versions and downloads the archive.
                            if (audioFile != null) {
                                audioFile.delete();
                            }
                            if (backgroundFile != null) {
                                backgroundFile.delete();
                            }

                            if (midiFile != null) {
                                midiFile.delete();
                            }
                            new Task(-1, new ITaskHandler() {
                                @Override
                                public void handler(Task task, int taskId, Object[] objects) {
                                    loadMoodScriptResource(entity, generator, listener);
                                }
                            }).postToUI();
                        }

                    }
                }).postToBackground();
            }
        }
    }

    /**
     * Loads one downloadable file. It reuses the entity's local file if present and valid, and
     * otherwise downloads straight to that path. The entity's downloading flag is set here and
     * cleared before each final success or failure report.
     */
    public <T extends DownloadableMoodResource> void loadMoodResource(final T entity, final MoodResourcesFileGenerator generator, final ResourceLoadListener<T> listener) {
        // An entity whose assertSelfNonNull() returns false is reported as failed with the entity
        // itself, before any flag or file is touched.
        if (entity == null || !entity.assertSelfNonNull()) {
            if (listener != null) {
                listener.onDownloadFailed(entity);
            }
            return;
        }
        entity.setDownloading(true);
        // The target path is created once from the generator and stored on the entity, so later
        // calls and retries reuse the same file.
        File localFileAssure = entity.getLocalFile();
        if (localFileAssure == null) {
            localFileAssure = entity.generateResourceFile(generator, entity.getUrl());
            entity.setResourceFile(localFileAssure);
        }
        final File cachedMoodResourceFile = localFileAssure;

        if (cachedMoodResourceFile.exists()) {
            Task checkTask = new Task(-1, new ITaskHandler() {
                @Override
                public void handler(Task task, int taskId, Object[] objects) {
                    final String md5 = entity.getMd5();
                    // A cached file is kept only if ignoreMd5() is true, or if the expected hash
                    // is non-empty and matches the file's MD5 ignoring case. An empty hash
                    // therefore fails unless it is ignored.
                    if (!entity.ignoreMd5() && (TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(new HashUtils().md5File(cachedMoodResourceFile)))) {
                        cachedMoodResourceFile.delete();
                        // After deleting the bad copy the method calls itself again. The file no
                        // longer exists, so the second pass goes to the download branch.
                        Task retryTask = new Task(-1, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int taskId, Object[] objects) {
                                //校验不同步，失败
                                loadMoodResource(entity, generator, listener);
                            }
                        });
                        retryTask.postToUI();
                    } else {
                        // A valid cached file clears the flag and reports success with isLocal
                        // true.
                        Task successTask = new Task(-1, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int taskId, Object[] objects) {
                                entity.setDownloading(false);
                                if (listener != null) {
                                    listener.onDownloadSucceed(entity, true);
                                }
                            }
                        });
                        successTask.postToUI();
                    }
                }
            });
            checkTask.postToBackground();
        } else {
            // The listener learns a network fetch is needed before the download is submitted.
            if (listener != null) {
                listener.onNeedNetworkLoading(entity);
            }
            final DownloadCallback callback = new DownloadCallback() {
                @Override
                public void onPrepare() {
                }

                @Override
                public void onStart(long totalLength) {
                    if (listener != null) {
                        listener.onDownloadStarted(entity);
                    }
                }

                @Override
                public void onDownloading(long totalLength, long readedLength) {
                    // Progress is passed as bytes read over the total reported by the download.
                    if (listener != null) {
                        listener.onDownloadProgressChanged(entity, readedLength, totalLength);
                    }
                }


                @Override
                public void onSuccess(final File file) {
                    Task unzipTask = new Task(-1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int taskId, Object[] objects) {
                            final String md5 = entity.getMd5();
                            // The fresh download is checked with the same MD5 rule. A mismatch
                            // deletes it and reports failure rather than retrying, which ends the
                            // load.
                            if (!entity.ignoreMd5() && (TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(new HashUtils().md5File(file)))) {
                                file.delete();
                                Task successTask = new Task(-1, new ITaskHandler() {
                                    @Override
                                    public void handler(Task task, int taskId, Object[] objects) {
                                        entity.setDownloading(false);
                                        if (listener != null) {
                                            listener.onDownloadFailed(entity);
                                        }
                                    }
                                });
                                successTask.postToUI();
                            } else {
                                // A passing download clears the flag and reports success with
                                // isLocal false.
                                Task successTask = new Task(-1, new ITaskHandler() {
                                    @Override
                                    public void handler(Task task, int taskId, Object[] objects) {
                                        entity.setDownloading(false);
                                        if (listener != null) {
                                            listener.onDownloadSucceed(entity, false);
                                        }
                                    }
                                });
                                successTask.postToUI();
                            }
                        }
                    });

                    unzipTask.postToBackground();
                }

                @Override
                public void onFailure(int code, String desc) {
                    // A download failure clears the downloading flag before reporting.
                    entity.setDownloading(false);
                    if (listener != null) {
                        listener.onDownloadFailed(entity);
                    }
                }
            };
            // The download target here is the cached file itself, not a separate zip.
            final DownloadTask task = new DownloadTask(entity.getUrl(), cachedMoodResourceFile, callback);
            task.submit2multiTask();
        }
    }

    /**
     * Loads a zipped effect pack whose local file is a folder. A non-empty folder counts as ready;
     * otherwise the archive is downloaded, hashed and unzipped into that folder.
     */
    public void loadMoodVideoPreassemblingEffectResource(final MoodVideoPreassemblingEffectResourceEntity entity, final MoodResourcesFileGenerator generator, final ResourceLoadListener<MoodVideoPreassemblingEffectResourceEntity> listener) {
        if (entity == null || !entity.assertSelfNonNull()) {
            if (listener != null) {
                listener.onDownloadFailed(entity);
            }
            return;
        }
        entity.setDownloading(true);
        // As in loadMoodResource, the folder path is generated once and stored on the entity.
        File localFileAssure = entity.getLocalFile();
        if (localFileAssure == null) {
            localFileAssure = entity.generateResourceFile(generator, entity.getUrl());
            entity.setResourceFile(localFileAssure);
        }

        // A download is needed unless the path exists, is a directory and lists at least one
        // entry; the folder's contents are not hashed here.
        boolean isNeedDownload = true;
        if (localFileAssure.exists() && localFileAssure.isDirectory()) {
            final File[] fileAssure = localFileAssure.listFiles();
            isNeedDownload = fileAssure == null || fileAssure.length == 0;
        }

        if (!isNeedDownload) {
            entity.setDownloading(false);
            if (listener != null) {
                listener.onDownloadSucceed(entity, true);
            }
        } else {
            //清空老版本的资源
            File oldVideoEffectResourceFolder = generator.generateSomeMoodPreAssemblingResourceAllVersionFolder(entity.getId());
            // Both flags set to true remove the pack's folder for every version, including the top
            // folder.
            deleteFile(oldVideoEffectResourceFolder, true, true);
            if (listener != null) {
                listener.onNeedNetworkLoading(entity);
            }

            final DownloadCallback callback = new DownloadCallback() {
                // Archive size plus five percent, used as the progress total; for 2,000,000 bytes
                // this is 2,100,000.
                private long totalLengthWithZip = 0;

                @Override
                public void onPrepare() {
                }

                @Override
                public void onStart(long totalLength) {
                    totalLengthWithZip = (int) (totalLength * 1.05);
                    if (listener != null) {
                        listener.onDownloadStarted(entity);
                    }
                }

                @Override
                public void onDownloading(long totalLength, long readedLength) {
                    if (listener != null) {
                        listener.onDownloadProgressChanged(entity, readedLength, totalLengthWithZip);
                    }
                }


                @Override
                public void onSuccess(final File file) {
                    Task unzipTask = new Task(-1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int taskId, Object[] objects) {
                            final String md5 = entity.getMd5();
                            // The archive's MD5 is checked before extracting. On a mismatch it is
                            // deleted and the load fails without retrying.
                            if (!entity.ignoreMd5() && (TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(new HashUtils().md5File(file)))) {
                                file.delete();

                                Task errorTask = new Task(-1, new ITaskHandler() {
                                    @Override
                                    public void handler(Task task, int taskId, Object[] objects) {
                                        entity.setDownloading(false);
                                        if (listener != null) {
                                            listener.onDownloadFailed(entity);
                                        }
                                    }
                                });
                                errorTask.postToUI();
                            } else {
                                try {
                                    // The target folder is created if missing before extraction
                                    // into it.
                                    final File versionResourceFolder = entity.getLocalFile();
                                    if (!versionResourceFolder.exists()) {
                                        versionResourceFolder.mkdirs();
                                    }
                                    ZipUtil.unzip(file, entity.getLocalFile(), "");
                                    Task successTask = new Task(-1, new ITaskHandler() {
                                        @Override
                                        public void handler(Task task, int taskId, Object[] objects) {
                                            entity.setDownloading(false);
                                            if (listener != null) {
                                                listener.onDownloadSucceed(entity, false);
                                            }
                                        }
                                    });
                                    successTask.postToUI();
                                } catch (ZipException e) {
                                    Task successTask = new Task(-1, new ITaskHandler() {
                                        @Override
                                        public void handler(Task task, int taskId, Object[] objects) {
                                            entity.setDownloading(false);
                                            if (listener != null) {
                                                listener.onDownloadFailed(entity);
                                            }
                                        }
                                    });
                                    successTask.postToUI();
                                } finally {
                                    // The archive is deleted after any extraction attempt,
                                    // successful or not.
                                    deleteFile(file, false, false);
                                }
                            }
                        }
                    });
                    unzipTask.postToBackground();
                }

                @Override
                public void onFailure(int code, String desc) {
                    entity.setDownloading(false);
                    if (listener != null) {
                        listener.onDownloadFailed(entity);
                    }
                }
            };
            // The archive goes to a separate zip path from generateDownloadZipFile, not into the
            // resource folder.
            final DownloadTask task = new DownloadTask(entity.getUrl(), entity.generateDownloadZipFile(generator, entity.getUrl()), callback);
            task.submit2multiTask();
        }
    }

    //MoodChorusImage

    //生成对唱背景图默认资源，使用本地assets
    public MoodImageEntity generateDefaultChorusImage(final MoodResourcesFileGenerator generator) {
        // Builds the default chorus background entry: id 50004, a file from the generator and an
        // ASSETS-scheme preview URI from the bundled assets.
        return new MoodImageEntity(50004
                , generator.generateMoodChorusImageResourceFile("mood/chorus_bg/50004")
                , ImageDownloader.Scheme.ASSETS.wrap("mood/chorus_bg/50004/mv.png"));
    }

    /**
     * Builds the chorus background category from ten fixed asset templates. List order is kept as
     * written, so 50004, the same entry as the default, comes first.
     */
    public MoodImageCategoryEntity generateChorusImageCategory(final Resources resources, final MoodResourcesFileGenerator generator) {
        final ArrayList<MoodImageEntity> list = new ArrayList<>(10);
        list.add(new MoodImageEntity(50004
                , generator.generateMoodChorusImageResourceFile("mood/chorus_bg/50004")
                , ImageDownloader.Scheme.ASSETS.wrap("mood/chorus_bg/50004/mv.png")));
        list.add(new MoodImageEntity(50005
                , generator.generateMoodChorusImageResourceFile("mood/chorus_bg/50005")
                , ImageDownloader.Scheme.ASSETS.wrap("mood/chorus_bg/50005/cd.png")));

        list.add(new MoodImageEntity(50001
                , generator.generateMoodChorusImageResourceFile("mood/chorus_bg/50001")
                , ImageDownloader.Scheme.ASSETS.wrap("mood/chorus_bg/50001/bang.png")));
        list.add(new MoodImageEntity(50002
                , generator.generateMoodChorusImageResourceFile("mood/chorus_bg/50002")
                , ImageDownloader.Scheme.ASSETS.wrap("mood/chorus_bg/50002/cp.png")));
        list.add(new MoodImageEntity(50003
                , generator.generateMoodChorusImageResourceFile("mood/chorus_bg/50003")
                , ImageDownloader.Scheme.ASSETS.wrap("mood/chorus_bg/50003/love.png")));

        list.add(new MoodImageEntity(50006
                , generator.generateMoodChorusImageResourceFile("mood/chorus_bg/50006")
                , ImageDownloader.Scheme.ASSETS.wrap("mood/chorus_bg/50006/lomo.png")));
        list.add(new MoodImageEntity(50007
                , generator.generateMoodChorusImageResourceFile("mood/chorus_bg/50007")
                , ImageDownloader.Scheme.ASSETS.wrap("mood/chorus_bg/50007/party.png")));
        list.add(new MoodImageEntity(50008
                , generator.generateMoodChorusImageResourceFile("mood/chorus_bg/50008")
                , ImageDownloader.Scheme.ASSETS.wrap("mood/chorus_bg/50008/heart.png")));

        list.add(new MoodImageEntity(50009
                , generator.generateMoodChorusImageResourceFile("mood/chorus_bg/50009")
                , ImageDownloader.Scheme.ASSETS.wrap("mood/chorus_bg/50009/bestfriend.png")));
        list.add(new MoodImageEntity(50010
                , generator.generateMoodChorusImageResourceFile("mood/chorus_bg/50010")
                , ImageDownloader.Scheme.ASSETS.wrap("mood/chorus_bg/50010/magazine.png")));

        // The category title comes from a string resource.
        return new MoodImageCategoryEntity(list, resources.getString(R.string.mood_edit_chorus_bg_category_name));
    }

    //生成对唱背景
    public void loadMoodChorusImageResource(final AssetManager assetManager
            , int width
            , int height
            , final MoodImageEntity entity
            , final String resource1AvatarUrl
            , final String resource2AvatarUrl
            , final ResourceLoadListener<MoodImageEntity> listener) {
        // Composes a chorus image at the given size. init() at the end starts the generator; the
        // callbacks load the template and avatars, run generation, then save the bitmap to the
        // entity's local file. Each callback path that ends the attempt releases the generator.
        final MCChorusImageGenerator chorusImageGenerator = new MCChorusImageGenerator(width, height);
        chorusImageGenerator.setCallback(new MCChorusImageGenerator.Callback() {
            @Override
            public void onInitialSucceed(MCChorusImageGenerator generator) {
                boolean isGenerateSucceed = true;
                try {
                    // Avatar loads use imageOptions, built before cacheInMemory(false) and
                    // cacheOnDisk(false) are applied. The template and default-avatar loads use
                    // imageOptionsMemory.
                    DisplayImageOptions.Builder imageOptionsBuilder = LoadImageUtils.getBuilder().bitmapConfig(Bitmap.Config.ARGB_8888);
                    DisplayImageOptions imageOptions = imageOptionsBuilder.build();
                    DisplayImageOptions imageOptionsMemory = imageOptionsBuilder.cacheInMemory(false).cacheOnDisk(false).build();
                    // Foreground, mask and config paths are derived from the entity id by
                    // MoodConfig and read from the app's assets.
                    String foregroundPath = MoodConfig.generateChorusImageForegroundAssetsPath(entity.getId());
                    Bitmap foreground = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.ASSETS.wrap(foregroundPath), imageOptionsMemory);
                    String maskPath = MoodConfig.generateChorusImageMaskAssetsPath(entity.getId());
                    Bitmap mask = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.ASSETS.wrap(maskPath), imageOptionsMemory);
                    // A bundled drawable is the fallback when a user avatar cannot be loaded.
                    Bitmap defaultAvatar = ImageLoader.ins().loadImageSync(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.snap_head)), imageOptionsMemory);
                    String configPath = MoodConfig.generateChorusImageConfigAssetsPath(entity.getId());
                    // The config JSON must hold user1 and user2 objects giving each avatar's left,
                    // top, width, height and rotation. A missing key or bad JSON throws and lands
                    // in the catch below.
                    JSONObject configJsonObject = new JSONObject(SDCardUtils.readAssetsFileToString(assetManager, configPath));


                    MoodChorusImageUserConfigEntity configEntity1 = new MoodChorusImageUserConfigEntity(configJsonObject.getJSONObject("user1"));
                    // Query parameters are stripped from the avatar URL before it is loaded.
                    Bitmap avatar1 = ImageLoader.ins().loadImageSync(processAvatarUrlSize(resource1AvatarUrl), imageOptions);
                    // A missing or recycled avatar does not stop generation. The default avatar is
                    // used instead, and setAvatarSucceed(false) records that a real avatar was not
                    // available.
                    if(avatar1 == null || avatar1.isRecycled()){
                        isGenerateSucceed = false;
                        avatar1 = defaultAvatar;
                    }
                    MCChorusImageAvatarParam param1 = new MCChorusImageAvatarParam(avatar1, configEntity1.left, configEntity1.top, configEntity1.width, configEntity1.height, configEntity1.rotation);

                    MoodChorusImageUserConfigEntity configEntity2 = new MoodChorusImageUserConfigEntity(configJsonObject.getJSONObject("user2"));
                    Bitmap avatar2 = ImageLoader.ins().loadImageSync(processAvatarUrlSize(resource2AvatarUrl), imageOptions);
                    if(avatar2 == null || avatar2.isRecycled()){
                        isGenerateSucceed = false;
                        avatar2 = defaultAvatar;
                    }
                    MCChorusImageAvatarParam param2 = new MCChorusImageAvatarParam(avatar2, configEntity2.left, configEntity2.top, configEntity2.width, configEntity2.height, configEntity2.rotation);
                    entity.setAvatarSucceed(isGenerateSucceed);
                    // Any exception before this line releases the generator and reports a
                    // failure to the listener.
                    generator.generate(param1, param2, mask, foreground);
                } catch (Exception e) {
                    // The exception path reports failure through a postToUI task.
                    chorusImageGenerator.release();
                    if (listener != null) {
                        Task task = new Task(-1, new ITaskHandler() {
                            @Override
                            public void handler(Task task, int taskId, Object[] objects) {
                                listener.onDownloadFailed(entity);
                            }
                        });
                        task.postToUI();
                    }
                }
            }

            @Override
            public void onGenerateSucceed(Bitmap bitmap) {
                // An existing output file is deleted before writing. If it did not exist, its
                // parent folder is created so compressBitmap has a place to write.
                final File resourceFile = entity.getLocalFile();
                if (resourceFile.exists()) {
                    resourceFile.delete();
                } else {
                    File parentFile = resourceFile.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                }
                // The generator is released only after the bitmap is written. Success is then
                // reported with isLocal false, since the image was just created.
                SDCardUtils.compressBitmap(bitmap, resourceFile, true);
                chorusImageGenerator.release();
                if (listener != null) {
                    Task task = new Task(-1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int taskId, Object[] objects) {
                            listener.onDownloadSucceed(entity, false);
                        }
                    });
                    task.postToUI();
                }
            }

            @Override
            public void onGenerateFailed(int errorCode, String errorDesc) {
                // Generation failure releases the generator and reports failure through postToUI.
                chorusImageGenerator.release();
                if (listener != null) {
                    Task task = new Task(-1, new ITaskHandler() {
                        @Override
                        public void handler(Task task, int taskId, Object[] objects) {
                            listener.onDownloadFailed(entity);
                        }
                    });
                    task.postToUI();
                }

            }
        });
        // init() comes after setCallback so that onInitialSucceed reaches the callback set above.
        chorusImageGenerator.init();
    }

    /**
     * Returns the URL up to its first question mark, dropping the query string; for example,
     * a.jpg?w=100 becomes a.jpg. Null, empty and query-free URLs are returned unchanged.
     */
    private String processAvatarUrlSize(final String avatarUrl) {
        String result = avatarUrl;
        if(!TextUtils.isEmpty(avatarUrl)){
            if(avatarUrl.contains("?")){
                try {
                    result = avatarUrl.substring(0, avatarUrl.indexOf("?"));
                } catch (Exception ignored) {

                }
            }
        }
        return result;
    }

    /**
     * Deletes target recursively. Each child is deleted with both flags set to deleteChildren:
     * with true, subfolders go entirely; with false, only files in the tree are removed and every
     * folder stays. Target itself, if a folder, is deleted only when deleteParent is true. A null
     * or missing target returns true.
     */
    private boolean deleteFile(final File target, final boolean deleteParent, final boolean deleteChildren) {
        boolean result = true;

        if (target != null && target.exists()) {
            result = false;
            if (target.isDirectory()) {
                final File[] childTargets = target.listFiles();
                if (childTargets != null) {
                    for (File temp : childTargets) {
                        // result is overwritten for each child, so after the loop it reflects the
                        // last child visited.
                        result = deleteFile(temp, deleteChildren, deleteChildren);
                    }
                }

                // The folder is deleted only after its children, since File.delete() cannot remove
                // a non-empty folder.
                if (deleteParent) {
                    result = target.delete();
                }
            } else {
                result = target.delete();
            }
        }
        return result;
    }
}
