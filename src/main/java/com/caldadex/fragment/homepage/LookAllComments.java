/*
 * Shows all comments for one guide, paged with pull-to-refresh and load-more. onCreate reads
 * guideId and creates the list and adapter, and setP triggers an automatic refresh after 100 ms. A
 * refresh resets page and increments requestSeq, a load-more increments page, and both call
 * getCommentList. Each request is tagged with the requestSeq current when it is sent, and the
 * OkHttp callback posts a message coded 49 (comments), 98 (empty) or 147 (error) with that tag in
 * arg1. postUI on the main thread discards any message with a stale tag, then appends data,
 * adjusts page and load-more, and shows a toast for empty or failed loads.
 */
package com.caldadex.fragment.homepage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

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
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//查看全部评论
public class LookAllComments extends AppCompatActivity {

    private PtrClassicFrameLayout mPtrFrame;
    private RecyclerView recyclerComments;
    private RecyclerAdapterWithHF mAdapter;
    private int page = 1;
    /**
     * Guide whose comments are listed; it is 0 if the extra is missing.
     */
    private int guideId = 0;
    /**
     * True once a load-more starts; it is reset only when a refresh begins.
     */
    public boolean LOAD_MORE = false;
    private ArrayList<CommentInfo> mInfos;
    /**
     * Generation counter: each refresh increments it, so postUI ignores responses to requests sent
     * before that refresh.
     */
    private int requestSeq = 0;
    private final MyHandler handler = new MyHandler(this);

    private static class MyHandler extends Handler {
        private WeakReference<LookAllComments> mActivity;

        MyHandler(LookAllComments activity) {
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_comment_all);

        initViews();

        // Read after initViews but before setCommentsList, whose delayed auto-refresh builds the
        // URL from it.
        guideId = getIntent().getIntExtra("guideId",0);
        setCommentsList();
    }

    private void initViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack_allComments);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerComments = (RecyclerView) findViewById(R.id.recycler_allComments);
        MyTools.setRecyclerLin(this, recyclerComments);
    }

    //获取评论列表
    private void getCommentList() {
        // Captured now so the callback reports the generation this request belongs to, even if a
        // refresh changes requestSeq in the meantime.
        final int seq = requestSeq;
        String url = "https://api.travelapp.example/services/comment/getUserComment.do?page=" + page
                + "&orderType=0&guideId=" + guideId;
        // 日志中不输出用户凭证
        Log.w("hurry", "url=" + url);
        url += MyTools.userIdAndToken(this);
        Request request = new Request.Builder().url(url).build();
        ((MyApplication) getApplication()).getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "onFailure：" + e.getMessage());
                // obtainMessage(what, arg1, arg2) carries the sequence in arg1; obj stays null,
                // which postUI shows as a generic network-error toast.
                handler.obtainMessage(147, seq, 0).sendToTarget();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String res = response.body().string();
                Log.w("hurry", "onResponse：" + res);
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("code") == 200) {
                        // Comments are nested under result.comments.
                        JSONArray arrayGuides = object.getJSONObject("result").getJSONArray("comments");
                        // Code 98 is sent only when this page returns nothing and no comments are
                        // loaded; an empty later page is delivered as an empty list.
                        if (arrayGuides.length() == 0 && mInfos.size() == 0) {
                            handler.obtainMessage(98, seq, 0).sendToTarget();
                        } else {
                            ArrayList<CommentInfo> list = new ArrayList<>();
                            for (int i = 0; i < arrayGuides.length(); i++) {
                                JSONObject objLocal = arrayGuides.getJSONObject(i);
                                CommentInfo _info = new Gson().fromJson(objLocal.toString(), CommentInfo.class);
                                list.add(_info);
                            }
                            handler.obtainMessage(49, seq, 0, list).sendToTarget();
                            Log.w("hurry", "评论数量：" + mInfos.size());
                        }
                    } else {
                        //请求失败
                        Message msg = new Message();
                        msg.what = 147;
                        // Set by hand because this message is built with new Message() rather than
                        // obtainMessage.
                        msg.arg1 = seq;
                        msg.obj = object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    handler.obtainMessage(147, seq, 0).sendToTarget();
                    e.printStackTrace();
                }
            }
        });
    }

    //设置列表
    private void setCommentsList() {
        mInfos = new ArrayList<>();
        // The adapter receives LOAD_MORE's value at this moment, which is false; later changes to
        // the field do not reach it.
        RecycleComment_Adapter adapter = new RecycleComment_Adapter(this, mInfos, LOAD_MORE, MyTools.getScreenWith(this));
        mAdapter = new RecyclerAdapterWithHF(adapter);
        recyclerComments.setAdapter(mAdapter);
        setP();
    }

    private void setP() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.ptr_allComments);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setLoadMoreEnable(false);
        mPtrFrame.setAutoLoadMoreEnable(true);
        if (null != mPtrFrame) {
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
                // Incrementing first means any in-flight response, including a pending load-more,
                // no longer matches and is dropped.
                requestSeq++;
                // Closes a load-more footer that may still be waiting, since postUI will now drop
                // its response.
                if (LOAD_MORE) {
                    mPtrFrame.loadMoreComplete(true);
                }
                LOAD_MORE = false;
                mInfos.clear();
                page = 1;
                getCommentList();
            }
        });
        // load more container
        mPtrFrame.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                LOAD_MORE = true;
                Log.w("hurry", "loadMore");
                // Load-more does not change requestSeq, so its response is still accepted unless a
                // refresh happens first.
                page++;
                getCommentList();
            }
        });
    }

    private void postUI(Message msg) {
        // Stale messages are dropped: a page-2 load sent with seq 1 that returns after a refresh
        // moved requestSeq to 2 is discarded before touching the list.
        if (msg.arg1 != requestSeq) {
            return;
        }
        mPtrFrame.refreshComplete();
        if(LOAD_MORE){
            mPtrFrame.loadMoreComplete(true);
        }
        switch (msg.what) {
            case 49:
                mInfos.addAll((ArrayList<CommentInfo>) msg.obj);
                // Pages hold 10 comments: page 3 with 25 comments gives 25 < 30, so load-more is
                // disabled.
                if (mInfos.size() < page * 10)
                    mPtrFrame.setLoadMoreEnable(false);
                else
                    mPtrFrame.setLoadMoreEnable(true);
                mAdapter.notifyDataSetChanged();
                break;
            case 98:
                mAdapter.notifyDataSetChanged();
                MyTools.doToastShort(this, "暂无评价");
                break;
            case 147:
                // Only a failed load-more is rolled back, so the next one retries the same page; a
                // failed refresh stays on page 1.
                if (LOAD_MORE) {
                    page--;
                }
                mAdapter.notifyDataSetChanged();
                // Shows the server's message when one is present, otherwise a generic
                // network-error text.
                MyTools.doToastShort(this, null == msg.obj ? "网络异常" : msg.obj.toString());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("查看所有评价");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("查看所有评价");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none reach postUI after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
