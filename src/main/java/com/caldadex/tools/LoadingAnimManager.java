/*
 * Shows and hides a loading indicator. It looks up a container and an image view in an activity or
 * in a supplied view, and plays an animated GIF in the image while loading. On hide it fades both
 * out, removes the container from layout and drops every reference it held, so hiding ends the
 * manager's use.
 */
package com.caldadex.tools;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.caldadex.R;

import java.lang.ref.WeakReference;

public class LoadingAnimManager<T> {
    /**
     * Held weakly. The code here casts the referent to Activity, so T must be an Activity at run
     * time.
     */
    private WeakReference<T> mActivity;
    private View mView;
    private LinearLayout linAnim;
    private ImageView ivAnim;

    public LoadingAnimManager(T activity) {
        mActivity = new WeakReference<>(activity);
        inflateView();
    }

    public LoadingAnimManager(T activity, View view) {
        mActivity = new WeakReference<>(activity);
        this.mView = view;
        inflateView();
    }

    private void inflateView() {
        if (mView == null) {
            linAnim = (LinearLayout) ((Activity) mActivity.get()).findViewById(R.id.linAnim_guidehome);
            ivAnim = (ImageView) ((Activity) mActivity.get()).findViewById(R.id.ivAnim_guidehome);

        } else {
            linAnim = (LinearLayout) mView.findViewById(R.id.linAnim_guidehome);
            ivAnim = (ImageView) mView.findViewById(R.id.ivAnim_guidehome);
        }
    }

    public void showAnim(boolean isVisible) {
        if (isVisible) {
            // Even when a view was given, Glide is bound to the activity, not to the view.
            Glide.with((Activity) mActivity.get()).load(R.drawable.loadding_main).asGif().into(ivAnim);
        } else {
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(300);
            ivAnim.setAnimation(anim);
            linAnim.setAnimation(anim);
            linAnim.setVisibility(View.GONE);
            ivAnim = null;
            linAnim = null;
            mActivity = null;
            mView = null;
            Log.w("hurry", "隐藏加载动画");
        }
    }
}
