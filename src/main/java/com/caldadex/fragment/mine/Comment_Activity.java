/*
 * Collects a post-order review: three star ratings, required text and, for order types 0, 6 and 7,
 * up to eight pictures, then sends it all to the server as query parameters. Tapping the submit
 * button runs validation and shows a progress dialog. With pictures, it fetches a Qiniu upload
 * token and keys on a background thread, uploads each picture, and then submits the comment with
 * the uploaded image addresses. Without pictures, it submits at once. Network and upload callbacks
 * never touch views directly; they post numbered messages to MyHandler, and postUI reacts on the
 * main thread. Selected pictures live in the shared list AlxBitmapUtils.selectPics, which the grid
 * adapter reads and onDestroy clears.
 */
package com.caldadex.fragment.mine;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.MyApplication;
import com.caldadex.R;
import com.caldadex.my_pictools.AlxBitmapUtils;
import com.caldadex.my_pictools.AlxImageLoader;
import com.caldadex.pic_tools.Bimp;
import com.caldadex.my_pictools.FileUtils;
import com.caldadex.my_pictools.GalleryActivity;
import com.caldadex.my_pictools.SelectPhotoActivity;
import com.caldadex.my_pictools.SelectPhotoAdapter;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.UriHelpForAndroid_N;
import com.caldadex.views.MyGridView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单完成后 进入评价界面
 */

