/*
 * Wraps a multipart body so that every chunk OkHttp writes also reports upload progress to a
 * ResultCallback. Content type and length come from the wrapped body, and writeTo passes the body
 * through a counting sink that computes percent done and average speed.
 */
package com.obdeno.common.http.request;

import com.obdeno.common.proxy.ResultCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {
  private MultipartBody delegate;
  private ResultCallback callback;
  private long startTime;
  private BufferedSink sink;

  public ProgressRequestBody(MultipartBody fileData, ResultCallback callback) {
    this.delegate = fileData;
    this.callback = callback;
  }

  @Override
  public MediaType contentType() {
    return delegate.contentType();
  }

  @Override
  public long contentLength() throws IOException {
    return delegate.contentLength();
  }

  @Override
  public void writeTo(BufferedSink bufferedSink) throws IOException {
    // Each call wraps the sink it is given, so a second write (a retry) counts from zero again.
    sink = Okio.buffer(wrapSink(bufferedSink));
    // The wrapped body writes through the counting sink, and flush pushes any buffered bytes on to
    // OkHttp's sink.
    delegate.writeTo(sink);
    sink.flush();
  }

  private Sink wrapSink(Sink sink) {
    // The start time for the speed figure is reset on each write.
    startTime = System.currentTimeMillis();
    return new ForwardingSink(sink) {
      long bytesWritten = 0;
      long totalBytes = 0;

      @Override
      public void write(Buffer source, long byteCount) throws IOException {
        super.write(source, byteCount);
        // The total length is fetched on the first write and then kept.
        if (totalBytes == 0) {
          totalBytes = ProgressRequestBody.this.contentLength();
        }
        bytesWritten += byteCount;
        if (callback != null) {
          // Elapsed time is counted in whole seconds and raised to 1 when under a second, so
          // 300000 bytes after 0.4 s gives 300000 bytes per second.
          long useTime = (System.currentTimeMillis() - startTime) / 1000;
          if (useTime == 0) {
            useTime += 1;
          }
          long usedSpeed = bytesWritten / useTime;

          // Percent of the total, so 500 of 1000 bytes gives 50; the last flag is true once every
          // byte has been counted.
          int progress = (int) (bytesWritten * 100 / totalBytes);
          callback.onProgress(progress, usedSpeed, bytesWritten == totalBytes);
        }
      }
    };
  }
}
