/*
 * Serializes a file-style attachment to JSON and rebuilds it from JSON. toJson writes the path,
 * md5, url and size fields into a JSON object and passes it to CustomAttachParser.packData with
 * type code 2. The JSON constructor reads the same keys back through load.
 */
package com.caldadex.uikit;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

/**
 * 阅后即焚交互模型
 */

public class SnapChatAttachment extends FileAttachment {

    /**
     * These key names must match between toJson and load, so that data written by one can be read
     * by the other.
     */
    private static final String KEY_PATH = "path";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_URL = "url";
    private static final String KEY_SIZE = "size";

    public SnapChatAttachment(){

    }

    public SnapChatAttachment(JSONObject json) {
        load(json);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        try {
            // pack
            if (!send) {
                if (!TextUtils.isEmpty(path)) {
                    data.put(KEY_PATH, path);
                }
            }
            if (!TextUtils.isEmpty(md5)) {
                data.put(KEY_MD5, md5);
            }
            data.put(KEY_URL, url);
            data.put(KEY_SIZE, size);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return CustomAttachParser.packData(2, data);
    }

    private void load(JSONObject json) {
        // file msg
        path = json.getString(KEY_PATH);
        md5 = json.getString(KEY_MD5);
        url = json.getString(KEY_URL);
        // A missing size key leaves size at 0 instead of failing on the lookup.
        size = json.containsKey(KEY_SIZE) ? json.getLong(KEY_SIZE) : 0;
    }
}