public class Comment_Activity extends  Activity implements View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Root view inflated in onCreate, kept so the picture-source popup can be shown anchored to
     * it.
     */
    private View mView=null;
    private RatingBar ratingDesc,ratingSatisfied,ratingGuideService;//三个评分星星
    /**
     * Filled by getDate by truncating each RatingBar value to an int; a value of 0 blocks
     * submission.
     */
    private int desc=0,stisfied=0,guideService=0;//三个星星分别的星数目
    private EditText etComment;//评价内容
    /**
     * Copied from the launching intent and appended unencoded to the comment query.
     */
    private String orderCode="";
    private int guideId=0;//导游ID

    /**
     * Defaults to -1 when the intent has no extra; values 0, 6 and 7 keep the picture section
     * visible.
     */
    private int orderType= -1;//订单类型
    /**
     * Created once, lazily, in onCreateDialog and reused for every submission.
     */
    private ProgressDialog dialog=null;//提交评价的等待

    private PopupWindow pop=null;//显示上传图片方式的
    private LinearLayout ll_popup;

    private MyGridView gridPics=null;
    private GridAdapter adapter;
    /**
     * Upper bound on selected pictures; GridAdapter stops offering the add tile once this many are
     * chosen.
     */
    private int MaxSize=8;//一次最多上传8张图片

    /**
     * Sized to the picture count in getToken; key i is used for the i-th picture in selectPics
     * iteration order in upLoadPic.
     */
    private String[] mKsys;//服务器返回的七牛上传keys组
    /**
     * Comma-joined addresses of uploaded pictures, built in postUI; stays empty when no pictures
     * are sent.
     */
    private String photo="";
    private String mToken="";
    /**
     * Upload counters reset at the start of upLoadPic: mIndex picks the key as each file is
     * issued, buffer_index counts completions, and uploadFailed records whether any upload failed.
     */
    private int mIndex=0;
    private StringBuffer buffer;
    private int buffer_index=0;
    private boolean uploadFailed=false;

    private AlxImageLoader imageLoader=null;
    private TextView tvGuide;

    /**
     * Set in onResume to a quarter of the screen width minus 42dp. For example, a 1080px screen at
     * 3x density gives (1080 - 126) / 4 = 238.5, passed to the image loader as 238.
     */
    private double picWidth=0;//商品评价根据屏幕宽度来设置 ImageView大小
    /**
     * Field initializer runs when the Activity is constructed, so this handler delivers to the
     * thread that built the Activity.
     */
    private final MyHandler handler=new MyHandler(this);
    /**
     * Set just before the camera is launched and read back in onActivityResult, so both must see
     * the same value.
     */
    private String filePath="";//调用照相机的临时图片地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating manually rather than by layout id keeps a reference to the root for
        // pop.showAtLocation.
        mView=getLayoutInflater().inflate(R.layout.act_comment,null);
        setContentView(mView);

        imageLoader =new AlxImageLoader(this);

        // Missing extras fall back to guideId 0 and orderType -1.
        guideId=getIntent().getIntExtra("guideId",0);
        orderCode=getIntent().getStringExtra("orderCode");
        orderType=getIntent().getIntExtra("orderType", - 1);

        initViews();
    }

    private TextView tvSure;
    private void initViews(){

        tvGuide= (TextView) findViewById(R.id.tvGuide_comment);
        ratingDesc= (RatingBar) findViewById(R.id.rating_comment_desc);
        ratingSatisfied= (RatingBar) findViewById(R.id.rating_comment_satisfied);
        ratingGuideService= (RatingBar) findViewById(R.id.rating_comment_guideService);

        etComment= (EditText) findViewById(R.id.et_comment_comment);
        gridPics= (MyGridView) findViewById(R.id.grid_comment_pics);

        // Only these order types show the picture grid; every other type hides it and relabels the
        // third rating, which also changes the third validation toast.
        if (orderType==0||orderType==6||orderType==7){
            //这几类订单显示图片上传
        }
        else {
            findViewById(R.id.tvComment_showPic).setVisibility(View.GONE);
            gridPics.setVisibility(View.GONE);
            tvGuide.setText("商品满意度");
        }

        // Grid taps go to onItemClick, which tells the add tile apart from existing pictures.
        gridPics.setOnItemClickListener(this);

        findViewById(R.id.ivBack_comment).setOnClickListener(this);
       tvSure = (TextView) findViewById(R.id.tvSure_comment);
        tvSure.setOnClickListener(this);


        // Builds the popup before the grid can be tapped, since onItemClick and
        // onRequestPermissionsResult show it.
        initGrid();
        setGrid();//设置上传的图片gridView
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack_comment:
                finish();
                break;
            case R.id.tvSure_comment:
                // Disabling the button blocks duplicate submissions while a request is in flight.
                // It is re-enabled when validation fails, and postUI re-enables it on message 147,
                // 196 or 2220.
                tvSure.setClickable(false);
                if (getDate()){
                    // Triggers onCreateDialog for the shared progress dialog; the id value is not
                    // inspected there.
                    showDialog(1);
                    // With pictures, the comment is sent only after the token fetch and all
                    // uploads finish; without pictures, it is sent immediately.
                    if (AlxBitmapUtils.selectPics.size()>0){
                        getToken(AlxBitmapUtils.selectPics.size(),1);
                    }
                    else {
                        submitComment();
                    }
                }
                else {
                    tvSure.setClickable(true);
                }
                break;
        }
    }
    //验证填写是否满足上传条件
    private boolean getDate(){
        // Checks run in a fixed order (content, then each rating) and stop at the first failure,
        // so only one toast is shown per attempt.
        String content=etComment.getText().toString();
        boolean value=false;

        if (TextUtils.isEmpty(content.trim())){
            MyTools.doToastShort(this,"请填写评价内容");
            value=false;
        }
        else {
            // The cast drops fractional stars, so a rating of 0.5 becomes 0 and counts as unrated,
            // while 3.5 is sent as 3.
            desc= (int) ratingDesc.getRating();
            if (desc==0) {
                MyTools.doToastShort(this,"请评分价格满意度");
                value=false;
            }
            else {
                stisfied= (int) ratingSatisfied.getRating();
                if (stisfied==0){
                    MyTools.doToastShort(this,"请评分服务满意度");
                    value=false;
                }
                else {
                    guideService= (int) ratingGuideService.getRating();
                    if (guideService==0){
                        MyTools.doToastShort(this,"请评分"+tvGuide.getText().toString());
                        value=false;
                    }
                    else {
                        //验证通过
                        value=true;
                    }
                }
            }
        }

        return value;
    }
    //初始化提交评价的 参数
    private String initParams(){
        String content;
        try {
            // Only the comment text is URL-encoded; UTF-8 support is required of every Java
            // platform, so the raw-text fallback is only a formal catch path.
            content=URLEncoder.encode(etComment.getText().toString(),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            content=etComment.getText().toString();
        }
        // Builds the query appended to the endpoint. For example, guideId 12 and ratings 5, 4 and
        // 3 yield "...&guideId=12&...&faceScore=5&satisfyScore=4&serviceScore=3&orderType=0".
        String params="?content="+content+"&guideId="+guideId+"&orderCode="+
                orderCode+"&photo="+photo+"&faceScore="+desc+"&satisfyScore="+stisfied+"&serviceScore="+guideService+
                "&orderType="+orderType;

        return params;
    }

    //提交评论
    private void submitComment(){

        // User credentials from MyTools.userIdAndToken are appended after initParams, so the next
        // log line can print the parameters on their own.
        String url= "https://api.tourapp.example/services/comment/saveOrderComment.do"+initParams()+ MyTools.userIdAndToken(this);
        //日志中不输出用户凭证
        Log.w("hurry","上传评价参数="+initParams());
        // The request is enqueued on the application's shared OkHttp client, and the callbacks run
        // off the main thread; that is why every outcome is routed through handler.
        final Request request=new Request.Builder()
                .url(url).build();

        ((MyApplication)getApplication())
                .getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport failures become message 147 carrying the exception text; postUI falls
                // back to a generic network toast when that text is null.
                Log.w("hurry","onFailure="+e.getMessage());
                Message msg=new Message();
                msg.what=147;
                msg.obj=e.getMessage();
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is stored in res and parsed from there.
                String res=response.body().string();
                Log.w("hurry","onResponse="+res);
                try {
                    JSONObject object=new JSONObject(res);
                    // Server code 200 means success (message 196). Any other code becomes 147 with
                    // the server's message, and an unparsable body becomes 147 with the parser's
                    // message.
                    if (object.getInt("code")==200){
                        //提交评价成功
                        handler.sendEmptyMessage(196);
                    }
                    else {
                        //提交评价失败
                        Message msg=new Message();
                        msg.what=147;
                        msg.obj=object.getString("message");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    Message msg=new Message();
                    msg.what=147;
                    msg.obj=e.getMessage();
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }

            }
        });

    }

    //上传前获取 七牛 token keys
    private void getToken(final int count, final int type){//count 本次上传图片数量

        //key值的数组 用于储存服务器返回的图片上传后的名称

        mKsys = new String[count];

        // A plain thread is used because execute() blocks until the response arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Requests as many keys as pictures; onClick passes type 1.
                String _url="https://api.tourapp.example/services/upload/uploadToken.do?count="+count+"&plat=2"+"&token="
                        + "YOUR_API_TOKEN"+"&type="+type+
                        "&userId=10000";
                Request request=new Request.Builder().url(_url).build();

                try {
                    Response response=((MyApplication)getApplication())
                            .getClient().newCall(request).execute();
                    String result=response.body().string();
                    //返回内容含上传凭证 不输出到日志
                    Log.w("hurry","获取上传凭证 返回");
                    JSONObject _json=new JSONObject(result);
                    // On code 200, the token and keys are stored and message 49 starts the upload
                    // on the main thread. Any other code, and any exception including a JSON
                    // error, sends 2220 instead.
                    if (_json.getInt("code")==200){
                        JSONObject object=_json.getJSONObject("result");
                        mToken=object.getString("token");
                        JSONArray array=object.getJSONArray("keys");
                        for (int i=0;i<array.length();i++){
                            mKsys[i]=array.getString(i);
                        }
                        handler.sendEmptyMessage(49);//上传图片
                    }
                    else {
                        Log.w("hurry","上传凭证获取失败");
                        handler.sendEmptyMessage(2220);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2220);
                }
            }
        }).start();

    }

    //上传图片
    private void upLoadPic(){
        Log.w("hurry","上传照片");
        // Counters and the address buffer are reset on each call, so a retry after a failure
        // starts from a clean state.
        UploadManager uploadManager=new UploadManager();
        buffer=new StringBuffer("");
        mIndex=0;
        buffer_index=0;
        uploadFailed=false;
        // Iterates the shared selection in order, pairing each picture with the key at the same
        // index.
        for (SelectPhotoAdapter.SelectPhotoEntity temp:AlxBitmapUtils.selectPics){
            Log.w("hurry","上传照片2");
            File file=new File(temp.imagePath);
            // The extension, including the dot, is taken from the local path and appended to the
            // server key. For example, key "abc" with "/x/1.jpg" uploads as "abc.jpg".
            String last=temp.imagePath.substring(temp.imagePath.lastIndexOf("."));
            Log.w("hurry", "文件后缀名：" + last + " 下标：" + mIndex + " key=" + mKsys[mIndex]);
            // put returns before the upload finishes; the completion handler below runs once per
            // file.
            uploadManager.put(file, mKsys[mIndex]+last, mToken, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    //key 为上传后的图片名称
                    buffer_index++;
                    if (info!=null&&info.isOK()){
                        // Each successful address gets a trailing comma; postUI strips the last
                        // one.
                        buffer.append("https://image.tourapp.example/"+key+",");
                    }
                    else {
                        uploadFailed=true;
                    }
                    Log.w("hurry","key.lastIndexOf = "+key.substring(0,key.lastIndexOf(".")));
                    // After the last completion, the result is 111 if every file succeeded, and
                    // otherwise 147 with no text, which shows the generic network toast.
                    if (buffer_index==mKsys.length){
                        Log.w("hurry","mIndex="+mIndex+" = buffer_index="+buffer_index);
                        handler.sendEmptyMessage(uploadFailed?147:111);
                    }
                }
            },null);
            mIndex++;
        }
    }

    /**
     * Distinguishes the camera result from the photo-picker result, which uses request code 1.
     */
    private final static int CAMERA_REQUEST_CODE= 0X04;
    private void setGrid() {
        // A transparent selector removes the default highlight on grid taps.
        gridPics.setSelector(new ColorDrawable(0));
        adapter=new GridAdapter(this);
        gridPics.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("hurry","onActivityResult");
        // Dispatches on the request code alone. The picker path only refreshes the grid, because
        // picked images are already in the shared list.
        switch (requestCode) {
            case 1:
                Log.w("hurry","111111");
                adapter.notifyDataSetChanged();
                break;
            case CAMERA_REQUEST_CODE:
                // The camera image is read from filePath, downscaled by Bimp, and saved back
                // through FileUtils. It is added to the selection only if both the bitmap and the
                // saved path are non-null.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                    Bitmap bmCamara=null;
                    try {
                        bmCamara=Bimp.revitionImageSize(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bmCamara!=null){
                        SelectPhotoAdapter.SelectPhotoEntity entity=new SelectPhotoAdapter.SelectPhotoEntity();
                        entity.imagePath=FileUtils.saveBitmapFromPath(bmCamara,filePath);
                        if (entity.imagePath!=null){
                            AlxBitmapUtils.selectPics.add(entity);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                else {
                    Toast.makeText(this,"未找到存储卡，无法存储照片！",Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

    }

    //获取随机文件名 拍照用
    private String getPicPath(){
        // Photos go to the public Pictures directory, named by the current millisecond time plus
        // ".jpg".
        File picDir=Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String fileName=""+System.currentTimeMillis();
        return picDir.getPath()+File.separator+fileName+".jpg";
    }

    public void initGrid(){
        // Builds the picture-source popup once: camera, photo picker, or cancel. Every action
        // dismisses it and clears the slide-in animation started when it was shown.
        pop=new PopupWindow(this);

        View view=getLayoutInflater().inflate(R.layout.plugin_popupwindows, null);

        ll_popup=(LinearLayout) view.findViewById(R.id.ll_popup);

        pop.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pop.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // A background drawable together with focusable and outside-touchable settings lets a tap
        // outside the popup, or Back, dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent=(RelativeLayout) view.findViewById(R.id.parent);
        Button bt1=(Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2=(Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3=(Button) view.findViewById(R.id.item_popupwindows_cancel);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 调用系统相机
                filePath = getPicPath();

                UriHelpForAndroid_N<Comment_Activity> uriHelpForAndroid_n=new UriHelpForAndroid_N<>(Comment_Activity.this);
                uriHelpForAndroid_n.takePhoto(new File(filePath),CAMERA_REQUEST_CODE);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(Comment_Activity.this,
                        SelectPhotoActivity.class);
                // Request code 1 matches the refresh-only branch of onActivityResult.
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });

        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tile at index selectPics.size() is the add tile; lower indexes are pictures. For
        // example, with 3 pictures, positions 0-2 open GalleryActivity and position 3 offers the
        // popup.
        if (position == AlxBitmapUtils.selectPics.size()) {
            //检查相机与存储权限
            if (setPermissions()){
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.activity_translate_in));
                pop.showAtLocation(mView, Gravity.BOTTOM, 0, 0);

            }
            // The keyboard is hidden whether or not the popup appears.
            MyTools.hideInput(this, etComment);
        } else {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.putExtra("position", "1");
            intent.putExtra("ID", position);
            startActivity(intent);
        }
    }

    //读写文件与相机权限
    private final String[] permissions={Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};

    //相机与存储权限管理
    private boolean setPermissions(){
        // Requests at most one permission per call, camera first. If both are missing, only camera
        // is requested now and read access is requested on a later tap.
        boolean granted = true;
        int cameraPermission=ActivityCompat.checkSelfPermission(this,Manifest.permission.CAMERA);
        int readPermission=ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
        if (cameraPermission!=PackageManager.PERMISSION_GRANTED){
            Log.w("hurry","未设置相机权限");
            granted=false;
            ActivityCompat.requestPermissions(this,new String[]{permissions[2]},19);
        }
        else if (readPermission!=PackageManager.PERMISSION_GRANTED){
            Log.w("hurry","未设置文件读取权限");
            granted=false;
            ActivityCompat.requestPermissions(this,new String[]{permissions[0]},19);
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 19 matches setPermissions. A denied result shows the explanation dialog and
        // returns; a granted result opens the picture-source popup.
        if (requestCode==19) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    showPop();
                    return;
                }
                ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.activity_translate_in));
                pop.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showPop(){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        View _view= LayoutInflater.from(this).inflate(R.layout.dialog_service_complete,null);
        builder.setView(_view);
        final Dialog _dialog=builder.create();
        // The dialog cannot be dismissed by Back or an outside tap. With the cancel button hidden,
        // its single confirm button is the only way to close it.
        _dialog.setCancelable(false);
        _dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        _dialog.show();

        WindowManager.LayoutParams params= _dialog.getWindow().getAttributes();
        // The width is set through window attributes after show(), fixed at 280dp converted to
        // pixels.
        params.width= MyTools.dip2px(280,this);
        _dialog.getWindow().setAttributes(params);

        TextView tvTip= (TextView) _view.findViewById(R.id.tvTip_dialog_orderDetail);
        tvTip.setText("未允许必要权限，暂时无法上传图片！请至[权限管理]设置权限");
        TextView tvCancel= (TextView) _view.findViewById(R.id.tvCancel_del_pic);
        tvCancel.setVisibility(View.GONE);
        TextView tvSure= (TextView) _view.findViewById(R.id.tvSure_del_pic);
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _dialog.dismiss();
            }
        });

    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep a finished Activity
     * alive; messages arriving after it is collected are dropped.
     */
    private static class MyHandler extends Handler{
        private WeakReference<Comment_Activity> mActivity;

        MyHandler(Comment_Activity activity){
            mActivity=new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get()!=null){
                mActivity.get().postUI(msg);
            }
        }
    }

    /**
     * Runs on the handler's thread and is the single place where upload and submit results touch
     * views. The codes are 49 (start uploads), 111 (uploads done), 147 (failure), 196 (success)
     * and 2220 (token failure).
     */
    private void postUI(Message msg){
        switch (msg.what){
            case 49:
                upLoadPic();
                break;
            case 111:
                //图片上传成功后 随评价一起提交图片地址
                photo=buffer.toString().substring(0,buffer.toString().length()-1);
                Log.w("hurry","图片地址："+photo);
                submitComment();

                break;
            // Every terminal outcome re-enables the submit button and dismisses the progress
            // dialog before showing its toast.
            case 147:
                tvSure.setClickable(true);
                if (dialog!=null){
                    dialog.dismiss();
                }
                MyTools.doToastShort(this,msg.obj==null?"提交失败，请检查网络":msg.obj.toString());
                break;
            case 196:
                tvSure.setClickable(true);
                if (dialog!=null){
                    dialog.dismiss();
                }
                MyTools.doToastShort(this,"评价成功！");
                // On success, the orders screen is opened and this screen is closed; onDestroy
                // then clears the selection.
                startActivity(new Intent(this,MyOrders_Activity.class));
                finish();
                break;
            case 2220:
                tvSure.setClickable(true);
                if (dialog!=null){
                    dialog.dismiss();
                }
                MyTools.doToastLong(this,"服务器获取上传凭证失败，请稍后重试！");
                break;

        }
    }

    //等待框
    @Override
    protected Dialog onCreateDialog(int id) {
        // Reuses a single non-cancelable progress dialog for every id.
        if (dialog==null) {
            dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage("正在提交..");
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking, paired with the calls in onPause.
        MobclickAgent.onPageStart("评价页面");
        MobclickAgent.onResume(this);
        int screenWidth= MyTools.getScreenWith(this);
        // Recomputed on every resume, so thumbnails follow the current screen width.
        picWidth= (screenWidth- MyTools.dip2px(42,this))/4d;
        Log.w("hurry","  picWidth="+picWidth);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("评价页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none reach postUI after destruction, then empties the shared
        // selection so the next review starts with no pictures.
        handler.removeCallbacksAndMessages(null);
        if (AlxBitmapUtils.selectPics!=null){
            AlxBitmapUtils.selectPics.clear();
        }
    }

    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (AlxBitmapUtils.selectPics.size() == MaxSize)
                    ? MaxSize : AlxBitmapUtils.selectPics.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Items are not looked up through the adapter; onItemClick works from the position
            // alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            final ViewGroup parent) {
            ViewHolder holder;
            // The holder is stored as the view's tag so recycled cells skip the findViewById
            // lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.plugin_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_grida_image);
                holder.ivDel = (ImageView) convertView.findViewById(R.id.item_grida_image_del);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Contents are bound only when position equals the grid's current child count;
            // otherwise the view is returned with its existing contents.
            if (position ==parent.getChildCount()) {
                // Three cases: at the size limit the add tile is hidden, below it the add icon is
                // shown, and a picture position shows its thumbnail with a delete icon.
                if (position == AlxBitmapUtils.selectPics.size() && position == MaxSize) {
                    Log.w("hurry", "11  position=" + position + " 图片数量：" + AlxBitmapUtils.selectPics.size());
                    holder.image.setImageResource(R.drawable.icon_addpic_unfocused);
                    holder.image.setVisibility(View.GONE);
                    holder.ivDel.setVisibility(View.GONE);
                } else if (position == AlxBitmapUtils.selectPics.size() && position < MaxSize) {
                    Log.w("hurry", "22  position=" + position + " 图片数量：" + AlxBitmapUtils.selectPics.size());
                    holder.image.setImageResource(R.drawable.icon_addpic_unfocused);
                    holder.image.setVisibility(View.VISIBLE);
                    holder.ivDel.setVisibility(View.GONE);
                } else {
                    Log.w("hurry","33  position="+position+" 图片数量："+AlxBitmapUtils.selectPics.size());
                    holder.image.setVisibility(View.VISIBLE);
                    holder.ivDel.setVisibility(View.VISIBLE);
                    holder.image.setTag(position);
                    // Loads the picture from local storage at the computed thumbnail width; the
                    // position is stored as the image's tag.
                    imageLoader.setAsyncBitmapFromSD(AlxBitmapUtils.selectPics.get(position).imagePath,
                            holder.image,(int)picWidth,true,true,false);
                    Log.w("hurry", "图片地址。后缀：" + AlxBitmapUtils.selectPics.get(position).imagePath);
                }
            }

            // Rebound on every getView call with the current position; removing an entry shifts
            // later pictures down, and the refresh redraws the grid.
            holder.ivDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        AlxBitmapUtils.selectPics.remove(position);
                        adapter.notifyDataSetChanged();
                }
            });

            return convertView;

        }

        /**
         * Caches the thumbnail view and the delete icon of one grid cell.
         */
        public class ViewHolder {
            public ImageView image;
            ImageView ivDel;
        }

    }
}
