/*
 * Shows a card message in the chat list and opens the guide's home screen when tapped.
 * bindContentView writes into the views that inflateContentView looked up, so it needs that call
 * to have run first. Text colours depend on whether the message was received or sent.
 */
package com.caldadex.uikit;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.fragment.homepage.GuideHome_Activity;
import com.caldadex.tools.MyTools;
import com.netease.nim.uikit.session.viewholder.MsgViewHolderBase;
import com.squareup.picasso.Picasso;

public class MsgViewHolderBusinessCard extends MsgViewHolderBase {

    private ImageView ivIcon;
    private TextView tvGuidename;
    private TextView tvGuideProfile;
    private TextView tvBusinesscard;

    public MsgViewHolderBusinessCard() {
    }

    @Override
    protected int getContentResId() {
        return R.layout.item_msg_businesscard;
    }

    @Override
    protected void inflateContentView() {
        ivIcon = (ImageView) view.findViewById(R.id.ivItem_msg_guideIcon);
        tvGuidename = (TextView) view.findViewById(R.id.tvItem_msg_guideName);
        tvGuideProfile = (TextView) view.findViewById(R.id.tvItem_msg_guideProfile);
        tvBusinesscard = (TextView) view.findViewById(R.id.tvItem_msg_guideBusinesscard);
    }

    @Override
    protected void bindContentView() {
        BusinessCardAttachment attachment = (BusinessCardAttachment) message.getAttachment();
        String avatar = attachment.getGuideIcon();
        // Holders are reused, so the image view may still have a load pending for an earlier
        // message. Cancelling it and clearing the image stops that load from landing here, and
        // stops a card without an avatar from keeping the old picture.
        Picasso.with(context).cancelRequest(ivIcon);
        ivIcon.setImageDrawable(null);

        // A card with a null name shows an empty card, whatever its other fields hold.
        if (attachment.getGuideName() != null) {
            // The avatar URL gets the suffix from MyTools.qiniu1_150() appended. With a null
            // avatar no load starts, and the cleared image stays.
            if (avatar != null)
                Picasso.with(context).load(avatar + MyTools.qiniu1_150()).into(ivIcon);
            // Received messages get dark text on their bubble and sent ones get white or light
            // text.
            tvGuidename.setTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
            tvGuideProfile.setTextColor(isReceivedMessage() ? context.getResources().getColor(R.color.black_666) : context.getResources().getColor(R.color.white_bottom));
            tvBusinesscard.setTextColor(isReceivedMessage() ? context.getResources().getColor(R.color.black_666) : context.getResources().getColor(R.color.white_bottom));
            tvGuidename.setText(attachment.getGuideName());
            tvGuideProfile.setText(attachment.getGuideProfile());
        } else {
            // Clearing both texts keeps a reused holder from showing the previous card's name and
            // profile.
            tvGuidename.setText(null);
            tvGuideProfile.setText(null);
        }
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
        Log.w("hurry", "当地人名片");
        BusinessCardAttachment attachment = (BusinessCardAttachment) message.getAttachment();
        Intent intent = new Intent(context, GuideHome_Activity.class);
        // The guide id travels as an int extra, so a card whose JSON lacked the id opens guide 0.
        intent.putExtra("guideId", attachment.getGuideId());
        intent.putExtra("guideIcon", attachment.getGuideIcon());
        context.startActivity(intent);
    }
}
