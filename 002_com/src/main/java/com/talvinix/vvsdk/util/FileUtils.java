/*
 * Text-file and path helpers: reading a file into a string with a given encoding, writing or
 * appending text after creating parent directories, deleting trees, and formatting byte counts
 * with binary units. IO failures while reading or writing are rethrown as RuntimeException.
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

    public static String readFileToString(File file, String encoding) {
        StringBuilder sb = readFile(file.getAbsolutePath(), encoding);
        if (sb != null) {
            return sb.toString();
        }
        return null;
    }

    public static StringBuilder readFile(String path, String encoding) {
        File file = new File(path);
        StringBuilder content = new StringBuilder("");
        // A missing path or a directory gives null rather than empty text, and readFileToString
        // passes that null on.
        if (file == null || !file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            InputStreamReader in = new InputStreamReader(new FileInputStream(file), encoding);
            reader = new BufferedReader(in);
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with \r\n, and the last line gets none. The separator is
                // added only once content is non-empty, so leading empty lines vanish: lines ""
                // and "a" give "a".
                if (!content.toString().equals("")) {
                    content.append("\r\n");
                }
                content.append(line);
            }
            return content;

        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }

    }

    public static boolean writeFile(String filePath, String content, boolean append) {
        // Null or empty content returns false before the file is opened, so this cannot truncate a
        // file to empty.
        if (StringUtil.isEmpty(content)) {
            return false;
        }
        FileWriter fileWriter = null;
        try {
            // The result is ignored. If the directory cannot be made, the FileWriter constructor
            // throws, and that becomes a RuntimeException.
            ensureParentDir(filePath);
            fileWriter = new FileWriter(filePath, append);
            fileWriter.write(content);
            return true;
        } catch (IOException e) {
            throw new RuntimeException("IOException occurred. ", e);
        } finally {
            IoUtils.closeQuietly(fileWriter);
        }
    }

    public static boolean writeFileOverwrite(String filePath, String content) {
        return writeFile(filePath, content, false);
    }

    public static String getParentDir(String filePath) {
        if (StringUtil.isEmpty(filePath)) {
            return filePath;
        }
        // "dir/a.txt" gives "dir" and a name without a separator gives "". "/a.txt" also gives ""
        // because the separator sits at index 0, so ensureParentDir returns false for files at the
        // root.
        int index = filePath.lastIndexOf(File.separator);
        if (index == -1) {
            return "";
        }
        return filePath.substring(0, index);
    }

    public static boolean ensureParentDir(String filePath) {
        String parentDirPath = getParentDir(filePath);
        if (StringUtil.isEmpty(parentDirPath)) {
            return false;
        }
        File destDir = new File(parentDirPath);
        if (destDir.exists() && destDir.isDirectory()) {
            return true;
        }
        return destDir.mkdirs();
    }

    public static boolean deleteRecursively(String filePath) {
        // An empty path, or one that does not exist, counts as already deleted.
        if (StringUtil.isEmpty(filePath)) {
            return true;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return true;
        }
        if (file.isFile()) {
            return file.delete();
        }
        if (!file.isDirectory()) {
            return false;
        }
        for (File f : file.listFiles()) {
            if (f.isFile()) {
                // Results of deleting children are not checked; a child that remains makes the
                // final delete of this directory fail and return false.
                f.delete();
            } else if (f.isDirectory()) {
                deleteRecursively(f.getAbsolutePath());
            }
        }
        return file.delete();
    }


    public static String formatFileSize(long fileSize) {
        // Thresholds step by 1024: 512 gives "512.00B", 1536 gives "1.50KB" and 1048576 gives
        // "1.00MB", while zero and negatives give "0.00B". DecimalFormat uses the default locale's
        // decimal separator.
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (fileSize <= 0) {
            fileSizeString = "0.00B";
        } else if (fileSize < 1024) {
            fileSizeString = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            fileSizeString = df.format((double) fileSize / 1024) + "KB";
        } else if (fileSize < 1073741824) {
            fileSizeString = df.format((double) fileSize / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileSize / 1073741824) + "GB";
        }
        return fileSizeString;
    }
}
