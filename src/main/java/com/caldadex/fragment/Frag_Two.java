/*
 * Fragment for a list tab whose banner rows come either from LruCacheTools's cached copy or, when
 * that is absent, from a GET to UrlTools.custom_travel. The network callbacks build a Message that
 * MyHandler delivers to postUI, which caches and shows the result or toasts the error. Row taps
 * lead to the login screen, the invitation page or BannerActivity.
 */
package com.caldadex.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldadex.R;
import com.caldadex.adapter.ListCustom_Adapter;
import com.caldadex.login_regist.VerifyCodeLogin_Activity;
import com.caldadex.tools.LruCacheTools;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.UrlTools;
import com.caldadex.tools.infos.BannerInfo;
import com.caldadex.webview.BannerActivity;
import com.caldadex.webview.Invatation_Activity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 第二个tab：定制旅行列表（ListCustom_Adapter，banner来自banner/getBannerList.do），点击banner同首页banner
 */
public class Frag_Two extends Fragment implements OKHttpHelper.OkHttpListener, AdapterView.OnItemClickListener {
    private ListView listCustom;
    private List<BannerInfo> bannerInfos;
    /**
     * Holds the fragment weakly, so a pending response does not keep it alive; onDestroy clears
     * its queued messages.
     */
    private final MyHandler handler = new MyHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.frag_two, container, false);
        listCustom = (ListView) mView.findViewById(R.id.list_two);
        listCustom.setOnItemClickListener(this);
        // A non-null cached list skips the request entirely.
        bannerInfos = LruCacheTools.getHomeTwoData();
        if (bannerInfos != null) {
            setBanners();
        } else {
            // 加载完成前先只显示定制专属导游
            listCustom.setAdapter(new ListCustom_Adapter(null, getActivity(), MyTools.getScreenWith(getActivity())));
            new OKHttpHelper<>(getActivity()).doGet(UrlTools.custom_travel, this, 1);
        }
        return mView;
    }

    private void setBanners() {
        listCustom.setAdapter(new ListCustom_Adapter(bannerInfos, getActivity(), MyTools.getScreenWith(getActivity())));
    }

    @Override
    public void onPostOk(String url, JSONObject json, int tag) {
        Message msg = new Message();
        // 49 marks success for postUI; views are touched only there, on the handler's thread, so
        // the list travels inside the message.
        msg.what = 49;
        // A missing "result" array is read as "[]", so a success with no banners caches and shows
        // an empty list instead of failing; Gson turns each element into a BannerInfo.
        JSONArray array = json.optJSONArray("result");
        msg.obj = new Gson().fromJson(array == null ? "[]" : array.toString(), new TypeToken<List<BannerInfo>>() {
        }.getType());
        handler.sendMessage(msg);
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {
        Message msg = new Message();
        // Any value other than 49 is handled as an error; a null error text falls back to a
        // default toast.
        msg.what = 147;
        msg.obj = e;
        handler.sendMessage(msg);
    }

    @SuppressWarnings("unchecked")
    private void postUI(Message msg) {
        if (msg.what == 49) {
            // The new list replaces both the field and the cache before the adapter is rebuilt, so
            // later onItemClick calls index the same list the adapter shows.
            bannerInfos = (List<BannerInfo>) msg.obj;
            LruCacheTools.cacheHomeTwoData(bannerInfos);
            setBanners();
        } else {
            MyTools.doToastShort(getActivity(), msg.obj == null ? "网络异常，请稍后重试" : msg.obj.toString());
        }
    }

    /**
     * 与首页banner相同：需要登录先登录，邀请页带上userId和token，其余用BannerActivity打开
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 第0行是定制专属导游，第size+1行是常见问题和收费标准，中间第position行显示bannerInfos.get(position - 1)
        if (bannerInfos == null || position == 0 || position > bannerInfos.size()) return;
        // Example: with 3 banners, rows 1 to 3 map to indexes 0 to 2; row 0 and row 4 never get
        // here.
        BannerInfo info = bannerInfos.get(position - 1);
        String url = info.getLinkUrl();
        // Banners without a link do nothing when tapped.
        if (TextUtils.isEmpty(url)) return;
        Intent intent;
        // A banner that needs login, tapped while signed out, opens VerifyCodeLogin_Activity with
        // type "return" instead of its link.
        if (info.getNeedLogin() == 1 && !MyTools.userIsLogin(getActivity())) {
            intent = new Intent(getActivity(), VerifyCodeLogin_Activity.class);
            intent.putExtra("type", "return");
        } else if (url.equals("https://h5.travel.example/invite/tourist/index.html")) {
            intent = new Intent(getActivity(), Invatation_Activity.class);
            intent.putExtra("url", url + MyTools.userIdAndToken2(getActivity()));
        } else {
            // Every other link opens unchanged in BannerActivity.
            intent = new Intent(getActivity(), BannerActivity.class);
            intent.putExtra("url", url);
        }
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued results, so none reaches postUI after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    private static class MyHandler extends Handler {
        private final WeakReference<Frag_Two> mFragment;

        MyHandler(Frag_Two fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Skips delivery when the fragment is gone or detached, since postUI needs
            // getActivity() for its toasts and adapters.
            if (mFragment.get() != null && mFragment.get().getActivity() != null) {
                mFragment.get().postUI(msg);
            }
        }
    }
}
