package com.ixdarel.android.esd;

import android.app.Application;

import com.ixdarel.android.esd.data.Constant;
import com.ixdarel.android.esd.data.Globalvariate;
import com.ixdarel.android.esd.ease.DemoHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.UmengRegistrar;

import org.xutils.x;

import java.io.File;

/**
 * 应用入口：初始化 xUtils、图片加载、环信聊天，取推送的设备号，建图片目录 ExtStorage/esd
 */
public class EsdApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        DemoHelper.getInstance().init(this);
        Globalvariate.setDevice_token(UmengRegistrar.getRegistrationId(this));
        new File(Constant.VAL.SAVE_PATH + "/esd").mkdirs();
    }
}
