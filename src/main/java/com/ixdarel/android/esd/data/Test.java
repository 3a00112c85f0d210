/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixdarel.android.esd.data;

public class Test {
}
