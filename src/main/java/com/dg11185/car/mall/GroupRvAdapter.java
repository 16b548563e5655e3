/*
 * Feeds a RecyclerView in one of two modes chosen by isMall. In mall mode the first three
 * positions are headers: an ad banner, an industry classify panel and a group/favor tab row. List
 * rows follow, offset by three; once isFirst is cleared and both lists are empty, an
 * empty/progress row replaces the classify panel. The fragment constructor builds the ad and
 * classify views once, and the adapter moves them between holders. gainAdData and gainIndustryData
 * post requests whose callbacks update the shared loading and errorInfo state and refresh the
 * adapter. In the other mode only groups are listed, each tagged as a favorited shop or group, and
 * update removes the row last opened through onClick.
 */
package com.dg11185.car.mall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.db.bean.Favor;
import com.dg11185.car.db.bean.Group;
import com.dg11185.car.db.bean.Industry;
import com.dg11185.car.db.dao.IndustryDao;
import com.dg11185.car.mall.user.FavoriteActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.AdHttpIn;
import com.dg11185.car.net.mall.AdHttpOut;
import com.dg11185.car.net.mall.IndustryHttpIn;
import com.dg11185.car.net.mall.IndustryHttpOut;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.dg11185.car.util.Logger;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.AdControl;
import com.dg11185.ui.ClassifyView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

public class GroupRvAdapter extends RecyclerView.Adapter<GroupRvAdapter.ViewHolder> implements Tools.OnNetCheckListener {

    private final Context mContext;

    private final LayoutInflater mLayoutInflater;
    /**
     * In mall mode only one of the two lists is displayed at a time, chosen by groupCheck.
     */
    private List<Group> groupList;
    private List<Favor> favorList;
    private boolean isMall;
    /**
     * Adapter position of the row last opened in non-mall mode, or -1 when there is none; update
     * consumes it.
     */
    private int position;
    /**
     * True displays groupList and false displays favorList. The tab row flips it, and getItemCount
     * and the tab binding force it when one list is empty.
     */
    private boolean groupCheck;

    /**
     * Set only while the industry request runs; while it is true the empty row does not show its
     * empty message.
     */
    private boolean mallListLoading;
    private AdControl adControl;
    private View classifyRootView;
    private ClassifyView classifyView;
    private List<Industry> industryList;
    /**
     * Drives the progress bar in the empty row. Both requests set and clear this one flag, so
     * whichever finishes first hides the progress.
     */
    private boolean loading;
    private MallFragment mFragment;
    /**
     * Text of the last request failure, cleared on a successful response and shown in the empty
     * row.
     */
    private String errorInfo;

    /**
     * While true, position 1 stays the classify panel even if both lists are empty; only the
     * setter clears it.
     */
    private boolean isFirst = true;

    /**
     * Builds no ad or classify views and keeps no fragment; those exist only when the fragment
     * constructor runs with isMall set.
     */
    public GroupRvAdapter(Context mContext, List<Group> groupList, List<Favor> favorList, boolean isMall) {
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
        this.groupList = groupList;
        this.favorList = favorList;
        this.isMall = isMall;
        this.position = -1;
        groupCheck = true;
    }

    GroupRvAdapter(MallFragment mFragment, List<Group> groupList, List<Favor> favorList, boolean isMall) {
        this.mFragment = mFragment;
        this.mContext = mFragment.getActivity();
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
        this.groupList = groupList;
        this.favorList = favorList;
        this.isMall = isMall;
        this.position = -1;
        groupCheck = true;
        // Mall mode starts with loading true, so the empty row shows progress until a request
        // returns.
        if (isMall) {
            loading = true;
            adControl = new AdControl(mContext);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adControl.setLayoutParams(lp);
            // The banner starts with no ad list; gainAdData passes the fetched list later.
            adControl.initData(null, 2.2058823f);
            // Inflated without a parent and kept for the adapter's lifetime, so onCreateViewHolder
            // can hand the same view to a new holder.
            classifyRootView = mLayoutInflater.inflate(R.layout.item_shop_classify, null, false);
            classifyView = (ClassifyView) classifyRootView.findViewById(R.id.classify_view);
            // industryList has not been assigned yet here; gainIndustryData or updateIndustryData
            // fill the panel later.
            classifyView.initData(industryList);
        }
    }

    /**
     * Removes the row recorded by onClick and clears the record, so a second call removes nothing.
     * It then reports whether the group list is empty; with no recorded row it only reports
     * emptiness.
     */
    public boolean update() {
        if (position >= 0) {
            groupList.remove(position);
            position = -1;
            notifyDataSetChanged();
        }
        return groupList.size() == 0;
    }

