/*
 * Shows a guide's user comments, fetched page by page from a remote endpoint with the shared
 * OkHttp client, and passes the results back through a main-thread Handler. onCreateView takes the
 * client from MyApplication, binds the views, attaches an adapter over commentInfos and requests
 * the current page. The network callback runs off the UI thread and parses the JSON. It then sends
 * message 49 with the parsed list, 98 for an empty page, or 147 for a failure or a non-200 code.
 * The Handler appends the items and builds a new adapter. setPtr connects pull-to-refresh (clear
 * the list, page 1) and load-more (next page) to the same getCommentList. The two tabs only switch
 * their highlight and clickability.
 */
package com.caldadex.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.adapter.RecycleComment_Adapter;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.CommentInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Frag_Guide_comment extends Fragment implements View.OnClickListener {
    private View mView;
    private PtrClassicFrameLayout mPtrFrame;
    private RecyclerView recyclerComment;
    private RecycleComment_Adapter adapter = null;
    private RecyclerAdapterWithHF mAdapter;
    /**
     * One list is shared by the adapter and the Handler, and each successful page is appended to
     * it.
     */
    private List<CommentInfo> commentInfos = null;
    private TextView tvAll, tvHavePics, tvLoad;
    private LinearLayout linLoad;
    private ImageView ivLoad;
    private int guideId = 0;
    /**
     * Page numbers start at 1 and are sent as the page query parameter; refresh sets it back to 1
     * and load-more increments it.
     */
    private int page = 1;
    /**
     * Overwritten with the result's "total" field on each successful response.
     */
    private int total = 0;
    public boolean LOAD_MORE = false;// 是否是上拉加载状态
    private OkHttpClient client;

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.frag_guidedetail_commend, null);
        }
        // Must be assigned before getCommentList runs, because the request is sent through this
        // client.
        client = ((MyApplication) getActivity().getApplication()).getClient();
        initViews();
        Bundle bundle = getArguments();
        guideId = bundle.getInt("guideId");
        Log.w("hurry", "导游ID:" + guideId);
        setRecyclerComment();
        getCommentList();
        return mView;
    }

    private void initViews() {
        linLoad = (LinearLayout) mView.findViewById(R.id.linLoad_comments);
        tvLoad = (TextView) mView.findViewById(R.id.tvNull_comments);
        ivLoad = (ImageView) mView.findViewById(R.id.ivLoad_comments);
        tvAll = (TextView) mView.findViewById(R.id.tv_all_comment);
        tvHavePics = (TextView) mView.findViewById(R.id.tv_havePic_comment);
        tvAll.setOnClickListener(this);
        tvHavePics.setOnClickListener(this);
        recyclerComment = (RecyclerView) mView.findViewById(R.id.recycler_comment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerComment.setLayoutManager(linearLayoutManager);
        recyclerComment.setHasFixedSize(true);

        // Created here, before setRecyclerComment, so the adapter and the Handler always share
        // this one list.
        commentInfos = new ArrayList<>();

        // Shows the loading animation in ivLoad until a response arrives; SOURCE makes Glide cache
        // the original image data on disk.
        Glide.with(getActivity())
                .load(R.drawable.loading_pic)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(ivLoad);
    }

    private void setRecyclerComment() {
        // Passes the screen width measured by MyTools along with the shared list.
        adapter = new RecycleComment_Adapter(getActivity(), commentInfos, false, MyTools.getScreenWith(getActivity()));
        recyclerComment.setAdapter(adapter);
    }

    //  加载前设置PtrFrameLayout组件
    private void setPtr() {
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setLoadMoreEnable(true);
        mPtrFrame.setAutoLoadMoreEnable(true);
        //  主动刷新
        if (mPtrFrame != null) {
            // The 100 ms delay lets autoRefresh run after the current setup finishes; it then
            // triggers onRefreshBegin below.
            mPtrFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrame.autoRefresh();
                }
            }, 100);
        }
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                Log.w("hurry", "onRefreshBegin");
                // Clearing before the request keeps a refreshed first page from being appended
                // after the old pages.
                commentInfos.clear();
                page = 1;
                getCommentList();
            }
        });
        mPtrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                LOAD_MORE = true;
                Log.w("hurry", "loadMore");
                // Incremented before the request so the URL asks for the next page; after the
                // first load, page goes from 1 to 2.
                page++;
                getCommentList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_all_comment: // 选中全部评论
                change(0);
                break;
            case R.id.tv_havePic_comment:// 选中有图评论
                change(1);
                break;

        }
    }

    private void change(int index) {
        // For index 0, tvAll gets text_blue_2 and becomes unclickable, while tvHavePics gets
        // text_blue2_2 and stays clickable, so the selected tab cannot be tapped again.
        tvAll.setBackgroundResource(index == 0 ? R.drawable.text_blue_2 : R.drawable.text_blue2_2);
        tvHavePics.setBackgroundResource(index == 1 ? R.drawable.text_blue_2 : R.drawable.text_blue2_2);
        tvAll.setClickable(index == 0 ? false : true);
        tvHavePics.setClickable(index == 1 ? false : true);
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the fragment, and
     * handleMessage runs there, where views may be updated.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 49: // 获取评论成功
                    commentInfos.addAll((List<CommentInfo>) msg.obj);
                    // Stops once the fragment is detached, before it touches views or builds an
                    // adapter that needs the activity.
                    if (getActivity() == null) {
                        break;
                    }
                    linLoad.setVisibility(View.GONE);
                    // Builds a new adapter over the same list so the newly appended items
                    // are displayed.
                    setRecyclerComment();
                    break;
                case 98:// 无评论
                    // Replaces the loading state in linLoad with an empty-list message and image,
                    // leaving linLoad visible.
                    tvLoad.setVisibility(View.VISIBLE);
                    tvLoad.setText("暂无评价");
                    ivLoad.setImageResource(R.drawable.comments_null);
                    break;
                case 147:// 网络请求失败
                    tvLoad.setVisibility(View.VISIBLE);
                    tvLoad.setText("连接失败");
                    ivLoad.setImageResource(R.drawable.net_error);
                    break;
            }
        }
    };

    // 获取评价列表
    private void getCommentList() {
        // Example: guideId 12 and page 2 request getUserComment.do?guideId=12&page=2&orderType=0;
        // orderType is always 0 here.
        String url = "http://api.guideapp.example/services/comment/getUserComment.do?guideId=" + guideId + "&page=" + page + "&orderType=0";
        Log.w("hurry", "url=" + url);
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, so results
        // go through the Handler instead of touching views.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败
                Log.w("hurry", "onFailure：" + e.getMessage());
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject objRes = new JSONObject(res);
                    // Only code 200 is parsed; any other code is reported the same way as a
                    // network failure, with 147.
                    if (objRes.getInt("code") == 200) {
                        JSONObject objTwo = objRes.getJSONObject("result");
                        total = objTwo.getInt("total");
                        JSONArray arrayComment = objTwo.getJSONArray("comments");
                        // An empty "comments" array sends 98 on any page, including a later
                        // load-more page.
                        if (arrayComment.length() == 0) {
                            // 没有评论
                            handler.sendEmptyMessage(98);
                        } else {
                            List<CommentInfo> infos = new ArrayList<>();
                            for (int i = 0; i < arrayComment.length(); i++) {
                                JSONObject object = arrayComment.getJSONObject(i);
                                // Each element is turned back into JSON text and mapped onto
                                // CommentInfo by Gson.
                                Gson gson = new Gson();
                                CommentInfo info = gson.fromJson(object.toString(), CommentInfo.class);
                                infos.add(info);
                            }
                            // Puts the list in msg.obj, which case 49 casts back to
                            // List<CommentInfo>.
                            handler.obtainMessage(49, infos).sendToTarget();
                        }

                    } else {
                        // 请求非正常
                        handler.sendEmptyMessage(147);
                    }
                } catch (JSONException e) {
                    // 请求非正常
                    handler.sendEmptyMessage(147);
                    // Malformed JSON, or a missing "code", "result", "total" or "comments" key,
                    // lands here after 147 has been sent.
                    e.printStackTrace();
                }
            }
        });
    }
}
