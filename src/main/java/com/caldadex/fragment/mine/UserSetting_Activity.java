/*
 * Edits the signed-in user's profile: nickname, real name, sex, age and avatar, with starting
 * values from intent extras and shared preferences. The avatar comes from the camera or the album,
 * then passes through the system crop screen, and the cropped bitmap is written to a file. On
 * submit, if a cropped file is pending, the code fetches an upload token, uploads the file, and
 * only then posts the profile JSON; otherwise it posts the JSON directly. Network and upload
 * callbacks post numbered messages to MyHandler, and postUI chains each next step from there. A
 * successful save writes the values to preferences and finishes the activity.
 */
package com.caldadex.fragment.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldadex.R;
import com.caldadex.pic_tools.Bimp;
import com.caldadex.tools.MyTools;
import com.caldadex.tools.OKHttpHelper;
import com.caldadex.tools.ShowDialogUtil;
import com.caldadex.tools.UriHelpForAndroid_N;
import com.caldadex.tools.dialog.SelectPhotoDialog;
import com.caldadex.tools.dialog.SelectSex_Dialog;
import com.caldadex.views.dialog.LoadingDialog;
import com.caldadex.views.wheeldatetimepicker.SelectAge_WheelView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements every dialog and HTTP callback interface itself, so `this` is the
 * listener handed to each dialog, to OKHttpHelper and to UriHelpForAndroid_N.
 */
