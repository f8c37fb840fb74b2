package com.netease.nim.uikit.session.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Stand-in for the NIM UI kit's chat bubble holder of a custom message: the subclass fills its content. */
public abstract class MsgViewHolderBase {
    protected View view;
    protected IMMessage message;
    protected Context context;

    public MsgViewHolderBase() {
    }

    protected abstract int getContentResId();

    protected abstract void inflateContentView();

    protected abstract void bindContentView();

    protected void onItemClick() {
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    /** Inflates the content into contentContainer (inside itemView) and binds message to it. */
    public void bind(Context context, View itemView, ViewGroup contentContainer, IMMessage message) {
        this.context = context;
        this.view = itemView;
        this.message = message;
        LayoutInflater.from(context).inflate(getContentResId(), contentContainer, true);
        inflateContentView();
        bindContentView();
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
    }
}
