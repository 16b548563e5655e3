/*
 * Hosts three message fragments in a ViewPager, switched by a three-button tab group, with a
 * sliding bar under the tabs that follows the pager. onCreate must call initData before initUI and
 * combine, because initData creates the button array and fragment list they use. Tabs and pager
 * stay in step both ways: a checked tab sets the page, and a selected page checks its tab. A
 * message-count request is posted on creation and again on destroy, and its result is ignored.
 */
package com.dg11185.car.home.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.user.MessageCountHttpIn;
import com.dg11185.car.net.user.MessageCountHttpOut;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends FragmentActivity implements View.OnClickListener {

	private RadioGroup rg_tab_host;
	private View view_tab_bar;
	private ViewPager viewPager;
	private List<Fragment> fragmentList;
	private RadioButton[] radioButtonArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_message_list);
		((TextView) findViewById(R.id.title_bar_title)).setText(R.string.user_message_list_title);

		initData();
		initUI();
		combine();
	}

	private void initData() {
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(MessageFragment.newInstance(0));
		fragmentList.add(MessageFragment.newInstance(1));
		fragmentList.add(MessageFragment.newInstance(2));
		radioButtonArray = new RadioButton[3];
		updateMsgData();
	}
	
	@Override
	protected void onDestroy() {
		updateMsgData();
		super.onDestroy();
	}

	private void updateMsgData() {
		MessageCountHttpIn in = new MessageCountHttpIn();
		// The current user's id is sent as userId; the success and failure callbacks do nothing.
		in.addData("userId", Integer.valueOf(UserData.getInstance().id), true);
		in.setActionListener(new HttpIn.ActionListener<MessageCountHttpOut>() {

			@Override
			public void onSuccess(MessageCountHttpOut result) {
			}

			@Override
			public void onFailure(String errInfo) {
			}
		});
		HttpClient.post(in);
	}

	private void initUI() {
		rg_tab_host = (RadioGroup) findViewById(R.id.tab_host);
		view_tab_bar = findViewById(R.id.tab_bar);
		viewPager = (ViewPager) findViewById(R.id.fragment_view_pager);
		radioButtonArray[0] = (RadioButton) findViewById(R.id.tab_bar1);
		radioButtonArray[1] = (RadioButton) findViewById(R.id.tab_bar2);
		radioButtonArray[2] = (RadioButton) findViewById(R.id.tab_bar3);
	}

	private void combine() {
		findViewById(R.id.title_bar_return).setOnClickListener(this);
		rg_tab_host.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.tab_bar1:
					// Passing false switches pages without the smooth-scroll animation.
					viewPager.setCurrentItem(0, false);
					break;
				case R.id.tab_bar2:
					viewPager.setCurrentItem(1, false);
					break;
				case R.id.tab_bar3:
					viewPager.setCurrentItem(2, false);
					break;
				default:
					break;
				}
			}
		});

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_tab_bar.getLayoutParams();
		// The bar is one tab wide: the screen width divided by the page count, for example 1080 /
		// 3 = 360 pixels.
		lp.width = getResources().getDisplayMetrics().widthPixels / fragmentList.size();
		view_tab_bar.setLayoutParams(lp);
		// A limit equal to the page count keeps every page's fragment alive, so switching tabs
		// does not rebuild them.
		viewPager.setOffscreenPageLimit(fragmentList.size());
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_tab_bar.getLayoutParams();
				// The bar follows the swipe continuously: at position 1 with offset 0.5 and width
				// 360, the left margin is 1.5 * 360 = 540 pixels.
				lp.leftMargin = (int) ((position + positionOffset) * lp.width);
				view_tab_bar.requestLayout();
			}

			@Override
			public void onPageSelected(int position) {
				// Checking the tab fires onCheckedChanged, which asks the pager for the page it
				// already shows.
				check(position);
			}
		});
		viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return fragmentList.get(arg0);
			}
		});

		// Starts on the first tab so the button state matches the pager's initial page.
		check(0);
	}

	private void check(int position) {
		radioButtonArray[position].setChecked(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_return:
			// Both the title return button and Back report RESULT_OK to the caller.
			setResult(RESULT_OK, null);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}
}
