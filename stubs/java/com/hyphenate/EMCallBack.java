// Stand-in for the Hyphenate chat SDK's com.hyphenate.EMCallBack (the SDK can't be had here).
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onProgress(int progress, String status);

    void onError(int code, String message);
}
