// Stand-in for Hyphenate EaseUI's com.hyphenate.easeui.EaseConstant: only the superclass of the app's ease.Constant.
package com.hyphenate.easeui;

public class EaseConstant {

    public EaseConstant() {
    }
}
