/*
 * Turns an annotated interface method and its call arguments into an OkHttp request, and sends the
 * result to the ResultCallback found among the arguments. execute() reads the method annotations
 * for the HTTP method, the relative URL, the multipart flag and the cache settings. It then reads
 * the parameter annotations for headers, fields, files, the JSON body, path placeholders and query
 * values, and joins the base URL, the path and the subclass's extra parameters. send() builds and
 * enqueues the call; GET responses are stored in a disk cache keyed by the substituted relative
 * URL and may be served from there first. Every callback invocation is posted to a Handler on the
 * main looper.
 */
package com.obdeno.common.http.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obdeno.common.cache.CacheMode;
import com.obdeno.common.cache.ContentItem;
import com.obdeno.common.cache.DiskCache;
import com.obdeno.common.proxy.ResultCallback;
import com.obdeno.common.proxy.annotation.CacheMethod;
import com.obdeno.common.proxy.annotation.Multipart;
import com.obdeno.common.proxy.annotation.GET;
import com.obdeno.common.proxy.annotation.POST;
import com.obdeno.common.proxy.annotation.Path;
import com.obdeno.common.proxy.annotation.Field;
import com.obdeno.common.proxy.annotation.Query;
import com.obdeno.common.proxy.annotation.FilePart;
import com.obdeno.common.proxy.annotation.JsonBody;
import com.obdeno.common.proxy.annotation.Header;
import com.obdeno.common.util.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;

/**
 *
 * 用于解析API接口注解的主要抽象类
 */
public abstract class ApiRequest {

  private Method method = null;

  /**
   * Relative URL from GET or POST, later with Path placeholders replaced and Query pairs appended.
   */
  private String url;

  /**
   * Full request URL: base URL, then url, then extraParams; send() reads it.
   */
  private StringBuffer urlBuilder = new StringBuffer();

  /**
   * Parameters from addParam, each entry starting with "&"; created on the first addParam call.
   */
  private StringBuffer extraParams;

  private Annotation[] methodAnnotations;

  private Annotation[][] paramAnnotations;

  private Object[] methodArgs;

  private Headers.Builder headerBuilder;

  private FormBody.Builder formBuilder;

  private RequestBody jsonBody;

  private MultipartBody.Builder multipartBuilder;

  private HttpMethod httpMethod;

  /**
   * First ResultCallback among the call arguments, chosen in notifyStart; every result, error and
   * progress event goes to it.
   */
  private ResultCallback callback;

  private Call call;

  private DiskCache responseCache;

  /**
   * Bound to the main looper of the Context given to execute, so callback methods run on that
   * thread.
   */
  private Handler handler;

  private static final String logTag = "a";

  private boolean canceled = false;

  private boolean isMultipart = false;  //文件上传

  private boolean isJson = false; //是否为Json数据

  /**
   * Set to url after buildRequestParams, so it holds path and query values but not the base URL or
   * extraParams.
   */
  private String cacheKey = "";

  /**
   * Freshness limit in whole minutes for OutlineFirst cache hits; it stays -1 without a
   * CacheMethod annotation.
   */
  private int cacheMinutes = -1;

  private CacheMode cachePolicy = CacheMode.OnlineFirst;

  /**
   * 常用的对Api进行统一请求路径API
   */
  protected String path = "";

  /**
   * Runs last in execute, after the headers, bodies and full URL are ready.
   */
  abstract protected void buildBody();

  /**
   * Runs inside buildUrl after the base URL and url are joined; subclasses can add shared
   * parameters with addParam and headers with addHeader here.
   */
  abstract protected void addRequestParams();

  /**
   * Receives the relative URL plus extra parameters, without the base URL.
   */
  abstract protected void onUrlReady(String url);

  abstract protected String getBaseUrl();

  /**
   * Default handling of a raw response body is to treat it as success; it is also called with
   * cached content when the network fails.
   */
  protected void onResponse(String message) {
    onSuccess(message);
  }

  /**
   * Order matters: handler must exist before notifyStart posts onStart, and parseMethodAnnotations
   * sets url and isMultipart, which buildRequestParams reads. buildRequestParams also resets
   * urlBuilder and creates headerBuilder, and buildUrl and its addRequestParams hook both use
   * them.
   */
  public void execute(Context mContext, Method method, Object... args) {
    responseCache = new DiskCache(mContext);
    handler = new Handler(mContext.getMainLooper());
    this.method = method;
    this.methodArgs = args;
    methodAnnotations = method.getAnnotations();
    paramAnnotations = method.getParameterAnnotations();
    notifyStart();
    parseMethodAnnotations();
    buildRequestParams();
    buildUrl();
    buildBody();
  }

