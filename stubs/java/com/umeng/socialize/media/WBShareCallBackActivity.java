// Stand-in for Umeng share's com.umeng.socialize.media.WBShareCallBackActivity (the Weibo share callback screen):
// there is no Weibo client here, so it is a plain activity.
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
