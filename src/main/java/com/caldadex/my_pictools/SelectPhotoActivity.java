/*
 * Shows device pictures from MediaStore, newest first, in a three-column grid where taps toggle
 * selection up to a limit worked out once in onCreate. The confirm button hands the selection to
 * savePhotos and returns RESULT_OK, while back finishes without setting a result. getMaxCount and
 * savePhotos are the two overridable steps; PhotoActivity replaces both to use its own limit and
 * destination list.
 */
package com.caldadex.my_pictools;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.caldadex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从相册（MediaStore）选图片，完成后加入 AlxBitmapUtils.selectPics 并返回 RESULT_OK
 */
public class SelectPhotoActivity extends Activity implements View.OnClickListener {

    //评价页一次最多上传8张图片（Comment_Activity 的 MaxSize）
    private static final int MAX_SIZE = 8;
    private static final int GRID_VIEW_NUM_COLUMNS = 3;

    private SelectPhotoAdapter adapter;
    private TextView tvSure;
    /**
     * Fixed for the life of the screen; used both as the adapter's cap and as the denominator in
     * the button text.
     */
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_photo);

        // With 8 pictures already in selectPics this is 0, so every tap on an unselected picture
        // only shows the limit toast.
        maxCount = getMaxCount();
        GridView gridPhotos = (GridView) findViewById(R.id.grid_selectPhoto);
        gridPhotos.setNumColumns(GRID_VIEW_NUM_COLUMNS);
        adapter = new SelectPhotoAdapter(this, queryPhotos(), maxCount, GRID_VIEW_NUM_COLUMNS);
        gridPhotos.setAdapter(adapter);
        gridPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                adapter.toggle(position);
                // Refreshes the counter after each tap, for example "完成(2/5)" with two of five
                // allowed pictures picked.
                showCount();
            }
        });

        findViewById(R.id.ivBack_selectPhoto).setOnClickListener(this);
        tvSure = (TextView) findViewById(R.id.tvSure_selectPhoto);
        tvSure.setOnClickListener(this);
        showCount();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack_selectPhoto:
                finish();
                break;
            case R.id.tvSure_selectPhoto:
                savePhotos(adapter.selectedPhotos);
                // RESULT_OK is sent even when nothing was picked; the back button's plain finish
                // leaves the default canceled result.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /** 本次还能选几张 */
    protected int getMaxCount() {
        return MAX_SIZE - AlxBitmapUtils.selectPics.size();
    }

    /** 把选中的图片交给调用页 */
    protected void savePhotos(List<SelectPhotoAdapter.SelectPhotoEntity> photos) {
        // Appends rather than replaces, so pictures from earlier visits stay and count against
        // MAX_SIZE next time.
        AlxBitmapUtils.selectPics.addAll(photos);
    }

    private void showCount() {
        tvSure.setText("完成(" + adapter.selectedPhotos.size() + "/" + maxCount + ")");
    }

    /** 查询本地图片（MediaStore），新的在前 */
    private List<SelectPhotoAdapter.SelectPhotoEntity> queryPhotos() {
        List<SelectPhotoAdapter.SelectPhotoEntity> photos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only the file path column is read, and sorting by DATE_MODIFIED DESC puts the most
            // recently modified pictures first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                SelectPhotoAdapter.SelectPhotoEntity entity = new SelectPhotoAdapter.SelectPhotoEntity();
                entity.imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                photos.add(entity);
            }
        } catch (RuntimeException e) {
            // No storage permission or no media provider: the list stays as far as it got.
            Log.w("hurry", "查询本地图片失败：" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photos;
    }
}
