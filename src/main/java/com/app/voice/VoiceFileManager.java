/*
 * Keeps the folder for recorded voice files, built once as the cache root directory plus
 * yyhlvoice, and turns record names into paths inside it. The first getInstance call builds the
 * path and creates the folder if it is missing. getFilePath appends ".amr" to a name, while
 * findExistingFile takes the name exactly as given.
 */
package com.app.voice;

import com.app.LookApplication;
import com.base.util.LogUtil;
import com.base.util.cache.CacheUtil;

import java.io.File;

/**
 * 语音存放文件管理器
 *
 */
public class VoiceFileManager {
    private final String voiceFolderName = "yyhlvoice";

    private static StringBuffer dirPath = null;

    private static VoiceFileManager instance = null;

    /**
     * 创建语音文件夹根目录
     */
    private VoiceFileManager() {
        dirPath = new StringBuffer("");
        dirPath.append(CacheUtil.getRootDir(LookApplication.getInstance()));
        dirPath.append(File.separator);
        dirPath.append(voiceFolderName);

        try {
            File dirFile = new File(dirPath.toString().trim());
            if (!dirFile.exists()) {
                // mkdir creates only the final folder, and its result is not checked.
                dirFile.mkdir();
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
    }

    /**
     * 得到文件管理实例
     */
    public static VoiceFileManager getInstance() {
        instance = instance == null ? new VoiceFileManager() : instance;
        return instance;
    }

    /**
     * 语音的文件目录
     */
    public String getDirPath() {
        return dirPath.toString().trim();
    }

    /**
     * 语音文件的后缀名
     */
    public String getFileSuffix() {
        return ".amr";
    }

    /**
     * 语音文件的路径
     */
    public String getFilePath(String fileName) {

        // For the name abc this yields the folder path, a separator, then abc.amr.
        StringBuffer fileUrl = new StringBuffer("");
        fileUrl.append(this.getDirPath());
        fileUrl.append(File.separator);
        fileUrl.append(fileName);
        fileUrl.append(this.getFileSuffix());
        return fileUrl.toString().trim();
    }

    /**
     * 判断语音文件是否存在，存在则返回其路径，否则返回null
     */
    public String findExistingFile(String fileName) {
        try {
            // No suffix is appended, so a caller passes abc.amr to find the file that
            // getFilePath("abc") names; any exception yields null.
            String filePath = this.getDirPath() + File.separator + fileName;
            File file = new File(filePath);
            if (file.exists()) {
                return filePath;
            }
        } catch (Exception e) {
        }

        return null;
    }
}
