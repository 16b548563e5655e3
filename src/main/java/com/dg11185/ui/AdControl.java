/*
 * Builds a RelativeLayout that holds a ViewPager of ad images, with a row of dot views along the
 * bottom marking the current page. initData replaces the shared adList, rebuilds the pages and
 * dots, and starts a main-thread Handler loop that moves to the next page every SCROLL_INTERVAL
 * while there is more than one ad. onPageSelected keeps the dots in step with both swipes and auto
 * scrolls. When a ratio is set, onMeasure forces the height to width divided by ratio.
 */
package com.dg11185.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Ad;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告横幅：按宽高比显示广告图片，多张时自动轮播并显示页码小点
 */
public class AdControl extends RelativeLayout implements ViewPager.OnPageChangeListener {

    // 自动翻页的间隔
    private static final long SCROLL_INTERVAL = 4000;

    private ViewPager viewPager;
    private LinearLayout indexLayout;
    private final List<Ad> adList = new ArrayList<>();
    // 宽高比，0 时高度按内容
    private float ratio;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards against posting scrollTask twice, which would make the pages advance twice as often.
     */
    private boolean timerRunning;

    /**
     * Wraps from the last page back to 0 and posts itself again; for example, with 3 ads, page 2
     * goes to (2+1)%3 = 0. If the list drops to one item, the chain simply ends.
     */
    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (adList.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adList.size(), true);
                handler.postDelayed(this, SCROLL_INTERVAL);
            }
        }
    };

    public AdControl(Context context) {
        super(context);
        initView(context);
    }

    public AdControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        viewPager = new ViewPager(context);
        viewPager.addOnPageChangeListener(this);
        viewPager.setAdapter(new AdAdapter());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        indexLayout = new LinearLayout(context);
        indexLayout.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = dp2px(8);
        addView(indexLayout, lp);
    }

    /**
     * 设置广告数据
     *
     * @param ads   广告列表，null 或空时显示一张占位图
     * @param ratio 横幅宽高比，0 保持原比例
     */
    public void initData(List<Ad> ads, float ratio) {
        // A ratio of 0 or less leaves the earlier ratio in force rather than clearing it.
        if (ratio > 0) {
            this.ratio = ratio;
            requestLayout();
        }
        // Stopping first keeps the old chain from running during the rebuild; startTimer below
        // restarts it only when there is more than one ad.
        stopTimer();
        adList.clear();
        if (ads != null && ads.size() > 0) {
            adList.addAll(ads);
        } else {
            // 占位：没有图片地址的广告显示默认图
            adList.add(new Ad());
        }
        // getItemPosition returns POSITION_NONE, so this recreates every page from the new list.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);

        // 页码小点
        indexLayout.removeAllViews();
        // A single ad, including the placeholder, gets no dots and no auto scroll.
        if (adList.size() > 1) {
            for (int i = 0; i < adList.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams dotLp = new LinearLayout.LayoutParams(dp2px(12), dp2px(4));
                if (i > 0) dotLp.leftMargin = dp2px(8);
                indexLayout.addView(dot, dotLp);
            }
            checkIndex(0);
            startTimer();
        }
    }

    public void startTimer() {
        if (!timerRunning && adList.size() > 1) {
            timerRunning = true;
            handler.postDelayed(scrollTask, SCROLL_INTERVAL);
        }
    }

    public void stopTimer() {
        timerRunning = false;
        handler.removeCallbacks(scrollTask);
    }

    /**
     * Gives the dot at position the checked color and every other dot the normal color; with no
     * dots the loop does nothing.
     */
    private void checkIndex(int position) {
        for (int i = 0; i < indexLayout.getChildCount(); i++) {
            indexLayout.getChildAt(i).setBackgroundResource(i == position ? R.color.core_ad_index_checked : R.color.core_ad_index_normal);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (ratio > 0 && width > 0) {
            // For example, a width of 1080 px with ratio 2.5 gives an exact height of 432 px; a
            // zero width keeps the parent's height spec.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending task means the Handler no longer holds a posted Runnable that
        // points at this view after it leaves the window.
        stopTimer();
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        checkIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private int dp2px(int dp) {
        // Rounds to the nearest pixel: 8 dp at density 1.33 is 10.64, plus 0.5 gives 11.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class AdAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return adList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Ad ad = adList.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setContentDescription(ad.name);
            // Each page is a new ImageView that is added at once while its image loads
            // asynchronously from ad.url.
            ImageLoader.getInstance().displayImage(ad.url, imageView,
                    ImageLoaderConfig.init(0).getDisplayImageOptions(), new ImageShowListener());
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据更换后重建所有页面
            return POSITION_NONE;
        }
    }
}
