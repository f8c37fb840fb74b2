/*
 * Checks that PayResult pulls the braced resultStatus and result values out of an Alipay result
 * string.
 */
package com.caldadex.alipay;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {

    @Test
    public void readsStatusAndResultOfPaidOrder() {
        // The semicolon inside msg and the nested braces must not cut the result short.
        PayResult r = new PayResult("resultStatus={9000};memo={};result={{\"alipay_trade_app_pay_response\":"
                + "{\"code\":\"10000\",\"msg\":\"Success;ok\"},\"sign\":\"abc\"}}");
        assertEquals("9000", r.getResultStatus());
        assertEquals("{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success;ok\"},\"sign\":\"abc\"}",
                r.getResult());
    }

    @Test
    public void readsCancelStatus() {
        // Empty braces give an empty string rather than null.
        PayResult r = new PayResult("resultStatus={6001};memo={用户取消};result={}");
        assertEquals("6001", r.getResultStatus());
        assertEquals("", r.getResult());
    }
}
