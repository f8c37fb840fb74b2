/*
 * Holds a guide's card (icon, name, profile and id) as a custom message attachment of type
 * BusinessCard. parseData reads the four fields from a JSON object and packData writes them back
 * under the same guide_* keys, so a card packed and then parsed keeps its values.
 */
package com.caldadex.uikit;

import com.alibaba.fastjson.JSONObject;

class BusinessCardAttachment extends CustomAttachment {

    private final String KEY_ICON = "guide_icon";
    private final String KEY_NAME = "guide_name";
    private final String KEY_PROFILE = "guide_profile";
    private final String KEY_ID = "guide_id";

    private String guideIcon;
    private String guideName;
    private String guideProfile;
    private int guideId;

    BusinessCardAttachment() {
        super(CustomAttachmentType.BusinessCard);
    }

    @Override
    public void fromJson(JSONObject data) {
        super.fromJson(data);
    }

    @Override
    protected void parseData(JSONObject data) {
        this.guideIcon = data.getString(KEY_ICON);
        this.guideName = data.getString(KEY_NAME);
        this.guideProfile = data.getString(KEY_PROFILE);
        // fastjson's getIntValue yields 0 when the key is absent or null, so a card without an id
        // parses as guide 0, while the getString fields stay null.
        this.guideId = data.getIntValue(KEY_ID);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        data.put(KEY_ICON, this.guideIcon);
        data.put(KEY_NAME, this.guideName);
        data.put(KEY_PROFILE, this.guideProfile);
        // The int is boxed, so the id is written as a JSON number, which getIntValue reads back.
        data.put(KEY_ID, this.guideId);
        return data;
    }

    public int getGuideId() {
        return guideId;
    }

    public void setGuideId(int guideId) {
        this.guideId = guideId;
    }

    public String getGuideName() {
        return guideName;
    }

    public void setGuideName(String guideName) {
        this.guideName = guideName;
    }

    public String getGuideProfile() {
        return guideProfile;
    }

    public void setGuideProfile(String guideProfile) {
        this.guideProfile = guideProfile;
    }

    public String getGuideIcon() {
        return guideIcon;
    }

    public void setGuideIcon(String guideIcon) {
        this.guideIcon = guideIcon;
    }
}
