// Stand-in for Umeng share's com.umeng.socialize.bean.SHARE_MEDIA: the platforms a share can go to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    WEIXIN_FAVORITE
}
