/*
 * Shows one group-buy deal by chaining three requests: the deal details, then the shops that
 * accept it, then up to two related deals. The deal and shop lists are stored in fields and read
 * later by the click handlers. Buy, favorite, dial, map and gallery actions are wired up only
 * after the first shop reply has at least one shop, so those handlers can rely on the deal and its
 * first shop being present. A failed request shows the network-error view, and its retry callback
 * restarts the whole chain.
 */
package com.dg11185.car.mall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.ShopData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Group;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.home.user.LoginActivity;
import com.dg11185.car.map.ShopMapActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.GroupDetailHttpIn;
import com.dg11185.car.net.mall.GroupDetailHttpOut;
import com.dg11185.car.net.mall.GroupFavoriteHttpIn;
import com.dg11185.car.net.mall.GroupFavoriteHttpOut;
import com.dg11185.car.net.mall.GroupListHttpIn;
import com.dg11185.car.net.mall.GroupListHttpOut;
import com.dg11185.car.net.mall.GroupShopHttpIn;
import com.dg11185.car.net.mall.GroupShopHttpOut;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.dg11185.car.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 团购详情界面
 */
public class GroupDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, Tools.OnNetCheckListener {
	private static final int REQUEST_CODE_FAVORITE = 0; // startActivityForResult请求码
	/**
	 * Read once from the GROUP_ID extra; 0 means the extra was missing, and no request is sent for
	 * it.
	 */
	private int groupId;
	/**
	 * Replaced by every detail reply, including the favorite-only refresh after login; doFavorite
	 * flips its isFavorite only when the server confirms.
	 */
	private Group group;
	private List<Group> recommendList; // 推荐团购
	/**
	 * initGroupModule runs only when this list is non-empty, which is why later handlers read
	 * index 0 without checking.
	 */
	private List<Shop> shopList;
	private View view_detail, view_progress, view_recommend;
	private TextView view_empty;
	private ImageView iv_favorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 标题栏初始化
		((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_group_detail);
		iv_favorite = (ImageView) findViewById(R.id.title_bar_action_image);
		iv_favorite.setVisibility(View.VISIBLE);

		iv_favorite.setImageResource(R.drawable.title_bar_image_favorite_normal);

		// initData must come first because combine reads groupId, and initUI must run before
		// combine because gainGroupData uses the progress and empty views.
		initData();
		initUI();
		combine();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_group_detail;
	}

	private void initData() {
		Intent intent = getIntent();
		groupId = intent.getIntExtra("GROUP_ID", 0);
	}

	private void initUI() {
		view_detail = findViewById(R.id.layout_group_detail);
		view_recommend = findViewById(R.id.layout_recommend);
		view_progress = findViewById(R.id.progress_view);
		view_empty = (TextView) findViewById(R.id.empty_view);

		findViewById(R.id.title_bar_return).setOnClickListener(this);
	}

	private void combine() {
		if (groupId != 0) {
			gainGroupData(false);
		} else {
			Tools.setResultIcon(view_empty, R.drawable.ic_empty, "团购信息错误");
		}
	}

	/**
	 * With isFavoriteUpdate true, only the favorite icon is refreshed from the reply; with false,
	 * a reply that has a deal goes on to gainShopData.
	 */
	private void gainGroupData(final boolean isFavoriteUpdate) {
		view_progress.setVisibility(View.VISIBLE);
		view_empty.setVisibility(View.GONE);

		GroupDetailHttpIn in = new GroupDetailHttpIn();
		in.addData("productId", groupId, true);
		if (UserData.isEnable()) {
			in.addData("userId", UserData.getInstance().id, true);
		}

		in.setActionListener(new HttpIn.ActionListener<GroupDetailHttpOut>() {
			@Override
			public void onSuccess(GroupDetailHttpOut result) {
				view_progress.setVisibility(View.GONE);
				view_detail.setVisibility(View.VISIBLE);

				group = result.group;
				if (isFavoriteUpdate) { // 登录返回后只更新收藏状态
					if (group != null) {
						iv_favorite.setImageResource(group.isFavorite ? R.drawable.title_bar_image_favorite_checked :
								R.drawable.title_bar_image_favorite_normal);
					}
				} else {
					if (group != null) {
						gainShopData();
					} else {
						Tools.setResultIcon(view_empty, R.drawable.ic_empty, "团购信息错误");
					}
				}
			}

			@Override
			public void onFailure(String errInfo) {
				view_detail.setVisibility(View.GONE);
				view_progress.setVisibility(View.GONE);
				Tools.checkNetStatus(GroupDetailActivity.this, errInfo, view_empty, GroupDetailActivity.this);
			}
		});
		HttpClient.post(in);
	}

