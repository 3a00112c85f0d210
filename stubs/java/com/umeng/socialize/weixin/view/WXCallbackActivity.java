// Stand-in for Umeng share's com.umeng.socialize.weixin.view.WXCallbackActivity (the WeChat callback screen):
// there is no WeChat client here, so it is a plain activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
