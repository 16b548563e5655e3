/*
 * Action sheet for one car's insurance, with three actions and a tap-to-cancel background. Buying
 * starts CarInfoStep1Activity with an Insurance built from the car. Calling opens the dialer with
 * the order's company phone, and details opens InsuranceDetailActivity with the order code. The
 * last two need order data and, when it is missing, show a toast and leave the dialog open.
 */
package com.dg11185.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.InsOrderTiny;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.home.insurance.CarInfoStep1Activity;
import com.dg11185.car.home.insurance.InsuranceDetailActivity;
import com.dg11185.car.util.Tools;

/**
 * 描述：保单的操作弹出框：投保、出险电话、保单详情
 */
public class InsLaunchDialog extends Dialog implements View.OnClickListener{

    private Context mContext;
    private Car mCar;
    /**
     * May be null; the call and detail actions check it before use.
     */
    private InsOrderTiny mOrder;

    /**
     * 保险的Dialog中，构造时涉及到 车 与 保单的变量
     */
    public InsLaunchDialog(Context context,Car car, InsOrderTiny order){
        super(context, R.style.CardDialog);
        mContext = context;
        mOrder = order;
        mCar = car;
    }

    protected void onCreate(Bundle saveInstanceState){
        super.onCreate(saveInstanceState);
        setContentView(R.layout.dialog_insurance_launch);
        findViewById(R.id.dialog_insurance).setOnClickListener(this);
        findViewById(R.id.dialog_insurance_buy).setOnClickListener(this);
        findViewById(R.id.dialog_insurance_call).setOnClickListener(this);
        findViewById(R.id.dialog_insurance_detail).setOnClickListener(this);
    }

    public void onClick(View v){
        switch(v.getId()){
            // The dialog's root area, so tapping outside the buttons cancels.
            case R.id.dialog_insurance:
                cancel();
                break;
            case R.id.dialog_insurance_buy:
                Intent intent = new Intent(mContext, CarInfoStep1Activity.class);
                Insurance insurance = new Insurance(mCar);
                // The Insurance built from the car is passed under the key INSURANCE.
                intent.putExtra("INSURANCE",insurance);
                mContext.startActivity(intent);
                cancel();
                break;
            case R.id.dialog_insurance_call:
                // Needs an order whose company phone is non-empty; otherwise only a toast is
                // shown.
                if(mOrder != null && mOrder.compTel.length()!=0) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    Intent intent_call = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + mOrder.compTel));
                    mContext.startActivity(intent_call);
                    cancel();
                }else{
                    Tools.showToast("保险公司未提供出险电话");
                }
                break;
            case R.id.dialog_insurance_detail:
                // Details exist only for orders from this platform that carry an order code.
                if(mOrder != null && mOrder.isLocalPlatform && mOrder.orderCode != null) {
                    Intent intent_detail = new Intent(mContext, InsuranceDetailActivity.class);
                    // String.valueOf turns the order code into the string expected under
                    // ORDER_CODE.
                    intent_detail.putExtra("ORDER_CODE", String.valueOf(mOrder.orderCode));
                    mContext.startActivity(intent_detail);
                    cancel();
                }else{
                    Tools.showToast("非本平台保单，无法获取详情");
                }


                break;
        }
    }
}
