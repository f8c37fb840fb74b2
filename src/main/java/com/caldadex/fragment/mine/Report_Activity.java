/*
 * Feedback screen: submit checks that the trimmed text is not empty, disables the button and sends
 * the text as a GET through OKHttpHelper. The callbacks post a Message to MyHandler, whose postUI
 * re-enables the button and then either toasts thanks and closes, or toasts the error. The handler
 * holds the activity weakly, and its queue is cleared in onDestroy.
 */
package com.caldadex.fragment.mine;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.UrlTools;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 意见反馈：把用户填写的内容提交到 feedback/feedback.do
 */
public class Report_Activity extends Activity implements View.OnClickListener, OKHttpHelper.OkHttpListener {
    private EditText etContent;
    private View tvSubmit;
    /**
     * Created on the first submit and reused for later ones.
     */
    private OKHttpHelper<Report_Activity> okHttpHelper;
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_report);
        etContent = (EditText) findViewById(R.id.et_report_content);
        tvSubmit = findViewById(R.id.tv_report_submit);
        tvSubmit.setOnClickListener(this);
        findViewById(R.id.ivBack_report).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_report:
                finish();
                break;
            case R.id.tv_report_submit:
                String content = etContent.getText().toString().trim();
                // Whitespace-only input counts as empty, and nothing is sent.
                if (TextUtils.isEmpty(content)) {
                    MyTools.doToastShort(this, "请输入反馈内容");
                    return;
                }
                // Unclickable until a result arrives, so repeated taps do not send the same
                // feedback twice; postUI restores it on either outcome.
                tvSubmit.setClickable(false);
                doNetWork(content);
                break;
        }
    }

    private void doNetWork(String content) {
        if (okHttpHelper == null) {
            okHttpHelper = new OKHttpHelper<>(this);
        }
        // Uri.encode escapes the text, so spaces, "&" and non-ASCII characters stay inside the
        // content parameter; whatever MyTools.userIdAndToken returns is appended after it.
        okHttpHelper.doGet(UrlTools.submit_reports + "?content=" + Uri.encode(content)
                + MyTools.userIdAndToken(this), this, 1);
    }

    @Override
    public void onPostOk(String url, JSONObject json, int tag) {
        // The reply's content is not read; any success callback counts as delivered.
        handler.sendEmptyMessage(49);
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {
        Message msg = new Message();
        msg.what = 147;
        msg.obj = e;
        handler.sendMessage(msg);
    }

    private void postUI(Message msg) {
        // Re-enabled first, on both paths.
        tvSubmit.setClickable(true);
        if (msg.what == 49) {
            MyTools.doToastShort(this, "提交成功，感谢您的反馈！");
            finish();
        } else {
            // A null error text falls back to a default message.
            MyTools.doToastShort(this, msg.obj == null ? "网络有误，请稍后重试" : msg.obj.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending results so postUI does not run for a destroyed screen; the weak reference
        // covers a result that arrives after the activity is collected.
        handler.removeCallbacksAndMessages(null);
    }

    private static class MyHandler extends Handler {
        private final WeakReference<Report_Activity> mActivity;

        MyHandler(Report_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }
}
