/*
 * Blocking HTTP request builder around OkHttp: callers set the URL, method name, parameters,
 * headers, files, media type and timeouts through setters, then call execute, which picks one
 * action method by the method string and returns the response body as text. Each action builds a
 * fresh OkHttpClient from the three timeouts, assembles the request from the shared instance
 * lists, and logs url, method, status and body when log is on. All settings live in instance
 * fields, so setters must run before execute, and one instance can be reused by changing them
 * between calls. Errors are caught inside rather than thrown to the caller.
 */
package com.galleren.apihelp;

import android.content.Context;

import com.galleren.utilities.Utilities;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpHelper {
    /**
     * Matched with equals in actionPlainPost, so plain-post builds a body only when setMediaType
     * was given a value equal to one of these two.
     */
    public static final MediaType JSON = MediaType.parse("text/json; charset=utf-8");
    public static final MediaType PLAIN = MediaType.parse("text/plain; charset=utf-8");
    /**
     * Post, put, delete and file-post pass mediaType to MultipartBody.Builder.setType, which
     * throws for a non-multipart type; execute then returns an empty string.
     */
    public static final MediaType MULTIPARTBODY_FORM = MultipartBody.FORM;
    Context thisContext;
    /**
     * Null until setMediaType is called; every action except get reads it.
     */
    MediaType mediaType;
    /**
     * The setters store the caller's list object itself, so later changes to that list show up on
     * the next execute.
     */
    ArrayList<FormDataModel> lstParams = new ArrayList<>();
    ArrayList<FileDataModel> lstFileParams = new ArrayList<>();
    ArrayList<FormDataModel> lstHeaders = new ArrayList<>();
    String method = "get";
    String api_url = "";
    boolean log = true;
    /**
     * All in seconds; each action builds a new client from them, so a change takes effect on the
     * next execute.
     */
    int connection_timeout = 15, write_timeout = 15, read_timeout = 15;

    public OkHttpHelper(Context context) {
        this.thisContext = context;
    }

    public void setLog(boolean enabled) {
        this.log=enabled;
    }

    public void setApiUrl(String url) {
        this.api_url = url;
    }

    public void setMediaType(MediaType mt) {
        this.mediaType = mt;
    }

    public void setParameters(ArrayList<FormDataModel> params) {
        this.lstParams = params;
    }

    public void setFileParams(ArrayList<FileDataModel> filedata) {
        this.lstFileParams = filedata;
    }

    public void setHeaders(ArrayList<FormDataModel> headers) {
        this.lstHeaders = headers;
    }

    public void setMethod(String txt) {
        this.method = txt;
    }

    public void setConnectionTimeout(int duration) {
        this.connection_timeout = duration;
    }

    public void setWriteTimeout(int duration) {
        this.write_timeout = duration;
    }

    public void setReadTimeout(int duration) {
        this.read_timeout = duration;
    }

    /**
     * Dispatches on the exact, case-sensitive method string; a value such as "GET" or "patch"
     * matches no branch and the empty result is returned. The body text is returned whatever the
     * HTTP status code.
     */
    public String execute() {
        String result = "";
        try {

            if (this.method.equals("get")) {
                result = actionGet();
            }else if (this.method.equals("post")) {
                result = actionPost();
            } else if (this.method.equals("put")) {
                result = actionPut();
            } else if (this.method.equals("delete")) {
                result = actionDelete();
            } else if (this.method.equals("plain-post")) {
                result = actionPlainPost();
            } else if (this.method.equals("file-post")) {
                result = actionFilePost();
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Sends lstParams as a URL-encoded query string with no body.
     */
    private String actionGet() throws Exception {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        String result = "";

        String queryString = "";
        for (FormDataModel data : lstParams) {
            // URLEncoder writes spaces as '+', so the replace turns them into %20: key "first
            // name" with value "a b" becomes "first%20name=a%20b". A null value becomes the text
            // "null" through String.valueOf.
            queryString = queryString + "&" + URLEncoder.encode(data.key, "UTF-8").replace("+", "%20") + "="
                    + URLEncoder.encode(String.valueOf(data.value), "UTF-8").replace("+", "%20");
        }
        // Drops the separator added before the first pair: "&x=1&y=2" becomes "x=1&y=2". Encoding
        // turns any '&' inside keys or values into %26, so the first '&' is always that separator.
        // With no params the URL ends in a bare '?'.
        queryString = queryString.replaceFirst("&", "");


        String url = this.api_url + "?" + queryString;
        Request.Builder builder = new Request.Builder();
        builder.get();
        for (FormDataModel data : lstHeaders) {
            builder.addHeader(data.key, data.value);
        }
        builder.url(new URL(url));
        try {
            if (log) {
                Utilities.logE("request url: " + url);
                Utilities.logE("request method: " + method);
            }

            // Network errors and timeouts from here on are caught below, so the method returns ""
            // instead of throwing.
            Response response = okHttpClient.newCall(builder.build()).execute();
            // string() reads the whole body into memory and closes it; the status code is only
            // logged, never checked.
            result = response.body().string();
            if (log) {
                Utilities.logE("response code: " + response.code());
                Utilities.logE("response: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Sends lstParams as multipart form parts; the query string is built only for the log line and
     * is not encoded.
     */
    private String actionPost() throws Exception {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder multipartbuilder = new MultipartBody.Builder();
        multipartbuilder.setType(mediaType);
        String result = "";
        String queryString = "";
        for (FormDataModel data : lstParams) {
            multipartbuilder.addFormDataPart(data.key, data.value);
            queryString = queryString + "&" + data.key + "=" + data.value;
        }
        queryString = queryString.replaceFirst("&", "");

        // OkHttp refuses to build a multipart body with no parts, so an empty lstParams makes
        // post, put and delete throw and execute return "".
        MultipartBody requestBody = multipartbuilder.build();
        String url = this.api_url;
        Request.Builder builder = new Request.Builder();
        for (FormDataModel data : lstHeaders) {
            builder.addHeader(data.key, data.value);
        }
        builder.post(requestBody);
        builder.url(new URL(url));
        Request request = builder.build();

        try {
            if (log) {
                Utilities.logE("request url: " + url + "?" + queryString);
                Utilities.logE("request method: " + method);
            }
            Response response = okHttpClient.newCall(request).execute();
            result = response.body().string();
            if (log) {
                Utilities.logE("response code: " + response.code());
                Utilities.logE("response: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same request shape as actionPost, sent with PUT.
     */
    private String actionPut() throws Exception {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder multipartbuilder = new MultipartBody.Builder();
        multipartbuilder.setType(mediaType);
        String result = "";
        String queryString = "";
        for (FormDataModel data : lstParams) {
            multipartbuilder.addFormDataPart(data.key, data.value);
            queryString = queryString + "&" + data.key + "=" + data.value;
        }
        queryString = queryString.replaceFirst("&", "");

        MultipartBody requestBody = multipartbuilder.build();
        String url = this.api_url;
        Request.Builder builder = new Request.Builder();
        for (FormDataModel data : lstHeaders) {
            builder.addHeader(data.key, data.value);
        }
        builder.put(requestBody);
        builder.url(new URL(url));
        try {
            if (log) {
                Utilities.logE("request url: " + url + "?" + queryString);
                Utilities.logE("request method: " + method);
            }
            Response response = okHttpClient.newCall(builder.build()).execute();
            result = response.body().string();
            if (log) {
                Utilities.logE("response code: " + response.code());
                Utilities.logE("response: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same request shape as actionPost, sent with DELETE and a multipart body.
     */
    private String actionDelete() throws Exception {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder multipartbuilder = new MultipartBody.Builder();
        multipartbuilder.setType(mediaType);

        String result = "";
        String queryString = "";
        for (FormDataModel data : lstParams) {
            multipartbuilder.addFormDataPart(data.key, data.value);
            queryString = queryString + "&" + data.key + "=" + data.value;
        }
        queryString = queryString.replaceFirst("&", "");

        MultipartBody requestBody = multipartbuilder.build();
        String url = this.api_url;
        Request.Builder builder = new Request.Builder();
        for (FormDataModel data : lstHeaders) {
            builder.addHeader(data.key, data.value);
        }
        builder.delete(requestBody);
        builder.url(new URL(url));
        Request request = builder.build();
        try {
            if (log) {
                Utilities.logE("request url: " + url + "?" + queryString);
                Utilities.logE("request method: " + method);
            }
            Response response = okHttpClient.newCall(request).execute();
            result = response.body().string();
            if (log) {
                Utilities.logE("response code: " + response.code());
                Utilities.logE("response: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts one non-multipart body whose form depends on mediaType.
     */
    private String actionPlainPost() throws Exception {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder multipartbuilder = new MultipartBody.Builder();
        Map<String, Object> params = new HashMap<String, Object>();
        String result = "";
        String queryString = "";
        for (FormDataModel data : lstParams) {
            if (data.value == null) {
                // Writes into the caller's FormDataModel, so the null stays replaced by "" after
                // the call.
                data.value = "";
            }
            multipartbuilder.addFormDataPart(data.key, data.value);
            queryString = queryString + "&" + data.key + "=" + data.value;
            // A HashMap keeps only the last value for a repeated key and does not keep list order,
            // so JSON field order can differ from lstParams.
            params.put(data.key, data.value);
        }
        queryString = queryString.replaceFirst("&", "");

        RequestBody requestBody = null;

        // PLAIN sends the query string as body, JSON sends the parameters as a JSON object
        if (mediaType.equals(PLAIN)) {
            // The query string is not encoded, so a value containing '&' or '=' is sent as is and
            // reads as extra pairs.
            requestBody = RequestBody.create(mediaType, queryString);
        } else if (mediaType.equals(JSON)) {
            String postData= new JSONObject(params).toString();
            requestBody = RequestBody.create(mediaType, postData);
        }

        String url = this.api_url;
        Request.Builder builder = new Request.Builder();
        for (FormDataModel data : lstHeaders) {
            builder.addHeader(data.key, data.value);
        }
        // For a mediaType other than PLAIN or JSON, requestBody is still null here and OkHttp
        // rejects a POST without a body, so execute returns "".
        builder.post(requestBody);
        builder.url(new URL(url));
        Request request = builder.build();
        try {
            if (log) {
                Utilities.logE("request url: " + url + "?" + queryString);
                Utilities.logE("request method: " + method);
            }
            Response response = okHttpClient.newCall(request).execute();
            result = response.body().string();
            if (log) {
                Utilities.logE("response code: " + response.code());
                Utilities.logE("response: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts multipart parts from lstParams followed by one file part per FileDataModel, named by
     * its key and carrying the file name and parsed mime.
     */
    private String actionFilePost() throws Exception {
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(connection_timeout, TimeUnit.SECONDS)
                .writeTimeout(write_timeout, TimeUnit.SECONDS)
                .readTimeout(read_timeout, TimeUnit.SECONDS)
                .build();

        MultipartBody.Builder multipartbuilder = new MultipartBody.Builder();
        multipartbuilder.setType(mediaType);
        String result = "";
        String queryString = "";
        for (FormDataModel data : lstParams) {
            multipartbuilder.addFormDataPart(data.key, data.value);
            queryString = queryString + "&" + data.key + "=" + data.value;
        }
        // If a file entry throws, for instance with a null File, the loop stops there and the
        // request still goes out with the parts added so far.
        try {
            for (FileDataModel data : lstFileParams) {
                // MediaType.parse returns null for an unparseable string, and the file part is
                // then sent without a content type.
                MediaType mime=MediaType.parse(data.mime);
                // Logs on every call, whatever the log flag.
                Utilities.logE("data.value.getName(): "+data.value.getName());
                multipartbuilder.addFormDataPart(data.key, data.value.getName(), RequestBody.create(mime, data.value));
                // The absolute path goes only into the log line; the request carries the file
                // contents.
                queryString = queryString + "&" + data.key + "=" + data.value.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        queryString = queryString.replaceFirst("&", "");

        MultipartBody requestBody = multipartbuilder.build();
        String url = this.api_url;
        Request.Builder builder = new Request.Builder();
        for (FormDataModel data : lstHeaders) {
            builder.addHeader(data.key, data.value);
        }
        builder.post(requestBody);
        builder.url(new URL(url));
        Request request = builder.build();

        try {
            if (log) {
                Utilities.logE("request url: " + url + "?" + queryString);
                Utilities.logE("request method: " + method);
            }
            Response response = okHttpClient.newCall(request).execute();
            result = response.body().string();
            if (log) {
                Utilities.logE("response code: " + response.code());
                Utilities.logE("response: " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
