/*
 * Shows one favor (coupon offer) from the id in the "FAVOR_ID" intent extra. It loads the data in
 * a chain of requests. The favor detail loads first, then the shops that accept it, then related
 * recommendations. Each step starts only after the previous one succeeds, and the later steps read
 * the favor and shop list saved by the earlier ones. Clicks on the page, on the recommendation
 * list and on the network-retry callback all come back to this activity, which sends them to the
 * matching action.
 */
package com.dg11185.car.mall;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.dg11185.car.db.bean.Favor;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.db.bean.Vip;
import com.dg11185.car.home.user.LoginActivity;
import com.dg11185.car.map.ShopMapActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.FavorDetailHttpIn;
import com.dg11185.car.net.mall.FavorDetailHttpOut;
import com.dg11185.car.net.mall.FavorListHttpIn;
import com.dg11185.car.net.mall.FavorListHttpOut;
import com.dg11185.car.net.mall.FavorTicketBuildHttpIn;
import com.dg11185.car.net.mall.FavorTicketBuildHttpOut;
import com.dg11185.car.net.mall.GroupShopHttpIn;
import com.dg11185.car.net.mall.GroupShopHttpOut;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.QrCodeDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 优惠详情
 */

public class FavorDetailActivity extends BaseSwipeBackActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, Tools.OnNetCheckListener {

    /**
     * Stays 0 when the extra is missing; combine treats 0 as invalid and sends no request.
     */
    private int favorId;
    private Favor favor;
    /**
     * Filled by gainRecommendData and holds at most two items; onItemClick indexes it by list
     * position.
     */
    private List<Favor> recommendList;
    /**
     * Set before initFavorModule runs, and initFavorModule only runs when the list is non-empty,
     * so code there can use get(0).
     */
    private List<Shop> shopList;

    private View view_detail, view_recommend;
    private View view_progress;
    private TextView view_empty;

