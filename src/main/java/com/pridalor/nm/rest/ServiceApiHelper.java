/*
 * Each helper instance wraps one OkHttp call. enqueue logs the request, optionally shows progress,
 * posts the request's JSON to Branding.apiHostRelease, and in the background callback unwraps the
 * reply with MessageWrapper. An error reply, a transport failure, or a bad status or body each go
 * to their own callback method, while a good reply is first converted by convert to the callback's
 * type argument. Every outcome passes through deliver, which runs on the main thread, removes
 * progress, and drops the callback once stopped is set. getInstance builds a new helper each time,
 * so stopped, call and errorAlerts belong to one caller.
 */
package com.pridalor.nm.rest;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.pridalor.nm.R;
import com.pridalor.nm.helper.Branding;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.model.message.MessageWrapper;
import com.pridalor.nm.model.rest.request.RequestObject;
import com.pridalor.nm.util.LocStringUtil;
import com.pridalor.nm.util.LogU;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The app's API client: POSTs a request envelope to the API host and hands the callback the
 * reply's Response object, on the main thread. A Response holding "Error" is the server's error.
 */
public class ServiceApiHelper {

    /**
     * One client is shared by every helper, so connections and threads are reused across calls.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Context context;
    /**
     * Outcomes are posted to the main looper because OkHttp calls back on its own threads, and the
     * callbacks and alerts touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read only when an error reply is delivered, so enableErrorAlerts also affects a call already
     * in flight.
     */
    private boolean errorAlerts = true;
    /**
     * Once true it is never reset on this instance. From then on, deliver skips every callback,
     * including those of later enqueue calls on the same helper.
     */
    private boolean stopped;
    /**
     * Holds only the most recently enqueued call, and that is the one stopCall cancels.
     */
    private Call call;

    public interface CallBack<T> {
        void onMsgReceive(T response);

        void onMsgFailure(String message);

        void onHttpFailure();
    }

    private ServiceApiHelper(Context context) {
        this.context = context;
    }

    public static ServiceApiHelper getInstance(Context context) {
        return(new ServiceApiHelper(context));
    }

    public void enableErrorAlerts(boolean enable) {
        errorAlerts = enable;
    }

    /**
     * Cancelling makes OkHttp report onFailure. deliver then still removes progress but drops the
     * callback, because stopped is already set.
     */
    public void stopCall() {
        stopped = true;
        if (call != null) {
            call.cancel();
        }
    }

    public <T> void enqueue(RequestObject requestObject, final boolean showProgress, final CallBack<T> callBack) {
        // Used only for the log line. A message without the pridaLorApi object logs null.
        JSONObject message = requestObject.getMessage().optJSONObject("pridaLorApi");
        LogU.d("Api", requestObject.getMessageType() + " " + (message == null ? null : message.opt("Message")));
        // Progress is shown only for an Activity context, even when showProgress is true.
        if (showProgress && context instanceof Activity) {
            Lib.ShowProgress(context);
        }
        Request request = new Request.Builder().url(Branding.apiHostRelease)
                .post(RequestBody.create(JSON, requestObject.getMessage().toString())).build();
        call = client.newCall(request);
        // A request sent without a callback only removes its progress when it ends: its reply is
        // not converted.
        stopped |= callBack == null;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(showProgress, () -> callBack.onHttpFailure());
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // Any exception in this block ends in onHttpFailure below, never in onMsgFailure.
                // That includes a non-2xx status and a body that is not valid JSON.
                try {
                    // A missing body reads as an empty string, which new JSONObject rejects, so it
                    // is reported as an HTTP failure.
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    JSONObject reply = MessageWrapper.getResponseObj(new JSONObject(body));
                    // A server error arrives with an HTTP success status, so it is detected by the
                    // Error key in the reply object.
                    if (reply.has("Error")) {
                        String error = reply.getString("Error");
                        deliver(showProgress, () -> {
                            // Runs on the main thread before the callback. The alert appears only
                            // when alerts are enabled and the context is an Activity.
                            if (errorAlerts && context instanceof Activity) {
                                Lib.ShowSimpleAlertDialog(context, LocStringUtil.getString(context, R.string.ERROR_LBL_TAG), error, LocStringUtil.getString(context, R.string.OK_LBL_TAG));
                            }
                            callBack.onMsgFailure(error);
                        });
                        return;
                    }
                    // Conversion runs on the OkHttp thread, so a Gson failure is caught below and
                    // reported through onHttpFailure.
                    T result = callBack == null ? null : convert(reply, callBack);
                    deliver(showProgress, () -> callBack.onMsgReceive(result));
                } catch (Exception e) {
                    LogU.e("Api", String.valueOf(e));
                    deliver(showProgress, () -> callBack.onHttpFailure());
                }
            }
        });
    }

    /**
     * Finds T from the callback's class. For new CallBack<Foo>() {...}, the anonymous class's
     * generic interface is CallBack<Foo>, so Foo becomes the target. If no such interface is
     * found, or T is JSONObject, Object, a type variable or a wildcard, the reply is returned
     * unconverted. Otherwise Gson parses the reply's text, so the target's serialized names must
     * match the reply's keys.
     */
    @SuppressWarnings("unchecked")
    private static <T> T convert(JSONObject reply, CallBack<T> callBack) {
        Type type = JSONObject.class;
        for (Type t : callBack.getClass().getGenericInterfaces()) {
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == CallBack.class) {
                type = ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        if (type == JSONObject.class || type == Object.class || !(type instanceof Class || type instanceof ParameterizedType)) {
            return((T) reply);
        }
        return(new Gson().fromJson(reply.toString(), type));
    }

    /**
     * Progress is removed before the stopped check, so a stopped or callback-less call still
     * clears its progress.
     */
    private void deliver(boolean showProgress, Runnable runnable) {
        handler.post(() -> {
            if (showProgress) {
                Lib.RemoveProgress();
            }
            if (stopped) {
                return;
            }
            runnable.run();
        });
    }
}