  private void buildUrl() {
    urlBuilder.append(getBaseUrl()).append(url);
    addRequestParams();
    StringBuffer urlLog = new StringBuffer();
    urlLog.append(url);
    // Each extraParams entry starts with "&". If the URL has no "?" yet, the first "&" is dropped
    // and "?" is added: url "list" with "&t=9" gives "list?t=9", while "list?p=1" gives
    // "list?p=1&t=9".
    if (extraParams.length() > 1) {
      if (urlBuilder.toString().contains("?")) {
        urlLog.append(extraParams);
      } else {
        urlLog.append("?");
        urlLog.append(extraParams.substring(1));
      }
    }
    onUrlReady(urlLog.toString());

    if (extraParams.length() > 1) {
      if (urlBuilder.toString().contains("?")) {
        urlBuilder.append(extraParams);
      } else {
        urlBuilder.append("?").append(extraParams.substring(1));
      }
    }
  }

  private void notifyStart() {
    // Only the first ResultCallback argument is used; without one, callback stays null.
    for (Object obj : methodArgs) {
      if (obj instanceof ResultCallback) {
        callback = (ResultCallback) obj;
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onStart();
          }
        });
        break;
      }
    }
  }

  /**
   * 增加请求参数到constructor中
   */
  private void buildRequestParams() {
    urlBuilder = new StringBuffer();
    formBuilder = new FormBody.Builder();
    multipartBuilder = new MultipartBody.Builder();
    multipartBuilder.setType(MediaType.parse("multipart/form-data"));
    headerBuilder = new Headers.Builder();
    //当前Method get后的所有参数数据注解
    for (int i = 0; i < paramAnnotations.length; i++) {
      Annotation[] annotationlist = paramAnnotations[i];
      //参数标记注解
      for (int j = 0; j < annotationlist.length; j++) {
        //参数体对应的注解
        if (Header.class.equals(annotationlist[j].annotationType())) {
          Header header = (Header) annotationlist[j];
          try {
            // Takes the string's characters as ISO-8859-1 bytes and decodes those bytes as UTF-8
            // before adding the header.
            String newParam = new String(((String) methodArgs[i]).getBytes("ISO-8859-1"), "utf-8");
            headerBuilder.add(header.value(), newParam);
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
        if (Field.class.equals(annotationlist[j].annotationType())) {
          Field field = (Field) annotationlist[j];
          // A Multipart annotation on the method sends keyed values as multipart parts. Otherwise
          // they go in the form body.
          if (isMultipart) {
            multipartBuilder.addFormDataPart(field.key(), (String) methodArgs[i]);
          } else {
            formBuilder.add(field.key(), (String) methodArgs[i]);
          }
        }
        if (FilePart.class.equals(annotationlist[j].annotationType())) {
          FilePart filePart = (FilePart) annotationlist[j];
          if (isMultipart) {
            // A null or empty path adds no file part. FilePart does nothing unless the method is
            // multipart.
            if (TextUtils.isEmpty((String) methodArgs[i])) {
              continue;
            }
            File file = new File((String) methodArgs[i]);
            String encodeFileName = file.getName();
            // The file name is URL-encoded before it becomes the part's file name; if encoding
            // fails, the raw name is kept.
            try {
              encodeFileName = URLEncoder.encode(encodeFileName, "utf-8");
            } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
            }
            // Names ending in .mp3 are sent as audio/mp3; all others use the multipart form type.
            if (encodeFileName.endsWith(".mp3")) {
              multipartBuilder.addFormDataPart(filePart.label(), encodeFileName, RequestBody.create(MediaType.parse("audio/mp3"), file));
            } else {
              multipartBuilder.addFormDataPart(filePart.label(), encodeFileName, RequestBody.create(MultipartBody.FORM, file));
            }
          }
        }

        if (JsonBody.class.equals(annotationlist[j].annotationType())) {
          JsonBody body = (JsonBody) annotationlist[j];
          // The JSON body comes from the annotation's value, not the argument. A later JsonBody
          // replaces an earlier one.
          jsonBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.value());
          isJson = true;
        }

        //参数注解 替换url中的占位符
        if (Path.class.equals(annotationlist[j].annotationType())) {
          Path pathParam = (Path) annotationlist[j];
          // Replaces every occurrence of the annotation's placeholder text in both url and path
          // with the argument.
          url = url.replace(pathParam.value(), (String) methodArgs[i]);
          path = path.replace(pathParam.value(), (String) methodArgs[i]);
        }

        //参数注解 url中的 ?标签
        if (Query.class.equals(annotationlist[j].annotationType())) {
          Query query = (Query) annotationlist[j];
          // The first query pair opens with "?" and later ones join with "&": url "user" with id=5
          // and then name=a becomes "user?id=5&name=a".
          if (url.contains("?")) {
            url = url + urlBuilder + "&" + query.label() + "=" + methodArgs[i];
          } else {
            url = url + urlBuilder + "?" + query.label() + "=" + methodArgs[i];
          }
        }
      }
    }
    cacheKey = url;
  }

  /**
   * Component接口对应得實體URL和请求类型
   */
  private void parseMethodAnnotations() {
    // If both POST and GET are present, the later annotation decides the method and
    // URL.
    for (int i = 0; i < methodAnnotations.length; i++) {
      if (methodAnnotations[i].annotationType().equals(POST.class)) {
        httpMethod = HttpMethod.POST;
        POST post = (POST) methodAnnotations[i];
        url = post.value();
        path = post.value();
      }
      if (methodAnnotations[i].annotationType().equals(GET.class)) {
        httpMethod = HttpMethod.GET;
        GET get = (GET) methodAnnotations[i];
        url = get.value();
        path = get.value();
      }
      if (Multipart.class.equals(methodAnnotations[i].annotationType())) {
        isMultipart = true;
      }
      if (CacheMethod.class.equals(methodAnnotations[i].annotationType())) {
        CacheMethod cache = (CacheMethod) methodAnnotations[i];
        // Integer division: 90 seconds gives 1 minute, and anything under 60 seconds gives 0, so
        // such entries never count as fresh.
        cacheMinutes = cache.expireSeconds() / 60;
        // The mode string must name a CacheMode constant, or valueOf throws
        // IllegalArgumentException.
        cachePolicy = CacheMode.valueOf(cache.mode());
      }
    }
  }

  /**
   * 最终生成Header请求头部和Post参数
   */
  public void send() {
    OkHttpClient client = new OkHttpClient.Builder().build();
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url(urlBuilder.toString());
    requestBuilder.headers(headerBuilder.build());
    // Only POST gets a body; a GET keeps the builder's default method.
    if (httpMethod.equals(HttpMethod.POST)) {
      if (isMultipart && isJson) {
        throw new RuntimeException("Multipart和JsonEntity注解不可同时存在");
      }
      if (isMultipart) {
        // The multipart body is wrapped so that upload progress reaches callback.onProgress.
        requestBuilder.post(new ProgressRequestBody(multipartBuilder.build(), callback));
      } else if (isJson) {
        requestBuilder.post(jsonBody);
      } else {
        requestBuilder.post(formBuilder.build());
      }
    }

    if (HttpMethod.GET.equals(httpMethod)) {
      //先缓存优先的情况下
      if (cachePolicy.equals(CacheMode.Both) || cachePolicy.equals(CacheMode.OutlineFirst)) {
        ContentItem contentItem = responseCache.readEntry(cacheKey);
        if (contentItem.getContent() != null && contentItem.getContent().length() > 0) {
          // The entry's id holds its write time in milliseconds, as stored in onResponse below;
          // the age is truncated to whole minutes.
          long ageMinutes = (System.currentTimeMillis() - contentItem.getId()) / 1000 / 60;
          if (cachePolicy.equals(CacheMode.OutlineFirst) && ageMinutes < cacheMinutes) {
            dispatchResult(contentItem.getContent(), true);
            handler.post(new Runnable() {
              @Override
              public void run() {
                callback.onComplete();
              }
            });
            return;
          } else {
            dispatchResult(contentItem.getContent(), true);
          }
        }
      }
    }

    Request request = requestBuilder.build();
    if (canceled) {
      return;
    }
    call = client.newCall(request);
    Callback responseCallback = new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        if (canceled) {
          return;
        }
        e.printStackTrace();
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onEvent(ErrorCode.HTTP_UNDEFINE.getCode() + "", ErrorCode.HTTP_UNDEFINE.getMessage());
            callback.onComplete();
          }
        });

        // After the error is reported, a cached response for this key, if there is one, is still
        // passed to onResponse.
        String content = responseCache.readEntry(cacheKey).getContent();
        if (!TextUtils.isEmpty(content) && content.length() > 0) {
          ApiRequest.this.onResponse(content);
        }
      }

      @Override
      public void onResponse(Call call, Response response) throws IOException {
        if (canceled) {
          return;
        }
        // The body is read once here, and the string is both cached and passed on.
        String responseMessage = response.body().string();
        if (callback == null) {
          throw new RuntimeException("没有定义回调Callback");
        }
        if (HttpMethod.GET.equals(httpMethod)) {
          // Only GET responses are cached, stamped with the current time, which send() later uses
          // as the entry's age.
          responseCache.writeAsync(cacheKey, new ContentItem(System.currentTimeMillis(), responseMessage));
        }
        ApiRequest.this.onResponse(responseMessage);
      }
    };
    call.enqueue(responseCallback);
  }

  /**
   * Posts an error to callback.onEvent and then calls onComplete, both on the main thread.
   */
  protected void onFailure(final String code, final String msg) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        Logger.log("code=" + code + "--msg=" + msg);
        callback.onEvent(code, msg);
        callback.onComplete();
      }
    });
  }

  /**
   * Posts a notice to callback.onNotify without completing the request.
   */
  protected void onMessage(final String code, final String msg) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        callback.onNotify(code, msg);
      }
    });
  }

  protected void onSuccess(final String result) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        dispatchResult(result, true);
        callback.onComplete();
      }
    });
  }

  /**
   * true routes to callback.onSuccess and false to callback.onFailure. send() passes true for
   * cached content, and onSuccess() passes true for the network result.
   */
  private void dispatchResult(final String result, final boolean success) {
    if (canceled) {
      return;
    }
    // The target type is the generic argument of the ResultCallback parameter; for example,
    // ResultCallback<User> gives User. For String, the raw text is delivered unparsed.
    final Type returnType = resolveCallbackType(method);
    if (returnType.equals(String.class)) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (success) {
            callback.onSuccess(result);
          } else {
            callback.onFailure(result);
          }
        }
      });
      return;
    }

    // Gson parses the text into the target type. A parse error is reported through onEvent with
    // HTTP_JSON_ERROR, and no success or failure call is made.
    try {
      Logger.log("returnType=" + returnType);
      Logger.log("result=" + result);
      final Object data = new Gson().fromJson(result, returnType);
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (success) {
            callback.onSuccess(data);
          } else {
            callback.onFailure(data);
          }
        }
      });
    } catch (JsonSyntaxException e) {
      e.printStackTrace();
      handler.post(new Runnable() {
        @Override
        public void run() {
          callback.onEvent(ErrorCode.HTTP_JSON_ERROR.getCode() + "", ErrorCode.HTTP_JSON_ERROR.getMessage());
        }
      });
    }
  }

  /**
   * Scans the method's parameters for the first ResultCallback<T> and returns T. A parameter
   * declared as a raw ResultCallback is not a ParameterizedType and is skipped, so the method
   * throws if no parameterized callback exists.
   */
  private Type resolveCallbackType(Method method) {
    if (canceled) {
      return null;
    }
    Type[] types = method.getGenericParameterTypes();
    for (Type type : types) { //找出方法內的参数类型泛型集合，并找出Type与ResultCallback类型一致的泛型
      if (type instanceof ParameterizedType) {
        ParameterizedType paramType = (ParameterizedType) type;
        Type raw = paramType.getRawType();
        if (raw.equals(ResultCallback.class)) {
          Type actualTypeArguments[] = paramType.getActualTypeArguments();
          //Callback中类型是包含泛型关系
          if (actualTypeArguments.length > 1 || actualTypeArguments.length == 0) {
            throw new RuntimeException("Callback类中需要设置一个解析指向类");
          }
          Log.d(logTag, "参数泛型类型" + actualTypeArguments[0]);
          return actualTypeArguments[0];
        }
      }
    }
    throw new RuntimeException(method.getName() + "方法中没有定义Callback参数类");
  }

  /**
   * Entries start with "&" so that buildUrl can join them; keys and values are appended as given.
   */
  protected void addParam(String key, String value) {
    if (extraParams == null) {
      extraParams = new StringBuffer();
    }
    extraParams.append("&" + key + "=" + value);
  }

  /**
   * Works only after buildRequestParams has created headerBuilder, for example from
   * addRequestParams or buildBody.
   */
  protected void addHeader(String name, String value) {
    headerBuilder.add(name, value);
  }
}
