/*
 * Starts a background download. The URL, target file and listener go into a new DownloadTask,
 * which runs on AsyncTask's shared thread pool, so several downloads can run at once.
 */
package com.jalmerio.ansquestion.base.model.download;

import android.os.AsyncTask;

import com.obdeno.common.util.UrlUtil;

import java.io.File;

/**
 * 开始下载
 */
public class DownloadLauncher
{
    public static void start(String url, File file, DownloadListener listener)
    {
        // On an empty URL or a null file it returns quietly, and the listener gets no callback at
        // all.
        if(UrlUtil.isEmpty(url) || file == null) return;

        DownloadTask downloadTask = new DownloadTask(url, file, listener);
        try
        {
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
