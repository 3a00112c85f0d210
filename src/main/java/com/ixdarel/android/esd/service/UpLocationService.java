/*
 * Runs a reporting loop for as long as the service exists. onCreate opens the login preferences
 * and starts a Timer whose task posts message 1 to a Handler, first after 10 seconds and then
 * every three minutes. Each tick reads id, role and coordinates from Globalvariate and asks the
 * server for online status, storing the reply's status back in Globalvariate. It also uploads the
 * point to the AMap nearby service and, if the "uploadLocation" preference is true, posts the
 * coordinates to the server once and clears that preference. Bound clients reach the instance
 * through MyBinder, and the nearby upload gets its NearbySearch instance from the context passed
 * to setContext, not from the service itself.
 */
package com.ixdarel.android.esd.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.nearby.NearbySearch;
import com.amap.api.services.nearby.UploadInfo;
import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ui.mode.Online;
import com.ixdarel.android.esd.utils.GsonUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpLocationService extends Service {
    private String TAG = "UpLocationService";
    /**
     * Created on the first bind and reused afterwards, so every client that binds gets the same
     * Binder.
     */
    MyBinder binder = null;
    private Context context;
    private boolean uploadLocation;
    private SharedPreferences sp;
    private Timer mShowTimer; //计时器
    private TimerTask mShowTimerTask;//定时器任务

    @Override
    public void onCreate() {
        super.onCreate();
        // The same private preferences file holds the "uploadLocation" flag that each tick checks.
        sp = getSharedPreferences(Constant.VAL.SP_LOGINDATA, Context.MODE_PRIVATE);
        uploadLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timer.cancel stops later runs of the scheduled task; a run already in progress is
        // allowed to finish.
        mShowTimer.cancel();
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (binder == null) {
            binder = new MyBinder();
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

         /*
         int flags：有三个取值，
         0，
         START_FLAG_REDELIVERY
         START_FLAG_RETRY
*/
        /*
        int startId，返回值，指示了该请求是第几次的。
        从1开始往上自增。
        */

        /*
        其返回值能够取：
        START_STICKY_COMPATIBILITY
        START_STICKY
        START_NOT_STICKY
        START_REDELIVER_INTENT
*/
        return super.onStartCommand(intent, flags, startId);
    }

    public class MyBinder extends Binder {
        public UpLocationService getService() {
            return UpLocationService.this;
        }
    }

    /**
     * 接收context
     *
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Called once from onCreate. Each call creates a new Timer and overwrites mShowTimer, and
     * onDestroy cancels only the Timer stored there.
     */
    public void uploadLocation() {
        /*定时器*/
        mShowTimer = new Timer();
        mShowTimerTask = new TimerTask() {
            public void run() {
                // The task runs on the Timer's own background thread, so it only posts a message,
                // and the network and SDK work happens in handleMessage on the Handler's thread.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
        // The first run comes after 10000 ms, then repeats every 1000 * 60 * 3 = 180000 ms, three
        // minutes. schedule uses fixed delay, so a late run pushes the later ones back.
        mShowTimer.schedule(mShowTimerTask, 10000, 1000 * 60 * 3);
    }

    /*定时上报在线状态和位置*/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String id = Globalvariate.getId();
                String role = Globalvariate.getRole();
                double longitude = Globalvariate.getLongitude();
                double latitude = Globalvariate.getLatitude();
                onLine(id, role);
                //上传位置到高德附近服务
                UploadInfo loadInfo = new UploadInfo();
                loadInfo.setCoordType(1);
                loadInfo.setPoint(new LatLonPoint(latitude,longitude));
                // Joins id and role with a hyphen; for example, id "12" and role "2" give the user
                // ID "12-2".
                loadInfo.setUserID(id+"-"+role);
                NearbySearch.getInstance(context).uploadNearbyInfoAsyn(loadInfo);
                Log.e(TAG, "--------上传经纬度-------: " + latitude + "-------" + longitude);

                // Read fresh on every tick, so another component can set it to true to ask for a
                // single server upload.
                uploadLocation = sp.getBoolean("uploadLocation", false);
                if (uploadLocation) {
                    uploadLatitudeAndLongitude();
                    // Cleared right after the request is queued; commit writes synchronously, so
                    // later ticks see false and skip the upload until the flag is set again.
                    sp.edit().putBoolean("uploadLocation", false).commit();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取上线状态
     */
    public void onLine(String id, String role) {
        // The role and id go into path segments; role "2" and id "12" give LOCALHOST +
        // "/base/timely/role/2/role_id/12".
        String url= Constant.URL.LOCALHOST+"/base/timely/role/"+role+"/role_id/"+id;
        Log.e(TAG, "isOnLine--url: " + url);
        RequestParams p = new RequestParams(url);
        x.http().get(p, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "isOnLine--onSuccess: " + result);
                Online online = GsonUtils.parseJSON(result, Online.class);
                // Only a reply whose code equals "1" updates the shared state; any other code
                // leaves the previous value in place.
                if (online.getCode().equals("1"))
                    Globalvariate.setState(online.getData().getStatus());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "isOnLine--onError: " + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

    }

    /*上传经纬度*/
    private void uploadLatitudeAndLongitude() {
        // Sends role, role_id and the coordinates as form body fields. The doubles become text
        // through string concatenation, so 30.5 is sent as "30.5".
        String url = Constant.URL.LOCALHOST+"/Base/savelocation";
        RequestParams p = new RequestParams(url);
        p.addBodyParameter("role", Globalvariate.getRole());
        p.addBodyParameter("role_id", Globalvariate.getId());
        p.addBodyParameter("longitude", Globalvariate.getLongitude() + "");
        p.addBodyParameter("latitude", Globalvariate.getLatitude() + "");
        x.http().post(p, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "onSuccess: " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure is only logged. The preference flag was already cleared when the
                // request was queued, so the upload is not tried again unless the flag is set
                // anew.
                Log.e(TAG, "onSuccess: ", ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
