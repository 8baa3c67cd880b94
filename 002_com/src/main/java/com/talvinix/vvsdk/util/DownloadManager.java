/*
 * Downloads files over HTTP with OkHttp and keeps one task per URL in a static map shared through
 * the singleton. startInternal merges listeners into any cached task for the URL and decides
 * whether to report, restart or begin a download. executeDownload streams the body into a temp
 * file named after the final URL's MD5, renames it to the URL's last path segment and sets state 2
 * or 3. notifyFinish then posts to the main thread, reports the outcome to every listener and
 * clears them, while updateSpeed reports progress once a second as long as the state stays 1.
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

public class DownloadManager {
    /**
     * Keyed by URL. A task stays here after it finishes or fails, which lets later calls for the
     * same URL reuse its file or restart it.
     */
    private static Map<String, DownloadTask> tasks = new HashMap<>();

    private OkHttpClient httpClient = new OkHttpClient.Builder().build();


    private DownloadManager() {
    }

    private static DownloadManager instance;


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

    public interface DownloadListener2 {
        void onFinished(DownloadTask task, File file);

        void onProgress(int progress, String speed);

        void onError(String error);
    }

    public static class DownloadTask {
        String saveDir;
        String url;
        File file;
        int state = 0;//0初始，1下载中，2完成，3出错
        /**
         * A set, so the same listener object added twice is notified once; notifyFinish empties it
         * after each report.
         */
        private Set<DownloadListener2> listeners = new HashSet<>();

        long totalLength;
        long downloadedLength;
        /**
         * Downloaded byte count at the previous updateSpeed tick, used to work out bytes per
         * second.
         */
        long lastLength;
        private String errorMessage;
        private Object tag;//标记

        public boolean isDownloading() {
            return state == 1;
        }

        public boolean isFinished() {
            return state == 2;
        }

        public boolean isFailed() {
            return state == 3;
        }


        //是否下载完成
        public boolean isDone() {
            return state == 2 || state == 3;
        }

        public void setTotalLength(long totalLength) {
            this.totalLength = totalLength;
        }

        public void setDownloadedLength(long downloadedLength) {
            this.downloadedLength = downloadedLength;
        }

        public String getSaveDir() {
            if (TextUtils.isEmpty(saveDir)) {
                return AppUtils2.getVvDir().getAbsolutePath();
            }
            return saveDir;
        }

        @SuppressWarnings("unchecked")
        public <T> T getTag() {
            try {
                // The cast is unchecked, so a wrong T is not caught here; it surfaces as
                // ClassCastException where the caller uses the value.
                return (T) tag;
            } catch (Exception e) {
            }

            return null;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        //在主线程执行
        public void notifyFinish() {
            Logger.error("notifyDownloadFinish state:" + state);
            // The state is read when the posted runnable runs on the main thread, not when it is
            // posted. If it is then 0 or 1, no listener is told anything, but the set is still
            // cleared.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == 3) {
                        try {
                            if (file != null && file.exists() && file.isFile()) {
                                // The partial or empty file of a failed download is removed before
                                // the error is reported.
                                file.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for (DownloadListener2 listener : listeners) {
                            if (listener != null) {
                                if (errorMessage == null || errorMessage.length() <= 0) {
                                    errorMessage = "下载失败!";
                                }
                                listener.onError(errorMessage);
                            }
                        }
                    } else if (state == 2) {
                        for (DownloadListener2 listener : listeners) {
                            if (listener != null) {
                                listener.onProgress(100, "0kb/s");
                                listener.onFinished(DownloadTask.this, file);
                            }
                        }
                    }

                    // Clearing means each listener hears one outcome. Listeners added later
                    // through addListener or startInternal get reported by a new notifyFinish
                    // call.
                    listeners.clear();
                }
            });
        }

        /**
         * Bound to the main looper, so posted reports and speed ticks run on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        public void updateSpeed() {
            if (!isDownloading()) {
                return;
            }
            int progress = 0;
            String speed = "";
            if (totalLength <= 0) {
                progress = 0;
            } else {
                // Float math avoids integer truncation: 512 of 2048 bytes gives 0.25 * 100 = 25. A
                // totalLength of zero or less, as when the server sends no content length, keeps
                // progress at 0.
                progress = (int) (1.0f * downloadedLength / totalLength * 100);
            }
            // Bytes read since the previous tick, labelled per second because ticks are one second
            // apart; 1536 bytes gives "1.50KB/s".
            speed = FileUtils.formatFileSize(downloadedLength - lastLength) + "/s";
            Logger.info("下载速度: " + speed);
            lastLength = downloadedLength;
            // The first call comes from the OkHttp callback thread, so it only schedules the next
            // tick. Later ticks run on the main thread and reach listeners.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                for (DownloadListener2 listener : listeners) {
                    if (listener != null) {
                        listener.onProgress(progress, speed);
                    }
                }
            }

            // Reschedules itself every second; the chain stops at the first tick that finds the
            // state no longer 1.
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

        public DownloadTask(String url) {
            this.url = url;
        }

        public DownloadTask(String url, String saveDir) {
            this.url = url;
            this.saveDir = saveDir;
        }

        public Set<DownloadListener2> getListeners() {
            return listeners;
        }

        public void addListeners(Set<DownloadListener2> listeners) {
            if (listeners == null) {
                return;
            }
            this.listeners.addAll(listeners);
        }

        public void addDownloadListener(DownloadListener2 downloadListener) {
            if (downloadListener == null) {
                return;
            }
            this.listeners.add(downloadListener);
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }


        @Override
        public boolean equals(Object o) {
            // Identity is the URL alone, matching how tasks are keyed in the map.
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
     * 下载是否完成
     *
     * @param downloadTask
     * @return true 下载完成
     */
    public boolean isFinished(final DownloadTask downloadTask) {
        boolean finished = false;
        // Answers from the cached task for the URL, not from the state of the object passed in; an
        // unknown URL gives false.
        if (tasks.containsKey(downloadTask.url)) {
            DownloadTask task = tasks.get(downloadTask.url);
            finished = task.isFinished();
        }

        return finished;
    }


    /**
     * 是否在下载
     *
     * @param downloadTask
     * @return true正在下载,false不在下载
     */
    public boolean isDownloading(@NonNull final DownloadTask downloadTask) {
        boolean downloading = false;
        if (tasks.containsKey(downloadTask.url)) {
            DownloadTask task = tasks.get(downloadTask.url);
            downloading = task.isDownloading();
        }
        return downloading;
    }

    public File getFile(@NonNull DownloadTask downloadTask) {
        File file = downloadTask.getFile();
        // Prefers the file of the cached task with the same URL, falling back to the file set on
        // the passed object.
        if (tasks.containsKey(downloadTask.url)) {
            DownloadTask task = tasks.get(downloadTask.url);
            file = task.getFile();
        }

        return file;
    }

    /**
     * 添加监听对象
     *
     * @param downloadTask
     */
    public void addListener(DownloadTask downloadTask, DownloadListener2 downloadListener) {
        // Does nothing for a URL that was never started. For a task that has already ended,
        // notifyFinish delivers the stored outcome to the listeners just added.
        if (tasks.containsKey(downloadTask.url)) {
            DownloadTask task = tasks.get(downloadTask.url);
            task.addListeners(downloadTask.listeners);
            task.addDownloadListener(downloadListener);
            if (task.isDone()) {
                task.notifyFinish();
            }
        }
    }

    /**
     * 开始下载 带监听器
     *
     * @param downloadTask     下载任务
     * @param downloadListener 监听器
     */
    public synchronized void startWithListener(DownloadTask downloadTask, DownloadListener2 downloadListener) {
        startInternal(downloadTask, downloadListener, false);
    }

    /**
     * 开始下载
     *
     * @param downloadTask 下载任务
     */
    public synchronized void start(DownloadTask downloadTask) {
        startWithListener(downloadTask, null);
    }

    /**
     * @param downloadTask     下载任务
     * @param downloadListener 监听器
     * @param clean            正在下载是否重新下载,true,重新下载
     */
    public synchronized void startInternal(DownloadTask downloadTask, DownloadListener2 downloadListener, boolean clean) {
        // A null task cannot be stored, so the error goes straight to the listener on the calling
        // thread instead of through notifyFinish.
        if (downloadTask == null) {
            if (downloadListener != null)
                downloadListener.onError("下载任务不存在!");
            return;
        }
        if (TextUtils.isEmpty(downloadTask.url)) {
            // A throwaway task, never put into the map, carries the listeners and the error, so
            // the failure is still reported on the main thread.
            DownloadTask task = new DownloadTask(downloadTask.url, downloadTask.getSaveDir());
            task.addListeners(downloadTask.getListeners());
            if (downloadListener != null) {
                task.addDownloadListener(downloadListener);
            }
            task.setState(3);
            task.setErrorMessage("下载链接不能为空!");
            task.notifyFinish();
            return;
        }
        // For a known URL, the listeners join the cached task. clean forces a restart, a finished
        // task reports again at once, and a failed one is retried. A task in state 0 or 1 is left
        // alone, so its new listeners hear from the running download.
        if (tasks.containsKey(downloadTask.url)) {
            DownloadTask cached = tasks.get(downloadTask.url);
            cached.addListeners(downloadTask.listeners);
            if (downloadListener != null)
                cached.addDownloadListener(downloadListener);
            if (clean) {
                restart(cached);
            } else if (cached.isFinished()) {
                cached.notifyFinish();
            } else if (cached.isFailed()) {
                restart(cached);
            }
        } else {

            // The caller's object itself becomes the cached task; later calls with any task for
            // the same URL reach this one.
            tasks.put(downloadTask.url, downloadTask);
            if (downloadListener != null)
                downloadTask.addDownloadListener(downloadListener);
            // A task passed in with state 2 or 3 is reported without any network request.
            if (downloadTask.isDone()) {
                downloadTask.notifyFinish();
            } else {
                executeDownload(downloadTask);
            }
        }
    }

    public void restart(DownloadTask downloadTask) {
        // Resetting to 0 is what lets executeDownload pass its isDownloading guard.
        downloadTask.setState(0);
        executeDownload(downloadTask);
    }

    private void executeDownload(final DownloadTask task) {

        // Setting state 1 before enqueueing makes a second call on the same task return here, so
        // one request runs per task.
        if (task.isDownloading()) {
            return;
        }
        DebugLog.logInfo("download url:" + task.url);
        task.setState(1);

        Request request = new Request.Builder().url(task.url).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.error("okHttpClient download onFailure :" + e.getMessage());
                e.printStackTrace();
                task.setState(3);
                task.setErrorMessage(e.getMessage());
                task.notifyFinish();
            }

            @Override
            public void onResponse(Call call, Response response) {


                int code = response.code();
                Logger.info("下载任务 http code: " + code);
                // Any status other than 200, including other 2xx codes, counts as a failure.
                if (response.code() != 200) {
                    task.setState(3);
                    task.setErrorMessage("下载失败 http code: " + code);
                    task.notifyFinish();
                    return;
                }
                InputStream in = null;
                FileOutputStream out = null;
                File tempFile = null;
                try {
                    in = response.body().byteStream();

                    long totalLength = response.body().contentLength();
                    // The URL of the request that produced this response, so after redirects it
                    // names the final location; both file names are derived from it.
                    String realDownloadUrl = response.request().url().toString();
                    Logger.error("realDownloadUrl: " + realDownloadUrl);
                    // The temp name is the MD5 hex of the URL, so a later download of the same URL
                    // deletes and replaces the earlier temp file.
                    tempFile = createTempFile(task.getSaveDir(), realDownloadUrl);
                    if (tempFile == null) {
                        task.setState(3);
                        task.setErrorMessage("下载失败: 创建临时文件错误!");
                        task.setFile(tempFile);
                        task.notifyFinish();
                        return;

                    }
                    Logger.info("file download temp save path: " + tempFile.getAbsolutePath());
                    task.setTotalLength(totalLength);
                    // Set again because the speed loop started on the next line runs only while
                    // the state is 1.
                    task.setState(1);
                    task.updateSpeed();
                    byte[] buff = new byte[2048];
                    int len = 0;
                    long readCurrent = 0;
                    out = new FileOutputStream(tempFile);
                    while ((len = in.read(buff)) != -1) {
                        out.write(buff, 0, len);
                        readCurrent += len;
                        // Updated after every chunk of up to 2048 bytes, so the next updateSpeed
                        // tick sees the running total.
                        task.setDownloadedLength(readCurrent);
                    }
                    out.flush();

                    File finalFile = renameDownloadedFile(tempFile, task.getSaveDir(), realDownloadUrl);

                    Logger.info("file download complete save path: " + finalFile.getAbsolutePath() + " length:" + FileUtils.formatFileSize(finalFile.length()));
                    // An empty result, for example a 200 response with no body, counts as a
                    // failure, and notifyFinish then deletes the file.
                    if (finalFile.length() <= 0) {
                        task.setState(3);
                        task.setErrorMessage("下载失败: 文件不存在!");
                        task.setFile(finalFile);
                        task.notifyFinish();
                    } else {
                        task.setState(2);
                        task.setFile(finalFile);
                        task.setErrorMessage("下载完成!");
                        task.notifyFinish();
                    }


                } catch (Exception e) {
                    Logger.error("okHttpClient download onResponse exception :" + e.getMessage());
                    e.printStackTrace();
                    task.setState(3);
                    task.setErrorMessage("下载失败: " + e.getMessage());
                    // tempFile may be null or partly written; notifyFinish deletes it if it exists
                    // as a regular file.
                    task.setFile(tempFile);
                    task.notifyFinish();
                } finally {
                    try {
                        if (in != null)
                            in.close();
                    } catch (IOException e) {
                    }

                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }

        });

    }

    private static boolean ensureDir(String dirPath) {
        File file = new File(dirPath);
        boolean exists = file.exists();
        if (exists) {
            if (file.isDirectory()) {
                return true;
            } else {
                // A regular file at the directory path is deleted so the directory can be created
                // in its place.
                if (!file.delete()) {
                    return false;
                }
                return file.mkdirs();
            }
        } else {
            return file.mkdirs();
        }
    }

    private File createTempFile(String saveDir, String downloadUrl) {
        String fileName = Md5Util.md5Hex(downloadUrl);
        if (!ensureDir(saveDir)) {
            return null;
        }
        return createFile(saveDir, fileName);
    }


    @NonNull
    private static File createFile(String saveDir, String fileName) {
        File desFile = new File(saveDir, fileName); //保存的完整路径
        // An existing file of the same name is deleted first; null comes back when deletion or
        // creation fails.
        if (desFile.exists()) {
            if (!desFile.delete()) {
                return null;
            }
        }
        try {
            if (!desFile.createNewFile()) {
                return null;
            }
            return desFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static File renameDownloadedFile(File tempFile, String saveDir, String downloadUrl) {
        String fileName = null;
        try {
            int lastIndex = downloadUrl.lastIndexOf("/");
            // Takes the text after the last slash and strips the characters \ / : * ? " < > |. A
            // URL ending in "/app.apk?v=1" gives "app.apkv=1", which contains ".apk" without
            // ending in it and so becomes "app.apkv=1.apk".
            fileName = downloadUrl.substring(lastIndex + 1);
            fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "");
            if (fileName.contains(".apk") && !fileName.endsWith(".apk")) {
                fileName = fileName + ".apk";
            }
        } catch (Exception e) {
            return tempFile;
        }
        File actuallyFile = new File(saveDir, fileName);
        // A file left by an earlier download with the same name is replaced.
        if (actuallyFile.exists()) {
            actuallyFile.delete();
        }
        // When the rename fails, the task keeps the MD5-named temp file.
        return tempFile.renameTo(actuallyFile) == true ? actuallyFile : tempFile;
    }
}
