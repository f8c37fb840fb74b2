/*
 * Decodes the chosen picture at screen width, in full colour and without caching, and closes the
 * screen when it is tapped.
 */
package com.caldadex.my_pictools;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.caldadex.R;
import com.caldadex.tools.MyTools;

/**
 * 查看已选的第 ID 张图片（AlxBitmapUtils.selectPics），点击返回
 */
public class GalleryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gallery);

        ImageView ivPhoto = (ImageView) findViewById(R.id.iv_gallery_photo);
        int id = getIntent().getIntExtra("ID", 0);
        // An index outside the list, including the default 0 when the list is empty, leaves the
        // view blank, but tapping still closes the screen.
        if (id >= 0 && id < AlxBitmapUtils.selectPics.size()) {
            new AlxImageLoader(this).setAsyncBitmapFromSD(AlxBitmapUtils.selectPics.get(id).imagePath,
                    ivPhoto, MyTools.getScreenWith(this), false, false, true);
        }
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
