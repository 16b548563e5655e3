/*
 * Binds a list of deals to grid cells showing cover image, shop name, price and distance, reusing
 * each cell's views through a Holder kept in the view tag.
 */
package com.dg11185.car.mall;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Group;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.car.util.ImageShowListener;
import com.dg11185.car.util.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

/**
 * 团购网格适配器
 */
class GroupGvAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Group> groupList;

	public GroupGvAdapter(Context context, List<Group> groupList) {
		mInflater = LayoutInflater.from(context);
		this.groupList = groupList;
	}

	@Override
	public int getCount() {
		return groupList.size();
	}

	@Override
	public Group getItem(int position) {
		return groupList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the deal's own id rather than the position.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Group item = getItem(position);

		Holder holder;
		// Views are looked up only when a new cell is inflated; recycled cells reuse the Holder
		// stored in the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_group_grid, parent, false);
			holder = new Holder();
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.group_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.shop_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.group_price);
			holder.tv_org_price = (TextView) convertView.findViewById(R.id.group_org_price);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.shop_distance);

			// The strike-through and hidden state are set once at inflate time and stay on
			// recycled cells; the original price text is still updated on every bind.
			holder.tv_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.tv_org_price.setVisibility(View.GONE);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(item.coverUrl, holder.iv_logo,
				ImageLoaderConfig.init(13).getDisplayImageOptions(), new ImageShowListener());

		holder.tv_name.setText(item.shopName);
		// One decimal with a dot separator: price 12.35 gives "￥12.4" or "￥12.3" depending on
		// rounding of the double, and 20 gives "￥20.0".
		holder.tv_price.setText(String.format(Locale.CHINA, "￥%.1f", item.price));
		holder.tv_org_price.setText(String.valueOf(item.orgPrice));
		holder.tv_distance.setText(Tools.getDistance(item.distance));

		return convertView;
	}

	static class Holder {
		ImageView iv_logo;
		TextView tv_name;
		TextView tv_price;
		TextView tv_org_price;
		TextView tv_distance;
	}
}
