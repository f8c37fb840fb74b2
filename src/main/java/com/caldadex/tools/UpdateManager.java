/*
 * Prompts for an update, downloads the package with a progress bar and passes the finished file to
 * the system installer. checkUpdate's positive button calls showDownloadDialog, which creates
 * progressDialog before downloadApk starts the call. The OkHttp callback runs off the main thread
 * and reports back only through handler messages. Those messages update or dismiss progressDialog
 * and, on success, call installApk. progressDialog, call and apkFile are shared across these
 * steps, so the messages rely on showDownloadDialog having run first.
 */
package com.caldadex.tools;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.caldadex.MyApplication;
import com.caldadex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 下载安装包：询问是否下载（强制更新时不可取消），带进度条下载，完成后交给系统安装
 */
public class UpdateManager {
    /**
     * Message codes that the download callback posts to handler: a progress percent in arg1, a
     * finished download, and a failure.
     */
    private static final int DOWN_PROGRESS = 1, DOWN_OK = 2, DOWN_FALSE = 3;
    private final Context mContext;
    private final String apkUrl;
    private final String appName;
    private final boolean mustUpdate;
    private ProgressDialog progressDialog;
    private Call call;
    private File apkFile;

    /**
     * Bound to the main looper, so the dialog and toast calls run on the UI thread even though the
     * messages come from the network thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_PROGRESS:
                    progressDialog.setProgress(msg.arg1);
                    break;
                case DOWN_OK:
                    progressDialog.dismiss();
                    installApk();
                    break;
                case DOWN_FALSE:
                    progressDialog.dismiss();
                    MyTools.doToastShort(mContext, "下载失败，请稍后重试");
                    break;
            }
        }
    };

    /**
     * Takes the dialog title and file name from the app_name string resource.
     */
    public UpdateManager(Context context, String url, boolean mustUpdate) {
        this(context, url, context.getString(R.string.app_name), mustUpdate);
    }

    public UpdateManager(Context context, String url, String appName) {
        this(context, url, appName, false);
    }

    private UpdateManager(Context context, String url, String appName, boolean mustUpdate) {
        this.mContext = context;
        this.apkUrl = url;
        this.appName = appName;
        this.mustUpdate = mustUpdate;
    }

    /**
     * 提示有新版本；强制更新时只有"立即更新"
     */
    public void checkUpdate() {
        // With mustUpdate the prompt can't be dismissed by back or an outside touch and has no
        // negative button, so downloading is the only way forward.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle("发现新版本")
                .setMessage(mustUpdate ? "当前版本需要更新后才能继续使用" : "检测到新版本，是否立即更新？")
                .setCancelable(!mustUpdate)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                });
        if (!mustUpdate) {
            builder.setNegativeButton("以后再说", null);
        }
        builder.show();
    }

    public void showDownloadDialog() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载" + appName);
        progressDialog.setMax(100);
        // The dialog itself can't be cancelled. Only an optional update gets a cancel button,
        // which cancels the running call.
        progressDialog.setCancelable(false);
        if (!mustUpdate) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    call.cancel();
                }
            });
        }
        progressDialog.show();
        downloadApk();
    }

    private void downloadApk() {
        // getExternalFilesDir returns null when shared storage is unavailable, and the package
        // then goes to internal storage. The file name depends only on appName, so a new download
        // overwrites the previous one.
        File dir = mContext.getExternalFilesDir(null);
        apkFile = new File(dir == null ? mContext.getFilesDir() : dir, appName + ".apk");
        call = MyApplication.getInstance().getClient().newCall(new Request.Builder().url(apkUrl).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("hurry", "下载安装包失败：" + e.getMessage());
                // A user cancel also arrives here. The isCanceled check keeps it from showing the
                // failure toast.
                if (!call.isCanceled()) handler.sendEmptyMessage(DOWN_FALSE);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apkFile)) {
                    // A non-2xx reply is turned into an IOException so it takes the same failure
                    // path as a network error.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    long total = body.contentLength(), done = 0;
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                        done += len;
                        // Progress is sent only when the length is known, since contentLength is
                        // -1 otherwise. The arithmetic is done in long, so for example 3,000,000
                        // of 12,000,000 bytes gives 25.
                        if (total > 0) handler.obtainMessage(DOWN_PROGRESS, (int) (done * 100 / total), 0).sendToTarget();
                    }
                    handler.sendEmptyMessage(DOWN_OK);
                } catch (IOException e) {
                    // Read and write errors, including those that follow a cancel, go through
                    // onFailure, so the cancel check and the failure message live in one place.
                    onFailure(call, e);
                }
            }
        });
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // From Android N on, a file URI can't be handed to another app, so FileProvider gives a
        // content URI and the installer is granted read access. getUriForFile needs a provider
        // declared for this authority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(mContext, "com.caldadex.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Required because mContext may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
