package com.caldadex.uikit;

import android.content.Intent;

import com.caldadex.R;
import com.caldadex.tools.infos.BusinessCard_Info;
import com.netease.nim.uikit.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Input panel action: the user picks a guide, and a card message is sent with the card fields in
 * its attachment and its remote extension.
 */
class BusinessCard_Action extends BaseAction {

    BusinessCard_Action() {
        super(R.drawable.msg_action_buninesscard_selector, R.string.input_panel_buninesscard);
    }

    @Override
    public void onClick() {
        // The same 7 is tested in onActivityResult, so change both together.
        SelectBusinessCard_Activity.startActivityForResult(getActivity(), makeRequestCode(7));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Leaving the picker without choosing returns no Intent, so null data means nothing is
        // sent.
        if (requestCode == 7 && data != null) {
            BusinessCard_Info businessCard_info = (BusinessCard_Info) data.getSerializableExtra("data");
            // The card goes as the attachment that MsgViewHolderBusinessCard shows.
            BusinessCardAttachment card = new BusinessCardAttachment();
            card.setGuideId(businessCard_info.getGuideId());
            card.setGuideName(businessCard_info.getNickname());
            card.setGuideIcon(businessCard_info.getAvatar());
            card.setGuideProfile(businessCard_info.getProfile());
            IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), "漫游旅行顾问向您推荐了 [" + businessCard_info.getNickname() + "]", card);

            // Frag_Msg refreshes on the "profile" key of these five.
            Map<String,Object> map = new HashMap<>();
            map.put("avatar", businessCard_info.getAvatar());
            map.put("guideId", businessCard_info.getGuideId());
            map.put("nickname", businessCard_info.getNickname());
            map.put("profile", businessCard_info.getProfile());
            map.put("cityName", businessCard_info.getCityName());
            message.setRemoteExtension(map);

            sendMessage(message);
        }
    }
}