	private void gainShopData() {
		view_progress.setVisibility(View.VISIBLE);
		view_empty.setVisibility(View.GONE);

		GroupShopHttpIn in = new GroupShopHttpIn();
		in.addData("productId", groupId, true);
		in.setActionListener(new HttpIn.ActionListener<GroupShopHttpOut>() {
			@Override
			public void onSuccess(GroupShopHttpOut result) {
				view_progress.setVisibility(View.GONE);
				shopList = result.list;

				if (shopList.size() > 0) {
					initGroupModule();
				} else {
					Tools.setResultIcon(view_empty, R.drawable.ic_empty, "找不到团购支持的商家信息");
				}
			}

			@Override
			public void onFailure(String errInfo) {
				view_detail.setVisibility(View.GONE);
				view_progress.setVisibility(View.GONE);
				Tools.checkNetStatus(GroupDetailActivity.this, errInfo, view_empty, GroupDetailActivity.this);
			}
		});
		HttpClient.post(in);
	}

	private void gainRecommendData() {
		// The industry of the first shop and the current city area and coordinates decide which
		// related deals come back.
		view_progress.setVisibility(View.VISIBLE);
		view_empty.setVisibility(View.GONE);

		GroupListHttpIn in = new GroupListHttpIn();
		in.addData("industryId", shopList.get(0).industryId, true);
		in.addData("areaNum", CityData.getInstance().currentCity.area, true);
		in.addData("lng", CityData.getInstance().lng, true);
		in.addData("lat", CityData.getInstance().lat, true);
		in.addData("page.rowsPerPage", 3, true); // 扩容查询，剔除当前团购信息

		in.setActionListener(new HttpIn.ActionListener<GroupListHttpOut>() {
			@Override
			public void onSuccess(GroupListHttpOut result) {
				view_progress.setVisibility(View.GONE);
				// The current deal is dropped from the results; the break is needed because
				// removing during the for-each loop would throw ConcurrentModificationException on
				// the next step.
				for (Group recommend : result.list) {
					if (recommend.id == groupId) {
						result.list.remove(recommend);
						break;
					}
				}
				// Three rows are requested so two can remain after removal: ids [7,12,9] with
				// groupId 12 become [7,9]; if the current deal is absent, [7,12,9] is cut to
				// [7,12].
				if (result.list.size() > 2) {
					recommendList = result.list.subList(0, 2);
				} else {
					recommendList = result.list;
				}

				// With no other deals left, the recommend section is not shown.
				if (recommendList.size() > 0) {
					initRecommendModule();
				}
			}

			@Override
			public void onFailure(String errInfo) {
				view_detail.setVisibility(View.GONE);
				view_progress.setVisibility(View.GONE);
				Tools.checkNetStatus(GroupDetailActivity.this, errInfo, view_empty, GroupDetailActivity.this);
			}
		});
		HttpClient.post(in);
	}

