/*
 * Insurance company quote entry that sorts in ascending order through compareTo. It holds the
 * selected car type, the price and the verification data for one quote.
 */
package com.dg11185.car.db.bean;

import android.support.annotation.NonNull;

import com.dg11185.ui.CpbAnimHelper;

import java.util.List;

public class InsCompany implements Comparable<InsCompany> {

    public final static int CAR_TYPE_MODE_UNITY = 1;    // 车型报价选中用栏
    public final static int CAR_TYPE_MODE_H5 = 2;       // 车型报价用网页

    public int id;
    public String areaNum;
    public String name;
    public String shortName;
    public String logoUrl;

    public int type;        // 保险公司类型
    public int order;       // 保险公司排序
    public String remark;   // 备注
    public String tag;      // 保险公司标签

    public boolean state;   // true = 显示，否则不显示

    public int quotedType;  // 报价类型
    public List<CarType> carTypeList;
    public CarType carType; // 当前选中型号
    public int carTypeMode; // 车型报价模式
    public String payUrl;

    public int quotedState; // 险种客户最后选择的报价模式，1表示用户直接填写的均价，2表示自动报价参数，3表示选择公司中的车型报价
    public InsPrice insPrice;
    public InsVerification insVerification; // 车险验证信息

    public String orderCode;

    public CpbAnimHelper animHelper;

    public InsCompany() {

    }

    /**
     * Passing true starts quotedState at 1 and creates an animation helper; false leaves
     * quotedState at 0 and animHelper null.
     */
    public InsCompany(boolean selected) {
        if(selected) {
            quotedState = 1;
            animHelper = new CpbAnimHelper();
        }
    }

    @Override
    public int compareTo(@NonNull InsCompany another) {
        // Sorts ascending by order: order 3 against order 5 gives -2, so the first sorts ahead.
        return order - another.order;
    }
}
