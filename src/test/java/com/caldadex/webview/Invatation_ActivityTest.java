/*
 * A Robolectric test that passes a JSON share request to WebViewTools.shareActive and idles the
 * main looper. It then checks that the screen started a chooser wrapping an ACTION_SEND intent
 * that carries the request's title and link.
 */
package com.caldadex.webview;

import android.content.Intent;
import android.os.Looper;

import com.caldadex.tools.WebViewTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing the invitation to WeChat hands its title and link to Android's send intent (share stand-in). */
@RunWith(RobolectricTestRunner.class)
public class Invatation_ActivityTest {

    @Test
    public void weChatShareSendsTheInvitationLink() {
        Invatation_Activity screen = Robolectric.buildActivity(Invatation_Activity.class,
                new Intent().putExtra("url", "https://h5.travel.example/invite/tourist/index.html")).setup().get();
        // The expected text ends with this url followed by "?userId=0&channelType=1", so those
        // parameters must be appended to the link that is sent.
        new WebViewTools<>(screen).shareActive("{\"title\":\"邀请好友\",\"content\":\"一起去旅行\","
                + "\"url\":\"https://h5.travel.example/invite/share.html\",\"icon\":\"https://h5.travel.example/icon.png\",\"type\":1}");
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent under EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("邀请好友", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "\nhttps://h5.travel.example/invite/share.html?userId=0&channelType=1"));
    }
}
