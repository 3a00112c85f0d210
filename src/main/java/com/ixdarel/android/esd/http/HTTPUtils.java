/*
 * Static helpers over one lazily built Volley queue, plus a toast mapper for errors from xUtils
 * requests. get and post each add a StringRequest whose success listener and error listener are
 * both the given VolleyListener. post sends the map as form parameters.
 */
package com.ixdarel.android.esd.http;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.xutils.ex.HttpException;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Volley requests of the screens that need no session (region lists, SMS codes, password reset),
 * and the toast for a failed xUtils request.
 */
public class HTTPUtils {
    private static RequestQueue mRequestQueue;

    /**
     * Synchronized and built from the application context, so one queue serves the whole process
     * whichever screen asks first.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return mRequestQueue;
    }

    public static void get(Context context, String url, VolleyListener listener) {
        getRequestQueue(context).add(new StringRequest(Request.Method.GET, url, listener, listener));
    }

    /**
     * Posts params as a form.
     */
    public static void post(Context context, String url, final Map<String, String> params, VolleyListener listener) {
        getRequestQueue(context).add(new StringRequest(Request.Method.POST, url, listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                // The caller's map is returned as it is whenever Volley builds the form body.
                return params;
            }
        });
    }

    /**
     * Only timeouts, unknown hosts and xUtils HttpException get a toast; any other Throwable shows
     * nothing.
     */
    public static void onHttpErrorTip(Context context, Throwable ex) {
        if (ex instanceof SocketTimeoutException) {
            Toast.makeText(context, "请求超时", Toast.LENGTH_SHORT).show();
        } else if (ex instanceof UnknownHostException) {
            Toast.makeText(context, "连接不到服务器", Toast.LENGTH_SHORT).show();
        } else if (ex instanceof HttpException) {
            Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }
}
