/*
 * Stores string content together with a numeric id on disk under MD5-hashed keys, using a
 * DiskLruCache opened once in the constructor. The directory lies in external cache storage when
 * that is mounted or not removable, otherwise in internal cache storage, with a 10 MiB limit and
 * one value per entry. writeAsync packs the id as a 13-digit zero-padded prefix in front of the
 * content on a new thread, and readEntry splits that prefix off again. If opening fails, cache
 * stays null and both methods do nothing, with readEntry returning an empty ContentItem.
 */
package com.obdeno.common.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class DiskCache {

    /**
     * Null when opening failed; writeAsync and readEntry check it before use.
     */
    private DiskLruCache cache;

    public DiskCache(Context c) {
        openCache(c);
    }

    private File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Falls back to 1 when the package lookup fails.
     */
    public int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    private void openCache(Context context) {
        try {
            File cacheDir = getDiskCacheDir(context, "data");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // DiskLruCache treats a changed app version as an invalid cache and clears it, so
            // upgrades start empty; valueCount 1 means each entry holds a single value at index 0.
            cache = DiskLruCache.open(cacheDir, getAppVersion(context), 1, 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns any key into a lowercase hex MD5 string that suits DiskLruCache's key rules, and falls
     * back to the decimal hashCode if MD5 is unavailable.
     */
    private String hashKey(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHex(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Pads single-digit bytes, so 0x0A gives "a" and becomes "0a"; each byte yields
            // exactly two characters.
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public void writeAsync(final String key, final ContentItem contentItem) {
        if (cache != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String subKey = hashKey(key);
                        // edit returns null while another editor holds the same key, and in that
                        // case the write is skipped.
                        DiskLruCache.Editor editor = cache.edit(subKey);
                        if (editor != null) {
                            if (contentItem != null && contentItem.getContent() != null && contentItem.getContent().length() > 0) {
                                // For id 42 this writes "0000000000042" followed by the content,
                                // which is the layout readEntry expects.
                                editor.set(0, String.format(Locale.US, "%013d", contentItem.getId()) + contentItem.getContent());
                                editor.commit();
                            } else {
                                // Aborting releases the editor so later writes to this key can go
                                // ahead.
                                editor.abort();
                            }
                        }
                        cache.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns a new ContentItem in every case; its fields stay at their defaults when the cache is
     * closed, the key is absent or the stored string is 13 characters or shorter.
     */
    public synchronized ContentItem readEntry(String key) {
        ContentItem contentItem = new ContentItem();
        if (cache != null) {
            try {
                String subKey = hashKey(key);
                DiskLruCache.Snapshot snapshot = cache.get(subKey);
                if (snapshot != null) {
                    String content = snapshot.getString(0);
                    // the first 13 characters hold the id (zero-padded), the rest is the content
                    if (content != null && content.length() > 13) {
                        contentItem.setId(Long.parseLong(content.substring(0, 13)));
                        contentItem.setContent(content.substring(13, content.length()));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return contentItem;
    }

}
