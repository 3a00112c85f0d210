/*
 * Parses a sample login reply into Login with GsonUtils.parseJSON, then checks the top-level code
 * and message and several fields of the first account in its data array.
 */
package com.ixdarel.android.esd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixdarel.android.esd.ui.mode.Login;

import org.junit.Test;

public class GsonUtilsTest {

    @Test
    public void parsesTheLoginReply() {
        Login login = GsonUtils.parseJSON("{\"code\":\"1\",\"message\":\"登录成功\",\"data\":[{\"id\":\"7\","
                + "\"role\":\"2\",\"status\":\"2\",\"city\":\"成都市\",\"realname\":null,\"username\":\"school1\","
                + "\"jxname\":\"蓝天驾校\",\"head\":\"\",\"place\":\".//Uploads/place/a.png\",\"lx_address\":\"武侯区\"}]}",
                Login.class);
        assertEquals("1", login.getCode());
        assertEquals("登录成功", login.getMessage());
        Login.DataBean account = login.getData().get(0);
        assertEquals("7", account.getId());
        assertEquals("2", account.getRole());
        // The reply's null realname must come back as null, while head, sent as an empty string,
        // must come back empty.
        assertNull(account.getRealname());
        assertEquals("蓝天驾校", account.getJxname());
        assertEquals("", account.getHead());
        assertEquals(".//Uploads/place/a.png", account.getPlace());
    }
}
