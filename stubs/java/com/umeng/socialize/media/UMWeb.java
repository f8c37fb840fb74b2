// Stand-in for Umeng share (com.umeng.socialize): a web page to share (link, title, text, thumbnail).
package com.umeng.socialize.media;

import android.content.Intent;

public class UMWeb {

    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    /** Android's send intent for this page: the title as subject, the text then the link as text. */
    public Intent toSendIntent() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, (description == null ? "" : description + "\n") + url);
        return send;
    }
}
