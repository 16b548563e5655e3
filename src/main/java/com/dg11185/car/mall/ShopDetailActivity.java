/*
 * Shows one merchant's details, looked up by the integer SHOP_ID extra, and lets the user favorite
 * it, call it, view it on a map or open its photos. Loading is one chain of network calls: the
 * detail request fills the header, then group deals are fetched, then offers, then the tab module
 * is built, and only then are recommendations fetched. Later steps read the shared fields shop,
 * groupList and favorList, so they must run in that order. The favorite icon and the
 * shop.isFavorite flag are kept in step by doFavorite, and by a detail reload after login.
 */
package com.dg11185.car.mall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.data.ShopData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Favor;
import com.dg11185.car.db.bean.Group;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.home.user.LoginActivity;
import com.dg11185.car.map.ShopMapActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.GroupFavoriteHttpIn;
import com.dg11185.car.net.mall.GroupFavoriteHttpOut;
import com.dg11185.car.net.mall.ShopDetailHttpIn;
import com.dg11185.car.net.mall.ShopDetailHttpOut;
import com.dg11185.car.net.mall.ShopFavorHttpIn;
import com.dg11185.car.net.mall.ShopFavorHttpOut;
import com.dg11185.car.net.mall.ShopGroupHttpIn;
import com.dg11185.car.net.mall.ShopGroupHttpOut;
import com.dg11185.car.net.mall.ShopListHttpIn;
import com.dg11185.car.net.mall.ShopListHttpOut;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.dg11185.car.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家详情
 */

public class ShopDetailActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, Tools.OnNetCheckListener {

    /**
     * Request code for the login screen opened when an anonymous user taps favorite;
     * onActivityResult uses it to refresh the favorite state.
     */
    private static final int REQUEST_CODE_FAVORITE = 0x00;

    private View view_detail, view_group, view_recommend, view_progress, view_bottom;
    private TextView view_empty, tv_shop_description;
    private ListView lv_recommend, lv_group;
    private ImageView iv_favorite;

    private Shop shop;
    private List<Shop> recommendList;
    private List<Group> groupList;
    private List<Favor> favorList;
    private GroupLvAdapter groupAdapter, favorAdapter;

