/*
 * Wraps one shared OkHttpClient behind a lazily created singleton for GET, form POST, multipart
 * upload and file download. Every request goes through enqueue, which runs it asynchronously and
 * forwards OkHttp's success or failure to a MyNetCall on OkHttp's worker thread. Callers that
 * touch the UI must switch threads themselves, as the download utilities do. downloadFile builds
 * on the GET path: it streams the body to a temporary file and renames it, so the target only ever
 * appears whole.
 */
package com.belnelia.idolclock.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 异步请求, 回调在 OkHttp 的线程上
 */

public class NetUtils {

    private static NetUtils netUtils;
    private OkHttpClient mOkHttpClient;

    private NetUtils() {
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * Synchronized so that concurrent first calls create a single client, which all requests then
     * share.
     */
    public static synchronized NetUtils getInstance() {
        if (netUtils == null) {
            netUtils = new NetUtils();
        }
        return netUtils;
    }

    /**
     * GET 请求
     */
    public void getDataAsynFromNet(String url, MyNetCall myNetCall) {
        Request request = new Request.Builder().url(url).build();
        enqueue(request, myNetCall);
    }

    /**
     * POST 表单参数
     */
    public void postDataAsynToNet(String url, Map<String, String> params, MyNetCall myNetCall) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        enqueue(request, myNetCall);
    }

    /**
     * POST multipart: 表单参数加一个文件. OkHttp 3 的头只收 ASCII, 文件名按 UTF-8 做 URL 编码
     */
    public void upLoadFileAsynToNet(String url, Map<String, String> params, String fileKey,
                                    String fileName, byte[] fileData, MyNetCall myNetCall) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        try {
            // The encoded name goes into the part's Content-Disposition, so a non-ASCII name
            // reaches the server as percent-escaped UTF-8 bytes.
            builder.addFormDataPart(fileKey, URLEncoder.encode(fileName, "UTF-8"),
                    RequestBody.create(MediaType.parse("application/octet-stream"), fileData));
        } catch (UnsupportedEncodingException e) {
            // The call is null here because no request was made; implementations of failed must
            // accept that.
            myNetCall.failed(null, e);
            return;
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        enqueue(request, myNetCall);
    }

    /**
     * GET 下载到 file: 先写临时文件, 写完再改名, 本地文件总是完整的. 回调在 OkHttp 的线程上
     */
    public void downloadFile(String url, final File file, final DownloadCall downloadCall) {
        getDataAsynFromNet(url, new MyNetCall() {
            @Override
            public void success(Call call, Response response) {
                // A sibling of the target with ".tmp" added; a leftover from an earlier failed run
                // is overwritten when the FileOutputStream opens it.
                File tmp = new File(file.getPath() + ".tmp");
                // try-with-resources closes the response, and with it the connection, on every
                // path, including the thrown HTTP error.
                try (Response r = response) {
                    // A non-2xx status such as 404 becomes an IOException, so it takes the same
                    // cleanup and onFailed path as a broken connection.
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    long total = r.body().contentLength();
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        long sum = 0;
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            sum += len;
                            // Percent of bytes received so far: 500 of 2000 gives 25.
                            // contentLength is -1 when unknown, and each chunk then reports 0. The
                            // value is reported once per read and often repeats.
                            downloadCall.onProgress(total > 0 ? (int) (sum * 100 / total) : 0);
                        }
                    }
                    // renameTo returns false instead of throwing; this turns that result into the
                    // failure path, so onDone is reached only after a successful rename.
                    if (!tmp.renameTo(file)) {
                        throw new IOException("rename failed: " + file);
                    }
                } catch (IOException e) {
                    // Removes the partial temporary file; the target itself is never written
                    // directly.
                    tmp.delete();
                    downloadCall.onFailed(e);
                    return;
                }
                downloadCall.onDone(file);
            }

            @Override
            public void failed(Call call, IOException e) {
                downloadCall.onFailed(e);
            }
        });
    }

    private void enqueue(Request request, final MyNetCall myNetCall) {
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myNetCall.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is handed over still open; the success handler must close it, as
                // downloadFile does.
                myNetCall.success(call, response);
            }
        });
    }

    public interface MyNetCall {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }

    public interface DownloadCall {
        void onProgress(int percent);

        void onDone(File file);

        void onFailed(IOException e);
    }
}
