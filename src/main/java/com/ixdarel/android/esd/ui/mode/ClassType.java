/*
 * Serializable holder of apply type, course type and price strings, each defaulting to an empty
 * string.
 */
package com.ixdarel.android.esd.ui.mode;

import java.io.Serializable;

public class ClassType implements Serializable {

    public String applytype = "";
    public String coursetype = "";
    public String price = ""
            ;

}
