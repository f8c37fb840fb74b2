/*
 * Runs a picture guide: a ViewPager pages through the images in pics, and the start button is
 * shown only on the last page. Tapping the button opens MainActivity and finishes this screen, so
 * back from the main screen does not come back to the guide.
 */
package com.caldadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldadex.tools.MyTools;

/**
 * 首次启动的引导页：翻完引导图后点"立即体验"进入主界面
 */
public class GuideActivity extends Activity {
    /**
     * Guide images in page order; the length sets both the page count and which page counts as
     * last, so adding an image moves the start button to the new final page.
     */
    private final int[] pics = {R.drawable.pager1, R.drawable.pager2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme2(this);
        setContentView(R.layout.act_guide);
        final TextView tvStart = (TextView) findViewById(R.id.tv_guide_start);
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager_guide);
        // Each page builds a fresh ImageView stretched to fill the page and removes it when the
        // pager drops it; the returned view is itself the key that isViewFromObject compares.
        pager.setAdapter(new PagerAdapter() {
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
                ImageView iv = new ImageView(GuideActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageResource(pics[position]);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: with two images, position 1 shows the button and position 0 hides it.
                // The listener only reacts to page changes, so the button's state on the first
                // page comes from the layout.
                tvStart.setVisibility(position == pics.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // finish() drops the guide from the back stack.
                finish();
            }
        });
    }
}
