/*
 * Shows pictures from the PICTURE_LIST extra full screen in a ViewPager, opening at the POSITION
 * extra. Each page loads its image with Universal Image Loader into a zoomable view and shows a
 * page counter and an optional caption. Tapping an image closes the activity.
 */
package com.dg11185.car.mall;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Picture;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.dg11185.ui.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class PictureActivity extends Activity implements View.OnClickListener {

    private List<Picture> photoList;
    private int position;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);

        initData();
        initUI();
        combine();
    }

    private void initData() {
        // A start position past the end is moved to the last page, e.g. POSITION 7 with 5 pictures
        // opens page 4.
        photoList = getIntent().getParcelableArrayListExtra("PICTURE_LIST");
        position = getIntent().getIntExtra("POSITION", 0);
        if (position >= photoList.size()) {
            position = photoList.size() - 1;
        }
    }

    private void initUI() {
        mViewPager = (ViewPager) findViewById(R.id.image_view_pager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_content:
                finish();
                break;
        }
    }

    private void combine() {
        // Keeps up to five pages on each side of the current one alive, so they are not inflated
        // again while swiping back and forth.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photoList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the inflated root view as the page key, so identity is
                // enough.
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same root view that instantiateItem added.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Picture image = photoList.get(position);
                View rootView = LayoutInflater.from(PictureActivity.this).inflate(R.layout.item_image_show, container, false);
                TouchImageView iv_image = (TouchImageView) rootView.findViewById(R.id.image_content);
                TextView tv_page = (TextView) rootView.findViewById(R.id.image_page);
                TextView tv_name = (TextView) rootView.findViewById(R.id.image_name);

                ImageLoader.getInstance().displayImage(image.url, iv_image, ImageLoaderConfig.init(0).getDisplayImageOptions(),
                        new ImageShowListener());
                // Counter such as "3/6" for position 2 of six pictures; Locale.CHINA fixes the
                // digit format.
                tv_page.setText(String.format(Locale.CHINA, "%d/%d", position + 1, getCount()));
                // The caption is set only when the description is non-empty; otherwise the
                // layout's own text stays.
                if (image.describe != null && image.describe.length() > 0) {
                    tv_name.setText(image.describe);
                }

                // Every page's image has the id image_content, which onClick treats as a request
                // to close.
                iv_image.setOnClickListener(PictureActivity.this);

                container.addView(rootView);
                return rootView;
            }
        });
        // Called after setAdapter so that the start page exists.
        mViewPager.setCurrentItem(position);
    }
}
