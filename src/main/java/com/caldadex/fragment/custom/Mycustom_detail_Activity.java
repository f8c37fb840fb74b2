/*
 * Loads one custom order, chosen by the "customId" intent extra, and shows its details, its
 * requirements and its list of trip plans. onCreate starts a loading animation, binds the views
 * and sends an asynchronous OkHttp request. The callback parses the JSON with Gson into mInfo on a
 * background thread, then posts message 49 or 147 to MyHandler. On the main thread, postUI stops
 * the animation and either fills the views through setViews or shows the load layout. Tapping a
 * plan row opens Mycustom_TripPlans_Activity. The kefu icon opens a NIM P2P chat, logging in first
 * when the client is not logged in.
 */
package com.caldadex.fragment.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.tools.LoadingAnimManager;
import com.caldadex.tools.MyConstant;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.Mycustom_Detail_Info;
import com.caldadex.views.MyListView;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的定制详情页
 */
public class Mycustom_detail_Activity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Stays 0 when the intent has no "customId" extra, and is then sent in the query as 0.
     */
    private int customId = 0;
    /**
     * Written on the OkHttp callback thread before message 49 is sent, and read on the main thread
     * in postUI and setViews.
     */
    private Mycustom_Detail_Info mInfo = null;
    /**
     * Set to null by the first postUI call, so the animation is hidden only once even if more
     * messages arrive.
     */
    private LoadingAnimManager<Mycustom_detail_Activity> loadingAnimManager;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity, so handleMessage and postUI run there.
     */
    private final MyHandler handler = new MyHandler(this);


    private TextView tvBook, tvLine;
    private LinearLayout linLoad, linPlans, linLookMemorialBook;
    private MyListView listViewPlans;
    private TextView tvDate, tvState, tvName, tvAddress, tvMobile,
            tvDays, tvPersons, tvStartAddress, tvStartDate, tvTag, tvFlight, tvHotel, tvMeals, tvCars,
            tvOtherWant, tvTrustFee;
    /**
     * Set in setViews and read by PlansAdapter and onItemClick, where a list position is used
     * directly as an index.
     */
    private List<Mycustom_Detail_Info.CustomItemBriefRspListBean> plansInfo;
    /**
     * Stays null until a successful load returns a non-null brief; the memorial-book click checks
     * it for that reason.
     */
    private Mycustom_Detail_Info.CustomOrderBriefRspBean info1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mycustom_detail);
        loadingAnimManager = new LoadingAnimManager<>(this);
        // Shown before the request goes out and stays up until the first handler message reaches
        // postUI.
        loadingAnimManager.showAnim(true);
        customId = getIntent().getIntExtra("customId", 0);
        initViews();
        // Runs after initViews because postUI and setViews write to the views that initViews
        // binds.
        getMyCustomDetail();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack_mycustom_detail:
                finish();
                break;
            case R.id.iv_mycustom_detail_kefu://联系客服
                contactKefu();
                break;
            case R.id.lin_mycustom_detail_look://查看纪念册
                // A tap that comes before the data has loaded does nothing.
                if (info1 == null) {
                    break;
                }
                Intent intent1 = new Intent(this, Mycustom_MemorialBook_Activity.class);
                intent1.putExtra("url", info1.getBookUrl());
                startActivity(intent1);
                break;
        }
    }

    private void initViews() {
        //纪念册
        tvBook = (TextView) findViewById(R.id.tv_mycustom_detail_memorialBook);
        tvLine = (TextView) findViewById(R.id.tv_mycustom_detail_line);

        //加载
        linLoad = (LinearLayout) findViewById(R.id.linLoad_mycustom_detail);

        //行程安排
        linPlans = (LinearLayout) findViewById(R.id.lin_mycustom_plans);
        listViewPlans = (MyListView) findViewById(R.id.list_mycustom_plan);
        listViewPlans.setFocusable(false);

        //计划详情
        tvDate = (TextView) findViewById(R.id.tv_mycustom_detail_date);//日期
        tvState = (TextView) findViewById(R.id.tv_mycustom_detail_state);//状态
        tvName = (TextView) findViewById(R.id.tv_mycustom_detail_name);//联系人名字
        tvAddress = (TextView) findViewById(R.id.tv_mycustom_detail_address);//目的地
        tvMobile = (TextView) findViewById(R.id.tv_mycustom_detail_mobile);//联系人电话
        tvDays = (TextView) findViewById(R.id.tv_mycustom_detail_days);//天数
        tvPersons = (TextView) findViewById(R.id.tv_mycustom_detail_persons);//出行人数
        tvStartAddress = (TextView) findViewById(R.id.tv_mycustom_detail_startAddress);//出发城市
        tvStartDate = (TextView) findViewById(R.id.tv_mycustom_detail_startDate);//出发时间
        tvTag = (TextView) findViewById(R.id.tv_mycustom_detail_tag);//行程主题

        //需求详情
        tvFlight = (TextView) findViewById(R.id.tv_mycustom_detail_flight);//机票需求
        tvHotel = (TextView) findViewById(R.id.tv_mycustom_detail_hotel);//酒店需求
        tvMeals = (TextView) findViewById(R.id.tv_mycustom_detail_meals);//用餐需求
        tvCars = (TextView) findViewById(R.id.tv_mycustom_detail_cars);//车辆需求

        //其他需求
        tvOtherWant = (TextView) findViewById(R.id.tv_mycustom_detail_otherwant);//其他
        tvTrustFee = (TextView) findViewById(R.id.tv_mycustom_detail_trustFee);//预算

        //查看纪念册
        linLookMemorialBook = (LinearLayout) findViewById(R.id.lin_mycustom_detail_look);

        //设置点击事件
        findViewById(R.id.ivBack_mycustom_detail).setOnClickListener(this);
        findViewById(R.id.iv_mycustom_detail_kefu).setOnClickListener(this);
        linLookMemorialBook.setOnClickListener(this);
        listViewPlans.setOnItemClickListener(this);
    }

    private void setViews() {
        // setViews runs after initViews has called setOnClickListener, which makes the view
        // clickable, so this setClickable(false) is the value that stands. A non-empty book URL
        // leaves the entry clickable.
        if (TextUtils.isEmpty(info1.getBookUrl())) {//无纪念册
            tvBook.setTextColor(getResources().getColor(R.color.black_ccc));
            tvLine.setBackgroundResource(R.color.black_ccc);
            linLookMemorialBook.setClickable(false);
        }

        int state = info1.getDealState();
        // States 1 and 2 share the same text. Any other value leaves whatever text the layout set
        // for tvState.
        if (state == 1 || state == 2) {
            tvState.setText("行程定制中..");
        } else if (state == 3) {
            tvState.setText("行程已完成");
        } else if (state == 4) {
            tvState.setText("行程已关闭");
        }

        tvDate.setText(MyTools.initDate("yyyy-MM-dd", info1.getCreateDate()));
        tvName.setText(info1.getCustomerName());
        tvAddress.setText(info1.getDestination());
        tvMobile.setText(info1.getMobile());
        tvDays.setText(info1.getPlayDay() + "天");
        tvPersons.setText(info1.getAdultNum() + "个成人," + info1.getChildrenNum() + "个儿童");
        tvTag.setText(TextUtils.isEmpty(info1.getTag()) ? "无" : info1.getTag());
        tvStartAddress.setText(TextUtils.isEmpty(info1.getStartAddress()) ? "无" : info1.getStartAddress());
        // A start date of 0 counts as unset and shows "无" instead of a formatted date.
        tvStartDate.setText(info1.getStartDate() == 0 ? "无" : MyTools.initDate("yyyy-MM-dd", info1.getStartDate()));

        //机票
        String f1 = info1.getFlightRequire();
        int f2 = info1.getIsTransfer();
        // Example: f1 = "A" and f2 = 0 give "A, " followed by the no-transfer text. An empty f1
        // leaves only the transfer text, with no leading comma.
        tvFlight.setText((TextUtils.isEmpty(f1) ? "" : f1) + (TextUtils.isEmpty(f1) ? "" : ", ") + (f2 == 0 ? "不接受转机" : "接受转机"));

        //酒店
        String s1 = info1.getHotelStar();//酒店星级
        String s11 = info1.getAppointHotel();
        String s2 = info1.getHotelAddress();//酒店位置
        // Each part gets a leading comma only if an earlier part is non-empty. Example: s1 = "5",
        // s11 = "H", s2 = "C", s3 = "D" gives "5 (H),C,D". With only s3 set, the result is "D".
        // The s3 check sees s2 after its comma was added, which does not change whether it is
        // empty.
        if (!TextUtils.isEmpty(s1) && !TextUtils.isEmpty(s2)) {
            s2 = "," + s2;
        }
        String s3 = info1.getHotelHomeType();//酒店房型
        if (!TextUtils.isEmpty(s3) && (!TextUtils.isEmpty(s1) || !TextUtils.isEmpty(s2))) {
            s3 = "," + s3;
        }
        StringBuilder _hotelRequire = new StringBuilder().append(TextUtils.isEmpty(s1) ? "" : s1)
                .append(TextUtils.isEmpty(s11) ? "" : " (" + s11 + ")")
                .append(TextUtils.isEmpty(s2) ? "" : s2).append(TextUtils.isEmpty(s3) ? "" : s3);

        // The builder is empty only when all four hotel fields are empty, and then "无" is shown.
        tvHotel.setText(_hotelRequire.length() == 0 ? "无" : _hotelRequire);

        //用餐
        tvMeals.setText(TextUtils.isEmpty(info1.getDinnerRequire()) ? "无" : info1.getDinnerRequire());

        //车辆
        tvCars.setText(TextUtils.isEmpty(info1.getCarRequire()) ? "无" : info1.getCarRequire());

        //其他
        String s4 = info1.getGuideRequire();//导游
        String s5 = info1.getJourneyRequire();//行程
        // Uses the same comma rule as the hotel text. Example: guide "G", empty journey and remark
        // "R" give "G,R".
        if (!TextUtils.isEmpty(s4) && !TextUtils.isEmpty(s5)) {
            s5 = "," + s5;
        }
        String s6 = info1.getRemark();//备注
        if (!TextUtils.isEmpty(s6) && (!TextUtils.isEmpty(s4) || !TextUtils.isEmpty(s5))) {
            s6 = "," + s6;
        }
        StringBuilder _otherRequire = new StringBuilder().append(TextUtils.isEmpty(s4) ? "" : s4)
                .append(TextUtils.isEmpty(s5) ? "" : s5).append(TextUtils.isEmpty(s6) ? "" : s6);

        tvOtherWant.setText(_otherRequire.length() == 0 ? "无" : _otherRequire);//旅程其他需求

        //预算
        tvTrustFee.setText(TextUtils.isEmpty(info1.getBudget()) ? "无" : info1.getBudget().replaceAll("&", "\n"));

        //行程安排 适配器
        plansInfo = mInfo.getCustomItemBriefRspList();
        if (plansInfo == null || plansInfo.size() <= 0) {
            linPlans.setVisibility(View.GONE);
        } else {
            listViewPlans.setAdapter(new PlansAdapter());
        }

    }

    //查看定制单详情
    private void getMyCustomDetail() {
        // The query is the order id plus the suffix from MyTools.userIdAndToken.
        String url = "https://api.travel.example/services/customorder/getCustomOrderDetail.do?customId=" + customId +
                MyTools.userIdAndToken(this);

        Log.w("hurry", "获取定制单详情：" + "customId=" + customId);

        Request request = new Request.Builder().url(url).build();
        Call call = ((MyApplication) getApplication()).getClient().newCall(request);
        // enqueue runs these callbacks off the main thread, so they only set mInfo and send a
        // handler message and never touch views.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure");
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once, so it is stored here and then logged
                // and parsed.
                String reslut = response.body().string();
                Log.w("hurry", "onResponse:" + reslut);
                try {
                    JSONObject object = new JSONObject(reslut);
                    // Only a "code" of 200 counts as success, and only its "result" object is
                    // turned back into a string for Gson. Any other code, or a JSONException from
                    // a missing key or bad JSON, sends 147.
                    if (object.getInt("code") == 200) {

                        JSONObject objResult = object.getJSONObject("result");
                        mInfo = new Gson().fromJson(objResult.toString(), Mycustom_Detail_Info.class);
                        handler.sendEmptyMessage(49);
                    } else {
                        handler.sendEmptyMessage(147);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(147);
                    e.printStackTrace();
                }
            }
        });
    }

    //各条定制行程，查看详情
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, Mycustom_TripPlans_Activity.class);
        // Passes the tapped plan's URL, total fee, custom id and item id, plus the order-level
        // confirm flag taken from info1.
        intent.putExtra("url", plansInfo.get(position).getJourneyUrl());
        intent.putExtra("price", plansInfo.get(position).getTotalFee());
        intent.putExtra("customId", plansInfo.get(position).getCustomId());
        intent.putExtra("itemId", plansInfo.get(position).getItemId());
        intent.putExtra("status", info1.getIsConfirm());
        startActivity(intent);
    }

    private void contactKefu() {
        StatusCode status = NIMClient.getStatus();
        // Compares the enum's name as a string. Any status other than LOGINED goes through doLogin
        // before the chat opens.
        if (status.toString().equals("LOGINED")) {
            Log.w("hurry", "云信用户登录状态：" + status.toString());
            NimUIKit.startChatting(this, MyConstant.kefu_1, SessionTypeEnum.P2P, null, null, false);
        } else {
            // Concatenating with "" turns kefu_1 into the String account id that doLogin expects.
            doLogin(MyConstant.kefu_1 + "");
        }
    }

    /**
     * Opens a P2P chat with the given account only after the login succeeds. If the login fails or
     * throws, a toast is shown and no chat opens.
     */
    public void doLogin(final String id) {

        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Log.w("hurry", "从新登陆：onSuccess");
                NimUIKit.startChatting(Mycustom_detail_Activity.this, id, SessionTypeEnum.P2P, null, null, false);
            }

            @Override
            public void onFailed(int i) {
                Log.w("hurry", "从新登陆：onFailed");
                MyTools.doToastShort(Mycustom_detail_Activity.this, "联系客服失败，请稍后重试！");
            }

            @Override
            public void onException(Throwable throwable) {
                Log.w("hurry", "从新登陆：onException");
                MyTools.doToastShort(Mycustom_detail_Activity.this, "联系客服失败，请稍后重试！");
            }
        };
        // Logs in with the credentials from MyTools.loginInfo. On failure or exception no chat
        // opens and the user gets a toast.
        NIMClient.getService(AuthService.class).login(MyTools.loginInfo(this)).setCallback(callback);
    }

    // 49：数据加载成功，147：加载失败
    private void postUI(Message msg) {
        // Only the first message turns the animation off, because the manager is nulled right
        // after.
        if (loadingAnimManager != null) {
            loadingAnimManager.showAnim(false);
            loadingAnimManager = null;
        }
        switch (msg.what) {
            case 49:
                info1 = mInfo.getCustomOrderBriefRsp();
                // If the order brief is missing, the views stay unfilled and the load layout keeps
                // its current visibility.
                if (info1 != null) {
                    setViews();
                    linLoad.setVisibility(View.GONE);
                }
                break;
            case 147:
                // On failure the load layout is shown and the detail views keep the layout's
                // defaults.
                linLoad.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("定制详情"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("定制详情"); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending 49 or 147 message so that postUI cannot run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    //防止内存泄漏
    private static class MyHandler extends Handler {
        /**
         * Holding the activity weakly lets it be collected while a message is still queued. When
         * get() returns null, the message is dropped.
         */
        private WeakReference<Mycustom_detail_Activity> mActivity;

        MyHandler(Mycustom_detail_Activity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                mActivity.get().postUI(msg);

            }
        }
    }

    class PlansAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Safe only because setViews sets this adapter only when plansInfo is non-null and
            // non-empty.
            return plansInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return plansInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            MyCustomViewHolder holder;
            // A new row is inflated only when no recycled view is given. The holder kept in the
            // tag spares the findViewById lookups on reuse.
            if (cv == null) {
                cv = getLayoutInflater().inflate(R.layout.item_list_mycustom_plan, parent, false);
                holder = new MyCustomViewHolder(cv);
                cv.setTag(holder);
            } else {
                holder = (MyCustomViewHolder) cv.getTag();
            }
            // 当前行程数据
            Mycustom_Detail_Info.CustomItemBriefRspListBean info = plansInfo.get(position);

            //赋值
            holder.ivSure.setVisibility(info.getStatus() == 2 ? View.VISIBLE : View.GONE);
            holder.tvTitle.setText(info.getItemName());
            holder.tvPrice.setText(info.getTotalFee() + "元");
            holder.tvDate.setText("上传日期: " + MyTools.initDate("yyyy-MM-dd", info.getModifyDate()));
            String _pic = info.getCoverImage();
            if (!TextUtils.isEmpty(_pic)) {
                // MyTools.qiniuWH(320, 220) adds a suffix to the cover URL before Picasso loads it
                // into the row.
                Picasso.with(Mycustom_detail_Activity.this).load(_pic + MyTools.qiniuWH(320, 220)).into(holder.ivPic);
            } else {
                // For a recycled row with no cover, the pending Picasso load is cancelled and the
                // image cleared, so the previous row's picture does not show up.
                Picasso.with(Mycustom_detail_Activity.this).cancelRequest(holder.ivPic);
                holder.ivPic.setImageDrawable(null);
            }

            return cv;
        }
    }

    /**
     * Static, so it holds no reference to the activity. It keeps the five child views of one plan
     * row found in its constructor.
     */
    static class MyCustomViewHolder {

        private ImageView ivPic, ivSure;
        private TextView tvTitle, tvPrice, tvDate;

        //通过构造函数注入holder的控件
        MyCustomViewHolder(View v) {
            ivPic = (ImageView) v.findViewById(R.id.ivItem_plan_pic);
            tvTitle = (TextView) v.findViewById(R.id.tvItem_plan_title);
            tvPrice = (TextView) v.findViewById(R.id.tvItem_plan_price);
            tvDate = (TextView) v.findViewById(R.id.tvItem_plan_date);
            ivSure = (ImageView) v.findViewById(R.id.ivItem_plan_isSure);
        }
    }

}
