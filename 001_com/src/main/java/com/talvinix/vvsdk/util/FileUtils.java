/*
 * Small file helpers that read a file into a string, write or append text with parent directories
 * created, delete trees and format byte counts. IO errors in reading and writing are rethrown as
 * RuntimeException, while missing input gives null or false.
 */
package com.talvinix.vvsdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

public class FileUtils {

    /**
     * Returns null when the path is not a regular file; otherwise the lines are joined as readFile
     * does.
     */
    public static String readFileToString(File file, String charSet) {
        StringBuilder content = readFile(file.getAbsolutePath(), charSet);
        if (content != null) {
            return content.toString();
        }
        return null;
    }

    /**
     * 读取文件内容
     *
     * @param filePath 文件路径
     * @param charSet  文件字符编码
     */
    public static StringBuilder readFile(String filePath, String charSet) {
        File file = new File(filePath);
        if (!file.isFile()) return null;
        StringBuilder content = new StringBuilder("");
        BufferedReader reader = null;
        try {
            InputStreamReader input = new InputStreamReader(new FileInputStream(file), charSet);
            reader = new BufferedReader(input);
            String line;
            while ((line = reader.readLine()) != null) {
                // The separator goes in only once the content is non-empty, so lines "a", "b"
                // become "a\r\nb", and leading empty lines add nothing.
                if (!content.toString().equals("")) {
                    content.append("\r\n");
                }
                content.append(line);
            }
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return content;
    }

    public static boolean writeFile(String path, String str, boolean append) {
        // Empty text returns false without creating or touching the file.
        if (StringUtil.isEmpty((CharSequence) str)) return false;
        FileWriter fs = null;
        try {
            // The return value is ignored; if the directory is still missing, FileWriter throws
            // and that surfaces as a RuntimeException.
            ensureParentDir(path);
            fs = new FileWriter(path, append);
            fs.write(str);
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            IoUtils.closeQuietly(fs);
        }
        return true;
    }

    public static boolean writeFileOverwrite(String path, String str) {
        return writeFile(path, str, false);
    }

    public static String getParentDir(String path) {
        if (StringUtil.isEmpty((CharSequence) path)) return path;
        // Example: "dir/sub/a.txt" gives "dir/sub", while "a.txt" with no separator gives an empty
        // string.
        int lastIdx = path.lastIndexOf(File.separator);
        if (lastIdx == -1) return "";
        return path.substring(0, lastIdx);
    }

    /**
     * 确保父目录存在
     */
    public static boolean ensureParentDir(String path) {
        String parentDir = getParentDir(path);
        // A path without a parent part gives false even though no directory is needed.
        if (StringUtil.isEmpty((CharSequence) parentDir)) return false;
        File f = new File(parentDir);
        return f.exists()&&f.isDirectory() ? true : f.mkdirs();
    }

    /**
     * 删除文件或文件夹及所有下级节点
     */
    public static boolean deleteRecursively(String path) {
        // An empty path or a path that does not exist counts as already deleted.
        if (StringUtil.isEmpty(path)) return true;
        File f = new File(path);
        if (!f.exists()) return true;
        // 文件
        if (f.isFile()) {
            return f.delete();
        }
        // 文件夹
        if (f.isDirectory()) {
            File[] fList = f.listFiles();
            // Child delete results are ignored; the final delete of this directory fails if any
            // child remains.
            for (File l : fList) {
                if (l.isFile()) {
                    l.delete();
                } else if (l.isDirectory()) {
                    deleteRecursively(l.getAbsolutePath());
                }
            }
            return f.delete();
        }

        return false;
    }


    /**
     * 格式化文件的大小
     */
    public static String formatFileSize(long size) {
        String fileLenghtStr;
        // "#.00" keeps two decimals, so 500 gives "500.00B" and 1536 gives 1536 / 1024 = 1.5,
        // shown as "1.50KB"; zero or negative sizes give "0.00B".
        DecimalFormat df = new DecimalFormat("#.00");
        if (size <= 0) {
            fileLenghtStr = "0.00B";
        } else if (size < 1024) {
            fileLenghtStr = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileLenghtStr = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileLenghtStr = df.format((double) size / 1048576) + "MB";
        } else {
            fileLenghtStr = df.format((double) size / 1073741824) + "GB";
        }
        return fileLenghtStr;
    }

}
