/*
 * Gives empty callbacks for a download's start, progress, failure and success, so callers override
 * only the ones they need.
 */
package com.jalmerio.ansquestion.base.model.download;

/**
 * 下载回调
 */
public class DownloadListener
{

    public void onStart()
    {

    }

    public void onProgress(int progress, long speedPerSecond)
    {

    }

    public void onFailure()
    {

    }

    public void onSuccess()
    {

    }

}
