/*
 * Shows industry shortcuts, each an icon over a label, split into pages of a ViewPager with a row
 * of radio-button dots as page indicator. initView builds the fixed parts (a 12dp divider, a 100dp
 * pager, the hidden dot group) and picks the items per page from screen width. initData must then
 * be given the list; it computes page bounds, rebuilds the dots and installs an adapter that
 * builds each page from a sublist. Tapping an item starts ShopActivity with its industry id;
 * changing page checks the matching dot.
 */
package com.dg11185.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Industry;
import com.dg11185.car.mall.ShopActivity;
import com.dg11185.car.util.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class ClassifyView extends LinearLayout implements View.OnClickListener,ViewPager.OnPageChangeListener {

    private Context mContext;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private List<Industry> industryList;
    private int totalPage;
    /**
     * Maximum items per page, 5 or 7, fixed once in initView.
     */
    private int pageCount;
    /**
     * Start index of each page followed by one end index, so page p covers indexArray[p] up to but
     * not including indexArray[p+1].
     */
    private int[] indexArray;

    @Override
    public void onClick(View v) {
        // Only item containers react; their tag is the industry id set in initPageView, and an id
        // of 0 opens nothing.
        if(v instanceof LinearLayout){
            int industryId = (int)(v.getTag());
            if(industryId != 0) {
                Intent intent = new Intent(mContext, ShopActivity.class);
                intent.putExtra("INDUSTRY_ID", industryId);
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The page indicators are given the ids ad_index_base plus their page index in initData,
        // so the page position maps straight to its indicator.
        radioGroup.check(R.id.ad_index_base+position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public ClassifyView(Context context) {
        super(context);
        initView(context);
    }

    public ClassifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClassifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initViewPager(){
        viewPager = new ViewPager(mContext){
            // onScroll returning true makes the detector report any scroll, so
            // onInterceptTouchEvent takes the drag from the clickable items and a swipe that
            // starts on an item still turns the page.
            GestureDetector mGesture = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return true;
                }
            });
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return mGesture.onTouchEvent(ev) || super.onInterceptTouchEvent(ev);
            }
        };
        // The pager gets a fixed 100dp height because its pages are added later by the adapter.
        addView(viewPager, LayoutParams.MATCH_PARENT, dp2px(100));
    }

    private void initView(Context context) {
        mContext = context;
        setOrientation(VERTICAL);

        View divideItem = new View(context);
        divideItem.setBackgroundColor(getResources().getColor(R.color.background_material));
        // A width of -1 is MATCH_PARENT; the 12dp strip separates this view from what sits above
        // it.
        addView(divideItem,-1,dp2px(12));

        initViewPager();

        radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, 0, 0, dp2px(4));
        // The dots stay hidden and disabled until initData knows the page count.
        radioGroup.setVisibility(View.GONE);
        radioGroup.setEnabled(false);
        addView(radioGroup, lp);

        //计算每一页最多包含的条目数
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width is converted to dp, e.g. a 360dp-wide screen gives 5 items per page and a 600dp
        // one gives 7.
        int screenWidth = (int) (dm.widthPixels / dm.density);
        if(screenWidth <= 540) pageCount = 5;
        else pageCount = 7;
        // The view stays hidden until initData has enough industries to show.
        setVisibility(View.GONE);
    }

    private int dp2px(int size){
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 12dp at density 1.5 gives
        // 18.5 and so 18 pixels.
        return (int) (size * scale + 0.5f);
    }

    public void initData(List<Industry> industries) {
        // Fewer than three industries hides the whole view and leaves any earlier pages and dots
        // untouched.
        if (industries == null || industries.size() < 3) {
            setVisibility(View.GONE);
            return;
        }
        // Old dots are removed first so a repeated call does not leave two buttons with the same
        // id.
        radioGroup.removeAllViews();
        if(industryList==null) industryList = new LinkedList<>();
        industryList.clear();
        industryList.addAll(industries);

        // Ceiling division, e.g. 12 industries at 5 per page gives (12+4)/5 = 3 pages.
        totalPage = (industryList.size() + pageCount - 1) / pageCount;//总页数
        // Setting the limit to the page count keeps every page built instead of recreating pages
        // while swiping.
        viewPager.setOffscreenPageLimit(totalPage);
        // One slot more than the page count holds the end index of the last page.
        indexArray = new int[totalPage + 1];

        //添加小点
        for (int index = 0; index < totalPage; index++) {
            RadioButton radioButton = new RadioButton(mContext);
            // Ids of ad_index_base plus the page index let onPageSelected check a dot from the
            // page position alone.
            radioButton.setId(R.id.ad_index_base + index);
            radioButton.setButtonDrawable(0);
            radioButton.setBackgroundResource(R.drawable.bg_ad_index_green);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(dp2px(12), dp2px(4));
            radioButton.setButtonDrawable(android.R.color.transparent);
            if (index > 0) lp.setMargins(dp2px(8), 0, 0, 0);
            radioGroup.addView(radioButton, lp);
        }
        radioGroup.check(R.id.ad_index_base);
        // A single page needs no indicator, so the dots show only from two pages on.
        if(totalPage > 1) radioGroup.setVisibility(VISIBLE);
        else radioGroup.setVisibility(GONE);

        //初始化indexArray数组
        int index = 0;
        for (int i = 0; i < industryList.size(); i++) {
            // Records the first index of each page, e.g. 12 items at 5 per page gives starts 0, 5,
            // 10, and the line below adds 12, making {0, 5, 10, 12}.
            if (i % pageCount == 0) indexArray[index++] = i;
        }
        indexArray[index] = industryList.size();

        //添加适配器
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return totalPage;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return super.getItemPosition(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                // Each page is built fresh from its slice of industryList, so pages reflect the
                // list copied in by the latest initData.
                View pageView = initPageView(industryList.subList(indexArray[position],indexArray[position+1]));
                container.addView(pageView);
                return pageView;
            }
        });
        viewPager.setOnPageChangeListener(this);
        setVisibility(VISIBLE);
    }

    private View initPageView(List<Industry> list){
        LinearLayout rootView = new LinearLayout(mContext);
        int margin = dp2px(4);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setPadding(margin*2,0,margin*2,0);//设置边距
        rootView.setBaselineAligned(false);//设置组件底部不对齐
        // A weight sum of pageCount with each item weighted 1 gives every item a fixed share of
        // the width, so a short last page, e.g. 2 items out of 5, fills only the left two fifths.
        rootView.setWeightSum(pageCount);//设置每一页的条目数
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,1.0f);
        LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The icon is a square twelve times the 4dp margin, about 48dp.
        LinearLayout.LayoutParams imageLP = new LinearLayout.LayoutParams(margin*12, margin*12);

        textLP.setMargins(0,2*margin,0,3*margin);
        imageLP.setMargins(0,3*margin,0,0);

        for (Industry industry : list) {
            LinearLayout itemView = new LinearLayout(mContext);
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER_HORIZONTAL);

            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            TextView textView = new TextView(mContext);
            textView.setText(industry.name);
            textView.setTextColor(getResources().getColor(R.color.secondary_text_dark));
            textView.setTextSize(12);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // The icon loads asynchronously through the shared image loader with the options from
            // ImageLoaderConfig.
            ImageLoader.getInstance().displayImage(industry.url, imageView,ImageLoaderConfig.init(0).getDisplayImageOptions());

            itemView.addView(imageView,imageLP);
            itemView.addView(textView,textLP);
            // The tag carries the industry id read back in onClick.
            itemView.setTag(industry.id);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            // The theme's selectableItemBackground gives each item the standard touch highlight;
            // the TypedArray is recycled once the drawable is read.
            int[] attrs = new int[] {android.R.attr.selectableItemBackground};
            TypedArray ta = mContext.obtainStyledAttributes(attrs);
            Drawable drawable = ta.getDrawable(0);
            ta.recycle();
            itemView.setBackgroundDrawable(drawable);
            rootView.addView(itemView,itemLP);
        }
        return rootView;
    }
}
