package com.obdeno.common.http.request;

import com.obdeno.common.proxy.ResultCallback;

import e.ab;
import e.v;
import e.w;

import f.f_2;
import f.g_2;
import f.j;
import f.p;
import f.x;

/**
 * Reports upload progress of the wrapped body to the callback while it is written.
 */
public class ProgressRequestBody extends ab {
  private w delegate;
  private ResultCallback callback;
  private long startTime;
  private g_2 sink;

  public ProgressRequestBody(w fileData, ResultCallback callback) {
    this.delegate = fileData;
    this.callback = callback;
  }

  @Override
  public v a() {
    return delegate.a();
  }

  @Override
  public long b() {
    return delegate.b();
  }

  @Override
  public void a(g_2 bufferedSink) {
    // The wrapping sink and startTime come from the first call. Later calls write through that
    // same sink.
    if (sink == null) {
      sink = p.a(wrapSink((x) bufferedSink));
    }
    delegate.a(sink);
    sink.flush();
  }

  private x wrapSink(x sink) {
    startTime = System.currentTimeMillis();
    return new j(sink) {
      long bytesWritten = 0;
      long totalBytes = 0;

      @Override
      public void a_(f_2 source, long byteCount) {
        super.a_(source, byteCount);
        if (totalBytes == 0) {
          totalBytes = ProgressRequestBody.this.b();
        }
        bytesWritten += byteCount;
        if (callback != null) {
          // Whole seconds elapsed, raised to at least 1 to avoid dividing by zero. For example,
          // 300000 bytes after 2500 ms gives 150000 bytes per second.
          long useTime = (System.currentTimeMillis() - startTime) / 1000;
          if (useTime == 0) {
            useTime += 1;
          }
          long usedSpeed = bytesWritten / useTime;

          // Percent truncated: 512 of 2048 bytes gives 25.
          int progress = (int) (bytesWritten * 100 / totalBytes);
          callback.onProgress(progress, usedSpeed, bytesWritten == totalBytes);
        }
      }
    };
  }
}
