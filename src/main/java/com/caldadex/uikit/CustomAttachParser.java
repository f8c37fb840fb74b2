/*
 * Turns the JSON the IM SDK stores for a custom message back into an attachment object, and builds
 * that same JSON when an attachment is sent. packData writes the type/data envelope that parse
 * reads.
 */
package com.caldadex.uikit;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * Parses a custom message's attachment JSON {"type":int,"data":{...}} into the app's attachment
 * classes; types without a class give null.
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        try {
            JSONObject object = JSON.parseObject(json);
            // data may be absent from the envelope. getJSONObject then gives null, which fromJson
            // skips.
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (object.getIntValue(KEY_TYPE)) {
                case CustomAttachmentType.SnapChat:
                    return new SnapChatAttachment(data);
                case CustomAttachmentType.BusinessCard:
                    BusinessCardAttachment attachment = new BusinessCardAttachment();
                    attachment.fromJson(data);
                    return attachment;
                default:
                    return null;
            }
        } catch (Exception e) {
            // Any parse failure, such as malformed JSON or a missing envelope, is logged with the
            // raw text and gives null, the same result as an unknown type.
            Log.w("hurry", "自定义消息解析出错：" + json);
            return null;
        }
    }

    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
