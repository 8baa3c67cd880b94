/*
 * Downloads files over HTTP into a local directory and reports the result to listeners on the main
 * thread. A private static map holds one registered DownloadTask per URL, so later start calls for
 * the same URL reuse that task and merge their listeners into it instead of downloading again.
 * executeDownload enqueues an OkHttp call, streams the body into a temporary file, renames it
 * after the last segment of the final URL, then sets the task state and calls notifyFinish.
 * notifyFinish posts to the main looper, delivers onError or onFinished to every listener, and
 * then clears the listener set.
 */
package com.talvinix.vvsdk.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载管理
 */
public class DownloadManager {

    /**
     * 下载任务列表
     */
    private static Map<String, DownloadTask> tasks = new HashMap<>();

    /**
     * One client built with default builder settings, shared by every download; OkHttp follows
     * redirects by default, so the response seen in onResponse is the final one.
     */
    private OkHttpClient httpClient;
    private static DownloadManager instance;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * DownloadTask 对应的下载文件，已经下载完毕
     *
     * @param task
     * @return
     */
    public boolean isFinished(final DownloadTask task) {
        // Only the registered task for this URL is checked; the state of the argument itself is
        // ignored, so an unregistered URL gives false.
        if (tasks.containsKey(task.url)) {
            DownloadTask data = tasks.get(task.url);
            return data.isFinished();
        }
        return false;
    }

    /**
     * 任务是否执行中
     *
     * @return boolean
     */
    public boolean isDownloading(@NonNull DownloadTask task) {
        if (tasks.containsKey(task.url)) {
            DownloadTask data = tasks.get(task.url);
            return data.isDownloading();
        }
        return false;
    }

    private DownloadManager() {
        httpClient = new OkHttpClient.Builder().build();
    }

    /**
     * 获取文件
     *
     * @param task 下载任务
     * @return 文件
     */
    public File getFile(@NonNull DownloadTask task) {
        // For an unregistered URL this falls back to the argument's own file, which stays null
        // unless setFile was called on it.
        if (tasks.containsKey(task.url)) {
            DownloadTask data = tasks.get(task.url);
            return data.getFile();
        }
        return task.getFile();
    }

    /**
     * 添加下载进度监听
     *
     * @param task     下载任务
     * @param listener 进度监听
     */
    public void addListener(DownloadTask task, DownloadListener2 listener) {
        // Does nothing for an unregistered URL, so the listener is dropped; for a registered one
        // that is already done, the result is delivered at once because no further notifyFinish
        // would come.
        if (tasks.containsKey(task.url)) {
            DownloadTask data = tasks.get(task.url);
            data.addListeners(task.listeners);
            data.addDownloadListener(listener);
            if (data.isDone()) {
                data.notifyFinish();
            }
        }
    }

    /**
     * 开始下载
     *
     * @param task 下载任务
     */
    public synchronized void start(DownloadTask task) {
        // Same as startWithListener with no extra listener, so reExecute is false and a
        // registered, finished task is reported rather than downloaded again.
        this.startWithListener(task, null);
    }

    /**
     * 重新下载
     *
     * @param task
     */
    public void restart(DownloadTask task) {
        // Resetting to IDLE clears the DOWNLOADING guard in executeDownload, so a new request is
        // always enqueued for this task.
        task.setState(DownloadTask.IDLE);
        executeDownload(task);
    }

    /**
     * 设置下载任务进度监听
     *
     * @param task     下载任务
     * @param listener 下载进度监听
     */
    public synchronized void startWithListener(DownloadTask task, DownloadListener2 listener) {
        this.startInternal(task, listener, false);
    }

