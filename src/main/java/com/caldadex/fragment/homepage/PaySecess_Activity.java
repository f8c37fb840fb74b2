/*
 * Post-payment screen that decides where to go next from an integer "guideId" extra, which
 * defaults to 0. The back arrow and the hardware Back key run the same decision. Values above 100
 * reopen GuideHome_Activity with that id; values of 100 or less pick a screen or send a broadcast,
 * then close this one. The home, visa and wifi buttons start their target with
 * NEW_TASK|CLEAR_TASK, which clears the existing back stack, while the order button keeps it.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.MainActivity;
import com.caldadex.R;
import com.caldadex.fragment.mine.MyOrders_Activity;
import com.caldadex.fragment.orders.MycustomOrder_Activity;
import com.caldadex.webview.Visa_Activity;
import com.caldadex.webview.Wifi_Activity;
import com.umeng.analytics.MobclickAgent;

/**
 * 支付成功，根据传过来的guideId进行跳转
 */
public class PaySecess_Activity extends Activity implements View.OnClickListener
{
    private TextView tvWifi, tvVisa, tvHomepage, tvLookorder;
    private ImageView ivBack;
    /**
     * Read once in onCreate; it stays 0 when the extra is absent.
     */
    private int guideId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_paysuccess);

        guideId = getIntent().getIntExtra("guideId", 0);
        initViews();
    }

    private void initViews()
    {
        tvWifi = findViewById(R.id.tv_payOk_wifi);
        tvVisa = findViewById(R.id.tv_payOk_visa);
        tvHomepage = findViewById(R.id.tv_paysuccess_returnHome);
        tvLookorder = findViewById(R.id.tv_paysuccess_lookOrder);
        ivBack = findViewById(R.id.ivBack_paysuccess);

        tvWifi.setOnClickListener(this);
        tvVisa.setOnClickListener(this);

        ivBack.setOnClickListener(this);
        tvHomepage.setOnClickListener(this);
        tvLookorder.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ivBack_paysuccess:
            {
                // An id above 100 is passed on to GuideHome_Activity. It is read again from the
                // intent, which gives the same value as guideId; for example, 205 opens
                // GuideHome_Activity with guideId 205.
                if (guideId > 100)
                {
                    Intent intent1 = new Intent(PaySecess_Activity.this, GuideHome_Activity.class);
                    intent1.putExtra("guideId", getIntent().getIntExtra("guideId", 0));
                    startActivity(intent1);
                    finish();
                }
                else
                {
                    // Handled values: 7 main, 2 order list with from=2, 1 order-list refresh
                    // broadcast, 3 wifi, 4 visa, 5 custom order with customId and from=2. Any other
                    // value, such as the default 0, only closes this screen.
                    if (guideId == 7)
                    {
                        // NEW_TASK with CLEAR_TASK empties the current task, so MainActivity
                        // becomes the only screen on the stack.
                        startActivity(new Intent(PaySecess_Activity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                    else if (guideId == 2)
                    {
                        // No clearing flags are set here, so the order list opens on top of the
                        // existing stack. "from" is set to 2 for MyOrders_Activity to read.
                        Intent intent = new Intent(PaySecess_Activity.this, MyOrders_Activity.class);
                        intent.putExtra("from", 2);
                        startActivity(intent);
                    }
                    else if (guideId == 1)
                    {
                        // Case 1 starts no screen: it only sends the order-list refresh broadcast,
                        // and the finish() below returns to the previous screen.
                        sendBroadcast(new Intent("receive_reflesh_orderlist"));
                    }
                    else if (guideId == 3)
                    {
                        startActivity(new Intent(PaySecess_Activity.this, Wifi_Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                    else if (guideId == 4)
                    {
                        startActivity(new Intent(PaySecess_Activity.this, Visa_Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }else if(guideId  == 5){
                        Intent intentFalse = new Intent(PaySecess_Activity.this,MycustomOrder_Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // customId is forwarded from this screen's own intent and is 0 when
                        // missing.
                        intentFalse.putExtra("customId", getIntent().getIntExtra("customId", 0));
                        intentFalse.putExtra("from",2);
                        startActivity(intentFalse);
                    }
                    // Runs for every id of 100 or less after whichever branch matched, so
                    // unmatched ids such as 0 just close this screen.
                    finish();
                }
                break;
            }
            case R.id.tv_paysuccess_returnHome:
            {
                startActivity(new Intent(PaySecess_Activity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            }
            case R.id.tv_paysuccess_lookOrder:
            {
                // Unlike the other buttons, this one sets no flags, so the screens below stay on
                // the back stack.
                startActivity(new Intent(PaySecess_Activity.this, MyOrders_Activity.class));
                finish();
                break;
            }


            case R.id.tv_payOk_visa:
                startActivity(new Intent(PaySecess_Activity.this, Visa_Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
            case R.id.tv_payOk_wifi:
                startActivity(new Intent(PaySecess_Activity.this, Wifi_Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Mirrors the back-button branch in onClick. Check changes to either branch table against
        // the other.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // The same routing runs only for the Back key; other keys skip straight to the return.
            if (guideId > 100)
            {
                Intent intent1 = new Intent(PaySecess_Activity.this, GuideHome_Activity.class);
                intent1.putExtra("guideId", getIntent().getIntExtra("guideId", 0));
                startActivity(intent1);
                finish();
            }
            else
            {
                if (guideId == 7)
                {
                    startActivity(new Intent(PaySecess_Activity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                else if (guideId == 2)
                {
                    Intent intent = new Intent(PaySecess_Activity.this, MyOrders_Activity.class);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                }
                else if (guideId == 1)
                {
                    sendBroadcast(new Intent("receive_reflesh_orderlist"));
                }
                else if (guideId == 3)
                {
                    startActivity(new Intent(PaySecess_Activity.this, Wifi_Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
                else if (guideId == 4)
                {
                    startActivity(new Intent(PaySecess_Activity.this, Visa_Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }else if(guideId  == 5){
                    Intent intentFalse = new Intent(PaySecess_Activity.this,MycustomOrder_Activity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intentFalse.putExtra("customId", getIntent().getIntExtra("customId", 0));
                    intentFalse.putExtra("from",2);
                    startActivity(intentFalse);
                }
                finish();
            }

        }
        // false is returned for every key, Back included.
        return false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name so the analytics library can
        // time the visit.
        MobclickAgent.onPageStart("支付成功");
        MobclickAgent.onResume(PaySecess_Activity.this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("支付成功");
        MobclickAgent.onPause(PaySecess_Activity.this);
    }
}