    /**
     * Set by the description layout listener: false means the text is cut off and a tap expands
     * it; true means it is expanded past three lines and a tap folds it back to three.
     */
    private boolean isFold;
    /**
     * 0 when the extra is missing, because getIntExtra falls back to 0; combine then shows the
     * invalid-merchant message instead of loading.
     */
    private int shopId;
    /**
     * Whether view_bottom is currently attached as a footer of lv_group, so it is removed before
     * the tab changes or the list is expanded, and never added twice.
     */
    private boolean hasFootView;
    /**
     * Which list lv_group is showing, so onItemClick picks the matching list and detail screen for
     * a tapped row.
     */
    private boolean isGroupChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView) findViewById(R.id.title_bar_title)).setText(R.string.activity_shop_detail);
        iv_favorite = (ImageView) findViewById(R.id.title_bar_action_image);
        iv_favorite.setVisibility(View.VISIBLE);
        iv_favorite.setImageResource(R.drawable.title_bar_image_favorite_normal);

        // initData must run before combine, which reads shopId; initUI must run before it too,
        // because the loading callbacks use view_progress and view_empty.
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shop_detail;
    }

    private void initData() {
        shopId = getIntent().getIntExtra("SHOP_ID", 0);
        hasFootView = false;
        isGroupChecked = true;
    }

    private void initUI() {
        view_detail = findViewById(R.id.layout_shop_detail);
        view_group = findViewById(R.id.layout_shop_group);
        view_recommend = findViewById(R.id.layout_shop_recommend);

        view_progress = findViewById(R.id.progress_view);

        view_empty = (TextView) findViewById(R.id.empty_view);

        findViewById(R.id.title_bar_return).setOnClickListener(this);
        findViewById(R.id.empty_view).setOnClickListener(this);
    }

    /**
     * Entry point for loading, also called again from onNetError as the retry after a failed
     * request.
     */
    private void combine() {
        if (shopId != 0) {
            gainShopData(shopId, false);
        } else {
            Tools.setResultIcon(view_empty, R.drawable.ic_empty_mall, "商家信息无效");
        }
    }

    // 获取商家详情
    private void gainShopData(int shopId, final boolean isFavoriteUpdate) {
        view_progress.setVisibility(View.VISIBLE);
        view_empty.setVisibility(View.GONE);

        ShopDetailHttpIn in = new ShopDetailHttpIn();
        in.addData("merchantId", shopId, true);
        // The userId is sent only for a logged-in user, presumably so the response can report
        // whether this user has favorited the merchant.
        if (UserData.isEnable()) {
            in.addData("userId", UserData.getInstance().id, true);
        }
        in.setActionListener(new HttpIn.ActionListener<ShopDetailHttpOut>() {
            @Override
            public void onSuccess(ShopDetailHttpOut result) {
                view_detail.setVisibility(View.VISIBLE);
                view_progress.setVisibility(View.GONE);

                shop = result.shop;

                if (!isFavoriteUpdate) {
                    if (shop != null) {
                        initShopModule();
                    } else {
                        Tools.setResultIcon(view_empty, R.drawable.ic_empty_mall, "无法找到该商家");
                    }
                } else {
                    if (shop != null) {
                        iv_favorite.setImageResource(shop.isFavorite ? R.drawable.title_bar_image_favorite_checked :
                                R.drawable.title_bar_image_favorite_normal);
                    }
                }
            }

            @Override
            public void onFailure(String errInfo) {
                view_detail.setVisibility(View.GONE);
                view_progress.setVisibility(View.GONE);
                Tools.checkNetStatus(ShopDetailActivity.this, errInfo, view_empty, ShopDetailActivity.this);
            }
        });
        // The response arrives on a listener, so everything after the detail load happens in
        // onSuccess, not after this call.
        HttpClient.post(in);
    }

    // 获取商家团购
    private void gainGroupData() {
        ShopGroupHttpIn in = new ShopGroupHttpIn();
        in.addData("merchantId", shop.id, true);
        in.addData("page.rowsPerPage", 20, true);
        in.setActionListener(new HttpIn.ActionListener<ShopGroupHttpOut>() {
            @Override
            public void onSuccess(ShopGroupHttpOut result) {
                groupList = result.list;
                gainFavorData();
            }

            @Override
            public void onFailure(String errInfo) {
                // On failure an empty list is stored so initGroupModule can call size() without a
                // null check.
                groupList = new ArrayList<>();
                gainFavorData();
            }
        });
        HttpClient.post(in);
    }

    // 获取商家优惠
    private void gainFavorData() {
        ShopFavorHttpIn in = new ShopFavorHttpIn();
        in.addData("merchantId", shop.id, true);
        in.addData("page.rowsPerPage", 20, true);
        in.setActionListener(new HttpIn.ActionListener<ShopFavorHttpOut>() {
            @Override
            public void onSuccess(ShopFavorHttpOut result) {
                favorList = result.list;
                initGroupModule();
            }

            @Override
            public void onFailure(String errInfo) {
                favorList = new ArrayList<>();
                initGroupModule();
            }
        });
        HttpClient.post(in);
    }

    // 获取商铺推荐
    private void gainRecommendData() {
        view_progress.setVisibility(View.VISIBLE);

        ShopListHttpIn in = new ShopListHttpIn();
        in.addData("industryId", shop.industryId, true);
        in.addData("lng", CityData.getInstance().lng, true);
        in.addData("lat", CityData.getInstance().lat, true);
        in.addData("page.rowsPerPage", 3, true);
        in.setActionListener(new HttpIn.ActionListener<ShopListHttpOut>() {
            @Override
            public void onSuccess(ShopListHttpOut result) {
                view_progress.setVisibility(View.GONE);

                // 去除当前商家
                for (Shop recommend : result.list) {
                    if (recommend.id == shopId) {
                        result.list.remove(recommend);
                        break;
                    }
                }
                // For example, 3 results without this merchant are cut to the first 2 by subList;
                // 3 results with it drop to 2 after removal and are kept whole.
                if (result.list.size() > 2) {
                    recommendList = result.list.subList(0, 2);
                } else {
                    recommendList = result.list;
                }

                // The recommendation section stays hidden when nothing is left after filtering.
                if (recommendList.size() > 0) {
                    initRecommendModule();
                }
            }

            @Override
            public void onFailure(String errInfo) {
                view_progress.setVisibility(View.GONE);
            }
        });
        HttpClient.post(in);
    }

    // 装填 商铺整体信息模块
    private void initShopModule() {
        // The deals request starts before the header is filled; its callbacks continue the loading
        // chain on their own.
        gainGroupData();

        ImageView iv_shop_logo = (ImageView) findViewById(R.id.shop_logo);
        TextView tv_shop_name = (TextView) findViewById(R.id.shop_name);
        RatingBar rb_shop_score = (RatingBar) findViewById(R.id.shop_rating_score);
        TextView tv_shop_score = (TextView) findViewById(R.id.shop_score);
        TextView tv_shop_address = (TextView) findViewById(R.id.shop_address);
        tv_shop_description = (TextView) findViewById(R.id.shop_description);

        findViewById(R.id.shop_tel).setOnClickListener(this);
        iv_shop_logo.setOnClickListener(this);

        // 图片加载
        ImageLoader.getInstance().displayImage(shop.coverUrl, iv_shop_logo,
                ImageLoaderConfig.init(12).getDisplayImageOptions(), new ImageShowListener());
        // 信息装填
        tv_shop_name.setText(shop.name);
        rb_shop_score.setRating(shop.score);
        // One decimal place, so a score of 4.25 shows as 4.3 followed by the points suffix.
        tv_shop_score.setText(String.format("%.1f分", shop.score));
        tv_shop_address.setText(shop.address);
        tv_shop_address.setOnClickListener(this);
        // 收藏
        iv_favorite.setImageResource(shop.isFavorite ? R.drawable.title_bar_image_favorite_checked :
                R.drawable.title_bar_image_favorite_normal);
        iv_favorite.setOnClickListener(this);

        // 商家描述模块
        if (shop.description != null && shop.description.length() != 0) {
            findViewById(R.id.layout_shop_description).setVisibility(View.VISIBLE);
            tv_shop_description.setText(shop.description);
            // The line count and ellipsis state are only known after layout, so the fold arrow is
            // chosen in a global-layout listener and not right after setText.
            tv_shop_description.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            Layout l = tv_shop_description.getLayout();
                            if (l != null) {
                                int lines = l.getLineCount();
                                // Setting the arrow lays the text out again: a layout of the same shape is left as it is.
                                Object shape = lines * 2 + (l.getEllipsisCount(lines - 1) > 0 ? 1 : 0);
                                if (shape.equals(tv_shop_description.getTag())) {
                                    return;
                                }
                                tv_shop_description.setTag(shape);
                                // Only the last line can be ellipsized under a line limit, so
                                // checking it tells whether text was cut off.
                                if (l.getEllipsisCount(lines - 1) > 0) {
                                    // 可展开
                                    isFold = false;
                                    tv_shop_description.setOnClickListener(ShopDetailActivity.this);
                                    tv_shop_description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                                            R.drawable.ic_arrow_down_tertiary);
                                } else if (lines > 3) {
                                    // 已展开
                                    isFold = true;
                                    tv_shop_description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                                            R.drawable.ic_arrow_up_tertiary);
                                } else {
                                    // 不可展开
                                    tv_shop_description.setOnClickListener(null);
                                    tv_shop_description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                }
                            }
                        }
                    }
            );
        }
    }

    // 装填 商铺团购模块
    private void initGroupModule() {
        // Recommendations are loaded even when there are no deals or offers; the early return
        // below only skips this module.
        gainRecommendData();

        if (groupList.size() == 0 && favorList.size() == 0) {
            return;
        } else {
            view_group.setVisibility(View.VISIBLE);
        }

        lv_group = (ListView) findViewById(R.id.group_list);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.tab_host);
        final RadioButton tab1 = (RadioButton) findViewById(R.id.tab_bar1);
        final RadioButton tab2 = (RadioButton) findViewById(R.id.tab_bar2);
        // The "see more" footer is inflated once per build and shared by both tabs; tabChecked
        // attaches it to whichever list has more than two rows.
        view_bottom = LayoutInflater.from(this).inflate(R.layout.item_shop_group_more, lv_group, false);
        final TextView tv_bottom = (TextView) view_bottom.findViewById(R.id.shop_group_more);

        groupAdapter = new GroupLvAdapter<Group>(this, groupList);
        favorAdapter = new GroupLvAdapter<Favor>(this, favorList);

        // When only one list has rows, its tab is the only one shown, with a transparent
        // background, and no change listener is needed.
        if (favorList.size() == 0) {
            tab2.setVisibility(View.GONE);
            tab1.setBackgroundResource(android.R.color.transparent);
            tab1.setChecked(true);
            tabChecked(true, tv_bottom);
        } else if (groupList.size() == 0) {
            tab1.setVisibility(View.GONE);
            tab2.setBackgroundResource(android.R.color.transparent);
            tab2.setChecked(true);
            tabChecked(false, tv_bottom);
        } else {
            // When both lists have rows, the listener swaps the list on tab change. check() may
            // already call tabChecked through the listener, and the direct call after it is
            // harmless because tabChecked first removes any footer.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.tab_bar1:
                            tabChecked(true, tv_bottom);
                            return;
                        case R.id.tab_bar2:
                            tabChecked(false, tv_bottom);
                            return;
                        default:
                            return;
                    }
                }
            });
            radioGroup.check(R.id.tab_bar1);
            tabChecked(true, tv_bottom);
        }
    }

    /**
     * Switches lv_group to the deal list (isGroup true) or the offer list, and shows a folded view
     * with a footer when the list has more than two rows.
     */
    private void tabChecked(boolean isGroup, TextView footView) {
        if (hasFootView) {
            lv_group.removeFooterView(view_bottom);
        }

        isGroupChecked = isGroup;
        if (isGroup) {
            // The footer text counts the rows beyond the first two: 5 deals give a count of 3.
            hasFootView = groupList.size() > 2;
            if (hasFootView) {
                groupAdapter.setFoldable(true);
                footView.setText(String.format("查看其他%d个团购", groupList.size() - 2));
                // The footer is added before setAdapter, which ListView required before API 19.
                lv_group.addFooterView(view_bottom, null, true);
            }
            lv_group.setAdapter(groupAdapter);
        } else {
            hasFootView = favorList.size() > 2;
            if (hasFootView) {
                favorAdapter.setFoldable(true);
                footView.setText(String.format("查看其他%d个优惠", favorList.size() - 2));
                lv_group.addFooterView(view_bottom, null, true);
            }
            lv_group.setAdapter(favorAdapter);
        }
        lv_group.setOnItemClickListener(this);
    }

    // 装填 商铺推荐模块
    private void initRecommendModule() {
        view_recommend.setVisibility(View.VISIBLE);
        lv_recommend = (ListView) findViewById(R.id.recommend_list);
        lv_recommend.setAdapter(new ShopLvAdapter(ShopDetailActivity.this, recommendList));
        lv_recommend.setOnItemClickListener(this);
    }

    /**
     * Handles taps on the title-bar buttons, the header fields, the description and deal layouts,
     * all of which register this activity as their listener.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.title_bar_return:
                finish();
                break;
            case R.id.title_bar_action_image:
                // An anonymous user is sent to login with a request code; onActivityResult then
                // reloads the detail so the icon matches that account's favorite state.
                if (UserData.isEnable()) {
                    doFavorite();
                } else {
                    Tools.showToast("请先登录");
                    intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_FAVORITE);
                }
                break;
            case R.id.shop_address:
                // The map screen is handed this single shop through ShopData's static list, which
                // is reset first so that no earlier shops are shown with it.
                ShopData.resetShakeList(null);
                ShopData.addShakeItem(shop);
                intent = new Intent(this, ShopMapActivity.class);
                intent.putExtra("TITLE", shop.name);
                startActivity(intent);
                break;
            case R.id.shop_tel:
                dial(shop.tel);
                break;
            case R.id.shop_logo:
                openGallery();
                break;
            case R.id.shop_description:
                // isFold false means the text is cut off, so the line limit is lifted; the
                // global-layout listener then re-checks the new layout and swaps the arrow.
                if (!isFold) {
                    tv_shop_description.setMaxLines(Integer.MAX_VALUE);
                } else {
                    tv_shop_description.setMaxLines(3);
                }
                break;
            case R.id.item_group_layout:
                intent = new Intent(this, GroupDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void dial(String tel) {
        // A null or empty number only shows a toast and starts no dialer.
        if (tel == null || tel.length() <= 0) {
            Tools.showToast("该商家未提供号码");
            return;
        }

        Uri uri = Uri.parse("tel:" + tel);
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        // resolveActivity returns null on a device with no dialer; starting the intent there would
        // throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            Tools.showToast("该设备不支持功能");
        }
    }

    private void openGallery() {
        // The photo screen opens only when the shop has at least one photo; otherwise a toast is
        // shown.
        if (shop.photoList != null && shop.photoList.size() > 0) {
            Intent intent = new Intent(this, PictureActivity.class);
            intent.putParcelableArrayListExtra("PICTURE_LIST", (ArrayList) shop.photoList);
            startActivity(intent);
        } else {
            Tools.showToast("该商家未创建相册");
        }
    }

    // 收藏/取消收藏
    private void doFavorite() {
        GroupFavoriteHttpIn in = new GroupFavoriteHttpIn();
        iv_favorite.setEnabled(false);
        if (shop.isFavorite) {
            iv_favorite.setImageResource(R.drawable.title_bar_image_favorite_normal);
            in.setMethodName("collection/cancel.do");
        } else {
            iv_favorite.setImageResource(R.drawable.title_bar_image_favorite_checked);
            in.setMethodName("collection/add.do");
            in.addData("merchantName", shop.name, true);
            in.addData("cover", shop.coverUrl, true);
            // The saved entry's product fields come from the first offer if any, else the first
            // deal with its prices, else the shop address.
            if (favorList != null && favorList.size() > 0) {
                in.addData("productName", favorList.get(0).name, true);
                in.addData("label", favorList.get(0).label, true);
            } else if (groupList != null && groupList.size() > 0) {
                in.addData("productName", groupList.get(0).name, true);
                in.addData("price", groupList.get(0).price, true);
                in.addData("originalPrice", groupList.get(0).orgPrice, true);
            } else {
                in.addData("productName", shop.address, true);
            }
        }
        // Removing and adding both send the type, the target shopId and the user id.
        in.addData("collectionType", 1, true);
        in.addData("collectionId", shopId, true);
        in.addData("userId", UserData.getInstance().id, true);
        in.setActionListener(new HttpIn.ActionListener<GroupFavoriteHttpOut>() {
            @Override
            public void onSuccess(GroupFavoriteHttpOut result) {
                iv_favorite.setEnabled(true);
                // shop.isFavorite still holds the state from before the request, so true here
                // means the removal succeeded.
                if (shop.isFavorite) {
                    Tools.showToast("取消成功");
                    shop.isFavorite = false;
                    setResult(RESULT_OK);
                } else {
                    Tools.showToast("收藏成功");
                    shop.isFavorite = true;
                    setResult(RESULT_CANCELED);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                iv_favorite.setEnabled(true);
                Tools.showToast(errInfo);
                iv_favorite.setImageResource(shop.isFavorite ? R.drawable.title_bar_image_favorite_checked :
                        R.drawable.title_bar_image_favorite_normal);
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == lv_recommend) {
            // A recommended shop opens in a new instance of this same activity, keyed by its id.
            Intent intent = new Intent(this, ShopDetailActivity.class);
            intent.putExtra("SHOP_ID", recommendList.get(position).id);
            startActivity(intent);
        } else if (parent == lv_group) {
            // This assumes the folded adapter shows two rows, so position 2 is the footer. Tapping
            // it expands the current tab's list and removes the footer until the tab changes.
            if (hasFootView && position == 2) {
                // 展开当前标签页的列表
                GroupLvAdapter adapter = isGroupChecked ? groupAdapter : favorAdapter;
                lv_group.removeFooterView(view_bottom);
                adapter.setFoldable(false);
                adapter.notifyDataSetChanged();
                hasFootView = false;
            } else {
                // Row positions match list indexes here, since the footer is the only extra view
                // and it is handled above.
                if (isGroupChecked) {
                    Intent intent = new Intent(this, GroupDetailActivity.class);
                    intent.putExtra("GROUP_ID", groupList.get(position).id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, FavorDetailActivity.class);
                    intent.putExtra("FAVOR_ID", favorList.get(position).id);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out of login, changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_FAVORITE:
                    gainShopData(shopId, true);
            }
        }
    }

    @Override
    public void onNetError() {
        combine();
    }
}
