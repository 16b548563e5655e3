/*
 * Hosts two swipeable sub-lists, one per entry of HOT_TYPES, and keeps a two-button radio tab bar
 * in step with the ViewPager. Selecting a page checks the matching radio button, and checking a
 * button moves the pager. The pager adapter records each sub-fragment it instantiates, so
 * updateData can reach the pages and reload those whose view exists.
 */
package com.dg11185.car.hot;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Hot;

/**
 * 活动页：活动（10）与优品（20）两个子列表
 */
public class HotFragment extends Fragment {

    /**
     * Page order follows this array: index 0 is Hot.ACTIVITY and index 1 is Hot.CHOICE, matching
     * the activity and choice radio buttons.
     */
    private static final int[] HOT_TYPES = {Hot.ACTIVITY, Hot.CHOICE};

    /**
     * Filled in instantiateItem rather than getItem, because FragmentPagerAdapter calls getItem
     * only when no fragment for that page exists yet and otherwise reuses the one the fragment
     * manager holds.
     */
    private final HotSubFragment[] subFragments = new HotSubFragment[HOT_TYPES.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hot, container, false);
        final RadioGroup tabHost = (RadioGroup) rootView.findViewById(R.id.hot_tab_host);
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.hot_view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return HotSubFragment.newInstance(HOT_TYPES[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                subFragments[position] = (HotSubFragment) super.instantiateItem(container, position);
                return subFragments[position];
            }

            @Override
            public int getCount() {
                return HOT_TYPES.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only two positions exist, so any position other than 0 maps to the choice tab.
                tabHost.check(position == 0 ? R.id.hot_tab_activity : R.id.hot_tab_choice);
            }
        });
        tabHost.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The two listeners update each other; the exchange stops because re-checking the
                // already checked button or selecting the current page fires no further event.
                viewPager.setCurrentItem(checkedId == R.id.hot_tab_activity ? 0 : 1);
            }
        });
        return rootView;
    }

    /**
     * 城市改变后重新加载已显示的子列表
     */
    public void updateData() {
        for (HotSubFragment fragment : subFragments) {
            // Sub-fragments not yet instantiated or without a view are skipped.
            if (fragment != null && fragment.getView() != null) {
                fragment.updateData();
            }
        }
    }
}
