/*
 * Sends each named call as a JSON POST to the base URL plus the name, and returns the answer's
 * "result" value, with JSONObject.NULL given as null. call works from any thread. Off the main
 * thread it sends directly; on the main thread it runs send on a new thread and blocks until that
 * finishes, because Android forbids network access on the main thread. init must have been given a
 * context for the base URL to come from resources and for the connectivity check to run. Failures
 * reach callers as NotConnectedException.
 */
package com.example.hmo.bns.commons;

import android.content.Context;
import android.os.Looper;

import com.example.hmo.bns.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** The HTTP/JSON transport of DAOG2, SignUpClient and RoomClient: POST {base}{name} with a JSON body. */
public class ApiClient {

    /** The server's base URL; read from R.string.server_url unless a test sets it. */
    public static String baseUrl;
    /**
     * Only the application context is kept, so this static field holds no screen alive.
     */
    private static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    /** The application context given last to init, null before any screen opened. */
    public static Context getContext() {
        return appContext;
    }

    private static String base() {
        // The base URL is read once and cached, and a value already set is kept. With neither set,
        // the URL becomes "null" plus the name, which fails to parse and surfaces as
        // NotConnectedException.
        if (baseUrl == null && appContext != null) {
            baseUrl = appContext.getString(R.string.server_url);
        }
        return baseUrl;
    }

    /** Calls name with params and gives the answer's "result"; off the main thread when called on it. */
    public static Object call(String name, JSONObject params) throws NotConnectedException {
        // The main thread still waits in join below, but the request itself runs on another
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return send(name, params);
        }
        AtomicReference<Object> result = new AtomicReference<>();
        AtomicReference<NotConnectedException> error = new AtomicReference<>();
        // The worker hands back either its result or its NotConnectedException through these
        // references. join makes the writes visible to the waiting thread.
        Thread t = new Thread(() -> {
            try {
                result.set(send(name, params));
            } catch (NotConnectedException e) {
                error.set(e);
            }
        });
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            // An interrupted wait is reported as a connection failure. The worker thread keeps
            // running and its result is lost.
            throw new NotConnectedException(e.toString());
        }
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    private static Object send(String name, JSONObject params) throws NotConnectedException {
        try {
            if (appContext != null) {
                // The return value is unused. When there is no connected network this throws
                // NotConnectedException("offline"), which the catch below rethrows unchanged.
                ConnectionDetector.isConnectedToInternet(appContext);
            }
            HttpURLConnection c = (HttpURLConnection) new URL(base() + name).openConnection();
            // Times out after 5 seconds to connect and 15 seconds waiting for data; either timeout
            // ends as NotConnectedException.
            c.setConnectTimeout(5000);
            c.setReadTimeout(15000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = c.getOutputStream()) {
                // A null params argument is sent as an empty object.
                os.write((params == null ? "{}" : params.toString()).getBytes(StandardCharsets.UTF_8));
            }
            int status = c.getResponseCode();
            // For status 400 and above, getInputStream throws, so the body comes from the error
            // stream instead.
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            // Every body must be a JSON object, error answers included. Anything else throws
            // JSONException and is wrapped as NotConnectedException.
            JSONObject answer = new JSONObject(buf.toString(StandardCharsets.UTF_8.name()));
            if (status >= 400) {
                // Carries the server's "error" text, or "" when that key is absent.
                throw new NotConnectedException(answer.optString("error"));
            }
            Object result = answer.opt("result");
            // A missing "result" key also gives null, since opt returns null for it.
            return result == JSONObject.NULL ? null : result;
        } catch (NotConnectedException e) {
            // Rethrown as it is, so the catch below doesn't wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new NotConnectedException(e.toString());
        }
    }
}
