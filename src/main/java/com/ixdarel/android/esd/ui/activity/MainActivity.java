/*
 * Hosts the four main tabs as fragments inside one container, showing one and hiding the rest, and
 * ties in location upload and notification clicks. onCreate restores the fragments by tag, opens
 * the saved or first tab, binds the upload service and registers the notification receiver.
 * onResume starts location updates once a location permission exists, and each fix is written into
 * Globalvariate's latitude and longitude. The service connection passes this activity to the
 * service. onDestroy removes updates, unbinds and unregisters, guarded by the isLocating and
 * isBound flags.
 */
package com.ixdarel.android.esd.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.service.UpLocationService;
import com.ixdarel.android.esd.ui.fragment.MainAdmissionsFragment;
import com.ixdarel.android.esd.ui.fragment.MainMyFragment;
import com.ixdarel.android.esd.ui.fragment.MainNewsFragment;
import com.ixdarel.android.esd.ui.fragment.MainStudentFragment;
import com.ixdarel.android.esd.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面：招生、学员、消息、我的 四个标签页，绑定定位上报服务；点击推送通知后切到消息所属的标签页
 */
public class MainActivity extends BaseActivity {

    private String TAG = "MainActivity";
    /**
     * Tab labels double as fragment tags, so their order must match the case numbers in showTab,
     * the views in initView and the tab indexes used by the notification receiver.
     */
    private static final String[] TAGS = {"招生", "学员", "消息", "我的"};
    private TextView[] mTabs;
    /**
     * A null entry means that fragment has been neither restored nor created yet; showTab fills it
     * in.
     */
    private Fragment[] mFragments = new Fragment[TAGS.length];
    // 当前tab的index
    private int currentTabIndex;
    /**
     * Holds bindService's return value, so onDestroy unbinds only a binding that actually started.
     */
    private boolean isBound;
    /**
     * Becomes true after the first pass of startLocation; it stops later resumes from registering
     * the listener again and tells onDestroy to remove updates.
     */
    private boolean isLocating;
    /**
     * Kept so onDestroy removes the listener from the same manager it was registered with.
     */
    private LocationManager mLocationManager;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // 宿主未提供服务时binder为null
            if (binder instanceof UpLocationService.MyBinder) {
                ((UpLocationService.MyBinder) binder).getService().setContext(MainActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // 推送通知被点击（EsdApplication）：学员出价在招生页，其余消息在消息页
    private BroadcastReceiver mNotifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Putting the constant first keeps a null extra from throwing. Id 4 switches to index
            // 0, ids 1, 2 and 3 switch to index 2, and any other or missing id leaves the current
            // tab as it is.
            String messageId = intent.getStringExtra("message_id");
            if ("4".equals(messageId)) {
                showTab(0);
            } else if ("1".equals(messageId) || "2".equals(messageId) || "3".equals(messageId)) {
                showTab(2);
            }
        }
    };

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Each new fix overwrites the global coordinates.
            setLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < TAGS.length; i++) {
            // 界面重建时沿用已添加的fragment
            mFragments[i] = fm.findFragmentByTag(TAGS[i]);
        }
        // After recreation the index comes back from onSaveInstanceState; a fresh start opens tab
        // 0.
        showTab(savedInstanceState == null ? 0 : savedInstanceState.getInt("tab"));
        // BIND_AUTO_CREATE creates the service if it is not running.
        isBound = bindService(new Intent(this, UpLocationService.class), mConnection, BIND_AUTO_CREATE);
        // Registered here and unregistered only in onDestroy, so notification clicks switch tabs
        // even while the activity is paused.
        registerReceiver(mNotifyReceiver, new IntentFilter("com.broadcast.notify"));
    }

    @Override
    protected void initView() {
        // The array index is the tab index in onClick and showTab, so these views must stay in
        // TAGS order.
        mTabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_admissions),
                (TextView) findViewById(R.id.tv_tab_student),
                (TextView) findViewById(R.id.tv_tab_news),
                (TextView) findViewById(R.id.tv_tab_my)};
        for (TextView tab : mTabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity; a view that is not a tab does nothing.
        for (int i = 0; i < mTabs.length; i++) {
            if (mTabs[i] == v) {
                showTab(i);
            }
        }
    }

    /**
     * 显示第index页；四页在第一次调用时都加上（其余隐藏），它们的推送广播接收器随之注册
     */
    private void showTab(int index) {
        // One transaction both adds any missing fragments and hides every fragment but the chosen
        // one, so only that fragment ends up visible.
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            // Only fragments that were neither restored by tag nor created earlier are built and
            // added, so each is added once. On a first launch, for example, all four are added in
            // this transaction.
            if (mFragments[i] == null) {
                switch (i) {
                    case 0:
                        mFragments[i] = new MainAdmissionsFragment();
                        break;
                    case 1:
                        mFragments[i] = new MainStudentFragment();
                        break;
                    case 2:
                        mFragments[i] = new MainNewsFragment();
                        break;
                    // Index 3 is the last tab.
                    default:
                        mFragments[i] = new MainMyFragment();
                        break;
                }
                trx.add(R.id.fl_main_content, mFragments[i], TAGS[i]);
            }
            if (i != index) {
                trx.hide(mFragments[i]);
            }
        }
        // commit is asynchronous, so the fragment change is applied after this method returns.
        trx.show(mFragments[index]).commit();
        // 把当前tab设为选中状态
        for (int i = 0; i < mTabs.length; i++) {
            // The selected tab is drawn orange and the others gray.
            mTabs[i].setTextColor(getResources().getColor(i == index ? R.color.orange : R.color.font_636363));
        }
        // Saved in onSaveInstanceState so that recreation reopens this tab.
        currentTabIndex = index;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so location starts once the user grants permission later;
        // isLocating makes repeat calls return at once.
        startLocation();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", currentTabIndex);
    }

    /**
     * 有定位权限时取最近位置并持续更新，供定位上报服务使用
     */
    private void startLocation() {
        // Returns early when updates are already running or when neither fine nor coarse
        // permission is granted. Either permission alone is enough to go on.
        if (isLocating || (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location last = null;
        // Only enabled providers are used, and the newest cached fix among them wins. A network
        // fix from ten seconds ago, for example, beats a GPS fix from an hour ago.
        for (String provider : mLocationManager.getProviders(true)) {
            try {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
                // Each provider reports at most about every 60 000 ms and only after about 50 m of
                // movement.
                mLocationManager.requestLocationUpdates(provider, 60 * 1000, 50, mLocationListener);
            } catch (SecurityException e) {
                // 只有粗略定位权限时不能使用GPS
                LogUtils.e(TAG, provider + ": " + e);
            }
        }
        // last is null when no provider had a cached fix, and setLocation then keeps the old
        // coordinates.
        setLocation(last);
        // Set even when no provider could be registered, so later resumes do not try again.
        isLocating = true;
    }

    /**
     * A null location changes nothing.
     */
    private void setLocation(Location location) {
        if (location != null) {
            Globalvariate.setLatitude(location.getLatitude());
            Globalvariate.setLongitude(location.getLongitude());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mLocationManager is assigned only on the path that sets isLocating, so this check also
        // keeps it from being null here.
        if (isLocating) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        if (isBound) {
            unbindService(mConnection);
        }
        unregisterReceiver(mNotifyReceiver);
    }
}
