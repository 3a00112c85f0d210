/*
 * Shows a web page whose address and title bar text come from the "adTitle" and "adUrl" intent
 * extras, and the title bar's left area closes the screen.
 */
package com.ixdarel.android.esd.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixdarel.android.esd.R;
import com.ixdarel.android.esd.ui.widget.EsdTitleBar;

public class AdWebActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_web);
        initView();
    }

    @Override
    protected void initView() {
        String adTitle = getIntent().getStringExtra("adTitle");
        String adUrl = getIntent().getStringExtra("adUrl");
        EsdTitleBar title = (EsdTitleBar) findViewById(R.id.est_adtitle);
        title.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setTitle(adTitle);
        WebView wb = (WebView) findViewById(R.id.ad_wb);
        WebSettings st = wb.getSettings();
        // DOM storage and JavaScript are switched on for pages that rely on scripts or local
        // storage, and overview mode zooms out so the page width fits the view.
        st.setDomStorageEnabled(true);
        st.setJavaScriptEnabled(true);
        st.setJavaScriptCanOpenWindowsAutomatically(true);
        st.setLoadWithOverviewMode(true);
        // The page is loaded only after every setting is applied, so the first load already uses
        // them.
        wb.loadUrl(adUrl);
    }

    @Override
    public void onClick(View v) {

    }
}
