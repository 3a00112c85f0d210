/*
 * Merges Volley's string-response and error listeners into one callback type.
 */
package com.ixdarel.android.esd.http;

import com.android.volley.Response;

public interface VolleyListener extends Response.ErrorListener,Response.Listener<String>{
}
