/*
 * Empty subclass of the Umeng WeChat callback activity.
 */
package com.ixdarel.android.esd.ui.activity;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