	private void initGroupModule() {
		// Started before the views are filled; shopList is already set, which this request needs
		// for the industry id.
		gainRecommendData();

		ImageView iv_group_logo = (ImageView) findViewById(R.id.group_logo);
		TextView tv_group_name = (TextView) findViewById(R.id.group_name);
		TextView tv_group_description = (TextView) findViewById(R.id.group_description);
		TextView tv_group_price = (TextView) findViewById(R.id.group_price);
		TextView tv_group_org_price = (TextView) findViewById(R.id.group_org_price);
		TextView tv_group_sale = (TextView) findViewById(R.id.group_sale);
		TextView tv_shop_address = (TextView) findViewById(R.id.shop_address);

		findViewById(R.id.group_header).setOnClickListener(this);
		findViewById(R.id.shop_tel).setOnClickListener(this);
		findViewById(R.id.group_shop).setOnClickListener(this);

		TextView btn_buy = (TextView) findViewById(R.id.group_buy);
		// Only status 1 with stock above zero reaches the purchase branches; any status other than
		// -1, 0 or 1 leaves the buy button untouched.
		switch (group.status) {
			case -1: // 下架
				btn_buy.setText("已下架");
				btn_buy.setEnabled(false);
				break;
			case 0: // 未发布
				btn_buy.setText("未发布");
				btn_buy.setEnabled(false);
				break;
			case 1: // 上架
				if (group.stock <= 0) { // 库存不足
					btn_buy.setText("库存不足");
					btn_buy.setEnabled(false);
				} else if ("official".equals("official")) {
					btn_buy.setText("暂未开放");
					btn_buy.setEnabled(false);
				} else {
					btn_buy.setText("立即购买");
					btn_buy.setEnabled(true);
					btn_buy.setOnClickListener(this);
				}
				break;
		}

		ImageLoader.getInstance().displayImage(group.coverUrl, iv_group_logo,
				ImageLoaderConfig.init(13).getDisplayImageOptions(), new ImageShowListener());

		tv_group_name.setText(group.name);
		tv_group_description.setText(group.description);
		// The currency sign gets a small size and the amount a large one: price 99.0 gives
		// "￥99.0", with index 0 at 14sp and indices 1 to 5 at 28sp.
		SpannableStringBuilder sb = new SpannableStringBuilder("￥" + group.price);
		sb.setSpan(new AbsoluteSizeSpan(14, true), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		sb.setSpan(new AbsoluteSizeSpan(28, true), 1, sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv_group_price.setText(sb);
		tv_group_org_price.setText(String.valueOf(group.orgPrice));
		tv_group_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Sales of 35 gives "已售35份"; Locale.CHINA fixes the digit format.
		tv_group_sale.setText(String.format(Locale.CHINA, "已售%d份", group.sales));
		tv_shop_address.setText(shopList.get(0).address);
		tv_shop_address.setOnClickListener(this);

		// The suit and rule sections are made visible only when their lists have entries.
		if (group.suitList != null && group.suitList.size() > 0) {
			findViewById(R.id.layout_group_suit).setVisibility(View.VISIBLE);
			ListView lv_suit = (ListView) findViewById(R.id.group_suit_list);
			lv_suit.setAdapter(new SuitAdapter(this, group.suitList));
		}
		if (group.rules != null && group.rules.size() > 0) {
			findViewById(R.id.layout_group_remind).setVisibility(View.VISIBLE);
			ListView lv_rules = (ListView) findViewById(R.id.group_remind_list);
			lv_rules.setAdapter(new ArrayAdapter<>(this, R.layout.item_group_remind, R.id.item_group_remind, group.rules));
		}

		// 收藏
		iv_favorite.setImageResource(group.isFavorite ? R.drawable.title_bar_image_favorite_checked :
				R.drawable.title_bar_image_favorite_normal);
		// The favorite listener is attached only here, so taps before the deal and its shops load
		// do nothing.
		iv_favorite.setOnClickListener(this);
	}

	private void initRecommendModule() {
		view_recommend.setVisibility(View.VISIBLE);
		ListView lv_recommend = (ListView) findViewById(R.id.group_recommend);
		lv_recommend.setAdapter(new GroupLvAdapter(this, recommendList));
		lv_recommend.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_return: // 返回
				finish();
				break;
			case R.id.group_header: // 跳转图集界面
				openGallery();
				break;
			case R.id.shop_address: // 导航
				// The map screen reads its markers from ShopData, so every shop of this deal is
				// loaded there before it starts.
				ShopData.resetShakeList(null);
				if (shopList != null) {
					for (Shop shop : shopList) {
						ShopData.addShakeItem(shop);
					}
				}
				Intent intent = new Intent(this, ShopMapActivity.class);
				intent.putExtra("TITLE", group.name);
				startActivity(intent);
				break;
			case R.id.shop_tel: // 拨号
				// Index 0 exists because this listener is attached only after a non-empty shop
				// reply.
				dial(shopList.get(0).tel);
				break;
			case R.id.group_shop: // 适用商家
				if (shopList.size() > 0) {
					otherShop(groupId);
				} else {
					Tools.showToast("该团购无适用店面");
				}
				break;
			case R.id.title_bar_action_image: // 收藏操作
				if (UserData.isEnable()) {
					doFavorite();
				} else {
					Tools.showToast("请先登录");
					// The login result comes back to onActivityResult, which refreshes only the
					// favorite state.
					startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_CODE_FAVORITE);
				}
				break;
			case R.id.group_buy: // 跳转下单
				// Logging in from here uses startActivity, so no refresh follows; the user taps
				// buy again.
				if (UserData.isEnable()) {
					Intent buyIntent = new Intent(this, OrderActivity.class);
					buyIntent.putExtra("GROUP_ID", groupId);
					buyIntent.putExtra("GROUP_NAME", group.name);
					buyIntent.putExtra("GROUP_PRICE", group.price);
					buyIntent.putExtra("GROUP_STOCK", group.stock);
					startActivity(buyIntent);
				} else {
					Tools.showToast("请先登录");
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
		}
	}

	/**
	 * 拨打电话
	 */
	private void dial(String tel) {
		// An empty or null number shows a toast instead of opening the dialer.
		if (tel != null && tel.length() > 0) {
			Uri uri = Uri.parse("tel:" + tel);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			// Checking for a handler first avoids ActivityNotFoundException on devices with no
			// dialer.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			} else {
				Tools.showToast("该设备不支持功能");
			}
		} else {
			Tools.showToast("该商家未提供号码");
		}
	}

