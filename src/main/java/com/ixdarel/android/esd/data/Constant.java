/*
 * Groups app-wide constants into three nested holders. KEY holds a preferences name and small
 * integer codes. VAL holds preference and extra key strings, a storage path and a page size. URL
 * holds server base addresses that other code extends with paths. Every code in KEY, plus
 * VAL.REQUEST_PERM, has a distinct value (0 through 24, 123 and 151), so code that compares a
 * returned code can tell them apart. The static final primitives and string literals are
 * compile-time constants, so Java copies them into the classes that use them, and changing one
 * means recompiling those users.
 */
package com.ixdarel.android.esd.data;

import android.os.Environment;

public class Constant {
    public static final class KEY {
        public static final String SP_APP = "SP_NAME";

        public static final int AREA_REQUEST_CODE = 0;//地区选择
        /**
         * 照相机照相的请求码
         */
        public static final int PHOTO_REQUEST_CAMERA = 1;
        /**
         * 从相册中选择
         */
        public static final int PHOTO_REQUEST_GALLERY = 2;
        /**
         * 照片裁剪
         */
        public static final int PHOTO_REQUEST_CUT = 3;
        /**
         * 图片选择
         */
        public static final int PICK_REQUEST_IMAGE = 4;
        public static final int ACTIVITY_REQUEST_CITY = 5;//城市选择
        public static final int ACTIVITY_REQUEST_INTRO = 6;//教练简介

        public static final int RESULT_AREA = 7;
        public static final int RESULT_INTRO = 8;
        public static final int XUZHI_REQUEST_CODE = 9;
        public static final int IMAGE_OPEN = 10;
        public static final int RESULT_ACTIVE_DETAIL = 11;
        public static final int CLASSTYPE_Add_REQUEST=12;//获取交费用的类别请求码

        public static final int CLASS_TYPE_REQUEST=13;
        public static final int AMAP_REQUEST=14;
        public static final int RESULT_AMAP=15;
        public static final int RESULT_HANDWRITE=16;
        public static final int RESULT_EXAMPLE=17;

        public static final int REQUEST_EXAMPLE_ACTIVE=18;
        public static final int REQUEST_EXAMPLE_XUZHI=19;
        public static final int REQUEST_HAND_WRITE=20;

        public static final int REQUEST_TITLE=21;//标题请求码
        public static final int SCAN_CODE=22;//扫描二维码
        public static  final int REQUEST_BAOMING_FEE=23;//报名费用
        public static  final int REQUEST_LABEL=24;//教练标签
        /**
         * Unlike its neighbours this field is not final, so any code may reassign it at runtime,
         * and comparisons against it read whatever value is current then.
         */
        public static int REQUEST_CODE_ASK_ACCESS_COARSE_LOCATION = 123;   //定位
    }

    public static final class VAL {
        public static final  int REQUEST_PERM = 151;//申请手机权限
        /**
         * Computed once, when VAL is first initialized, from the external storage directory
         * reported at that moment; it is not refreshed afterwards.
         */
        public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
        public static final String SP_LOGINDATA = "loginData";
        public static final String AMAP_ADDRESS="amap_address";
        public static final String BAOMINXUZHI="baominXuzhi";
        public static final String JIAXIAOJIANJIE="jiaxiaoJianjie";
        public static final String LABEL="label";//标签
        public static final String TITLE="title";//标题
        public static final String IN="in";
        public static final String UN="un";
        public  static  final  String ACTIVE_DETAIL="activeDetail";




        public static final int PAGESIZE = 20;  //分页大小
    }


    public static final class URL {
        public static final String EY = "http://ey.portal.example";
        /**
         * UpLocationService appends "/base/timely/..." and "/Base/savelocation" to this base.
         * PLACEHOST, ZSHOST and SIGNIMG repeat the same prefix literally rather than building on
         * it, so a server change means editing each constant.
         */
        public static final String LOCALHOST="http://api.service.example/etxcweb/etweb";//服务器
        public static final String PLACEHOST="http://api.service.example/etxcweb/etweb/Base/place";//省市区
        public static final String ZSHOST="http://api.service.example/etxcweb/etweb/OrderPtc/upzsimg";
        public static final String SIGNIMG="http://api.service.example/etxcweb/etweb/soft/etagmt.jpg";//签名图片地址

        /**
         * Not final, unlike the other addresses, so it can be reassigned while the app runs.
         */
        public static String INSTALLAPP="http://www.download.example/app/install.php";//安装包地址
    }  //url常量
}
