/*
 * Binds a list of BindUser entries to rows that show each user's name and mobile phone. The list
 * is held by reference, whether it comes from the constructor or from resetData, and resetData
 * refreshes every row.
 */
package com.dg11185.car.home.user;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.BindUser;

import java.util.List;

/**
 * 营销员的客户列表：姓名和手机号
 */
class ClientAdapter extends RecyclerView.Adapter<ClientAdapter.ViewHolder> {
    private LayoutInflater inflater;
    /**
     * Must not be null, because getItemCount calls size on it directly.
     */
    private List<BindUser> list;

    ClientAdapter(Context context, List<BindUser> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    /**
     * 换成新的列表（按引用保存）并刷新
     */
    void resetData(List<BindUser> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_client, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions come from getItemCount, so they stay within the list as long as it is changed
        // only together with a refresh.
        BindUser user = list.get(position);
        holder.name.setText(user.userName);
        holder.phone.setText(user.mobilePhone);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated row and reused each time the holder is rebound.
         */
        TextView name, phone;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.client_name);
            phone = (TextView) itemView.findViewById(R.id.client_phone);
        }
    }
}