    void setLoading(boolean loading) {
        this.loading = loading;
    }

    void setIsFirst(boolean bool) {
        this.isFirst = bool;
    }

    /**
     * Requests the ad list for the current city's area. Both callbacks refresh the adapter, so the
     * empty row re-renders with the new loading and error state.
     */
    void gainAdData() {
        loading = true;
        AdHttpIn adHttpIn = new AdHttpIn();
        adHttpIn.addData("areaNum", CityData.getInstance().currentCity.area, true);
        adHttpIn.addData("code", "app_merchant_index", true);
        adHttpIn.setActionListener(new HttpIn.ActionListener<AdHttpOut>() {
            @Override
            public void onSuccess(AdHttpOut result) {
                loading = false;
                // Replaces the initial empty banner data with the fetched ads.
                adControl.initData(result.adList, 0f);
                errorInfo = null;
                notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errInfo) {
                loading = false;
                errorInfo = errInfo;
                notifyDataSetChanged();
            }
        });
        HttpClient.post(adHttpIn);
    }

    /**
     * Requests the industry list for the current city's area. It sets mallListLoading alongside
     * loading, so the empty message stays hidden until this request ends.
     */
    void gainIndustryData() {
        loading = true;
        mallListLoading = true;
        IndustryHttpIn industryHttpIn = new IndustryHttpIn();
        industryHttpIn.addData("areaNum", CityData.getInstance().currentCity.area, true);
        industryHttpIn.setActionListener(new HttpIn.ActionListener<IndustryHttpOut>() {
            @Override
            public void onSuccess(IndustryHttpOut result) {
                loading = false;
                mallListLoading = false;
                industryList = result.list;
                // The fetched list goes to IndustryDao before the panel is refreshed.
                IndustryDao.getInstance().updateDataVersion(result.list, true);
                if (classifyView != null) {
                    classifyView.initData(industryList);
                }
                errorInfo = null;
                notifyDataSetChanged();
                // Position 1 holds the classify panel in mall mode.
                notifyItemChanged(1);
            }

            @Override
            public void onFailure(String errInfo) {
                loading = false;
                mallListLoading = false;
                errorInfo = errInfo;
                notifyDataSetChanged();
            }
        });
        HttpClient.post(industryHttpIn);
    }

