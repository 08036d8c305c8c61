/*
 * Builds File paths for a resource tree under SDCardConfig.PRIVATE_APP_CACHE/mir. The tree has "r"
 * for per-id downloaded resources, "rec" for recordings, "anim" for animation frames, and "g" with
 * its "cb", "o", "w" and "w/r" subfolders for generated output. Most folder getters create their
 * directory lazily and cache the File in a field, using double-checked locking on the instance. A
 * child getter calls its parent getter first, so the ancestors exist before the child is made. The
 * file getters only compose paths and never create the files themselves.
 */
package com.pelnoren.chunk.controller.activity.mood.accompanied;

import android.net.Uri;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Locale;

/**
 * 本地资源文件路径生成器
 */

public class MusicInstrumentResourceFileGenerator {
    private final boolean isOnline;// 是否为线上
    /**
     * Used only by randomName to hash names for custom background files.
     */
    private final HashUtils mHashUtil;// hash

    // --------------------本地资源目录---------------------------
    private File rootFolder;// 根目录 ${应用专属目录}/mir/
    private File resourcesRootFolder;// 资源根目录 ${应用专属目录}/mir/r/
    private File customBackgroundFolder;// 自定义封面资源目录 ${应用专属目录}/mir/g/cb/
    private File generateFolder;// 生成资源目录 ${应用专属目录}/mir/g/
    private File outputFolder;// 输出目录 ${应用专属目录}/mir/g/o/
    private File workFolder;// 工作目录 ${应用专属目录}/mir/g/w/
    private File renderFolder;// 渲染目录 ${应用专属目录}/mir/g/w/r/
    // --------------------本地资源目录---------------------------

    /**
     * 构造方法
     */
    public MusicInstrumentResourceFileGenerator() {
        mHashUtil = new HashUtils();
        isOnline = AppConfig.isOnline();
    }

    /**
     * 生成根资源目录
     *
     * @return 根资源目录
     */
    public File generateRootResourcesFolder() {
        // The first call creates and caches ${PRIVATE_APP_CACHE}/mir; later calls return the
        // cached File without checking whether it still exists.
        if (rootFolder == null) {
            synchronized (MusicInstrumentResourceFileGenerator.this) {
                if (rootFolder == null) {
                    rootFolder = new File(SDCardConfig.PRIVATE_APP_CACHE, "mir");
                    if (!rootFolder.exists()) {
                        rootFolder.mkdirs();
                    }
                }
            }
        }
        return rootFolder;
    }

    /**
     * 生成资源根目录
     *
     * @return 资源根目录
     */
    public File generateResourcesFolder() {
        if (resourcesRootFolder == null) {
            synchronized (MusicInstrumentResourceFileGenerator.this) {
                if (resourcesRootFolder == null) {
                    // Calling generateRootResourcesFolder here guarantees that mir exists before
                    // mkdirs creates mir/r.
                    resourcesRootFolder = new File(generateRootResourcesFolder(), "r");
                    if (!resourcesRootFolder.exists()) {
                        resourcesRootFolder.mkdirs();
                    }
                }
            }
        }
        return resourcesRootFolder;
    }

    /**
     * 生成乐谱资源文件目录
     *
     * @return 乐谱资源文件目录
     */
    public File[] generateMusicFingeringResourceFolders() {
        // Returns only subdirectories, in no guaranteed order; listFiles gives null instead of an
        // array if the folder cannot be read.
        return generateResourcesFolder().listFiles(File::isDirectory);
    }

    /**
     * 生成指定乐谱id的资源目录
     *
     * @param musicFingeringId 乐谱id
     * @return 指定乐谱的资源目录
     */
    public File generateMusicFingeringResourceFolder(int musicFingeringId) {
        // Locale.ENGLISH keeps the digits ASCII, so id 42 always maps to mir/r/42; this folder is
        // not created here.
        return new File(generateResourcesFolder(), String.format(Locale.ENGLISH, "%1$d", musicFingeringId));
    }

    /**
     * 生成录音文件根目录
     *
     * @return 录音文件根目录
     */
    public File generateRecordResourceFile() {
        // Unlike the other folders, rec is not cached: each call builds the File again and creates
        // the directory if it is missing.
        File recRootFile = new File(generateRootResourcesFolder(), "rec");
        if (!recRootFile.exists()) {
            recRootFile.mkdirs();
        }
        return recRootFile;
    }

    /**
     * 生成生成资源目录
     *
     * @return 生成资源目录
     */
    private File generateGenerateFolder() {
        if (generateFolder == null) {
            synchronized (MusicInstrumentResourceFileGenerator.this) {
                if (generateFolder == null) {
                    generateFolder = new File(generateRootResourcesFolder(), "g");
                }
                // The existence check sits inside the null branch, so mkdirs runs only for the
                // call that first initializes the field.
                if (!generateFolder.exists()) {
                    generateFolder.mkdirs();
                }
            }
        }
        return generateFolder;
    }

