/*
 * Empty subclass of the Umeng Weibo share callback activity.
 */
package com.ixdarel.android.esd.ui.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
