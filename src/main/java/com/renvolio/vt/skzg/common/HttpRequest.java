/*
 * Sends form POSTs, GETs, multipart uploads and the installer download asynchronously through
 * OkGo's shared OkHttpClient. Every request is built by newBuilder, which attaches the tag and the
 * logged-in token. Responses are read on OkHttp's worker threads by readBody, which also closes
 * them. Every listener call except upload progress goes through post, which moves it to the
 * main-thread HANDLER and drops it once the call is cancelled. Only request parses the
 * code/msg/data envelope, and it turns data into text with dataToString.
 */
package com.renvolio.vt.skzg.common;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.bean.qcloud.UserInfo;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 网络请求, 经 OkGo 的 OkHttpClient 发出(按 tag 可由 OkGo.cancelTag 取消, 取消后不再回调).
 * <p>
 * 服务端返回格式: {"code": int, "msg": String, "data": ...}, code 为 0 表示成功.
 * <ul>
 * <li>request: 表单 POST, 成功时 onSuccess 收到 data (对象/数组为 JSON 文本, 字符串/数字为原文, null 为 "");
 * code 非 0 时先 Toast 显示 msg, 再 onWebServiceError(url, code, msg), HttpResponseListener2 则只收到
 * onWebServiceError(url, code, msg, data 的 JSON 文本).</li>
 * <li>get: 参数拼在地址后, onSuccess 收到原始返回内容, 不检查 code.</li>
 * <li>读不到返回(非 2xx 或内容无法解析)为 onNetError(url, {@link #ERROR_RESPONSE}),
 * 连接、超时等网络失败为 onNetError(url, {@link #ERROR_NETWORK}).</li>
 * </ul>
 * 每个请求都带上已登录用户的 token (请求头 {@link #HEADER_TOKEN}). 所有回调都在主线程.
 */
public class HttpRequest {

    //返回格式的字段
    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "msg";
    public static final String KEY_DATA = "data";
    //成功
    public static final int CODE_SUCCESS = 0;

    //登录令牌的请求头
    public static final String HEADER_TOKEN = "token";

    //onNetError 的错误码: 返回无法读取(非 2xx 状态码, 或返回内容不是上面的格式)
    public static final int ERROR_RESPONSE = 1000;
    //onNetError 的错误码: 网络失败(无网络、连接失败、超时、读写中断)
    public static final int ERROR_NETWORK = 1001;

    //新版本安装包, 保存在 Util.getDownloadPath() 下
    private static final String APK_NAME = "sk.apk";

    /**
     * Bound to the main looper, so Runnables posted from OkHttp's background threads run on the UI
     * thread; it is created once when the class loads.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 表单 POST, 返回 data
     */
    public static void request(final String url, Map<String, String> params, String tag, final HttpResponseListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        // A null map sends an empty form body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // 空值不提交
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = newBuilder(tag).url(url).post(form.build()).build();
        Util.log("request: " + url);
        // enqueue runs the call on OkHttp's dispatcher threads, so the callbacks below never call
        // the listener directly and always go through post.
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures, timeouts and the cancellation of this call all arrive here;
                // post then drops the callback if the call was cancelled.
                postNetError(call, url, ERROR_NETWORK, listener);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                String body;
                try {
                    // readBody closes the response on every path, so nothing below needs to
                    // release it.
                    body = readBody(response);
                } catch (IOException e) {
                    // An IOException while reading the body counts as a network error, not as an
                    // unreadable response.
                    postNetError(call, url, ERROR_NETWORK, listener);
                    return;
                }
                // A null body means a non-2xx status or a missing body, which is reported as
                // ERROR_RESPONSE.
                if (body == null) {
                    postNetError(call, url, ERROR_RESPONSE, listener);
                    return;
                }
                final int code;
                final String msg;
                final String data;
                try {
                    JSONObject json = new JSONObject(body);
                    // getInt throws when code is missing or not numeric, so such a body ends as
                    // ERROR_RESPONSE; a missing msg falls back to "".
                    code = json.getInt(KEY_CODE);
                    msg = json.optString(KEY_MSG, "");
                    // For example, data {"id":5} becomes the text {"id":5}, data 5 becomes "5",
                    // and a missing or null data becomes "".
                    data = dataToString(json.opt(KEY_DATA));
                } catch (JSONException e) {
                    Util.log("response not readable: " + url + " " + body);
                    postNetError(call, url, ERROR_RESPONSE, listener);
                    return;
                }
                // Parsing is done off the main thread; only the final dispatch is posted, using
                // the values captured in the final locals.
                post(call, new Runnable() {
                    @Override
                    public void run() {
                        if (code == CODE_SUCCESS) {
                            listener.onSuccess(url, data);
                            return;
                        }
                        // 服务端的提示, 调用方都不显示 msg
                        if (msg.length() > 0) {
                            ToastUtil.show(msg);
                        }
                        // The instanceof check picks exactly one of the two overloads, so a
                        // listener that implements both never gets the error twice.
                        if (listener instanceof HttpResponseListener2) {
                            ((HttpResponseListener2) listener).onWebServiceError(url, code, msg, data);
                        } else {
                            listener.onWebServiceError(url, code, msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * GET, 参数拼在地址后, 返回原始内容
     */
    public static void get(final String url, Map<String, String> params, String tag, final HttpResponseListener listener) {
        // HttpUrl.parse returns null for a malformed address, so an invalid url throws a
        // NullPointerException here on the caller's thread instead of reaching onNetError.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    // addQueryParameter percent-encodes each name and value and appends them after
                    // any query already in url; null values are skipped.
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = newBuilder(tag).url(urlBuilder.build()).get().build();
        // Only the base url is logged, without the added parameters.
        Util.log("get: " + url);
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postNetError(call, url, ERROR_NETWORK, listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try {
                    body = readBody(response);
                } catch (IOException e) {
                    postNetError(call, url, ERROR_NETWORK, listener);
                    return;
                }
                if (body == null) {
                    postNetError(call, url, ERROR_RESPONSE, listener);
                    return;
                }
                // No envelope parsing is done here: the raw body goes to onSuccess even when it
                // carries a non-zero code.
                post(call, new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(url, body);
                    }
                });
            }
        });
    }

    /**
     * multipart 上传, File 类型的参数作为文件上传, 其它作为文本; 返回原始内容
     */
    public static void upLoadFile(final String url, Map<String, Object> params, final HttpResponseWithProgressListener listener) {
        // Builds one part for each non-null entry: File values become binary parts named after the
        // file, and every other value is sent as its String.valueOf text.
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        File uploadFile = null;
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof File) {
                    // With several File values, only the last one seen is the one passed to
                    // onProgress, and map iteration order decides which that is.
                    uploadFile = (File) value;
                    multipart.addFormDataPart(entry.getKey(), uploadFile.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), uploadFile));
                } else if (value != null) {
                    multipart.addFormDataPart(entry.getKey(), String.valueOf(value));
                }
            }
        }
        final File file = uploadFile;
        final RequestBody body = multipart.build();
        // 上传进度: 已写出的字节数
        RequestBody progressBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            // Wraps the sink so that every chunk OkHttp writes is counted. The count includes the
            // multipart boundaries and the text parts, so it ends at contentLength, not at the
            // file size.
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                    // A new counter is created on each writeTo call, so a repeated write starts
                    // counting from zero again.
                    private long written = 0;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final long progress = written;
                        // Posted straight to HANDLER rather than through post, so progress is not
                        // filtered by cancellation, and one callback is queued for each written
                        // chunk.
                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(url, file, progress);
                            }
                        });
                    }
                });
                body.writeTo(countingSink);
                // Flushing pushes the buffered tail into the real sink; without it, the last bytes
                // would be neither counted nor sent.
                countingSink.flush();
            }
        };
        // Built with a null tag; newBuilder still adds the token header.
        Request request = newBuilder(null).url(url).post(progressBody).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                post(call, new Runnable() {
                    @Override
                    public void run() {
                        // String.valueOf turns a null exception message into the text "null"
                        // instead of passing null on.
                        listener.onFailure(String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                String content;
                try {
                    // Any failure to read the body, including a non-2xx status, ends in onFailure
                    // with the status code, for example "HTTP 500".
                    content = readBody(response);
                } catch (IOException e) {
                    content = null;
                }
                final String result = content;
                post(call, new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onSuccess(url, result);
                        } else {
                            listener.onFailure("HTTP " + response.code());
                        }
                    }
                });
            }
        });
    }

    /**
     * 下载新版本安装包到 Util.getDownloadPath()/sk.apk
     */
    public static void download(String url, final HttpDownloadListener listener) {
        Request request = newBuilder(null).url(url).get().build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postDownloadError(call, listener);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                ResponseBody body = response.body();
                // A failing status or a missing body reports onError without any onStart. The
                // response is closed here because this path does not use readBody.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    postDownloadError(call, listener);
                    return;
                }
                // contentLength is -1 when the server sends no length; total then stays -1 in
                // every callback, and progress == total is never true.
                final long total = body.contentLength();
                post(call, new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(0, total, false);
                    }
                });
                // No directory is created here. If the folder from Util.getDownloadPath does not
                // exist, FileOutputStream throws, and onError is reported. An existing file of the
                // same name is overwritten.
                File file = new File(Util.getDownloadPath(), APK_NAME);
                InputStream in = null;
                FileOutputStream out = null;
                long current = 0;
                try {
                    in = body.byteStream();
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    // Reads up to 8 KB per call and queues one progress callback per chunk. For
                    // example, with full reads a 20000-byte file reports 8192, 16384 and 20000,
                    // and only the last has done true when the length is known.
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        current += len;
                        final long progress = current;
                        post(call, new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress, total, progress == total);
                            }
                        });
                    }
                    out.flush();
                } catch (IOException e) {
                    // A read or write error reports onError and returns before onFinish. The
                    // finally block still closes both streams and the response, and the partly
                    // written file stays on disk.
                    postDownloadError(call, listener);
                    return;
                } finally {
                    close(in);
                    close(out);
                    response.close();
                }
                final long finished = current;
                post(call, new Runnable() {
                    @Override
                    public void run() {
                        // Reports the bytes actually written, with done set to true, even when
                        // that count differs from total.
                        listener.onFinish(finished, total, true);
                    }
                });
            }
        });
    }

    //请求头: tag 和登录 token
    private static Request.Builder newBuilder(String tag) {
        // The user is read on every call, so a token obtained after login is used right away; with
        // no user or no token, the header is left out.
        Request.Builder builder = new Request.Builder().tag(tag);
        UserInfo userInfo = MyApp.getInstance().getUserInfo();
        if (userInfo != null && userInfo.getToken() != null) {
            builder.header(HEADER_TOKEN, userInfo.getToken());
        }
        return builder;
    }

    //非 2xx 返回 null
    private static String readBody(Response response) throws IOException {
        try {
            // The finally block closes the response on every path, including the null return;
            // string() loads the whole body into memory at once.
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }

    //data: null -> "", 对象/数组 -> JSON 文本, 字符串/数字/布尔 -> 原文
    private static String dataToString(Object data) {
        // opt returns null for an absent key and JSONObject.NULL for an explicit null, so both are
        // checked.
        if (data == null || data == JSONObject.NULL) {
            return "";
        }
        if (data instanceof JSONObject || data instanceof JSONArray) {
            return data.toString();
        }
        // For example, true becomes "true" and 3.5 becomes "3.5".
        return String.valueOf(data);
    }

    //在主线程回调, 请求已取消则不回调
    private static void post(final Call call, final Runnable runnable) {
        // Checked twice: here to avoid queuing work for a call that is already cancelled, and
        // again on the main thread because cancellation can happen between posting and running.
        if (call.isCanceled()) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    runnable.run();
                }
            }
        });
    }

    private static void postNetError(Call call, final String url, final int code, final HttpResponseListener listener) {
        post(call, new Runnable() {
            @Override
            public void run() {
                // Network errors show no toast; only the listener is told.
                listener.onNetError(url, code);
            }
        });
    }

    private static void postDownloadError(Call call, final HttpDownloadListener listener) {
        post(call, new Runnable() {
            @Override
            public void run() {
                // Download errors carry no detail; the listener learns only that the download
                // failed.
                listener.onError();
            }
        });
    }

    /**
     * Close errors are printed and ignored, so a failure on one stream never stops the others from
     * closing.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * request / get 的回调
     */
    public interface HttpResponseListener {
        /**
         * @param url  请求时传入的地址
         * @param data request: 返回的 data; get: 原始返回内容
         */
        void onSuccess(String url, String data);

        /**
         * 业务错误: 返回的 code (非 0) 和 msg
         */
        void onWebServiceError(String url, int code, String msg);

        /**
         * 网络错误: {@link #ERROR_RESPONSE} 或 {@link #ERROR_NETWORK}
         */
        void onNetError(String url, int code);
    }

    /**
     * 业务错误时还需要错误返回的 data (JSON 文本); 只回调 4 个参数的 onWebServiceError
     */
    public interface HttpResponseListener2 extends HttpResponseListener {
        /**
         * errorBody is the text dataToString produced, which is "" when the error carries no data.
         */
        void onWebServiceError(String url, int code, String msg, String errorBody);
    }

    /**
     * 上传的回调
     */
    public interface HttpResponseWithProgressListener {
        /**
         * Receives the exception message, or "HTTP " followed by the status code when the body
         * could not be read.
         */
        void onFailure(String error);

        void onSuccess(String url, String body);

        /**
         * @param progress 已上传的字节数
         */
        void onProgress(String url, File file, long progress);
    }

    /**
     * 下载的回调: 已下载字节数, 总字节数, 是否完成
     */
    public interface HttpDownloadListener {
        /**
         * Called once, with 0, before the first byte is read; total is -1 when the length is
         * unknown.
         */
        void onStart(long current, long total, boolean done);

        void onProgress(long current, long total, boolean done);

        /**
         * Called once after the whole stream has been written, always with done set to true.
         */
        void onFinish(long current, long total, boolean done);

        /**
         * Ends a failed download in place of onFinish; onStart and some onProgress calls may
         * already have arrived before it.
         */
        void onError();
    }
}