    /**
     * 生成自定义封面根目录
     *
     * @return 自定义封面根目录
     */
    public File generateCustomBackgroundResourcesFolder() {
        if (customBackgroundFolder == null) {
            synchronized (MusicInstrumentResourceFileGenerator.this) {
                if (customBackgroundFolder == null) {
                    customBackgroundFolder = new File(generateGenerateFolder(), "cb");
                }
                if (!customBackgroundFolder.exists()) {
                    customBackgroundFolder.mkdirs();
                }
                // createNoMedia runs once, when the folder field is first set, not on every call.
                SDCardUtils.createNoMedia(customBackgroundFolder);
            }
        }
        return customBackgroundFolder;
    }

    /**
     * 生成输出目录
     *
     * @return 输出目录
     */
    public File generateOutputFolder() {
        if (outputFolder == null) {
            synchronized (MusicInstrumentResourceFileGenerator.this) {
                if (outputFolder == null) {
                    outputFolder = new File(generateGenerateFolder(), "o");
                }
                if (!outputFolder.exists()) {
                    outputFolder.mkdirs();
                }
            }
        }
        return outputFolder;
    }

    /**
     * 生成工作目录
     *
     * @return 工作目录
     */
    public File generateMoodGenerateWorkFolder() {
        if (workFolder == null) {
            synchronized (MusicInstrumentResourceFileGenerator.this) {
                if (workFolder == null) {
                    workFolder = new File(generateGenerateFolder(), "w");
                }
                if (!workFolder.exists()) {
                    workFolder.mkdirs();
                }
            }
        }
        return workFolder;
    }

    /**
     * 生成渲染目录
     *
     * @return 渲染目录
     */
    public File generateMoodGenerateRenderFolder() {
        if (renderFolder == null) {
            synchronized (MusicInstrumentResourceFileGenerator.this) {
                if (renderFolder == null) {
                    // Getting the work folder first ensures g/w exists before g/w/r is created.
                    renderFolder = new File(generateMoodGenerateWorkFolder(), "r");
                }
                if (!renderFolder.exists()) {
                    renderFolder.mkdirs();
                }
            }
        }
        return renderFolder;
    }

    /**
     * 生成乐谱对应的资源文件
     *
     * @param musicFingeringId 乐谱id
     * @param musicFingeringVersion 乐谱版本
     * @return 乐谱对应的资源文件
     */
    public File generateMusicFingeringResourceFile(int musicFingeringId, long musicFingeringVersion) {
        // Id 42 with version 3 gives mir/r/42/3.zip; %s formats the long with Long.toString, so no
        // Locale is needed.
        return new File(generateMusicFingeringResourceFolder(musicFingeringId), String.format("%1$s.zip", musicFingeringVersion));
    }

    /**
     * 生成指定版本的乐谱资源目录
     *
     * @param musicFingeringId 乐谱id
     * @param musicFingeringVersion 乐谱版本
     * @return 指定版本的乐谱资源目录
     */
    public File generateMusicFingeringResourceFolder(int musicFingeringId, long musicFingeringVersion) {
        // This names the unpacked folder for one version, e.g. mir/r/42/3, next to the 3.zip built
        // above.
        return new File(generateMusicFingeringResourceFolder(musicFingeringId), String.format("%1$s", musicFingeringVersion));
    }