public class UserSetting_Activity extends Activity implements View.OnClickListener,
        SelectPhotoDialog.OnSelectPhotoDailogListener, SelectSex_Dialog.OnSelectSexListener,
        SelectAge_WheelView.OnSelectAgeListener, OKHttpHelper.OkHttpListener {

    /**
     * OKHttpHelper passes these tags back to onPostOk, which uses them to choose how to parse the
     * response.
     */
    private static final int TAG_GET_TOKEN = 10, TAG_SAVE_INFO = 11;
    private SharedPreferences shared = null;
    /**
     * The album request uses 2 and the crop request uses 3 in onActivityResult, so this code must
     * stay different from both.
     */
    private static final int CAMERA_REQUEST_CODE = 4;
    private ImageView ivIcon;
    private TextView tvSex, tvAge, tvSave;
    private EditText etNickname, etRealName;
    private SelectAge_WheelView selectAgeWheelView;
    private SelectSex_Dialog selectSexDialog;
    private SelectPhotoDialog selectPhotoDialog;
    /**
     * userIcon starts as the "icon" extra; after an upload it is replaced with the uploaded image
     * URL, and it is sent as "avatar" on save.
     */
    private String nickname = "", userIcon = "", mToken = "", mKey = "", realName = "", age = "";
    /**
     * Static, so it outlives a recreated instance. onCreate clears it only on a fresh start, and
     * postUI clears it after a successful save. A non-empty value means a cropped avatar is
     * waiting to be uploaded.
     */
    private static String iconPath = "";
    /**
     * -1 means not chosen, 1 is shown as 男 and 0 as 女, matching onSelectOne, onSelectTwo and
     * initViews.
     */
    private int sex = -1;
    private LoadingDialog loadingDialog;
    private OKHttpHelper<UserSetting_Activity> okHttpHelper;
    private final MyHandler handler = new MyHandler(this);
    /**
     * Set to the camera output file before the camera launches, then read back in onActivityResult
     * when the camera returns.
     */
    private String filePath = "";
    private ShowDialogUtil<UserSetting_Activity> showDialogUtil;

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity
     * reachable; a message that arrives after the activity is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<UserSetting_Activity> mActivity;

        MyHandler(UserSetting_Activity activity) {
            mActivity = new WeakReference<UserSetting_Activity>(activity);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.act_userinfo_setting);
        shared = getSharedPreferences("shared_caldadex", MODE_PRIVATE);
        // When the activity is restored, the static iconPath is kept so a crop made before
        // recreation can still be uploaded.
        if (savedInstanceState == null) {
            iconPath = "";
        }
        nickname = getIntent().getStringExtra("name");
        userIcon = getIntent().getStringExtra("icon");
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivUser_back://返回
                finish();
                break;
            case R.id.tvSubmit_userinfo://提交
                nickname = etNickname.getText().toString();
                if (TextUtils.isEmpty(nickname.trim())) {
                    MyTools.doToastShort(this, "昵称不能为空");
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(this, R.style.dialog_loading);
                }
                loadingDialog.show();
                // Pending avatar chain: token request, then message 138 runs upLoadPic, then
                // message 299 runs the save. Without a pending avatar the save runs at once with
                // the existing userIcon.
                if (iconPath.length() > 0)
                    doNetWork(TAG_GET_TOKEN);
                else
                    doNetWork(TAG_SAVE_INFO);
                break;
            case R.id.lin_userInfo_icon://头像
                if (selectPhotoDialog == null) {
                    selectPhotoDialog = new SelectPhotoDialog(this, R.style.dialog_loading);
                    selectPhotoDialog.setListener(this);
                }
                selectPhotoDialog.show();
                break;
            case R.id.lin_userInfo_sex://性别
                if (selectSexDialog == null) {
                    selectSexDialog = new SelectSex_Dialog(this, R.style.dialog_loading);
                    selectSexDialog.setListener(this);
                }
                selectSexDialog.show();
                break;
            case R.id.lin_userInfo_age://年龄
                if (selectAgeWheelView == null) {
                    selectAgeWheelView = new SelectAge_WheelView(this, R.style.wheel_datepick_dialog);
                    selectAgeWheelView.setListener(this);
                }
                selectAgeWheelView.doShow(tvAge.getText().toString());
                break;
        }
    }

    private void doNetWork(int tag) {
        if (okHttpHelper == null) {
            okHttpHelper = new OKHttpHelper<>(this);
        }
        switch (tag) {
            case TAG_GET_TOKEN:
                // MyTools.userIdAndToken adds the user's credentials to the query string.
                String _url = "https://api.app.example/services/upload/uploadToken.do?count=1&plat=2&type=1"
                        + MyTools.userIdAndToken(this);
                okHttpHelper.doGet(_url, this, tag);
                break;

            case TAG_SAVE_INFO:
                // Real name and age are read from the views at send time; nickname was already
                // read in onClick.
                realName = etRealName.getText().toString();
                age = tvAge.getText().toString();
                JSONObject objSaveInfo = new JSONObject();
                try {
                    objSaveInfo.put("avatar", userIcon);
                    objSaveInfo.put("nickname", nickname);
                    objSaveInfo.put("realname", realName);
                    objSaveInfo.put("age", age);
                    objSaveInfo.put("sex", sex);
                    objSaveInfo.put("userId", MyTools.getUserId(this));
                    objSaveInfo.put("token", MyTools.getUserToken(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                okHttpHelper.postJson("https://api.app.example/services/account/modifyUserInfo.do",
                        objSaveInfo.toString(), this, tag);
                break;
        }
    }

    @Override
    public void onPostOk(String url, JSONObject result, int tag) {
        switch (tag) {
            case TAG_GET_TOKEN:
                try {
                    // Expects result.token and result.keys. The loop leaves mKey set to the last
                    // key, e.g. keys ["a","b"] gives "b". An empty array leaves mKey unchanged.
                    JSONObject object = result.getJSONObject("result");
                    mToken = object.getString("token");
                    JSONArray array = object.getJSONArray("keys");
                    for (int i = 0; i < array.length(); i++) {
                        mKey = array.getString(i);
                    }
                    // Moves the upload start onto the handler's looper through postUI.
                    handler.sendEmptyMessage(138);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed token response takes the same failure path as a failed request.
                    handler.sendEmptyMessage(147);
                }
                break;
            case TAG_SAVE_INFO:
                handler.sendEmptyMessage(49);
                break;
        }
    }

    @Override
    public void onPostFalse(String url, String e, int tag) {
        // Every failed request, whatever its tag, ends in message 147, which dismisses the loading
        // dialog and shows a toast.
        handler.sendEmptyMessage(147);
    }

    @Override
    public void onSelectOne() {
        tvSex.setText("男");
        sex = 1;
    }

    @Override
    public void onSelectTwo() {
        tvSex.setText("女");
        sex = 0;
    }

    /**
     * This only updates the view; the age value is read back from tvAge when the profile is saved.
     */
    @Override
    public void onSure(String age) {
        tvAge.setText(age);
    }

    @Override
    public void onCamarra() {
        // Without permission this requests it and returns with the dialog still open, so the user
        // must tap again after granting.
        boolean isCamara = havaPermissionForCamarra(this);
        if (isCamara) {
            filePath = getPicPath();
            UriHelpForAndroid_N<UserSetting_Activity> uriHelpForAndroid_n = new UriHelpForAndroid_N<>(this);
            // The photo is written to filePath, which onActivityResult reads back under
            // CAMERA_REQUEST_CODE.
            uriHelpForAndroid_n.takePhoto(new File(filePath), CAMERA_REQUEST_CODE);
            selectPhotoDialog.dismiss();
        }
    }

    @Override
    public void onAlbum() {
        boolean isReadFiles = havaPermissionForReadfiles(this);
        if (isReadFiles) {
            Intent intent;
            // Below API 19 a GET_CONTENT picker is used; from 19 a MediaStore pick is used. Both
            // results arrive under request code 2.
            if (Build.VERSION.SDK_INT < 19) {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            } else {
                intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            startActivityForResult(intent, 2);
            selectPhotoDialog.dismiss();
        }
    }

    private boolean havaPermissionForCamarra(Activity context) {
        boolean isCamara = false;
        int permissionCheck = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        // 0 is PackageManager.PERMISSION_GRANTED, so any other value triggers a request.
        if (permissionCheck != 0) {
            Log.w("hurry", "未设置相机权限");
            ActivityCompat
                    .requestPermissions(context, new String[]{Manifest.permission.CAMERA}, 19);
        } else {
            isCamara = true;
        }
        return isCamara;
    }

    private boolean havaPermissionForReadfiles(Activity context) {
        boolean isReadFiles = false;
        int permissionCheck = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck != 0) {
            Log.w("hurry", "未设置文件读取权限");
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 19);
        } else {
            isReadFiles = true;
        }
        return isReadFiles;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.w("hurry", "onRequestPermissionsResult");
        if (requestCode == 19) {
            // Each denied entry shows the warning dialog, and one ShowDialogUtil instance is
            // reused for all of them.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {// 如果失败
                    if (showDialogUtil == null) {
                        showDialogUtil = new ShowDialogUtil<>(this);
                    }
                    showDialogUtil.showPop("警告", "未允许必要权限，暂时无法上传照片！请至[权限管理]设置权限", null,
                            null, false, false, null);
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private String getPicPath() {
        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);// "Pictures"
        // The name is the current millisecond count, e.g. 1234567890123 gives
        // Pictures/1234567890123.jpg in the public pictures directory.
        String filename = "" + System.currentTimeMillis();
        return picDir.getPath() + File.separator + filename + ".jpg";
    }

    private void upLoadPic() {
        Log.w("hurry", "上传照片");
        UploadManager uploadManager = new UploadManager();
        File file = new File(iconPath);
        // The key suffix is taken from the saved file's extension: "/…/123.png" gives ".png", so
        // the key becomes mKey + ".png".
        String last = iconPath.substring(iconPath.lastIndexOf("."));
        Log.w("hurry", "文件后缀名：" + last);
        uploadManager.put(file, mKey + last, mToken, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // A null or non-OK response is reported as failure through message 147.
                if (info == null || !info.isOK()) {
                    handler.sendEmptyMessage(147);
                    return;
                }
                // The public URL is built from the key the server returned, then message 299 posts
                // the profile with this avatar.
                userIcon = "https://image.app.example/" + key;
                Log.w("hurry", "userIcon " + userIcon);
                handler.sendEmptyMessage(299);
            }

        }, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Flow: album (2) and camera (4) both feed startPhotoZoom, and the crop result (3) yields
        // the final bitmap.
        switch (requestCode) {// 相册
            case 2:
                Log.w("hurry", "2");
                // A null data Intent, such as from a cancelled pick, is skipped.
                if (data != null) {
                    startPhotoZoom(data.getData());// 启动系统裁剪界面
                }
                break;
            case 3:
                Log.w("hurry", "3");
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // Because startPhotoZoom sets return-data, the cropped bitmap arrives in
                        // the "data" extra. It is shown at once and saved so submit can upload it.
                        Bitmap photo = extras.getParcelable("data");
                        ivIcon.setImageBitmap(photo);
                        iconPath = saveBitmapFile(photo);
                        Log.e("hurry", "iconPath" + iconPath);
                    }
                }
                break;
            case CAMERA_REQUEST_CODE:// 拍照
                Log.w("hurry", "CAMERA_REQUEST_CODE");
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Bitmap bmCamara = null;
                    try {
                        // The decoded bitmap is only checked against null, which confirms the
                        // captured file can be read; the crop screen receives the file's Uri.
                        bmCamara = Bimp.revitionImageSize(filePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bmCamara != null) {
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(this, "com.caldadex.fileprovider", new File(filePath));
                        } else {
                            uri = Uri.fromFile(new File(filePath));
                        }
                        startPhotoZoom(uri);
                        Log.w("hurry", "requestCode=" + requestCode);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public String saveBitmapFile(Bitmap bitmap) {
        File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The crop bitmap is saved under a millisecond-based name in the public pictures
        // directory.
        String path = picDir.getPath() + File.separator + System.currentTimeMillis() + ".png";
        File file = new File(path);
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // compress returns false if the bitmap could not be written, and the empty path then
            // marks the save as failed.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
                path = "";
            }
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            path = "";
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    path = "";
                }
            }
        }
        // An empty path is returned if writing failed, so no upload of a missing or partial file
        // is attempted.
        return path;
    }
    /**
     * Requests a square 1:1 crop scaled to 340×340 with the bitmap returned in the result extras,
     * delivered under request code 3. A null Uri does nothing.
     */
    public void startPhotoZoom(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            // This grants the crop app read access, which a FileProvider content Uri needs.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 340);
            intent.putExtra("outputY", 340);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        }
    }

    private void initViews() {
        ivIcon = (ImageView) findViewById(R.id.ivIcon_userinfo);
        etNickname = (EditText) findViewById(R.id.etName_userinfo);
        etRealName = (EditText) findViewById(R.id.et_userInfo_realname);
        TextView etMobile = (TextView) findViewById(R.id.tv_userInfo_mobile);
        tvSex = (TextView) findViewById(R.id.tv_userInfo_sex);
        tvAge = (TextView) findViewById(R.id.tv_userInfo_age);
        tvSave = (TextView) findViewById(R.id.tvSubmit_userinfo);
        LinearLayout linWechat = (LinearLayout) findViewById(R.id.lin_userInfo_wechat);
        View divide = findViewById(R.id.divide_userInfo_wechat);

        findViewById(R.id.ivUser_back).setOnClickListener(this);
        findViewById(R.id.lin_userInfo_icon).setOnClickListener(this);
        findViewById(R.id.lin_userInfo_nickname).setOnClickListener(this);
        tvSave.setOnClickListener(this);
        findViewById(R.id.lin_userInfo_sex).setOnClickListener(this);
        findViewById(R.id.lin_userInfo_age).setOnClickListener(this);

        // A network avatar is loaded only when an icon URL was passed; the default drawable covers
        // both loading and errors.
        if (userIcon.length() > 0)
            Picasso.with(this).load(userIcon).placeholder(R.drawable.mine_icon)
                    .error(R.drawable.mine_icon).into(ivIcon);
        etNickname.setText(nickname);

        etRealName.setText(shared.getString("realname", ""));

        // A stored -1 or no stored value leaves sex unset and shows the hint instead of a label.
        sex = shared.getInt("sex", -1);
        if (sex == -1)
            tvSex.setHint("请选择");
        else
            tvSex.setText(sex == 0 ? "女" : "男");

        tvAge.setText(shared.getString("age", ""));

        etMobile.setText(shared.getString("mobile", ""));

        // The WeChat row and divider are made visible only when bindWechat is 1; otherwise they
        // keep their layout visibility.
        if (shared.getInt("bindWechat", 0) == 1){
            linWechat.setVisibility(View.VISIBLE);
            divide.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs on the handler's looper. 49 is a successful save, 138 starts the upload, 147 is a
     * failure and 299 posts the save after the upload.
     */
    private void postUI(Message msg) {
        switch (msg.what) {
            case 49:
                // The dialog is nulled so the next submit creates a new one.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                MyTools.doToastShort(this, "个人信息保存成功！");
                // Clearing the pending avatar stops a later submit from uploading it again.
                iconPath = "";

                // Persisting these values lets initViews show the saved real name, sex and age the
                // next time this screen opens.
                shared.edit().putString("avatar", userIcon).putString(
                        "nickname", nickname).putString("realname",
                        realName).putString("age", age)
                        .putInt("sex", sex).apply();
                finish();
                break;

            case 138:
                upLoadPic();
                break;

            case 147:
                // The dialog reference and iconPath are kept, so a retried submit fetches a new
                // token and uploads again.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                MyTools.doToastShort(this, msg.obj == null ? "提交失败" : msg.obj.toString());
                break;

            case 299:
                doNetWork(TAG_SAVE_INFO);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back finishes the activity; repeats from a held key go to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls in onResume and onPause must stay paired so each visit is
        // timed.
        MobclickAgent.onPageStart("设置头像和昵称"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("设置头像和昵称");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selectSexDialog != null) {
            selectSexDialog = null;
        }
        if (selectPhotoDialog != null) {
            selectPhotoDialog = null;
        }
        // Drops pending messages so postUI cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        setContentView(R.layout.view_null);
    }
}