	private void otherShop(int groupId) {
		Intent intent = new Intent(this, GroupShopActivity.class);
		intent.putExtra("GROUP_ID", groupId);
		startActivity(intent);
	}

	private void openGallery() {
		if (group.photoList != null && group.photoList.size() > 0) {
			Intent intent = new Intent(GroupDetailActivity.this, PictureActivity.class);
			// The cast needs photoList to be an ArrayList at runtime, or it throws
			// ClassCastException.
			intent.putParcelableArrayListExtra("PICTURE_LIST", (ArrayList<? extends Parcelable>) group.photoList);
			startActivity(intent);
		} else {
			Tools.showToast("未创建产品相册");
		}
	}

	/**
	 * 收藏/取消收藏
	 */
	private void doFavorite() {
		GroupFavoriteHttpIn in = new GroupFavoriteHttpIn();
		iv_favorite.setEnabled(false); // 防止重复点击

		// The icon is flipped before the request is sent; isFavorite keeps the old state until
		// success, so a failure can restore the icon from it.
		if (group.isFavorite) {
			iv_favorite.setImageResource(R.drawable.title_bar_image_favorite_normal);
			in.setMethodName("collection/cancel.do");
		} else {
			iv_favorite.setImageResource(R.drawable.title_bar_image_favorite_checked);
			in.setMethodName("collection/add.do");
			// Adding sends the deal's name, price, original price, cover and first shop name;
			// canceling sends only the type, id and user.
			in.addData("productName", group.name, true);
			in.addData("merchantName", shopList.get(0).name, true);
			in.addData("price", group.price, true);
			in.addData("originalPrice", group.orgPrice, true);
			in.addData("cover", group.coverUrl, true);
		}

		in.addData("collectionType", 2, true);
		in.addData("collectionId", groupId, true);
		in.addData("userId", UserData.getInstance().id, true);

		in.setActionListener(new HttpIn.ActionListener<GroupFavoriteHttpOut>() {
			@Override
			public void onSuccess(GroupFavoriteHttpOut result) {
				iv_favorite.setEnabled(true);
				// isFavorite still holds the state from before the request, so true here means a
				// cancel succeeded.
				if (group.isFavorite) {
					Tools.showToast("取消成功");
					group.isFavorite = false;
					// Canceling reports RESULT_OK to the caller and adding reports
					// RESULT_CANCELED.
					setResult(Activity.RESULT_OK);
				} else {
					Tools.showToast("收藏成功");
					group.isFavorite = true;
					setResult(Activity.RESULT_CANCELED);
				}
			}

			@Override
			public void onFailure(String errInfo) {
				iv_favorite.setEnabled(true);
				Tools.showToast(errInfo);
				// 还原收藏状态
				iv_favorite.setImageResource(group.isFavorite ? R.drawable.title_bar_image_favorite_checked :
						R.drawable.title_bar_image_favorite_normal);
			}
		});
		HttpClient.post(in);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens a new instance of this screen for the tapped deal, stacked on top of this one.
		Intent intent = new Intent(this, GroupDetailActivity.class);
		intent.putExtra("GROUP_ID", recommendList.get(position).id);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login started from the favorite button reloads the deal, and only the
		// favorite icon changes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_FAVORITE:
					gainGroupData(true); // 获取最新数据
					break;
			}
		}
	}

	// 重新连接网络回调
	@Override
	public void onNetError() {
		// Retries from the start, as on first launch.
		combine();
	}
}
