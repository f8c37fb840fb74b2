/*
 * Lists the user's collected guides in a RecyclerView and lets them be deleted in batches.
 * getMyCollection fetches the list on an OkHttp thread and posts code 49 with the parsed list in
 * msg.obj, so collectionInfos is reassigned on the main thread, while codes 98 and 147 show the
 * placeholder for an empty or failed load. Tapping edit toggles isEdit and rebuilds the adapter in
 * delete mode. The delete button joins the ids of the items reporting isShowDel and passes them to
 * delCollections. A successful delete leaves edit mode and reloads the whole list from the server.
 */
package com.caldadex.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.adapter.Collection_RecyclerAdapter;
import com.caldadex.fragment.homepage.GuideHome_Activity;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.infos.Collection_Info;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */

public class MyCollection_Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Message codes for the delete request, handled in the same switch as the load codes 49, 98
     * and 147.
     */
    private static final int DEL_OK = 20;
    private static final int DEL_FALSE = 21;
    private List<Collection_Info> collectionInfos;
    private TextView tvEdit,tvDel,tvLoad;
    private ImageView ivLoad;
    private LinearLayout linLoad;
    private RecyclerView recyclerCollection;
    /**
     * Public and static, so one value is shared by every instance and reachable from other
     * classes; it is reset here after a successful delete.
     */
    public static boolean showDel = false;
    /**
     * Created during field initialisation on the main thread, so every message that the callbacks
     * post is handled on that thread's looper.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case DEL_OK://删除成功，退出编辑状态并重新加载
                    // Both flags are reset before reloading so that the rebuilt list is not in
                    // delete mode.
                    showDel = false;
                    isEdit = false;
                    MyTools.doToastShort(MyCollection_Activity.this,"删除成功");
                    Animation anim = AnimationUtils.loadAnimation(MyCollection_Activity.this,R.anim.translate_bottom);
                    tvDel.startAnimation(anim);
                    tvEdit.setText("编辑");
                    tvDel.setVisibility(View.GONE);
                    // Reloads from the server instead of removing items locally, so the list shows
                    // what the server kept.
                    getMyCollection();
                    break;
                case DEL_FALSE:
                    MyTools.doToastShort(MyCollection_Activity.this,"删除失败");
                    break;
                case 98:
                    // Unlike 147, this case also hides the edit button and replaces the
                    // placeholder image and text.
                    tvEdit.setVisibility(View.GONE);
                    linLoad.setVisibility(View.VISIBLE);
                    ivLoad.setImageResource(R.drawable.place_collection_null);
                    tvLoad.setText("暂未收藏任何店铺");
                    setViews(false);
                    break;
                case 49://数据更新，隐藏缺省页
                    // The list arrives in msg.obj, so the callback thread never writes the field
                    // itself.
                    collectionInfos = (List<Collection_Info>) msg.obj;
                    linLoad.setVisibility(View.GONE);
                    setViews(false);
                    break;
                case 147://加载错误
                    linLoad.setVisibility(View.VISIBLE);
                    setViews(false);
                    break;
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_collection);
        initViews();
        // initViews must come first, since the handler cases dereference the views it assigns.
        getMyCollection();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack_collection:
                finish();
                break;
            case R.id.tv_collection_edit://编辑
                // Leaving edit mode clears every item's selection, so the next edit session starts
                // with nothing chosen.
                if(isEdit){//编辑->取消编辑，显示数据列表
                    for (int i = 0; i < collectionInfos.size(); i++) {
                        collectionInfos.get(i).setShowDel(false);
                    }
                    tvEdit.setText("编辑");
                    isEdit = false;
                    setViews(false);
                    Animation anim = AnimationUtils.loadAnimation(this,R.anim.translate_bottom);
                    tvDel.startAnimation(anim);
                    tvDel.setVisibility(View.GONE);
                }else {//编辑
                    tvEdit.setText("取消");
                    isEdit = true;
                    // The adapter is rebuilt in edit mode, and the delete handler below reads each
                    // item's choice back from Collection_Info.isShowDel.
                    setViews(true);
                    tvDel.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(this,R.anim.translate_top);
                    tvDel.startAnimation(anim);
                }
                break;
            case R.id.tv_collection_del:
                StringBuilder sb = new StringBuilder();
                int choose = 0;//选中个数
                // The whole list is serialised only so it can be logged.
                String s = new Gson().toJson(collectionInfos);
                Log.w("hurry","s="+s);
                for (int i = 0; i < collectionInfos.size(); i++) {
                    if(collectionInfos.get(i).isShowDel()) {
                        choose+=1;
                        Log.w("hurry","id="+collectionInfos.get(i).getId());
                        // Each selected id is followed by a comma, so for ids 3 and 7 the builder
                        // holds "3,7,".
                        sb.append(collectionInfos.get(i).getId()).append(",");
                    }
                }
                // With nothing chosen the request is skipped; this break leaves the switch.
                if(choose==0){
                    MyTools.doToastShort(this,"未选中任何当地人");
                    break;
                }
                // Drops the trailing comma, giving "3,7" for the example above; choose > 0
                // guarantees the builder is non-empty, so length - 1 is at least 0.
                String idsS = sb.substring(0,sb.length()-1);
                delCollections(idsS);
                break;

        }
    }

    /**刷新数据*/
    private void setViews(boolean isEdit){
        // A new adapter replaces the old one on each call, so edit mode and new data take effect
        // by rebuilding rather than by notifying.
        Collection_RecyclerAdapter guideAdapter = new Collection_RecyclerAdapter(MyCollection_Activity.this,collectionInfos, MyTools.getScreenWith(this),isEdit);
        guideAdapter.setOnItemClick(new Collection_RecyclerAdapter.OnItemClick() {
            @Override
            public void onItemClick(Collection_Info info, int position) {
                Intent intent = new Intent(MyCollection_Activity.this,GuideHome_Activity.class);
                // The clicked item's guide id and photo are passed as the extras guideId and
                // guideIcon.
                intent.putExtra("guideId",info.getGuideId());
                intent.putExtra("guideIcon",info.getPhoto());
                startActivity(intent);
            }
        });

        recyclerCollection.setAdapter(guideAdapter);
    }
    /**
     * The setViews parameter with the same name shadows this field inside that method.
     */
    private boolean isEdit = false;//是否处于编辑状态
    /**删除收藏*/
    private void delCollections(String ids){
        // The joined ids fill the id parameter and are followed by MyTools.userIdAndToken's query
        // string, a different helper from the userIdAndToken2 used when loading.
        String path = "https://api.travel-guide.example/services/account/deleteUserCollection.do?id="+ids;
        String url = path+MyTools.userIdAndToken(this);
        Log.w("hurry","删除收藏  url:"+path);
        Request request = new Request.Builder().url(url).build();
        Call mCall = ((MyApplication) getApplication()).getClient().newCall(request);
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure, a non-200 code and an unparsable body all post DEL_FALSE, which
                // only shows a toast and leaves edit mode and the selections as they were.
                handler.sendEmptyMessage(DEL_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                try {
                    JSONObject js = new JSONObject(s);
                    int code = js.getInt("code");
                    if(code==200){

                        handler.sendEmptyMessage(DEL_OK);

                    }else {
                        handler.sendEmptyMessage(DEL_FALSE);
                    }
                } catch (JSONException e) {
                    handler.sendEmptyMessage(DEL_FALSE);
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews(){
        findViewById(R.id.ivBack_collection).setOnClickListener(this);
        tvEdit = (TextView) findViewById(R.id.tv_collection_edit);
        tvEdit.setOnClickListener(this);
        tvDel = (TextView) findViewById(R.id.tv_collection_del);
        recyclerCollection = (RecyclerView) findViewById(R.id.recycler_collection);
        MyTools.setRecyclerLin(this,recyclerCollection);
        linLoad = (LinearLayout) findViewById(R.id.lin_load_placeholder);
        tvLoad = (TextView) findViewById(R.id.tv_load_placeholder);
        ivLoad = (ImageView) findViewById(R.id.iv_load_placeholder);
        tvDel.setOnClickListener(this);
    }

    /**獲取當地人列表*/
    private void getMyCollection(){
        // Resets the field before the request, so if 98 or 147 arrives instead of 49, setViews
        // builds the adapter over this empty list.
        collectionInfos = new ArrayList<>();
        String url = "https://api.travel-guide.example/services/account/getUserCollectionList.do"+ MyTools.userIdAndToken2(this);
        Request request = new Request.Builder().url(url).build();
        Call mCall = ((MyApplication) getApplication()).getClient().newCall(request);
        mCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry","获取我的收藏数据   onFailure");
                handler.sendEmptyMessage(147);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                Log.w("hurry","获取我的收藏数据   onResponse:"+s);
                try {
                    JSONObject obj = new JSONObject(s);
                    if(obj.getInt("code") == 200){
                        JSONArray jsonArray = obj.getJSONArray("result");
                        if(jsonArray.length() == 0){
                            handler.sendEmptyMessage(98);
                        }else{

                            // Parsed into a local list and handed over in the message, so the
                            // field is replaced in one step on the main thread.
                            List<Collection_Info> loaded = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject objItem = jsonArray.getJSONObject(i);
                                // Each element is turned back into a string and mapped by Gson
                                // onto Collection_Info.
                                Collection_Info _info = new Gson().fromJson(objItem.toString(),Collection_Info.class);
                                loaded.add(_info);
                            }
                            handler.sendMessage(handler.obtainMessage(49, loaded));
                        }
                    }else {
                        // A non-200 code is handled like a network failure. 147 shows the
                        // placeholder, with whatever image and text it currently has, over an empty list.
                        handler.sendEmptyMessage(147);
                    }
                } catch (JSONException e) {
                    // Missing keys or a body that is not JSON also end up as 147.
                    handler.sendEmptyMessage(147);
                    e.printStackTrace();
                }
            }
        });
    }


}
