/*
 * Downloads an APK from a URL and launches the system installer for it. The file name is the MD5
 * of the normalized URL, so a repeat request for the same URL reuses a valid file already on disk
 * instead of fetching it again. New downloads go to a timestamped .download temp file that is
 * renamed to the final name only on success, so a partial download never carries the APK name.
 * Toasts report start and failure, and lastProgress, shared across the callbacks, throttles
 * progress logging.
 */
package com.obdeno.common.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.obdeno.common.util.ApkUtil;
import com.obdeno.common.util.Logger;
import com.obdeno.common.util.Md5Util;
import com.obdeno.common.util.UrlUtil;
import com.obdeno.common.util.ToastUtils;
import com.jalmerio.ansquestion.base.model.AppConstants;
import com.jalmerio.ansquestion.base.model.download.DownloadLauncher;
import com.jalmerio.ansquestion.base.model.download.DownloadListener;
import com.jalmerio.ansquestion.base.view.App;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class UpdateDownloader {

    private Context context;
    /**
     * Progress last logged; reset to 0 on success, so a nonzero value at onStart means an earlier
     * download by this object ended without success, which selects the "downloading" toast.
     */
    private int lastProgress = 0;

    public UpdateDownloader(Context context) {
        this.context = context;
    }

    public void download(boolean forceDownload, String downloadUrl) {
        Logger.d("forceDownload-----" +  forceDownload);
        // Clearing the whole download directory means the reuse check below cannot match an old
        // file.
        if (forceDownload) {
            ApkUtil.clearDir(getDownloadDir());
        }

        String url = UrlUtil.normalize(downloadUrl);
        String apkName = "";
        try {
            apkName = Md5Util.md5(url) + ".apk";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        String path = getDownloadDir() + apkName;
        String tempPath = getDownloadDir() + System.currentTimeMillis() + ".download";
        Logger.e(path);


        final File apkFile = new File(path);
        // Creating the parent also covers the temp file, which sits in the same directory.
        if (!apkFile.getParentFile().exists())
            apkFile.getParentFile().mkdirs();
        // The validity check keeps a corrupt or incomplete APK with the right name from being
        // installed.
        if (apkFile.exists() && ApkUtil.isApkValid(App.getInstance(), apkFile.getPath())) {
            installApk(context, apkFile);
        } else {
            final File tempFile = new File(tempPath);
            DownloadLauncher.start(url, tempFile, new DownloadListener() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (lastProgress > 0) {
                        ToastUtils.instance.showToast("下载中...");
                    } else {
                        ToastUtils.instance.showToast("开始下载");
                    }
                    Logger.i("update start");
                }

                @Override
                public void onProgress(int progress, long netTime) {
                    super.onProgress(progress, netTime);
                    // Logs only when progress moves more than 10 points: with lastProgress 20, a
                    // report of 31 logs and becomes the new baseline, while 30 does not.
                    if (progress - lastProgress > 10) {
                        Logger.i("update onProgress-----=" + progress);
                        lastProgress = progress;
                    }
                }

                @Override
                public void onFailure() {
                    super.onFailure();
                    Logger.e("update onFailure");
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    ToastUtils.instance.showToast("下载失败,请重试");
                }

                @Override
                public void onSuccess() {
                    super.onSuccess();
                    Logger.i("update onDone");
                    lastProgress = 0;

                    // The final name appears only after a finished download, so the reuse check
                    // never sees a partial file.
                    if (tempFile.renameTo(apkFile)) {
                        tempFile.delete();
                        installApk(context, apkFile);
                    } else {
                        tempFile.delete();
                        ToastUtils.instance.showToast("下载失败,请重试");
                    }
                }
            });
        }

    }

    private void installApk(Context c, File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            installApkWithProvider(c, file);
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            c.startActivity(intent);
        }
    }

    private void installApkWithProvider(Context c, File file) {
        // The authority is the package name plus ".fileprovider"; getUriForFile throws if no
        // provider with that authority covers the file's path.
        Uri apkUri = FileProvider.getUriForFile(c, App.getInstance().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

        // Grants the URI to every activity that can handle the intent, in addition to the grant
        // flag carried by the intent itself.
        List<ResolveInfo> resInfoList = c.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            c.grantUriPermission(resolveInfo.activityInfo.packageName, apkUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        c.startActivity(intent);
    }

    /**
     * Uses app-specific external storage plus the configured cache sub-path; when
     * getExternalFilesDir returns null, the resulting exception falls back to internal files
     * storage.
     */
    private String getDownloadDir() {
        String apkPath;
        try {
            apkPath = App.getInstance().getExternalFilesDir(null).getAbsolutePath() + AppConstants.PathConfig.CachePath.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            apkPath = App.getInstance().getFilesDir().getAbsolutePath() + AppConstants.PathConfig.CachePath.getPath();
        }
        return apkPath;
    }


}
