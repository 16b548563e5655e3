/*
 * Grid dialog for choosing the province character of a license plate. The constructor reads the
 * current prefix from the given TextView and builds a fixed list of abbreviations, each with an
 * enable flag. onCreate binds that list to a GridView through an inline adapter, which colors each
 * cell by its flag and marks the cell equal to the current prefix as checked. Tapping any cell,
 * enabled or not, writes its character back to the TextView and dismisses.
 */
package com.dg11185.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：车牌列表的 Dialog
 */
public class LicensePrefixDialog extends Dialog implements AdapterView.OnItemClickListener {

    /**
     * Used to resolve text colors in the adapter.
     */
    private Context context;
    private LayoutInflater mInflater;
    private TextView tv_prefix;
    private String prefix;

    private List<City> list;//该变量存储车牌的地名Item

    public LicensePrefixDialog(Context context, TextView tv_prefix) {
        super(context, R.style.CardDialog);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.tv_prefix = tv_prefix;
        // A null TextView is allowed: prefix stays null, so no cell is highlighted and nothing is
        // written back.
        if (tv_prefix != null)
            prefix = tv_prefix.getText().toString();
        initCityList();
    }

    /**
     * 初始化城市列表，创建City对象，设置其license以及enable
     */
    private void initCityList(){
        // Builds 31 entries in display order, the first 16 with enable true and the last 15 with
        // enable false.
        list = new ArrayList<>();
        list.add(new City("京",true));
        list.add(new City("津",true));
        list.add(new City("冀",true));
        list.add(new City("蒙",true));
        list.add(new City("晋",true));
        list.add(new City("陕",true));
        list.add(new City("甘",true));
        list.add(new City("宁",true));
        list.add(new City("青",true));
        list.add(new City("新",true));
        list.add(new City("黑",true));
        list.add(new City("吉",true));
        list.add(new City("辽",true));
        list.add(new City("皖",true));
        list.add(new City("鲁",true));
        list.add(new City("豫",true));
        list.add(new City("沪",false));
        list.add(new City("苏",false));
        list.add(new City("浙",false));
        list.add(new City("闽",false));
        list.add(new City("赣",false));
        list.add(new City("粤", false));
        list.add(new City("桂",false));
        list.add(new City("渝",false));
        list.add(new City("川",false));
        list.add(new City("云",false));
        list.add(new City("贵",false));
        list.add(new City("藏",false));
        list.add(new City("鄂",false));
        list.add(new City("湘",false));
        list.add(new City("琼",false));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_license_prefix);

        GridView gridView = (GridView) findViewById(R.id.license_prefix);

        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public City getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Uses the City's id field as the adapter item id.
                return getItem(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                City item = getItem(position);
                // Reuses recycled cells; the item layout's root must be a TextView for the cast
                // below.
                if (convertView == null)
                    convertView = mInflater.inflate(R.layout.item_license_prefix, parent, false);
                TextView tv_province = (TextView) convertView;
                tv_province.setText(item.license);
                //根据enable设置文字颜色
                if (item.enable)
                    tv_province.setTextColor(context.getResources().getColor(R.color.primary_green));
                else
                    tv_province.setTextColor(context.getResources().getColor(R.color.primary_yellow));
                //与当前前缀相同的车牌显示为选中样式
                if (prefix != null && prefix.length() > 0 && item.license.equals(prefix))
                    tv_province.setBackgroundResource(R.drawable.bg_button_license_prefix_checked);
                else
                    tv_province.setBackgroundResource(R.drawable.bg_button_license_prefix_normal);
                return convertView;
            }
        });

        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped entry becomes the prefix whether or not it is enabled.
        prefix = list.get(position).license;
        //将选中的车牌前缀赋值给tv_prefix
        if (tv_prefix != null)
            tv_prefix.setText(prefix);
        dismiss();
    }


}
