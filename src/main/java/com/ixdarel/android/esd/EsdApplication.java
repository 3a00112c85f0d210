/*
 * Sets up the app-wide services the screens depend on, once at process start. It starts xUtils
 * HTTP and the default image loader, gives the chat helper its context, stores the push device
 * token in Globalvariate and creates the esd folder under Constant.VAL.SAVE_PATH. It then installs
 * a push click handler. That handler turns a notification's custom action into a
 * com.broadcast.notify broadcast that carries the message_id extra.
 */
package com.ixdarel.android.esd;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ease.DemoHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import org.xutils.x;

import java.io.File;

/**
 * 应用入口：初始化 xUtils、图片加载、环信聊天，取推送的设备号，建图片目录 ExtStorage/esd；
 * 点击推送通知时广播 com.broadcast.notify（message_id），由主界面切到对应页面
 */
public class EsdApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // This must run before DemoHelper.setCurrentUserName, which reads the application context
        // saved here.
        DemoHelper.getInstance().init(this);
        Globalvariate.setDevice_token(UmengRegistrar.getRegistrationId(this));
        new File(Constant.VAL.SAVE_PATH + "/esd").mkdirs();
        PushAgent.getInstance(this).setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Intent intent = new Intent("com.broadcast.notify");
                intent.putExtra("message_id", msg.extra.get("message_id"));
                context.sendBroadcast(intent);
            }
        });
    }
}