    /**
     * 开始下载
     *
     * @param task     下载任务
     * @param listener 下载进度监听
     */
    public synchronized void startInternal(DownloadTask task, DownloadListener2 listener, boolean reExecute) {
        // With no task there is nowhere to record a state, so only the passed listener hears of
        // the error.
        if (task == null) {
            if (listener != null)
                listener.onError("下载任务不存在!");
            return;
        }
        // A fresh task is built only to carry the error through the normal notifyFinish path; it
        // is not stored in the map.
        if (TextUtils.isEmpty(task.url)) {
            DownloadTask data = new DownloadTask(task.url, task.getSaveDir());
            data.addListeners(task.getListeners());
            if (listener != null)
                data.addDownloadListener(listener);
            data.setState(DownloadTask.FAILURE);
            data.setErrorMessage("下载链接不能为空!");
            data.notifyFinish();
            return;
        }
        // The argument is not stored when its URL is already registered; only its listeners move
        // over. Without reExecute, a finished task is reported, a failed one is retried, and one
        // still downloading just gains the listeners, which it notifies when it ends.
        if (tasks.containsKey(task.url)) {
            DownloadTask data = tasks.get(task.url);
            data.addListeners(task.listeners);
            if (listener != null) {
                data.addDownloadListener(listener);
            }
            if (reExecute) {
                restart(data);
            } else {
                //已下载完成
                if (data.isFinished()) {
                    //通知完成
                    data.notifyFinish();
                    //失败的 重新下载
                } else if (data.isFailed()) {
                    restart(data);
                }
            }
        } else {
            // The first task for a URL becomes the registered one; nothing in this class removes
            // entries, so it stays for the life of the process.
            tasks.put(task.url, task);
            if (listener != null) {
                task.addDownloadListener(listener);
            }
            // A task handed in already FINISHED or FAILURE is reported without any network
            // request.
            if (task.isDone()) {
                task.notifyFinish();
            } else {
                executeDownload(task);
            }
        }
    }

