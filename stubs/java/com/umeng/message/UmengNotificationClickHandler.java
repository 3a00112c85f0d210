// Stand-in for Umeng push's com.umeng.message.UmengNotificationClickHandler: what the app does when the user taps
// one of its push notifications. There is no push server here; a run delivers a tap by calling the handler that
// PushAgent holds.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /** A tap on a notification whose follow-up action is the app's own. */
    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
