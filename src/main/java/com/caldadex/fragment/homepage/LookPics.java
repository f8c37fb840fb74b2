/*
 * Full-screen image viewer: a ViewPager pages through the URLs in the "pics" extra and loads each
 * with Picasso. It shows an optional caption and keeps a position label in step with the page. It
 * can open at a given page, and tapping any image closes it.
 */
package com.caldadex.fragment.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.R;
import com.squareup.picasso.Picasso;

/**
 * 查看大图：extras pics(String[]), comment(String), index(int, 可选)；点击图片关闭
 */
public class LookPics extends Activity {
    private String[] pics;
    private TextView tvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_lookpics);
        pics = getIntent().getStringArrayExtra("pics");
        // A missing extra becomes an empty array, so the counts below still work: the pager has no
        // pages and the label reads "1/0".
        if (pics == null) pics = new String[0];
        String comment = getIntent().getStringExtra("comment");
        TextView tvComment = (TextView) findViewById(R.id.tv_lookPics_comment);
        tvComment.setText(comment);
        // The caption is hidden when it is absent or empty.
        tvComment.setVisibility(TextUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);
        tvIndex = (TextView) findViewById(R.id.tv_lookPics_index);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager_lookPics);
        pager.setAdapter(new PicsAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // showIndex is also called directly, so the label is set even when the start page is 0 and
        // no page change fires.
        int index = getIntent().getIntExtra("index", 0);
        pager.setCurrentItem(index);
        showIndex(index);
    }

    /**
     * Turns a zero-based position into a one-based label: position 2 of 5 pictures shows "3/5".
     */
    private void showIndex(int position) {
        tvIndex.setText((position + 1) + "/" + pics.length);
    }

    class PicsAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pics.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView per page; FIT_CENTER keeps the picture's aspect ratio inside the
            // page.
            ImageView iv = new ImageView(LookPics.this);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Picasso.with(LookPics.this).load(pics[position]).into(iv);
            // Every page closes the viewer when tapped.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(iv);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view removed here is the one instantiateItem returned for this page.
            container.removeView((View) object);
        }
    }
}
