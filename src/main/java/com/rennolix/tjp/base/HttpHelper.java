package com.rennolix.tjp.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import cn.jiguang.junion.common.executor.Dispatcher;
import cn.jiguang.junion.dispatch.TaskExecutor;

/**
 * The request the app's service utils share: HttpURLConnection on a background thread, the answer on the main
 * thread. The services answer {@code {code, msg, data}}; {@link #request} hands those over with data as text.
 */
public final class HttpHelper {

    /** The services' success code. */
    public static final int OK = 200;
    /** The service refuses the user (no or expired token). */
    public static final int AUTH_FAILED = 401;

    private interface Answer {
        /**
         * The service's code, msg and data (an object or array as its JSON) and the whole answer's text. When no
         * such answer came, code is the HTTP status (400 and up) or -1, msg says why and data is null.
         */
        void onAnswer(int code, String msg, String data, String body);
    }

    /** A service's {code, msg, data} answer, data as text; each service has its own kind. */
    public static class Model {
        public int code;
        public String msg;
        public String data;
    }

    /** A service request's outcomes, on the main thread. {@link #onComplete()} follows either outcome. */
    public interface Callback<M extends Model> {

        /** The service answered with success: the answer's text and its model. */
        void onSuccessCallback(String body, M model);

        /** The service refused the user (not logged in, or the token expired). */
        void onAuthorizationFailureCallback();

        void onFailureCallback(int code, String msg);

        void onComplete();
    }

    private HttpHelper() {
    }

    /** GET sends the params in the query, any other method as a form body. */
    private static void request(final String method, final String url, final Map<String, String> params,
                               final Map<String, String> headers, final Answer answer) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                int code;
                String msg;
                String data = null;
                String body = null;
                try {
                    String form = encode(params);
                    boolean get = "GET".equals(method);
                    String address = get && !form.isEmpty() ? url + (url.contains("?") ? "&" : "?") + form : url;
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (!get) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(form.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    status = connection.getResponseCode();
                    body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                    JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                    code = json.get("code").getAsInt();
                    msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : "";
                    JsonElement value = json.get("data");
                    if (value != null && !value.isJsonNull()) {
                        data = value.isJsonPrimitive() ? value.getAsString() : value.toString();
                    }
                } catch (Exception e) {
                    code = status >= 400 ? status : -1;
                    msg = e.getMessage() != null ? e.getMessage() : e.toString();
                }
                final int c = code;
                final String m = msg;
                final String d = data;
                final String b = body;
                TaskExecutor.instance.execute(Dispatcher.MAIN, new Runnable() {
                    @Override
                    public void run() {
                        answer.onAnswer(c, m, d, b);
                    }
                });
            }
        });
    }

    /** A request answered through the callback: success (filling the model), refusal or failure, then onComplete. */
    public static <M extends Model> void request(String method, String url, Map<String, String> params,
                                                 Map<String, String> headers, final M model, final Callback<M> callback) {
        request(method, url, params, headers, new Answer() {
            @Override
            public void onAnswer(int code, String msg, String data, String body) {
                if (code == OK) {
                    model.code = code;
                    model.msg = msg;
                    model.data = data;
                    callback.onSuccessCallback(body, model);
                } else if (code == AUTH_FAILED) {
                    callback.onAuthorizationFailureCallback();
                } else {
                    callback.onFailureCallback(code, msg);
                }
                callback.onComplete();
            }
        });
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[8192];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