    /**
     * 生成乐谱可用的版本资源目录,可能不存在
     *
     * @param musicFingeringId 乐谱id
     * @return 乐谱可用的版本资源目录,可能不存在
     */
    public File generateMusicFingeringAvailableVersionResourceFolder(int musicFingeringId) {
        // Picks the highest-numbered version folder that holds at least one .m4a file, and returns
        // null when there is none. For example, with folders 3, 5 and tmp, where only 3 holds .m4a
        // files, the sort order is 5, 3, tmp and the method returns 3.
        File musicFingeringResourceFolder = generateMusicFingeringResourceFolder(musicFingeringId);
        if (musicFingeringResourceFolder.exists()) {
            File[] musicFingeringVersionResourceFileFolders = musicFingeringResourceFolder.listFiles(File::isDirectory);
            if (null != musicFingeringVersionResourceFileFolders && musicFingeringVersionResourceFileFolders.length > 0) {
                // Sorting is skipped for a single folder, which is already the only candidate.
                if (musicFingeringVersionResourceFileFolders.length > 1) {
                    // 按版本号从大到小排序
                    Arrays.sort(musicFingeringVersionResourceFileFolders, (file, t1) -> {
                        // The comparator is reversed (t before f), so the highest version comes
                        // first. Names that do not parse as long sort as 0 and so come last
                        // among positive versions.
                        String fileName = file.getName();
                        String t1Name = t1.getName();
                        long f = 0;
                        try {
                            f = Long.parseLong(fileName);
                        } catch (NumberFormatException ignored) {
                        }
                        long t = 0;
                        try {
                            t = Long.parseLong(t1Name);
                        } catch (NumberFormatException ignored) {
                        }
                        return Long.compare(t, f);
                    });
                }
                // The suffix match is case-sensitive, so a name ending in ".M4A" does not count.
                FilenameFilter m4aFileFilter = new FilenameFilter() {
                    private final String suffix = ".m4a";

                    @Override
                    public boolean accept(File file, String s) {
                        return s != null && s.length() > 0 && s.endsWith(suffix);
                    }
                };
                // Folders are scanned in the sorted order, so the first match is the highest
                // version that holds audio.
                for (File file : musicFingeringVersionResourceFileFolders) {
                    if (file != null && file.exists()) {
                        File[] listFiles = file.listFiles(m4aFileFilter);
                        if (listFiles != null && listFiles.length > 0) {
                            return file;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 生成和弦资源文件
     *
     * @param resourcesFolder 资源文件目录
     * @param chordName 和弦名称
     * @return 和弦资源文件
     */
    public File generateChordResourceFile(File resourcesFolder, String chordName) {
        // The chord name is used as given, e.g. "Am" gives Am.m4a, and a null name gives
        // "null.m4a".
        return new File(resourcesFolder, String.format(Locale.ENGLISH, "%1$s.m4a", chordName));
    }

    /**
     * 生成人声文件
     *
     * @return 人声原始文件
     */
    public File generateVoiceRecordFile() {
        // Only the path rec/v is returned; the recording file itself is not created.
        return new File(generateRecordResourceFile(), "v");
    }

    /**
     * 生成乐器录音的原始文件
     *
     * @return 乐器原始录音文件
     */
    public File generateMusicInstrumentRecordFile() {
        return new File(generateRecordResourceFile(), "mi");
    }

    /**
     * 生成自定义封面随机文件
     *
     * @param uri 资源地址
     * @return 随机生成的自定义封面文件
     */
    public File generateMoodCustomBackgroundRandomFile(Uri uri) {
        // The name is the hash of the uri string plus the current time in milliseconds, so the
        // same uri picked again later gets a new file.
        return new File(generateCustomBackgroundResourcesFolder(), randomName(uri.toString()));
    }

    /**
     * 生成封面资源文件
     *
     * @return 封面资源文件
     */
    public File generateMoodCoverResourceFile() {
        // Because this is g/c, the cover sits directly in the generate folder, next to its
        // subfolders.
        return new File(generateGenerateFolder(), "c");
    }

    /**
     * 生成乐谱渲染时的图片文件
     *
     * @param coverImagePosition 图片在资源文件中的位置
     * @return 乐谱渲染时的图片文件
     */
    public File generateMoodGenerateImageFile(int coverImagePosition) {
        // The name carries the position, e.g. position 2 gives g/w/i_2.
        return new File(generateMoodGenerateWorkFolder(), "i_" + coverImagePosition);
    }

    /**
     * 生成视频输出文件
     *
     * @param musicName 歌曲的名称
     * @return 视频输出文件
     */
    public File generateMoodVideoOutputFile(String musicName) {
        // Sanitizing the name keeps the file inside the output folder; for example "a/b" becomes
        // g/o/a_b.
        return new File(generateOutputFolder(), filterFileName(musicName));
    }

    /**
     * 生成视频导出的音频文件
     *
     * @param musicFile 乐曲文件
     * @return 视频导出的音频文件
     */
    public File generateMusicInstrumentAudioOutputFile(File musicFile) {
        // Builds a sibling of the music file, e.g. /x/song gives /x/song_a; if getParent is null
        // the result is relative.
        return new File(musicFile.getParent(), musicFile.getName() + "_a");
    }

    /**
     * 生成视频导出时的封面文件
     *
     * @param musicFile 乐曲文件
     * @return 视频导出时的封面
     */
    public File generateMoodCoverOutputFile(File musicFile) {
        // Same sibling scheme as the audio output, e.g. /x/song gives /x/song_c.jpg.
        return new File(musicFile.getParent(), musicFile.getName() + "_c.jpg");
    }

    /**
     * 生成录音界面的序列图资源目录
     *
     * @return 录音界面的序列图资源目录
     */
    public File generateMusicInstrumentAnimationSequenceFrameFolder() {
        // This folder is not created here, unlike the other folders under mir.
        return new File(generateRootResourcesFolder(), "anim");
    }

    /**
     * 生成录音界面的序列图资源文件
     *
     * @return 录音界面的序列图资源文件
     */
    public File generateMusicInstrumentAnimationSequenceSourceFile() {
        return new File(generateRootResourcesFolder(), "anim.zip");
    }

    /**
     * 随机文件名称
     *
     * @param key 名称关键字
     * @return 随机生成的文件名称
     */
    private String randomName(String key) {
        // Appending the time makes a repeat key yield a different hash in a later millisecond.
        return mHashUtil.md5String(key + System.currentTimeMillis());
    }

    /**
     * 过滤空的文件名称
     *
     * @param fileName 需要过滤的文件名称
     * @return 文件名称为空时返回"error",否则将路径分隔符替换为下划线后返回
     */
    private String filterFileName(String fileName) {
        // A null or empty name gives "error"; otherwise "a/b\c" becomes "a_b_c", so neither
        // separator can add a path level.
        if (fileName == null || fileName.length() <= 0) {
            return "error";
        }
        return fileName.replace('/', '_').replace('\\', '_');
    }
}
