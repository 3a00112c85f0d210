/*
 * Base class for the app's activities. Each time one is created, it reports an app start to the
 * Umeng push agent and shows a toast when there is no network, without stopping creation.
 * Subclasses supply initView and handle clicks through View.OnClickListener.
 */
package com.ixdarel.android.esd.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.utils.NetCheck;
import com.umeng.message.PushAgent;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //友盟推送相关统计代码：如果使用友盟推送功能，请添加以下代码。否则请忽略。
        PushAgent.getInstance(this).onAppStart();

        if (!NetCheck.checkNet(this)) {
			Toast.makeText(this, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
		}
        
	}


    /**
     * Subclasses call this from onCreate after setContentView, because it looks up views in the
     * layout.
     */
    protected abstract void initView();
	
}
