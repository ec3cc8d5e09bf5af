package com.jalmerio.ansquestion.base.model.download;

import android.os.AsyncTask;

import com.obdeno.common.http.SslTrustManager;

import e.aa;
import e.ac;
import e.x;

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
    private x client;

    private String url;

    private File file;

    private DownloadListener listener;

    private long startTime;

    public DownloadTask(String url, File file, DownloadListener listener)
    {
        this.url = url;
        x.a_2 builder = new x.a_2();
        builder.a(createTrustSocketFactory(),new SslTrustManager());
        builder.a(new HostnameVerifier()
        {
            @Override
            public boolean verify(String s, SSLSession sslSession)
            {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        });
        client = builder.a();
        this.listener = listener;
        this.file = file;
        try
        {
            file.getParentFile().mkdirs();
            if(file.exists()) file.delete();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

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
        aa request = new aa.a_2().a(url)
                                    .c();
        try
        {
            ac response = client.a(request).a();
            long totalLength = response.h().b();
            saveResponse(response);
            result = totalLength == file.length();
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
            int progress = (int)(100f*hasRead/values[1]);
            long time = (System.currentTimeMillis() - startTime)/1000L;
            if(time == 0L)
            {
                time = time + 1;
            }
            long speed = hasRead/time;
            listener.onProgress(progress, speed);
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean)
    {
        super.onPostExecute(aBoolean);
        if(aBoolean)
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

    public String saveResponse(ac response) throws IOException{
        int len = 0;
        long hasRead = 0L;
        InputStream is = null;
        FileOutputStream fos = null;
        String path = null;
        byte[] buf = new byte[2048];
        try{
            is = response.h().d();
            long total = response.h().b();
            file.getParentFile().mkdirs();
            fos = new FileOutputStream(file);
            while((len = is.read(buf)) != -1) {
                hasRead += len;
                fos.write(buf, 0, len);
                if(listener != null)
                {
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
