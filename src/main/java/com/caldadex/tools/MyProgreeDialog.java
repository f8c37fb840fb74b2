/*
 * A DialogFragment whose content is the dialog_progress layout, inflated anew on each onCreateView
 * call and kept in mView.
 */
package com.caldadex.tools;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldadex.R;

public class MyProgreeDialog extends DialogFragment{

    private View mView=null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the container's layout params are not applied.
        mView=inflater.inflate(R.layout.dialog_progress,null);
        return mView;
    }
}
