/*
 * Dialog that cannot be cancelled, showing the dialog_loading layout in a window sized from 130
 * via MyTools.dip2px; its message text can be replaced each time it is shown.
 */
package com.caldadex.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;

public class LoadingDialog extends Dialog{
    private TextView tvContent;
    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading,null);
        tvContent = (TextView) view.findViewById(R.id.tvDialog_loading_content);
        setContentView(view);
        // The back key cannot cancel it, so callers must dismiss it themselves.
        setCancelable(false);

        // Width and height are written into the window's existing attributes after setContentView,
        // giving a square window.
        getWindow().getAttributes().width = MyTools.dip2px(130, getContext());
        getWindow().getAttributes().height = MyTools.dip2px(130, getContext());
    }
    /**
     * 刷新显示的内容
     * */
    public void showDialog(String content){
        // Null or empty content leaves the previously shown text in place.
        if (!TextUtils.isEmpty(content)){
            tvContent.setText(content);
        }
        show();
    }
}