    /**
     * True when the description is shown in full, so the next tap folds it back to three lines;
     * false when it is cut, so the next tap expands it.
     */
    private boolean isFold;
    private TextView tv_favor_description;
    private TextView btn_favor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv = (TextView) findViewById(R.id.title_bar_title);
        tv.setText(R.string.activity_favor_detail);
        // initData must run before combine, because combine decides from favorId whether to load
        // anything.
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_favor_detail;
    }

    private void initData() {
        favorId = getIntent().getIntExtra("FAVOR_ID", 0);
    }

    private void initUI() {
        view_detail = findViewById(R.id.layout_favor_detail);
        view_recommend = findViewById(R.id.layout_favor_recommend);
        view_progress = findViewById(R.id.progress_view);
        view_empty = (TextView) findViewById(R.id.empty_view);
        findViewById(R.id.title_bar_return).setOnClickListener(this);
    }

    private void combine() {
        // The shop and recommendation steps are reached only through gainFavorData's success path.
        // onNetError also calls combine, so a retry restarts the whole chain.
        if (favorId != 0) {
            gainFavorData();
        } else {
            Tools.setResultIcon(view_empty, R.drawable.ic_empty, "优惠信息错误");
        }
    }

    /**
     * 获取优惠数据
     */
    private void gainFavorData() {
        view_progress.setVisibility(View.VISIBLE);
        // Hides any earlier error message so that a retry starts from a blank state.
        view_empty.setVisibility(View.GONE);
        FavorDetailHttpIn in = new FavorDetailHttpIn();
        in.addData("preferentialId", favorId, true);
        in.setActionListener(new HttpIn.ActionListener<FavorDetailHttpOut>() {
            @Override
            public void onSuccess(FavorDetailHttpOut result) {
                view_detail.setVisibility(View.VISIBLE);
                view_progress.setVisibility(View.GONE);
                favor = result.favor;
                // A successful response can still carry no favor. In that case the shop request is
                // skipped and an error icon is shown.
                if (favor != null) {
                    gainShopData();
                } else {
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty, "优惠信息错误");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                view_detail.setVisibility(View.GONE);
                view_progress.setVisibility(View.GONE);
                // Passing this activity as the listener lets Tools call onNetError, which reruns
                // combine.
                Tools.checkNetStatus(FavorDetailActivity.this, errInfo, view_empty, FavorDetailActivity.this);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 获取商家列表
     */
    private void gainShopData() {
        view_progress.setVisibility(View.VISIBLE);
        GroupShopHttpIn in = new GroupShopHttpIn();
        in.setMethodName("merchant/getByPreferentialId.do");
        in.addData("preferentialId", favorId, true);
        in.setActionListener(new HttpIn.ActionListener<GroupShopHttpOut>() {
            @Override
            public void onSuccess(GroupShopHttpOut result) {
                view_progress.setVisibility(View.GONE);
                shopList = result.list;
                // An empty shop list stops the chain here, so neither the favor views nor the
                // recommendations are filled in.
                if (shopList.size() > 0) {
                    initFavorModule();
                } else {
                    Tools.setResultIcon(view_empty, R.drawable.ic_empty, "找不到优惠支持的商家信息");
                }
            }

            @Override
            public void onFailure(String errInfo) {
                view_detail.setVisibility(View.GONE);
                view_progress.setVisibility(View.GONE);
                Tools.checkNetStatus(FavorDetailActivity.this, errInfo, view_empty, FavorDetailActivity.this);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 获取相关推荐
     */
    private void gainRecommendData() {
        view_progress.setVisibility(View.VISIBLE);
        FavorListHttpIn in = new FavorListHttpIn();
        // Recommendations are matched on the first shop's industry plus the current city area and
        // coordinates. This needs shopList to be set and non-empty.
        in.addData("industryId", shopList.get(0).industryId, true);
        in.addData("areaNum", CityData.getInstance().currentCity.area, true);
        in.addData("lng", CityData.getInstance().lng, true);
        in.addData("lat", CityData.getInstance().lat, true);
        // Asks for three rows. If one of them is this favor itself, removing it still leaves two
        // to show.
        in.addData("page.rowsPerPage", 3, true);
        in.setActionListener(new HttpIn.ActionListener<FavorListHttpOut>() {
            @Override
            public void onSuccess(FavorListHttpOut result) {
                view_progress.setVisibility(View.GONE);
                // Only the first match is removed. The break right after the remove stops
                // iteration before the list's iterator sees the change and throws
                // ConcurrentModificationException.
                for (Favor recommend : result.list) {
                    if (recommend.id == favorId) {
                        result.list.remove(recommend);
                        break;
                    }
                }
                // Limits the list to two items. If three come back and none is this favor,
                // subList(0, 2) keeps the first two. If three come back and one is removed, the
                // remaining two are kept as they are.
                if (result.list.size() > 2) {
                    recommendList = result.list.subList(0, 2);
                } else {
                    recommendList = result.list;
                }
                // With no recommendations left, the recommend layout stays hidden.
                if (recommendList.size() > 0) {
                    initRecommendModule();
                }
            }

            @Override
            public void onFailure(String errInfo) {
                view_detail.setVisibility(View.GONE);
                view_progress.setVisibility(View.GONE);
                Tools.checkNetStatus(FavorDetailActivity.this, errInfo, view_empty, FavorDetailActivity.this);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 初始化优惠模块
     */
    private void initFavorModule() {
        // Starts the recommendation request first, so it runs while the favor views below are
        // being filled in.
        gainRecommendData();
        ImageView iv_logo = (ImageView) findViewById(R.id.favor_logo);
        ImageView iv_desc = (ImageView) findViewById(R.id.favor_desc);
        TextView tv_name = (TextView) findViewById(R.id.favor_name);
        TextView tv_label = (TextView) findViewById(R.id.favor_label);
        TextView tv_sale = (TextView) findViewById(R.id.favor_sale);
        TextView tv_address = (TextView) findViewById(R.id.shop_address);
        findViewById(R.id.favor_header).setOnClickListener(this);
        findViewById(R.id.shop_tel).setOnClickListener(this);
        findViewById(R.id.favor_shop).setOnClickListener(this);
        btn_favor = (TextView) findViewById(R.id.favor_key);
        // The button is disabled and labelled for status -1 and 0. It is clickable only for status
        // 1 with stock above zero. Any other status leaves the button as the layout defines it.
        switch (favor.status) {
            case -1:
                btn_favor.setText("已下架");
                btn_favor.setEnabled(false);
                break;
            case 0:
                btn_favor.setText("未发布");
                btn_favor.setEnabled(false);
                break;
            case 1:
                if (favor.stock <= 0) {
                    btn_favor.setText("库存不足");
                    btn_favor.setEnabled(false);
                    break;
                } else {
                    btn_favor.setEnabled(true);
                    btn_favor.setOnClickListener(this);
                    btn_favor.setText("一键获取");
                }
                break;
        }
        ImageLoader.getInstance().displayImage(favor.coverUrl, iv_logo,
                ImageLoaderConfig.init(13).getDisplayImageOptions(), new ImageShowListener());
        // A favor with vipId 0 has no member tier, so the member logo view keeps its layout
        // visibility.
        if (favor.vipId != 0) {
            iv_desc.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(favor.vipLogo, iv_desc,
                    ImageLoaderConfig.init(0).getDisplayImageOptions(), new ImageShowListener());
        }
        tv_name.setText(favor.name);
        tv_label.setText(favor.label);
        tv_sale.setText(String.format(Locale.CHINA, "已领%d份", favor.sales));
        // Only the first shop's address is shown. Tapping it opens the map with every shop in the
        // list.
        tv_address.setText(shopList.get(0).address);
        tv_address.setOnClickListener(this);
        // The rules list is shown only when there are rules, one row per string, through
        // ArrayAdapter.
        if (favor.rules != null && favor.rules.size() > 0) {
            View remindLayout = findViewById(R.id.layout_favor_remind);
            remindLayout.setVisibility(View.VISIBLE);
            ((TextView) remindLayout.findViewById(R.id.list_title)).setText("获取须知");
            ListView lv_rules = (ListView) remindLayout.findViewById(R.id.list);
            lv_rules.setAdapter(new ArrayAdapter<>(this, R.layout.item_group_remind, R.id.item_group_remind, favor.rules));
        }
        if (favor.description != null && favor.description.length() != 0) {
            tv_favor_description = (TextView) findViewById(R.id.favor_description);
            findViewById(R.id.layout_favor_description).setVisibility(View.VISIBLE);
            tv_favor_description.setText(favor.description);
            // The listener stays attached for good and runs after every layout pass. This includes
            // the passes triggered by setMaxLines in onClick and by the arrow drawable set here.
            tv_favor_description.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Layout l = tv_favor_description.getLayout();
                    if (l != null) {
                        int lines = l.getLineCount();
                        // Setting the arrow lays the text out again: a layout of the same shape is left as it is.
                        Object shape = lines * 2 + (l.getEllipsisCount(lines - 1) > 0 ? 1 : 0);
                        if (shape.equals(tv_favor_description.getTag())) {
                            return;
                        }
                        tv_favor_description.setTag(shape);
                        // If the last line is ellipsized, the text is cut. Tapping will then
                        // expand it, so the down arrow is shown.
                        if (l.getEllipsisCount(lines - 1) > 0) {
                            isFold = false;
                            tv_favor_description.setOnClickListener(FavorDetailActivity.this);
                            tv_favor_description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_arrow_down_tertiary);
                        } else if (lines > 3) {
                            isFold = true;
                            tv_favor_description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_arrow_up_tertiary);
                        } else {
                            // Short text that fits needs no toggle, so both the listener and the
                            // arrow are removed.
                            tv_favor_description.setOnClickListener(null);
                            tv_favor_description.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * 初始化推荐模块
     */
    private void initRecommendModule() {
        view_recommend.setVisibility(View.VISIBLE);
        ((TextView) view_recommend.findViewById(R.id.list_title)).setText("相关推荐");
        ListView lv_recommend = (ListView) view_recommend.findViewById(R.id.list);
        // The adapter is built on recommendList, so list positions match indexes in that list.
        lv_recommend.setAdapter(new GroupLvAdapter(this, recommendList));
        lv_recommend.setOnItemClickListener(this);
    }

    /**
     * 检测是否包含会员标签
     *
     * @param vipId int
     * @return boolean
     */
    private boolean checkVipContains(int vipId) {
        // Does a linear scan of the user's member tiers. A null vipList or no matching id returns
        // false.
        boolean result = false;
        if (UserData.getInstance().vipList != null) {
            for (Vip vip : UserData.getInstance().vipList) {
                if (vip.id == vipId) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.favor_header:
                openGallery();
                break;
            case R.id.favor_key:
                // Users who are not logged in are sent to the login screen instead of making the
                // request.
                if (UserData.isEnable()) {
                    // Favors with a positive vipId can only be claimed by users who hold that
                    // tier. Other users get a toast and no request is sent.
                    if (favor.vipId > 0) {
                        if (!checkVipContains(favor.vipId)) {
                            Tools.showToast("此优惠仅专享会员享有");
                            break;
                        }
                    }
                    gainFavorTicket();
                } else {
                    Tools.showToast("请先登录");
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.shop_tel:
                dial(shopList.get(0).tel);
                break;
            case R.id.favor_shop:
                // shopList is never empty here, because this click listener is only attached in
                // initFavorModule after the size check.
                if (shopList.size() > 0) {
                    otherShop(favorId);
                } else {
                    Tools.showToast("该团购无适用店面");
                }
                break;
            case R.id.shop_address:
                // Resets ShopData's list and then fills it with this favor's shops before the map
                // screen opens.
                ShopData.resetShakeList(null);
                if (shopList != null) {
                    for (Shop shop : shopList) {
                        ShopData.addShakeItem(shop);
                    }
                }
                Intent intent = new Intent(this, ShopMapActivity.class);
                intent.putExtra("TITLE", favor.name);
                startActivity(intent);
                break;
            case R.id.favor_description:
                // Only changes maxLines. The layout listener in initFavorModule then sees the new
                // line count and updates isFold and the arrow.
                if (!isFold) {
                    tv_favor_description.setMaxLines(Integer.MAX_VALUE);
                } else {
                    tv_favor_description.setMaxLines(3);
                }
                break;
            case R.id.title_bar_return:
                finish();
                break;
        }
    }

    /**
     * 获取优惠券
     */
    private void gainFavorTicket() {
        // Disabled during the request so repeated taps cannot send duplicate claims. It is
        // re-enabled on both success and failure.
        btn_favor.setEnabled(false);
        FavorTicketBuildHttpIn in = new FavorTicketBuildHttpIn();
        in.addData("preferentialId", favorId, true);
        in.addData("userId", UserData.getInstance().id, true);
        in.setActionListener(new HttpIn.ActionListener<FavorTicketBuildHttpOut>() {
            @Override
            public void onSuccess(FavorTicketBuildHttpOut result) {
                btn_favor.setEnabled(true);
                // Shows the ticket's name and code in a QR dialog.
                new QrCodeDialog(FavorDetailActivity.this, result.ticket.name, "preferantialCoupon",
                        result.ticket.code).show();
            }

            @Override
            public void onFailure(String errInfo) {
                btn_favor.setEnabled(true);
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 拨打电话
     *
     * @param tel String
     */
    private void dial(String tel) {
        // A null or empty number shows a toast instead of opening the dialer.
        if (tel != null && tel.length() > 0) {
            Uri uri = Uri.parse("tel:" + tel);
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            // resolveActivity returns null when no installed app handles the intent, so the toast
            // replaces a startActivity that would fail.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            } else {
                Tools.showToast("该设备不支持功能");
            }
        } else {
            Tools.showToast("该商家未提供号码");
        }
    }

    /**
     * 查看其它适用商家
     *
     * @param favorId int
     */
    private void otherShop(int favorId) {
        Intent intent = new Intent(this, GroupShopActivity.class);
        // Passes the favor id under the same "FAVOR_ID" key this activity reads.
        intent.putExtra("FAVOR_ID", favorId);
        startActivity(intent);
    }

    /**
     * 展示优惠相册
     */
    private void openGallery() {
        if (favor.photoList != null && favor.photoList.size() > 0) {
            Intent intent = new Intent(this, PictureActivity.class);
            // putParcelableArrayListExtra takes an ArrayList, so the list is cast to that type
            // before it is passed.
            intent.putParcelableArrayListExtra("PICTURE_LIST", (ArrayList) favor.photoList);
            startActivity(intent);
        } else {
            Tools.showToast("未创建优惠相册");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens a new instance of this same activity for the tapped recommendation, which then
        // loads its own chain.
        Intent intent = new Intent(this, FavorDetailActivity.class);
        intent.putExtra("FAVOR_ID", recommendList.get(position).id);
        startActivity(intent);
    }

    @Override
    public void onNetError() {
        // Reruns the full load from the favor detail request onward.
        combine();
    }
}
