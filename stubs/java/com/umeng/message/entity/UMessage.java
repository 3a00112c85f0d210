// Stand-in for Umeng push's com.umeng.message.entity.UMessage: a push message, of which the app reads only the
// extra key/value pairs its sender attached.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

    public Map<String, String> extra = new HashMap<>();
}