    private void executeDownload(DownloadTask task) {
        // Setting DOWNLOADING before enqueueing means repeated calls that arrive before the
        // response do not start a second request.
        if (!task.isDownloading()) {
            DebugLog.logInfo("download url:" + task.url);
            task.setState(DownloadTask.DOWNLOADING);
            final Request request = new Request.Builder()
                    .url(task.url)
                    .build();
            // Both callbacks run on an OkHttp background thread; listeners are reached only
            // through notifyFinish, which moves delivery to the main thread.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.error("okHttpClient download onFailure :" + e.getMessage());
                    e.printStackTrace();
                    task.setState(DownloadTask.FAILURE);
                    task.setErrorMessage(e.getMessage());
                    task.notifyFinish();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    InputStream is = null;
                    long total = 0;
                    FileOutputStream fos = null;
                    File tempFile = null;
                    byte[] buf = new byte[2048];
                    int len;
                    try {
                        int httpCode = response.code();
                        Logger.info("下载任务 http code: " + httpCode);
                        // Only an exact 200 counts as success, so for example a 206 or 304 ends as
                        // a failure with the code in the message.
                        if (response.code() != 200) {
                            task.setState(DownloadTask.FAILURE);
                            task.setErrorMessage("下载失败 http code: " + httpCode);
                            task.notifyFinish();
                            return;
                        }
                        is = response.body().byteStream();
                        // contentLength is -1 when the server sends no length; updateSpeed then
                        // reports 0 percent because totalLength is not positive.
                        total = response.body().contentLength();
                        // The URL after any redirects is used both to name the temporary file and
                        // to name the final file.
                        String realDownloadUrl = response.request().url().toString();
                        Logger.error("realDownloadUrl: " + realDownloadUrl);
                        // The temporary file is named from Md5Util.md5Hex of the final URL inside
                        // the save directory; any file already at that name is deleted first, and
                        // null means the directory or file could not be created.
                        tempFile = createTempFile(task.getSaveDir(), realDownloadUrl);
                        if (tempFile == null) {
                            task.setState(DownloadTask.FAILURE);
                            task.setErrorMessage("下载失败: " + "创建临时文件错误!");
                            task.setFile(tempFile);
                            task.notifyFinish();
                            return;
                        }
                        Logger.info("file download temp save path: " + tempFile.getAbsolutePath());
                        task.setTotalLength(total);
                        task.setState(DownloadTask.DOWNLOADING);
                        // This first call runs on the background thread, so its main-looper check
                        // skips the listeners, but it schedules itself on the main handler every
                        // 1000 ms until the state leaves DOWNLOADING.
                        task.updateSpeed();
                        fos = new FileOutputStream(tempFile);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // The running byte count is what updateSpeed reads on each tick to
                            // work out percent and speed.
                            task.setDownloadedLength(sum);
                        }
                        fos.flush();
                        // If renaming fails the temporary file is kept under its hashed name and
                        // is still reported as the download.
                        File downloadedFile = renameDownloadedFile(tempFile, task.getSaveDir(), realDownloadUrl);
                        Logger.info("file download complete save path: " + downloadedFile.getAbsolutePath() + " length:" + FileUtils.formatFileSize(downloadedFile.length()) + "");
                        // An empty result is treated as a failure; because the state is FAILURE,
                        // notifyFinish deletes the file.
                        if (downloadedFile.length() <= 0) {
                            task.setState(DownloadTask.FAILURE);
                            task.setErrorMessage("下载失败: " + "文件不存在!");
                            task.setFile(downloadedFile);
                            task.notifyFinish();
                        } else {
                            // State and file must be set before notifyFinish, since the posted
                            // runnable reads them when it runs on the main thread.
                            task.setState(DownloadTask.FINISHED);
                            task.setFile(downloadedFile);
                            task.setErrorMessage("下载完成!");
                            task.notifyFinish();
                        }
                    } catch (Exception e) {
                        Logger.error("okHttpClient download onResponse exception :" + e.getMessage());
                        e.printStackTrace();
                        task.setState(DownloadTask.FAILURE);
                        task.setErrorMessage("下载失败: " + e.getMessage());
                        // Setting the partial temporary file here lets notifyFinish delete it, as
                        // the state is FAILURE.
                        task.setFile(tempFile);
                        task.notifyFinish();
                    } finally {
                        // Closing is best effort; errors while closing are ignored and do not
                        // change the outcome already reported.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 下载进度监听
     */
    public interface DownloadListener2 {
        /**
         * 进度
         *
         * @param percent 下载百分比
         * @param speed   速度
         */
        void onProgress(int percent, String speed);

        /**
         * 完成
         */
        void onFinished(DownloadTask task, File file);

        /**
         * 失败
         *
         * @param message 提示消息
         */
        void onError(String message);
    }

    /**
     * 下载任务
     */
    public static class DownloadTask {
        /**
         * Task states; isDone treats FINISHED and FAILURE as terminal, and restart returns a task
         * to IDLE.
         */
        public static final int IDLE = 0;
        public static final int DOWNLOADING = 1;
        public static final int FINISHED = 2;
        public static final int FAILURE = 3;
        long totalLength;
        long downloadedLength;
        File file;
        String url;
        String saveDir;
        /**
         * downloadedLength at the previous progress tick; the difference to the current value is
         * the byte count for the last second.
         */
        long lastLength;
        /**
         * Bound to the main looper, so notifyFinish delivery and every rescheduled progress tick
         * run on the main thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        int state = IDLE;
        private Object tag;
        private String errorMessage;
        /**
         * A HashSet, so the same listener object is stored once; it is emptied after every
         * notifyFinish.
         */
        private Set<DownloadListener2> listeners = new HashSet<>();

        /**
         * Leaves saveDir null, so getSaveDir falls back to the default directory.
         */
        public DownloadTask(String url) {
            this.url = url;
        }

        public boolean isDownloading() {
            return state == DOWNLOADING;
        }

        public boolean isFinished() {
            return state == FINISHED;
        }

        public boolean isFailed() {
            return state == FAILURE;
        }

        public boolean isDone() {
            return state == FINISHED || state == FAILURE;
        }

        public void setTotalLength(long totalLength) {
            this.totalLength = totalLength;
        }

        public void setDownloadedLength(long downloadedLength) {
            this.downloadedLength = downloadedLength;
        }

        public String getSaveDir() {
            // A null or empty saveDir resolves to the absolute path of AppUtils2.getVvDir().
            if (TextUtils.isEmpty(saveDir)) {
                return AppUtils2.getVvDir().getAbsolutePath();
            }
            return this.saveDir;
        }

        public DownloadTask(String url, String saveDir) {
            this.url = url;
            this.saveDir = saveDir;
        }

        /**
         * 获取tag
         *
         * @param <T> 泛型标识
         * @return 返回tag
         */
        public <T> T getTag() {
            // The cast is unchecked because of erasure; a wrong T only fails later, at the
            // caller's assignment.
            T result = null;
            try {
                result = (T) tag;
            } catch (Exception ignored) {
            }
            return result;
        }

        /**
         * 设置tag
         *
         * @param tag 标记
         */
        public void setTag(Object tag) {
            this.tag = tag;
        }

        /**
         * 通知监听
         */
        public void notifyFinish() {
            // State, file and message are read when the runnable runs on the main thread, not at
            // the time of posting.
            Logger.error("notifyDownloadFinish state:" + this.state);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (DownloadTask.this.state == FAILURE) {
                        try {
                            // A failed task deletes its file, if it is a regular file, before the
                            // listeners are told.
                            if (file != null && file.exists() && file.isFile()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for (DownloadListener2 listener : listeners) {
                            if (listener != null) {
                                // An empty or null message is replaced by a default text, and it
                                // stays set on the task.
                                if (errorMessage == null || errorMessage.length() <= 0)
                                    errorMessage = "下载失败!";
                                listener.onError(errorMessage);
                            }
                        }
                    } else if (DownloadTask.this.state == FINISHED) {
                        for (DownloadListener2 listener : listeners) {
                            if (listener != null) {
                                // Each listener first gets a final 100 percent progress call, then
                                // onFinished with the task and its file.
                                listener.onProgress(100, "0kb/s");
                                listener.onFinished(DownloadTask.this, file);
                            }
                        }
                    }
                    // Clearing means each listener is notified at most once; a later notifyFinish
                    // with no newly added listeners notifies no one.
                    listeners.clear();
                }
            });
        }

        public void updateSpeed() {
            if (!isDownloading()) return;
            // Example: 512 of 2048 bytes gives 512 / 2048 × 100 = 25. The speed string is the byte
            // difference since the last tick, which is one second apart, formatted by
            // FileUtils.formatFileSize.
            int percent = totalLength <= 0 ? 0 : (int) (downloadedLength * 1f / totalLength * 100);
            String speed = FileUtils.formatFileSize(downloadedLength - lastLength) + "/s";
            Logger.info("下载速度: " + speed);
            lastLength = downloadedLength;
            // Listeners are only called on the main thread; a call from any other thread only logs
            // and reschedules.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                for (DownloadListener2 listener : listeners) {
                    if (listener != null) {
                        listener.onProgress(percent, speed);
                    }
                }
            }
            // Reschedules on the main handler; the loop stops on the first tick that finds the
            // state is no longer DOWNLOADING.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSpeed();
                }
            }, 1000);
        }

        public void setState(int state) {
            this.state = state;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public Set<DownloadListener2> getListeners() {
            return listeners;
        }

        public void addListeners(Set<DownloadListener2> listeners) {
            if (listeners == null) return;
            this.listeners.addAll(listeners);
        }

        public void addDownloadListener(DownloadListener2 listener) {
            if (listener == null) return;
            this.listeners.add(listener);
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }

        /**
         * Equality and hashCode use only the URL, matching the key used in the tasks map.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DownloadTask that = (DownloadTask) o;

            return url != null ? url.equals(that.url) : that.url == null;

        }

        @Override
        public int hashCode() {
            return url != null ? url.hashCode() : 0;
        }
    }

    /**
     * A plain file at the path is deleted and replaced by a directory; returns true only if a
     * directory exists at the path afterwards.
     */
    private static boolean ensureDir(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                return true;
            } else {
                return file.delete() && file.mkdirs();
            }
        } else {
            return file.mkdirs();
        }
    }

    /**
     * Returns null when the save directory cannot be created or made into a directory.
     */
    private File createTempFile(String saveDir, String realDownloadUrl) {
        String fileName = Md5Util.md5Hex(realDownloadUrl);
        if (ensureDir(saveDir)) {
            return createFile(saveDir, fileName);
        }
        return null;
    }

    /**
     * Deletes any existing file with that name, then creates an empty one; returns null if either
     * step fails.
     */
    @NonNull
    private static File createFile(String saveDir, String fileName) {
        File tmpFile;
        tmpFile = new File(saveDir, fileName);
        if (tmpFile.exists()) {
            if (!tmpFile.delete()) {
                return null;
            }
        }
        try {
            if (tmpFile.createNewFile()) {
                return tmpFile;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: the final URL ends in "app.apk?x=1"; the last segment loses the characters \ / : *
     * ? " < > |, giving "app.apkx=1", which contains ".apk" but does not end with it, so it
     * becomes "app.apkx=1.apk".
     */
    private static File renameDownloadedFile(File tempFile, String saveDir, String realDownloadUrl) {
        String fileName;
        try {
            fileName = realDownloadUrl.substring(realDownloadUrl.lastIndexOf("/") + 1);
            fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "");
            if (fileName.contains(".apk") && !fileName.endsWith(".apk")) {
                fileName += ".apk";
            }
        } catch (Exception e) {
            // If building the name throws, the temporary file is returned under its hashed name.
            return tempFile;
        }
        File downloadedFile = new File(saveDir, fileName);
        // Any earlier file with the same name is deleted first so the rename can take its place.
        if (downloadedFile.exists()) {
            downloadedFile.delete();
        }
        // renameTo reports failure by returning false, in which case the temporary file is
        // returned unchanged.
        if (tempFile.renameTo(downloadedFile)) {
            return downloadedFile;
        }
        return tempFile;
    }

}
