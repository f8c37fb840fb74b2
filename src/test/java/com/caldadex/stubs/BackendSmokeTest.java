/*
 * Calls the backend directly over HTTPS with OkHttp, with no activity involved. It registers a
 * phone with the code from sendRegisterCode, sending the password as an MD5 hex digest. A wrong
 * login code must be answered with 验证码错误. It then logs in with a fresh code from sendLoginCode and
 * expects the userId that registration returned. Finally it reads the user's info on the second
 * host with that id and token, and finds the phone in the stored users.
 */
package com.caldadex.stubs;

import com.caldadex.stubs.backend.Server;

import org.json.JSONObject;
import org.junit.Test;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SMS-code round trip over HTTPS to a named host, through the hosts file and trust store. */
public class BackendSmokeTest {
    private final OkHttpClient client = new OkHttpClient();

    private JSONObject get(String url) throws Exception {
        // Try-with-resources closes the response after its whole body has been read as a string
        // and parsed as JSON.
        try (Response r = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    @Test
    public void registerThenLoginByCodeThenReadUser() throws Exception {
        Server.start();
        String host = "https://api.app.example/services/", mobile = "13912345678";
        assertEquals(200, get(host + "sms/sendRegisterCode.do?districtId=86&mobile=" + mobile).getInt("code"));
        JSONObject reg = get(host + "account/register.do?mobile=" + mobile + "&password=e14fcd72fc01736928c70c08a0328de5&verifyCode="
                + Server.smsCode(mobile) + "&appId=1&countryCode=86&invitedCode=&channel=test");
        assertEquals(200, reg.getInt("code"));

        // "000000x" has seven characters, so it cannot match any sent six-character code.
        assertEquals("验证码错误", get(host + "login/loginByVerifyCode.do?countryCode=86&veriyCode=000000x&mobile=" + mobile + "&appId=1").getString("message"));
        get(host + "sms/sendLoginCode.do?districtId=86&mobile=" + mobile + "&appId=1");
        JSONObject user = get(host + "login/loginByVerifyCode.do?countryCode=86&veriyCode=" + Server.smsCode(mobile)
                + "&mobile=" + mobile + "&appId=1").getJSONObject("result");
        assertEquals(reg.getJSONObject("result").getLong("userId"), user.getLong("userId"));

        JSONObject info = get("https://api.travel.example/services/account/getUserInfo.do?userId=" + user.getLong("userId")
                + "&token=" + user.getString("token"));
        assertEquals(200, info.getInt("code"));
        assertTrue(info.getJSONObject("result").has("fundAmout"));
        assertTrue(Server.stored("users").contains(mobile));
    }
}
