/*
 * Single-method callback that receives a Boolean value and an untyped Object payload.
 */
package com.ixdarel.android.esd.ui.listener;

public interface OnDlgFinishListener {
    void OnDlgFinish(Boolean b, Object object);
}
