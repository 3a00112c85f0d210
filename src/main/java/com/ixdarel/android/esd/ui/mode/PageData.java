/*
 * Empty class with no fields or methods; its instances carry no state.
 */
package com.ixdarel.android.esd.ui.mode;

public class PageData {
}
