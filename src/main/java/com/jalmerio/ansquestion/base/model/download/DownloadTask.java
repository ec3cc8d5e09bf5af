/*
 * Downloads a URL into a file on a background thread with OkHttp and reports to an optional
 * DownloadListener on the main thread. The constructor builds the client and removes any old file.
 * onPreExecute records the start time and calls onStart. doInBackground fetches the response and
 * streams it through saveResponse, whose publishProgress calls reach onProgressUpdate as
 * bytes-read and total pairs. onPostExecute turns the boolean result into onSuccess or onFailure.
 */
package com.jalmerio.ansquestion.base.model.download;

import android.os.AsyncTask;

import com.obdeno.common.http.SslTrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * 后台下载文件到指定位置，并回调进度与结果
 */
public class DownloadTask extends AsyncTask<Void, Long, Boolean>
{
    private OkHttpClient client;

    private String url;

    private File file;

    private DownloadListener listener;

    private long startTime;

    public DownloadTask(String url, File file, DownloadListener listener)
    {
        this.url = url;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The socket factory and the X509 trust manager both come from SslTrustManager, so
        // certificate checks follow its rules rather than the system default.
        builder.sslSocketFactory(createTrustSocketFactory(),new SslTrustManager());
        builder.hostnameVerifier(new HostnameVerifier()
        {
            @Override
            public boolean verify(String s, SSLSession sslSession)
            {
                // Host names are still checked by the platform's default verifier; only
                // certificate trust is changed.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        });
        client = builder.build();
        this.listener = listener;
        this.file = file;
        try
        {
            // Deleting a leftover file means none remains if this download fails before writing. A
            // file with no parent makes getParentFile() null, and the resulting exception is
            // caught and printed.
            file.getParentFile().mkdirs();
            if(file.exists()) file.delete();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null if the TLS context cannot be created or initialised, because the exception is
     * only printed.
     */
    private static SSLSocketFactory createTrustSocketFactory()
    {
        SSLSocketFactory sslSocketFactory = null;
        try
        {
            SSLContext context = SSLContext.getInstance("TLS");
            TrustManager[] tm = { new SslTrustManager() };
            context.init(null, tm, new SecureRandom());
            sslSocketFactory = context.getSocketFactory();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return sslSocketFactory;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // This start time is the base for the speed worked out in onProgressUpdate.
        startTime = System.currentTimeMillis();
        if(listener != null)
        {
            listener.onStart();
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {
        boolean result = false;
        Request request = new Request.Builder().url(url)
                                    .build();
        try
        {
            // The body is saved even for a non-2xx status; isSuccessful only decides the result
            // afterwards. Any exception leaves the result false, which leads to onFailure.
            Response response = client.newCall(request).execute();
            // The length is read before the body is consumed by saveResponse and is compared with
            // the written file afterwards.
            long totalLength = response.body().contentLength();
            saveResponse(response);
            // A length of -1 (chunked, or no content-length) is unknown: the whole body was read.
            result = response.isSuccessful() && (totalLength < 0 || totalLength == file.length());
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onProgressUpdate(Long... values)
    {
        super.onProgressUpdate(values);
        if(listener != null && values != null && values.length>=2)
        {
            long hasRead = values[0];
            // values[0] is bytes read and values[1] the total. For example, 512000 of 2048000
            // gives 25, while an unknown total of -1 gives 0.
            int progress = values[1] > 0 ? (int)(100f*hasRead/values[1]) : 0;
            long time = (System.currentTimeMillis() - startTime)/1000L;
            // Under one second of elapsed time, time is raised to 1 to avoid dividing by zero.
            // Elapsed time uses integer division, so 300000 bytes after 2500 ms gives 300000/2 =
            // 150000.
            if(time == 0L)
            {
                time = time + 1;
            }
            long speed = hasRead/time;
            listener.onProgress(progress, speed);
        }
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        super.onPostExecute(success);
        if(success)
        {
            if(listener != null)
            {
                listener.onSuccess();
            }
        }else
        {
            if(listener != null)
            {
                listener.onFailure();
            }
        }
    }

    /**
     * Copies the body into file in 2048-byte chunks and returns the file's absolute path. Read or
     * write errors propagate after both streams are closed, and errors from closing are ignored.
     */
    public String saveResponse(Response response) throws IOException{
        int len = 0;
        long hasRead = 0L;
        InputStream is = null;
        FileOutputStream fos = null;
        String path = null;
        byte[] buf = new byte[2048];
        try{
            is = response.body().byteStream();
            long total = response.body().contentLength();
            file.getParentFile().mkdirs();
            fos = new FileOutputStream(file);
            while((len = is.read(buf)) != -1) {
                hasRead += len;
                fos.write(buf, 0, len);
                if(listener != null)
                {
                    // Runs on the worker thread once per chunk. AsyncTask hands each pair to
                    // onProgressUpdate on the main thread.
                    publishProgress(hasRead, total);
                }
            }
            fos.flush();
            path = file.getAbsolutePath();
        }finally{
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if(fos!=null){
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return path;
    }
}
