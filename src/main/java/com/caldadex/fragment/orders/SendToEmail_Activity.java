/*
 * Sends a visa material template to an email address. A well-formed address disables the send
 * button and issues a GET with the template id, address, user id and token. Results come back
 * through OKHttpHelper callbacks as Messages that MyHandler passes to postUI. postUI re-enables
 * the button and either toasts success and closes, or shows the error.
 */
package com.caldadex.fragment.orders;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.UrlTools;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 签证材料发送到用户填写的邮箱（visa/sendVisaStuffEmail.do），extras: templateId, title
 */
public class SendToEmail_Activity extends Activity implements View.OnClickListener, OKHttpHelper.OkHttpListener {
    private EditText etEmail;
    private View tvSend;
    /**
     * From the "templateId" extra; 0 when the extra is missing, and sent as is.
     */
    private int templateId;
    private OKHttpHelper<SendToEmail_Activity> okHttpHelper;
    private final MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_sendtoemail);
        templateId = getIntent().getIntExtra("templateId", 0);
        ((TextView) findViewById(R.id.tv_sendEmail_title)).setText(getIntent().getStringExtra("title"));
        etEmail = (EditText) findViewById(R.id.et_sendEmail_email);
        tvSend = findViewById(R.id.tv_sendEmail_send);
        tvSend.setOnClickListener(this);
        findViewById(R.id.ivBack_sendEmail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_sendEmail:
                finish();
                break;
            case R.id.tv_sendEmail_send:
                String email = etEmail.getText().toString().trim();
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    MyTools.doToastShort(this, "请输入正确的邮箱");
                    return;
                }
                // Disabled until postUI runs, so one tap sends one request.
                tvSend.setClickable(false);
                // Created on the first send and reused afterwards.
                if (okHttpHelper == null) {
                    okHttpHelper = new OKHttpHelper<>(this);
                }
                // Uri.encode escapes "@", "+" and similar characters, so the whole address
                // survives as one query value; templateId is a plain int.
                okHttpHelper.doGet(UrlTools.visa_sendto_email + "?templateId=" + templateId + "&email=" + Uri.encode(email)
                        + MyTools.userIdAndToken(this), this, 1);
                break;
        }
    }

    @Override
    public void onPostOk(String url, JSONObject json, int tag) {
        // The reply's content is not read; any success callback counts as sent.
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
        // Re-enabled on both outcomes; on success the screen finishes right after the toast.
        tvSend.setClickable(true);
        if (msg.what == 49) {
            MyTools.doToastShort(this, "发送成功，请注意查收邮件");
            finish();
        } else {
            MyTools.doToastShort(this, msg.obj == null ? "网络有误，请稍后重试" : msg.obj.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped, so postUI never runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    private static class MyHandler extends Handler {
        private final WeakReference<SendToEmail_Activity> mActivity;

        MyHandler(SendToEmail_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the activity be collected while a request is still open; a
            // cleared reference drops the result.
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);
            }
        }
    }
}
