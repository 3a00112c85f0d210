/*
 * Debounces clicks with one shared static timestamp: a call less than 500 ms after the last
 * accepted call returns true and leaves the timestamp unchanged.
 */
package com.ixdarel.android.esd.utils;

public class ClickUtils {
    private static long mLastClickTime = 0;
    public static boolean isFastDoubleClick(){
        long time = System.currentTimeMillis();
        boolean flag = false;
        if ( time - mLastClickTime < 500){
            flag = true;
        }else{
            mLastClickTime = time;
        }
        return flag;
    }
}
