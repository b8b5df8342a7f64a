/*
 * Posts a request to the server off the main thread and reports back on it. callService checks the
 * network and runs post on a shared cached thread pool. post writes the EntityBean as JSON and
 * parses the JSON answer into an EntityBean through JSONSerializer. deliver then calls onSuccess
 * or onError, followed by onFinished, on the main looper. A missing answer, a non-200 status or
 * any exception ends as Failure.
 */
package com.quarador.android.loaddata.newloaddata;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.util.IntenetUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Calls a service of the server: POST baseUrl + method with the EntityBean as a JSON body; the
 * JSON answer comes back as an EntityBean on the main thread.
 */
public abstract class LoadDataManagerFather {

    public enum ResultType {
        Failure, NoNetWorks
    }

    public interface OnRequestCompleteListener {
        void onSuccess(String taskId, String method, Object result);

        void onError(String taskId, String method, ResultType type);

        void onFinished(String taskId, String method);
    }

    /**
     * Static, so all subclass instances share one pool, which creates threads as requests arrive
     * and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    protected Context context;

    protected LoadDataManagerFather(Context context) {
        // Keeps the application context when there is one, so a long-lived instance does not hold
        // on to the passed activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void callService(final String taskId, final String baseUrl, final String method, final EntityBean param,
                            final OnRequestCompleteListener listener) {
        // A network state of 0 is reported as NoNetWorks without starting a request. It still goes
        // through deliver, so the listener is called later on the main thread rather than inside
        // callService.
        if (IntenetUtil.getNetworkState(context) == 0) {
            deliver(taskId, method, null, ResultType.NoNetWorks, listener);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                EntityBean result = null;
                try {
                    // The method name is appended to baseUrl with no separator; a null method
                    // posts to baseUrl itself.
                    result = post(baseUrl + (method == null ? "" : method), param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deliver(taskId, method, result, result == null ? ResultType.Failure : null, listener);
            }
        });
    }

    private EntityBean post(String url, EntityBean param) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting may take up to 15 seconds and each read up to 30 seconds before an
            // exception ends the call as Failure.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            // A null param is sent as an empty JSON object.
            out.write(JSON.toJSONString(param == null ? new EntityBean() : param).getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; )
                buf.write(b, 0, n);
            in.close();
            // An empty or blank answer deserializes to null, which callService reports as Failure.
            return (EntityBean) JSONSerializer.getInstance().DeSerialize(buf.toString("UTF-8"), EntityBean.class);
        } finally {
            conn.disconnect();
        }
    }

    private void deliver(final String taskId, final String method, final Object result, final ResultType error,
                         final OnRequestCompleteListener listener) {
        if (listener == null)
            return;
        // A Handler on the main looper runs the listener calls on the UI thread, whichever thread
        // delivers.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null)
                    listener.onSuccess(taskId, method, result);
                else
                    listener.onError(taskId, method, error);
                // Runs after either outcome, so callers can end a loading state here once.
                listener.onFinished(taskId, method);
            }
        });
    }
}
