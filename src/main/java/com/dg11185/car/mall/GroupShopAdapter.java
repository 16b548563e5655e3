/*
 * Binds a list of shops to rows showing name, address and formatted distance, and handles taps on
 * each row's phone icon. It keeps the caller's list by reference, so the owner can append to that
 * list and call notifyDataSetChanged, or swap in a new list through resetData. One adapter
 * instance is the click listener for every phone icon and finds the shop from the position stored
 * in the icon's tag.
 */
package com.dg11185.car.mall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Shop;
import com.dg11185.car.util.Tools;

import java.util.List;

class GroupShopAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private Context context;

    private List<Shop> dataList;

    public GroupShopAdapter(Context context, List<Shop> dataList) {
        this.dataList = dataList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference and redraws; later changes only show if the caller keeps working
     * on this same list.
     */
    public void resetData(List<Shop> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Shop getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the shop's own id as the row id.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Shop item = getItem(position);
        Holder holder;
        // Rows are recycled: a row is inflated and its views cached in a Holder only when no
        // recycled view is supplied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_shop, parent, false);
            holder = new Holder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.group_shop_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.group_shop_address);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.group_shop_distance);
            holder.tv_distance_tag = (TextView) convertView.findViewById(R.id.group_shop_distance_tag);
            holder.iv_tel = (ImageView) convertView.findViewById(R.id.group_shop_tel);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // 填装数据
        holder.tv_name.setText(item.name);
        holder.tv_address.setText(item.address);
        // The tag is rewritten on every bind because a recycled row may have shown a different
        // position before.
        holder.iv_tel.setTag(position);
        holder.iv_tel.setOnClickListener(this);

        // The distance label is hidden on every bind, while the distance text itself is still
        // filled in.
        holder.tv_distance_tag.setVisibility(View.INVISIBLE);
        holder.tv_distance.setText(Tools.getDistance(item.distance));

        return convertView;
    }

    static class Holder {
        TextView tv_name; // 门店名称
        TextView tv_distance_tag; // 距离标志
        TextView tv_distance; // 距离
        TextView tv_address; // 门店地址
        ImageView iv_tel; // 门店电话
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.group_shop_tel) {
            // Reads the position stored by getView; ACTION_DIAL opens the dialer with the number
            // filled in, and a missing or empty number shows a toast instead.
            int position = (int) v.getTag();
            Shop shop = getItem(position);
            if (shop.tel != null && shop.tel.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.tel));
                context.startActivity(intent);
            } else {
                Tools.showToast("商家暂未提供号码");
            }
        }
    }
}
