package com.ixdarel.android.esd.cascade.activity;

import com.ixdarel.android.esd.ui.activity.RegisterChooseProvinceActivity;

/**
 * 省市区选择：即 省份→城市→区县 列表选择，结果码7，返回 result/province/city/area
 */
public class CascadeActivity extends RegisterChooseProvinceActivity {
}