    /**
     * Stores the list without notifying the adapter and updates the shared classify view directly,
     * not through a rebind.
     */
    void updateIndustryData(List<Industry> list) {
        industryList = list;
        if (classifyView != null) {
            classifyView.initData(industryList);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // mall: 0 ad, 1 classify, 2 tab, 3 empty; 4 list item
        if (isMall) {
            // Example with both lists empty and isFirst false: getItemCount returns 2, position 0
            // is the ad (type 0) and position 1 becomes the empty row (type 3). With isFirst true,
            // position 1 stays the classify panel.
            if (!isFirst && position == 1 && groupList.size() == 0 && favorList.size() == 0) {
                return 3;
            }
            // Positions 0-2 map straight to header types 0-2; every other position, and every
            // position outside mall mode, is a list row.
            if (position < 3) {
                return position;
            }
        }
        return 4;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // The ad and classify views are single shared instances, and detaching them when their
        // holder is recycled lets another holder attach them. For type 0 the holder's itemView is
        // adControl itself, so its parent is the one removed from.
        if (holder.viewType == 0 && holder.itemView.getParent() != null) {
            ViewGroup tmp = (ViewGroup) adControl.getParent();
            tmp.removeView(adControl);
        }
        if (holder.viewType == 1 && classifyRootView.getParent() != null) {
            ViewGroup tmp = (ViewGroup) classifyRootView.getParent();
            tmp.removeView(classifyRootView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView;
        switch (viewType) {
            case 0:
                // A View can have only one parent, and adding one that still has a parent throws,
                // so the shared banner is first detached from any earlier holder.
                if (adControl.getParent() != null) {
                    ViewGroup tmp = (ViewGroup) adControl.getParent();
                    tmp.removeView(adControl);
                }
                rootView = adControl;
                break;
            case 1:
                // Same detach step for the shared classify panel.
                if (classifyRootView.getParent() != null) {
                    ViewGroup tmp = (ViewGroup) classifyRootView.getParent();
                    tmp.removeView(classifyRootView);
                }
                rootView = classifyRootView;
                break;
            case 2:
                rootView = mLayoutInflater.inflate(R.layout.item_shop_tab, parent, false);
                break;
            case 3:
                rootView = mLayoutInflater.inflate(R.layout.item_shop_empty, parent, false);
                break;
            default:
                rootView = mLayoutInflater.inflate(R.layout.item_shop_group, parent, false);
        }
        return new ViewHolder(rootView, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Group group = null;
        Favor favor = null;
        if (isMall) {
            // In mall mode, types 0 and 1 bind nothing here because the request callbacks update
            // their shared views directly. Only the tab and empty rows are bound before returning.
            if (holder.viewType != 4) {
                if (holder.viewType == 2) {
                    // With no favors, the group tab is shown alone as a disabled, transparent
                    // label and groups are forced on; the next branch mirrors this when there are
                    // no groups.
                    if (favorList.size() == 0) {
                        holder.rb_favor.setVisibility(View.GONE);
                        holder.rb_group.setVisibility(View.VISIBLE);
                        holder.rb_group.setBackgroundResource(android.R.color.transparent);
                        holder.rb_group.setEnabled(false);
                        groupCheck = true;
                    } else if (groupList.size() == 0) {
                        holder.rb_group.setVisibility(View.GONE);
                        holder.rb_favor.setVisibility(View.VISIBLE);
                        holder.rb_favor.setBackgroundResource(android.R.color.transparent);
                        holder.rb_favor.setEnabled(false);
                        groupCheck = false;
                    } else {
                        holder.rb_group.setVisibility(View.VISIBLE);
                        holder.rb_favor.setVisibility(View.VISIBLE);
                        holder.rb_group.setEnabled(true);
                        holder.rb_favor.setEnabled(true);
                        holder.rb_group.setBackgroundResource(R.drawable.bg_radio_button);
                        holder.rb_favor.setBackgroundResource(R.drawable.bg_radio_button);
                    }
                } else if (holder.viewType == 3) {
                    Logger.e("loading " + loading);
                    // Progress shows only while loading. The empty message appears when neither
                    // flag is set, and a stored error then overrides its text.
                    holder.view_progress.setVisibility(loading ? View.VISIBLE : View.GONE);
                    if (loading) {
                        holder.view_empty.setVisibility(View.GONE);
                    } else if (!mallListLoading) {
                        holder.view_empty.setVisibility(View.VISIBLE);
                        holder.view_empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_mall, 0, 0);
                        holder.view_empty.setText("当前城市特惠商家即将上线！");
                        holder.view_empty.setOnClickListener(null);
                    }
                    // Checked after the empty branch so a failure replaces the empty message.
                    // Tools.checkNetStatus receives this adapter as the listener, whose onNetError
                    // asks the fragment to reload.
                    if (errorInfo != null && !loading) {
                        holder.view_empty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_empty_mall, 0, 0);
                        holder.view_empty.setText(errorInfo);
                        Tools.checkNetStatus((Activity) mContext, errorInfo, holder.view_empty, this);
                    }
                }
                return;
            }
            // List rows start after the three headers, so position 3 maps to index 0 of the
            // displayed list.
            if (groupCheck) {
                group = groupList.get(position - 3);
            } else {
                favor = favorList.get(position - 3);
            }
        }else {
            // Non-mall rows index the group list directly and carry a shop or group favorite tag.
            holder.view_tag.setVisibility(View.VISIBLE);
            group = groupList.get(position);
            if (group.isShopFavorite){
                holder.view_tag.setBackgroundResource(R.drawable.ic_favorite_shop);
            }else {
                holder.view_tag.setBackgroundResource(R.drawable.ic_favorite_group);
            }
        }
        if (groupCheck && group != null) {
            // group cover image
            ImageLoader.getInstance().displayImage(group.coverUrl, holder.iv_group_logo, ImageLoaderConfig
                    .init(11).getDisplayImageOptions(), new ImageShowListener());
            holder.iv_group_desc.setVisibility(View.GONE);
            holder.tv_shop_name.setText(group.shopName);
            // group name
            holder.tv_group_name.setText(group.name);
            // Mall rows always show the price and the original price; non-mall rows fall back to
            // the landmark text or hide the prices.
            if (isMall){
                SpannableStringBuilder ssb = new SpannableStringBuilder("￥" + group.price);
                ssb.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(new AbsoluteSizeSpan(20, true), 1, ssb.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.tv_price.setText(ssb);
                holder.tv_org_price.setVisibility(View.VISIBLE);
                // original price
                holder.tv_org_price.setText(String.valueOf(group.orgPrice));
            }else {
                // INVISIBLE keeps the hidden views' space in the layout, unlike GONE.
                if (group.landMark != null){
                    holder.tv_price.setText(group.landMark);
                    holder.tv_price.setVisibility(View.VISIBLE);
                    holder.tv_org_price.setVisibility(View.INVISIBLE);
                }else {
                    // Example: price 0 and orgPrice 0 with no landmark hides both price views,
                    // while price 0 with orgPrice 50 still shows "￥0.0" and "50.0".
                    if (group.price > 0f || group.orgPrice > 0f){
                        SpannableStringBuilder ssb = new SpannableStringBuilder("￥" + group.price);
                        ssb.setSpan(new AbsoluteSizeSpan(14, true), 0, 1,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        ssb.setSpan(new AbsoluteSizeSpan(20, true), 1, ssb.length(),
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        holder.tv_price.setText(ssb);
                        holder.tv_price.setVisibility(View.VISIBLE);
                        holder.tv_org_price.setVisibility(View.VISIBLE);
                        // original price
                        holder.tv_org_price.setText(String.valueOf(group.orgPrice));
                    }else {
                        holder.tv_price.setVisibility(View.INVISIBLE);
                        holder.tv_org_price.setVisibility(View.INVISIBLE);
                    }
                }

            }
            // sale count
            if (group.sales > 0 || isMall){
                holder.tv_sale_count.setText(String.format(Locale.CHINA, "已售%d份", group.sales));
                holder.tv_sale_count.setVisibility(View.VISIBLE);
            }else {
                holder.tv_sale_count.setVisibility(View.INVISIBLE);
            }
            // distance
            if (group.distance > 0 || isMall){
                holder.tv_shop_distance.setText(Tools.getDistance(group.distance));
                holder.tv_shop_distance.setVisibility(View.VISIBLE);
            }else {
                holder.tv_shop_distance.setVisibility(View.INVISIBLE);
            }
        } else if (!groupCheck && favor != null) {
            // favorite cover image
            ImageLoader.getInstance().displayImage(favor.coverUrl, holder.iv_group_logo, ImageLoaderConfig
                    .init(11).getDisplayImageOptions(), new ImageShowListener());
            // favorite vip
            if (favor.vipId != 0) {
                holder.iv_group_desc.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(favor.vipLogo, holder.iv_group_desc, ImageLoaderConfig
                        .init(0).getDisplayImageOptions(), new ImageShowListener());
            } else {
                holder.iv_group_desc.setVisibility(View.GONE);
            }
            // Favor rows read the shop name and distance from the nested shop object.
            holder.tv_shop_name.setText(favor.shop.name);
            // favorite name
            holder.tv_group_name.setText(favor.name);
            // hide original price
            holder.tv_org_price.setVisibility(View.GONE);
            // The label takes the price slot while the struck-through original price is hidden.
            holder.tv_price.setText(favor.label);

            // favor count
            if (favor.sales > 0){
                holder.tv_sale_count.setText(String.format(Locale.CHINA, "已领%d份", favor.sales));
                holder.tv_sale_count.setVisibility(View.VISIBLE);
            }else {
                holder.tv_sale_count.setVisibility(View.INVISIBLE);
            }
            // distance
            if (favor.shop.distance > 0){
                holder.tv_shop_distance.setText(Tools.getDistance(favor.shop.distance));
                holder.tv_shop_distance.setVisibility(View.VISIBLE);
            }else {
                holder.tv_shop_distance.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counting switches to favors when groups are empty but favors are not, so this method
        // also changes groupCheck.
        int size = 2;
        if (isMall) {
            if (groupList.size() == 0 && favorList.size() != 0) {
                groupCheck = false;
            }
            // Examples: 0 groups and 4 favors gives 7. 5 groups and 2 favors gives 8 on the group
            // tab and 5 on the favor tab. Both lists empty gives 2: the ad plus the classify or
            // empty row.
            if (groupList.size() == 0 && favorList.size() == 0) {
                size = 2;
            } else if (favorList.size() != 0 && !groupCheck) {
                size = favorList.size() + 3;
            } else {
                size = groupList.size() + 3;
            }
        } else {
            // Non-mall mode has no header rows.
            size = groupList.size();
        }
        return size;
    }

    @Override
    public long getItemId(int position) {
        // Header positions use the base adapter's default id; list rows use a group's industryId,
        // offset by three in mall mode.
        return isMall ? position < 3 ? super.getItemId(position) : groupList.get(position - 3).industryId :
                groupList.get(position).industryId;
    }

    @Override
    public void onNetError() {
        // Reached through Tools.checkNetStatus from the empty row; only the fragment constructor
        // sets mFragment.
        mFragment.onUpdate();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            RadioGroup.OnCheckedChangeListener {

        /**
         * Chosen in onCreateViewHolder; it decides which child views are looked up below and which
         * binding branch runs.
         */
        int viewType;
        // tab view
        RadioGroup radioGroup;
        RadioButton rb_group;
        RadioButton rb_favor;
        // empty view
        TextView view_empty;
        ProgressBar view_progress;
        // list item view
        ImageView iv_group_logo;
        TextView tv_shop_name;
        TextView tv_shop_distance;
        TextView tv_group_name;
        TextView tv_price;
        ImageView iv_group_desc;
        TextView tv_org_price;
        TextView tv_sale_count;
        View view_tag;

        public ViewHolder(View view, int type) {
            super(view);
            viewType = type;
            switch (type) {
                case 2:
                    radioGroup = (RadioGroup) view.findViewById(R.id.tab_host);
                    // The initial check is made before the listener is attached, so it does not
                    // trigger onCheckedChanged.
                    radioGroup.check(groupCheck ? R.id.tab_bar1 : R.id.tab_bar2);
                    radioGroup.setOnCheckedChangeListener(this);
                    rb_group = (RadioButton) radioGroup.findViewById(R.id.tab_bar1);
                    rb_favor = (RadioButton) radioGroup.findViewById(R.id.tab_bar2);
                    break;
                case 3:
                    view_empty = (TextView) view.findViewById(R.id.empty_view);
                    view_progress = (ProgressBar) view.findViewById(R.id.progress_view);
                    break;
                case 4:
                    // onClick reacts only when the clicked root view's id is item_product_layout.
                    view.setOnClickListener(this);
                    iv_group_logo = (ImageView) view.findViewById(R.id.group_logo);
                    tv_shop_name = (TextView) view.findViewById(R.id.shop_name);
                    tv_shop_distance = (TextView) view.findViewById(R.id.shop_distance);
                    tv_group_name = (TextView) view.findViewById(R.id.group_name);
                    tv_price = (TextView) view.findViewById(R.id.group_price);
                    iv_group_desc = (ImageView) view.findViewById(R.id.group_desc);
                    tv_org_price = (TextView) view.findViewById(R.id.group_org_price);
                    tv_sale_count = (TextView) view.findViewById(R.id.group_sale_count);
                    view_tag = view.findViewById(R.id.favorite_tag);
                    // Set once per holder, since every list row shows its original price struck
                    // through.
                    tv_org_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    break;
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Switching tabs changes both the item count and which list the rows read, so the
            // whole adapter is refreshed.
            switch (checkedId) {
                case R.id.tab_bar1:
                    groupCheck = true;
                    GroupRvAdapter.this.notifyDataSetChanged();
                    break;
                case R.id.tab_bar2:
                    groupCheck = false;
                    GroupRvAdapter.this.notifyDataSetChanged();
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_product_layout:
                    if (isMall) {
                        // Mall rows subtract the three header rows to find the list index.
                        if (groupCheck) {
                            Intent intent = new Intent(mContext, GroupDetailActivity.class);
                            intent.putExtra("GROUP_ID", groupList.get(getLayoutPosition() - 3).id);
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, FavorDetailActivity.class);
                            intent.putExtra("FAVOR_ID", favorList.get(getLayoutPosition() - 3).id);
                            mContext.startActivity(intent);
                        }
                    }else {
                        Group group = groupList.get(getLayoutPosition());
                        // Recorded so update can remove this row later.
                        position = getLayoutPosition();
                        if (group.isShopFavorite){
                            // Favorited shops open the shop detail and other groups the group
                            // detail. Both start for a result with FavoriteActivity's request
                            // code, which requires mContext to be an Activity.
                            Intent intent = new Intent(mContext, ShopDetailActivity.class);
                            intent.putExtra("SHOP_ID",group.id);
                            ((Activity) mContext).startActivityForResult(intent,
                                    FavoriteActivity.REQUEST_CODE_CANCEL);
                        }else {
                            Intent intent = new Intent(mContext, GroupDetailActivity.class);
                            intent.putExtra("GROUP_ID", group.id);
                            ((Activity) mContext).startActivityForResult(intent,
                                    FavoriteActivity.REQUEST_CODE_CANCEL);
                        }
                    }
                    break;
            }
        }
    }

}
