/*
 * Implements the image pipeline's cache statistics tracker with every callback left empty, so it
 * can be supplied wherever a tracker is required while recording nothing. Each hit, miss, put and
 * fetch-failure event is received and ignored, and no state is kept between calls.
 */
package com.obdeno.common.image;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.cache.ImageCacheStatsTracker;

public class EmptyImageListener implements ImageCacheStatsTracker {
    @Override
    public void onBitmapCachePut() {

    }

    @Override
    public void onBitmapCacheHit(CacheKey key) {

    }

    @Override
    public void onBitmapCacheMiss() {

    }

    @Override
    public void onMemoryCacheHit(CacheKey key) {

    }

    @Override
    public void onMemoryCachePut() {

    }

    @Override
    public void onStagingAreaHit(CacheKey key) {

    }

    @Override
    public void onMemoryCacheMiss() {

    }

    @Override
    public void onDiskCacheHit(CacheKey key) {

    }

    @Override
    public void onStagingAreaMiss() {

    }

    @Override
    public void onDiskCacheMiss() {

    }

    @Override
    public void onDiskCacheGetFail() {

    }

    /**
     * Registration hands the tracker a reference to a memory cache; it is not retained here.
     */
    @Override
    public void registerBitmapMemoryCache(CountingMemoryCache<?, ?> cache) {

    }

    @Override
    public void registerEncodedMemoryCache(CountingMemoryCache<?, ?> cache) {

    }
}
