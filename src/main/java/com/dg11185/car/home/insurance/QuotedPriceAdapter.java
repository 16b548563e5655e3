/*
 * Lists insurance companies as quote rows in a RecyclerView and drives each row through a quoting
 * state machine kept on its InsCompany (quotedState together with quotedType). Binding a real-time
 * row that is in state 1 moves it to state 2 and starts gainInsPriceData, which builds one price
 * request from the shared Insurance form and the company's chosen car model. The network callbacks
 * record the outcome on the company and set the new state once the progress animation ends, then
 * call notifyDataSetChanged to redraw. Row clicks open dialogs or reset the state, and the next
 * bind or an explicit call sends the request again.
 */
package com.dg11185.car.home.insurance;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dg11185.car.R;
import com.dg11185.car.data.UserData;
import com.dg11185.car.db.bean.Car;
import com.dg11185.car.db.bean.CarType;
import com.dg11185.car.db.bean.InsCompany;
import com.dg11185.car.db.bean.InsVerification;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.CarEditHttpIn;
import com.dg11185.car.net.car.CarEditHttpOut;
import com.dg11185.car.net.car.InsCarTypeHttpOut;
import com.dg11185.car.net.car.InsPriceHttpIn;
import com.dg11185.car.net.car.InsPriceHttpOut;
import com.dg11185.car.util.ImageLoaderConfig;
import com.dg11185.ui.CarTypeDialog;
import com.dg11185.ui.CircleProgressBar;
import com.dg11185.ui.CpbAnimHelper;
import com.dg11185.ui.InsVerificationDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter with one row per company in mCompanyList plus a single trailing reminder row; the same
 * list instance is mutated by callbacks and indexed by adapter position.
 */
class QuotedPriceAdapter extends RecyclerView.Adapter<QuotedPriceAdapter.ViewHolder> {

    /**
     * View type for rows backed by an InsCompany at the same index.
     */
    private static final int VIEW_TYPE_COMPANY = 1;
    /**
     * View type for the single extra row after the last company.
     */
    private static final int VIEW_TYPE_REMIND = 2;

    private LayoutInflater mInflater;
    private Context mContext;
    private List<InsCompany> mCompanyList;

    /**
     * Form data shared by every company's request; callbacks may rewrite its start dates.
     */
    private Insurance mInsurance;
    /**
     * The user's saved car whose license matches the form, or null when none matches.
     */
    private Car car;
    private SimpleDateFormat sdf;
    /**
     * True while the saved car's frame or engine code differs from the form and has not yet been
     * synced to the server.
     */
    private boolean needSaved;

    QuotedPriceAdapter(Context context, List<InsCompany> companyList, Insurance ins) {
        mContext = context;
        mCompanyList = companyList;
        mInflater = LayoutInflater.from(context);
        mInsurance = ins;
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        //需要判断我的车辆中是否存在当前车辆,以及车辆中存储的车架号和发动机号与投保输入的是否一致
        car = UserData.getInstance().getCar(mInsurance.license);
        // Example: a saved car with frame code "A" and a form with "B" gives true; a missing saved
        // car gives false, so saveCar is never reached and car is never dereferenced.
        needSaved = car != null && (car.frameCode == null || !car.frameCode.equals(mInsurance.frameCode)
                || car.engineCode == null || !car.engineCode.equals(mInsurance.engineCode));
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 companies, positions 0 to 2 are company rows and position 3 is the reminder row.
        return position < mCompanyList.size() ? VIEW_TYPE_COMPANY : VIEW_TYPE_REMIND;
    }

    /**
     * Sends the form's frame and engine codes as an edit of the saved car; the local car copy is
     * only updated after the server reports success.
     */
    private void saveCar() {
        CarEditHttpIn in = new CarEditHttpIn();
        in.addData("ids", car.id, true);
        in.addData("carNumber", car.license, true);
        in.addData("areaNum", car.areaNum, true);
        in.addData("areaName", car.areaName, true);
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("frameNo", mInsurance.frameCode, true);
        in.addData("engineNo", mInsurance.engineCode, true);
        in.setActionListener(new HttpIn.ActionListener<CarEditHttpOut>() {
            @Override
            public void onSuccess(CarEditHttpOut result) {
                // Mirror the saved values locally so the cached car matches the server.
                car.frameCode = mInsurance.frameCode;
                car.engineCode = mInsurance.engineCode;
            }

            @Override
            public void onFailure(String errInfo) {

            }
        });
        HttpClient.post(in);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reminder rows use a separate layout; the ViewHolder only looks up child views for
        // company rows.
        View rootView;
        switch (viewType) {
            case VIEW_TYPE_COMPANY:
                rootView = mInflater.inflate(R.layout.item_insurance_quoted_price30, parent, false);
                break;
            default:
                rootView = mInflater.inflate(R.layout.item_insurance_quoted_remind, parent, false);
                break;
        }
        // The view type is passed so the holder knows whether company child views exist.
        return new ViewHolder(rootView, viewType);
    }

    @Override
    public void onBindViewHolder(final QuotedPriceAdapter.ViewHolder holder, final int position) {
        // Reminder rows fall through every branch below and get no binding.
        int viewType = getItemViewType(position);
        final InsCompany company;
        if (viewType == VIEW_TYPE_COMPANY) {
            company = mCompanyList.get(position);
            //绑定对应的数据
            ImageLoader.getInstance().displayImage(company.logoUrl, holder.iv_logo,
                    ImageLoaderConfig.init(0).getDisplayImageOptions());
            holder.tv_name.setText(company.name);
            if (company.tag != null && company.tag.length() != 0) {
                holder.tv_activity.setVisibility(View.VISIBLE);
                holder.tv_activity.setText(company.tag);
            } else {
                holder.tv_activity.setVisibility(View.GONE);
            }
            // The validity date is shown only for a finished real-time quote, because only then
            // has insPrice been filled by a successful request.
            if (company.quotedType == 1 && company.quotedState == 3) {
                holder.tv_valid.setVisibility(View.VISIBLE);
                String valid = String.format("有效期：%s", company.insPrice.validDate);
                holder.tv_valid.setText(valid);
            } else {
                //不显示
                holder.tv_valid.setVisibility(View.GONE);
            }
            //设置进度条动画
            company.animHelper.setCircleProgressBar(holder.view_progress);
            // Real-time rows start quoting on their own when they are bound; non-real-time rows
            // wait for the user to press the operator button.
            if (company.quotedType == 1) {
                //实时报价
                switch (company.quotedState) {
                    case 1:
                        //开始获取报价
                        company.quotedState = 2;
                        holder.view_loaded.setVisibility(View.GONE);
                        holder.view_progress.setVisibility(View.VISIBLE);
                        holder.tv_state.setVisibility(View.VISIBLE);
                        holder.tv_state.setText("报价中");
                        holder.tv_describe.setVisibility(View.GONE);
                        holder.tv_operator.setVisibility(View.GONE);
                        holder.view_loading.setVisibility(View.VISIBLE);
                        holder.view_failure.setVisibility(View.GONE);
                        // Any return path of gainInsPriceData later sets a final state through the
                        // animation listener and redraws the list.
                        gainInsPriceData(position);
                        break;
                    case 2:
                        //正在获取报价
                        holder.view_loaded.setVisibility(View.GONE);
                        holder.view_progress.setVisibility(View.VISIBLE);
                        holder.tv_state.setVisibility(View.VISIBLE);
                        holder.tv_state.setText("报价中");
                        holder.tv_describe.setVisibility(View.GONE);
                        holder.tv_operator.setVisibility(View.GONE);
                        holder.view_loading.setVisibility(View.VISIBLE);
                        holder.view_failure.setVisibility(View.GONE);
                        break;
                    // The price area shows a fixed prompt instead of a number; tapping the row
                    // opens the detail screen that carries insPrice.
                    case 3:
                        //报价结束
                        holder.view_loading.setVisibility(View.GONE);
                        holder.view_loaded.setVisibility(View.VISIBLE);
                        holder.view_failure.setVisibility(View.GONE);
                        holder.tv_org_price.setVisibility(View.GONE);
                        holder.tv_price.setText("查看报价");
                        break;
                    case -1:
                        //获取到失败信息
                        doErrorOperation(holder, "暂无报价", null, company.remark);
                        break;
                    case -2:
                        //用户未提供车型信息
                        doErrorOperation(holder, "提交失败", "选择车型", company.remark);
                        break;
                    case -3:
                        //车辆信息出错，重新获取报价
                        doErrorOperation(holder, "提交失败", "重新报价", company.remark);
                        break;
                    case -4:
                        //车型名称出错
                        doErrorOperation(holder, "提交失败", "重选车型", company.remark);
                        break;
                    case -5:
                        //需要转保验证
                        doErrorOperation(holder, "提交失败", "转保验证", company.remark);
                        break;
                }
            } else if (company.quotedType == 2) {
                //非实时报价
                //不显示已报价区
                holder.view_loaded.setVisibility(View.GONE);
                //显示进度加载区
                holder.view_loading.setVisibility(View.VISIBLE);
                holder.tv_state.setVisibility(View.VISIBLE);
                switch (company.quotedState) {
                    case 1:
                        //开始提交报价
                        holder.view_progress.setVisibility(View.GONE);
                        holder.tv_state.setText("非实时报价");
                        holder.tv_describe.setVisibility(View.GONE);
                        holder.tv_operator.setVisibility(View.VISIBLE);
                        holder.view_failure.setVisibility(View.GONE);
                        break;
                    case 2:
                        //正在提交报价
                        holder.view_loaded.setVisibility(View.GONE);
                        holder.view_progress.setVisibility(View.VISIBLE);
                        holder.tv_state.setText("提交中");
                        holder.tv_describe.setVisibility(View.GONE);
                        holder.tv_operator.setVisibility(View.GONE);
                        holder.view_failure.setVisibility(View.GONE);
                        break;
                    case 3:
                        //结束提交报价
                        holder.view_loaded.setVisibility(View.GONE);
                        holder.view_progress.setVisibility(View.GONE);
                        // State 3 for a non-real-time row means the submission was accepted; the
                        // describe line shows the expected turnaround.
                        holder.tv_state.setText("提交成功");
                        holder.tv_describe.setVisibility(View.VISIBLE);
                        holder.tv_describe.setText("需1～2个工作日");
                        holder.tv_operator.setVisibility(View.GONE);
                        holder.view_failure.setVisibility(View.GONE);
                        break;
                    case -1:
                        //获取到失败信息
                        doErrorOperation(holder, "提交失败", null, company.remark);
                        break;
                    case -2:
                        //用户未提供车型信息
                        doErrorOperation(holder, "提交失败", "选择车型", company.remark);
                        break;
                    case -3:
                        //车辆信息出错，重新获取报价
                        doErrorOperation(holder, "提交失败", "重新报价", company.remark);
                        break;
                    case -4:
                        //车型名称出错
                        doErrorOperation(holder, "提交失败", "重选车型", company.remark);
                        break;
                    case -5:
                        //需要转保验证
                        doErrorOperation(holder, "提交失败", "转保验证", company.remark);
                        break;
                }
            }
        }
    }

    /* 显示错误信息及对应的操作 */
    private void doErrorOperation(ViewHolder holder, String state, String operation, String reason) {
        holder.view_loaded.setVisibility(View.GONE);
        holder.view_progress.setVisibility(View.GONE);
        holder.tv_state.setVisibility(View.VISIBLE);
        holder.tv_state.setText(state);
        holder.tv_describe.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(operation)) {
            holder.tv_operator.setText(operation);
            holder.tv_operator.setVisibility(View.VISIBLE);
        } else {
            holder.tv_operator.setVisibility(View.GONE);
        }
        holder.view_failure.setVisibility(View.VISIBLE);
        // The reason is formatted with %s, so the company's remark text is shown as is after the
        // prefix.
        holder.tv_failure.setText(String.format(Locale.CHINA, "原因：%s", reason));
    }

    @Override
    public int getItemCount() {
        //每个投保公司视为一个独立的Item和一个备注信息
        return mCompanyList.size() == 0 ? 0 : mCompanyList.size() + 1;
    }

    /**
     * 获取指定保险公司的报价信息
     */
    private void gainInsPriceData(final int position) {
        // The progress animation starts before any early return, because both return paths finish
        // it through startEndAnim.
        mCompanyList.get(position).animHelper.startBeginAnim();
        InsPriceHttpIn in = new InsPriceHttpIn();
        in.addData("insrncComp", mCompanyList.get(position).shortName, true);
        in.addData("quoteScope", mInsurance.quoteScope, true);  //参保范围
        in.addData("areaNum", mInsurance.carCity, true);    //投保城市
        in.addData("isNewCar", mInsurance.newCar ? 1 : 0, true);
        in.addData("chgOwnerFlag", mInsurance.transferCar ? 1 : 0, true);
        if (mInsurance.transferCar) {
            // The transfer date is only sent when the car has changed owner.
            in.addData("chgOwnerDate", mInsurance.transferDate, true);
        }
        in.addData("carNumber", mInsurance.license, true);
        in.addData("engineNo", mInsurance.engineCode, true);
        in.addData("frameNo", mInsurance.frameCode, true);
        // A CarType picked in the dialog takes precedence over anything decoded from the form's
        // model data.
        if (mCompanyList.get(position).carType == null) {
            //针对不同保险公司的车型信息提交
            try {
                // If modelNo has no "models" array, optJSONArray returns null and modelNo is
                // submitted directly.
                JSONArray jsonArray = new JSONObject(mInsurance.modelNo).optJSONArray("models");
                //modelNo车型编号
                //sessionId 可能需要提交的参数
                if (jsonArray != null && jsonArray.length() != 0) {
                    //只支持接口返回的车型信息
                    JSONObject jsonObj;
                    // The index is declared outside the loop so the check after it can tell
                    // whether the loop ended without a match.
                    int i = 0;
                    for (; i < jsonArray.length(); i++) {
                        jsonObj = jsonArray.optJSONObject(i);
                        // The first entry whose shortName equals this company's shortName supplies
                        // the model fields; later duplicates are ignored because of the break.
                        if (jsonObj.optString("shortName").equals(mCompanyList.get(position).shortName)) {
                            in.addData("modelNo", jsonObj.optString("modelNo"), true);  //车型代码
                            in.addData("newCarPrice", jsonObj.optString("newCarPrice"), true);
                            //在json数据中有modelDetail对象
                            if (!jsonObj.isNull("modelDetail")) {
                                // The model detail is sent as its JSON text when the entry holds
                                // one.
                                in.addData("modelDesc", jsonObj.optJSONObject("modelDetail").toString(), true);
                            }
                            String sessionId = jsonObj.optString("sessionId");
                            if (!TextUtils.isEmpty(sessionId)) {
                                in.addData("sessionId", sessionId, true);
                            }
                            break;
                        }
                    }
                    // Example: two model entries, neither for this company, leave i at 2, equal to
                    // the length, so the row is sent to state -2 and the user is asked to pick a
                    // model.
                    if (i == jsonArray.length()) {
                        mCompanyList.get(position).remark = "用户未选择车型";
                        mCompanyList.get(position).animHelper.startEndAnim(new CpbAnimHelper.ProgressListener() {
                            @Override
                            public void onProgressFinished() {
                                // The state is set only after the end animation runs its 500 ms;
                                // until then the row keeps showing the loading view.
                                mCompanyList.get(position).quotedState = -2;
                                notifyDataSetChanged();
                            }
                        }, 500);
                        return;
                    }
                } else {
                    //接口未返回车型信息时直接提交车型编号
                    in.addData("modelNo", mInsurance.modelNo, true);
                }
            } catch (JSONException ignore) {
                //车型编号不是json数据时直接提交
                in.addData("modelNo", mInsurance.modelNo, true);
            }
        } else {
            // Fields copied from the CarType chosen for this company through the model dialog.
            CarType carType = mCompanyList.get(position).carType;
            in.addData("modelNo", carType.modelNo, true);
            in.addData("newCarPrice", carType.newCarPrice, true);
            in.addData("modelDesc", carType.jsonStr, true);
            if (carType.sessionId != null && carType.sessionId.length() > 0) {
                in.addData("sessionId", carType.sessionId, true);
            }
        }
        //处理转保验证
        if (mCompanyList.get(position).insVerification != null) {
            // The verification object only exists after an earlier request failed with
            // TRANS_INS_CHECK_ERROR.
            InsVerification insVerification = mCompanyList.get(position).insVerification;
            // A code shorter than 4 characters is treated as not entered: the row is sent back to
            // state -5 and no price request is posted.
            if (insVerification.checkCodeStr == null || insVerification.checkCodeStr.length() < 4) {
                //用户未输入校验码
                mCompanyList.get(position).remark = insVerification.tips;
                mCompanyList.get(position).animHelper.startEndAnim(new CpbAnimHelper.ProgressListener() {
                    @Override
                    public void onProgressFinished() {
                        mCompanyList.get(position).quotedState = -5;
                        notifyDataSetChanged();
                    }
                }, 500);
                return;
            } else {
                //用户提交了转保验证信息
                in.addData("quoteOrdNo", insVerification.quoteOrdNo, true);
                in.addData("checkFlag", insVerification.checkFlag, true);
                in.addData("checkCode", insVerification.checkCodeStr, true);
            }
        }
        in.addData("telphone", mInsurance.telephone, true);
        in.addData("insrncKindsJson", mInsurance.insKind, true);
        in.addData("ownerName", mInsurance.hostName, true);
        in.addData("ownerIdentType", mInsurance.cardType, true);
        in.addData("ownerIdentNo", mInsurance.cardCode, true);
        in.addData("ownerAge", mInsurance.hostAge, true);
        in.addData("ownerSex", mInsurance.hostSex, true);
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("fuelType", mInsurance.fuelType, true);
        in.addData("limitLoadPerson", mInsurance.passengers, true);
        in.addData("regDate", mInsurance.regDate, true);
        // Both start dates are held as millisecond values and formatted as yyyy-MM-dd; after an
        // INSBGNTM_ERROR these values have been replaced by the server's dates.
        in.addData("insrncBgnTm", sdf.format(mInsurance.commerceTime), true);
        in.addData("trafficBgnTm", sdf.format(mInsurance.trafficTime), true);
        in.addData("quotePlanType", mInsurance.type, true);
        in.addData("carBrand", mInsurance.carType, true);
        // Tells the server whether this is a real-time or a non-real-time quote.
        in.addData("quoteWay", mCompanyList.get(position).quotedType, true);
        //CICP在部分地区需要额外提交的信息
        if (mCompanyList.get(position).shortName.equals("CICP") && !mInsurance.quoteScope.equals("B")) {
            if (mInsurance.carCity.startsWith("00001")) {
                // The certificate type id is zero-padded to two digits, e.g. 3 becomes "03".
                in.addData("certificateType", String.format(Locale.CHINA, "%02d", mInsurance.caTypeId), true);
                in.addData("certificateNo", mInsurance.caCode, true);
                in.addData("certificateDate", mInsurance.caDate, true);
            } else if (mInsurance.carCity.startsWith("00002")) {
                in.addData("taxPayerName", mInsurance.taxpayerName, true);
                in.addData("taxPayerIdentNo", mInsurance.taxpayerCode, true);
                in.addData("taxAuthcde", mInsurance.authCode, true);
            } else if (mInsurance.carCity.startsWith("0001900002")) {
                in.addData("taxPayerName", mInsurance.taxpayerName, true);
                in.addData("taxPayerIdentNo", mInsurance.taxpayerCode, true);
            }
        }

        in.setActionListener(new HttpIn.ActionListener<InsPriceHttpOut>() {
            @Override
            public void onSuccess(InsPriceHttpOut result) {
                // The company is read again by position when the response arrives, so the row at
                // that index receives the result.
                final InsCompany company = mCompanyList.get(position);
                company.insPrice = result.insPrice;
                company.animHelper.startEndAnim(new CpbAnimHelper.ProgressListener() {
                    @Override
                    public void onProgressFinished() {
                        // State 3 is set after the animation; on rebind a real-time row shows the
                        // quote prompt and a non-real-time row shows the submitted message.
                        company.quotedState = 3;
                        notifyDataSetChanged();
                    }
                });
                //此处车辆信息合法,如果存在在我的车辆中,需要保存
                if (needSaved) {
                    //二次标记,防止多次操作
                    needSaved = false;
                    // The flag is cleared before saving, so only the first successful quote among
                    // all companies pushes the corrected codes to the saved car.
                    saveCar();
                }
            }

            @Override
            public void onFailure(String errInfo) {
                final InsCompany company = mCompanyList.get(position);
                try {
                    // The failure text is parsed as JSON; text that is not JSON is handled by the
                    // catch below.
                    JSONObject response = new JSONObject(errInfo);
                    //NO_MODEL_ERROR	未提供车型无法报价, data中返回车型列表
                    //INSBGNTM_ERROR	起保日期有误, data中返回lastInsEndTm、lastTrafEndTm
                    //TRANS_INS_CHECK_ERROR	需要转保验证信息
                    String status = response.optString("status", "ERROR");
                    String resMsg = response.optString("message");
                    JSONObject data;
                    // The default label comes first, but Java still checks every case label before
                    // falling back to default.
                    switch (status) {
                        default:
                            // Unrecognized errors show the server message and end in state -1,
                            // where no retry button is offered.
                            company.remark = resMsg;
                            company.animHelper.startEndAnim(new CpbAnimHelper.ProgressListener() {
                                @Override
                                public void onProgressFinished() {
                                    company.quotedState = -1;
                                    notifyDataSetChanged();
                                }
                            });
                            break;
                        case "TRANS_INS_CHECK_ERROR":
                            InsVerification insVerification = new InsVerification();
                            insVerification.parseData(response);
                            company.remark = insVerification.tips;
                            // Storing the verification makes the next gainInsPriceData call send
                            // the code, or stop early while the code is shorter than 4 characters.
                            company.insVerification = insVerification;
                            company.animHelper.startEndAnim(new CpbAnimHelper.ProgressListener() {
                                @Override
                                public void onProgressFinished() {
                                    company.quotedState = -5;
                                    notifyDataSetChanged();
                                }
                            });
                            break;
                        case "NO_MODEL_ERROR":
                            InsCarTypeHttpOut out = new InsCarTypeHttpOut();
                            out.parseData(response);
                            // The returned model list is kept on the company so the model dialog
                            // for state -4 can offer it.
                            company.carTypeList = out.list;
                            company.remark = out.tips;
                            company.animHelper.startEndAnim(new CpbAnimHelper.ProgressListener() {
                                @Override
                                public void onProgressFinished() {
                                    company.quotedState = -4;
                                    notifyDataSetChanged();
                                }
                            });
                            break;
                        case "INSBGNTM_ERROR":
                            data = response.optJSONObject("data");
                            // The server returns the previous policies' end dates; they become the
                            // new start dates for both insurance types.
                            String commerceTime = data.optString("lastInsEndTm");
                            String trafficTime = data.optString("lastTrafEndTm");
                            try {
                                //更新保险起始时间
                                mInsurance.trafficTime = sdf.parse(trafficTime).getTime();
                                mInsurance.commerceTime = sdf.parse(commerceTime).getTime();
                                //看mContext是不是QuotedPriceActivity,如果是将cacheData标志为true
                                if (mContext instanceof QuotedPriceActivity) {
                                    ((QuotedPriceActivity) mContext).cacheData = true;
                                }
                            } catch (ParseException e) {
                                // If either date fails to parse, the form keeps its dates from
                                // that point on, yet the row still moves to state -3 below.
                                e.printStackTrace();
                            }
                            // The row message comes from the tips field of the error data.
                            mCompanyList.get(position).remark = data.optString("tips");
                            mCompanyList.get(position).animHelper.startEndAnim(new CpbAnimHelper.ProgressListener() {
                                @Override
                                public void onProgressFinished() {
                                    // In state -3 the button reads "重新报价"; clicking it sets state
                                    // 1, which sends the request again with the updated dates.
                                    mCompanyList.get(position).quotedState = -3;
                                    notifyDataSetChanged();
                                }
                            });
                            break;
                    }
                } catch (JSONException ignore) {
                    //无法解析的错误信息直接显示
                    company.remark = errInfo;
                    company.animHelper.startEndAnim(new CpbAnimHelper.ProgressListener() {
                        @Override
                        public void onProgressFinished() {
                            company.quotedState = -1;
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        // The request is posted with postSafe here, whereas saveCar uses post.
        HttpClient.postSafe(in);
    }

    /**
     * Holds the child views of one row and handles its clicks; for reminder rows every field stays
     * null and no listener is set.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View view_company;
        ImageView iv_logo;
        TextView tv_name;
        TextView tv_valid;
        TextView tv_activity;

        LinearLayout view_loading;
        CircleProgressBar view_progress;
        TextView tv_state;
        TextView tv_describe;
        TextView tv_operator;

        View view_loaded;
        TextView tv_price;
        TextView tv_org_price;

        View view_failure;
        TextView tv_failure;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == VIEW_TYPE_COMPANY) {
                view_company = itemView.findViewById(R.id.company_view);
                iv_logo = (ImageView) itemView.findViewById(R.id.company_logo);
                tv_name = (TextView) itemView.findViewById(R.id.company_name);
                tv_valid = (TextView) itemView.findViewById(R.id.company_valid_date);
                tv_activity = (TextView) itemView.findViewById(R.id.company_activity);

                view_loading = (LinearLayout) itemView.findViewById(R.id.quoted_loading);
                view_progress = (CircleProgressBar) itemView.findViewById(R.id.quoted_progress);
                tv_state = (TextView) itemView.findViewById(R.id.quoted_state);
                tv_describe = (TextView) itemView.findViewById(R.id.quoted_time);
                tv_operator = (TextView) itemView.findViewById(R.id.quoted_apply);
                // The operator button's label and its action both depend on the company's current
                // quotedState.
                tv_operator.setOnClickListener(this);

                view_loaded = itemView.findViewById(R.id.quoted_loaded);
                tv_price = (TextView) itemView.findViewById(R.id.quoted_price);
                tv_org_price = (TextView) itemView.findViewById(R.id.quoted_org_price);

                view_failure = itemView.findViewById(R.id.quoted_result_failure);
                tv_failure = (TextView) itemView.findViewById(R.id.result_failure_reason);
                // Tapping anywhere on the company row is handled too, but it only opens the
                // details for a finished real-time quote.
                view_company.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Only company rows register this listener, so the position is assumed to index the
            // company list; a NO_POSITION of -1 during a layout change ignores the click.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // getAdapterPosition is used instead of a position captured at bind time, so the click
            // resolves to the company currently at this row.
            final InsCompany item = mCompanyList.get(position);
            switch (v.getId()) {
                case R.id.company_view:
                    //点击跳转到报价详情页
                    if (item.quotedType == 1 && item.quotedState == 3) {
                        Intent intent = new Intent(mContext, QuotedDetailActivity.class);
                        //传递保险公司的报价信息
                        intent.putExtra("QUOTED_PRICE", item.insPrice);
                        intent.putExtra("INSURANCE", mInsurance);
                        mContext.startActivity(intent);
                    }
                    break;
                case R.id.quoted_apply:
                    //点击分为重新报价，转保验证，重选车型，选择车型，重试几种操作
                    Dialog dialog;
                    switch (item.quotedState) {
                        case -5: //转保验证
                            // The dialog edits the company's InsVerification, and its dismiss
                            // handler then reads the entered code.
                            dialog = new InsVerificationDialog(mContext, item.insVerification);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Only a code of exactly 4 characters restarts quoting;
                                    // dismissing with a shorter code leaves the row in state -5.
                                    if (item.insVerification.checkCodeStr != null
                                            && item.insVerification.checkCodeStr.length() == 4) {
                                        //进入转保验证后，用户输入正确的验证信息
                                        //恢复两种报价方式的初始状态
                                        item.quotedState = item.quotedType;
                                        //针对非实时报价重新加入提交状态
                                        if (item.quotedType == 2) {
                                            gainInsPriceData(position);
                                        }
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                            dialog.show();
                            break;
                        case -4: //重选车型
                        case -2: //选择车型
                            // The model dialog works on the company itself; a non-null carType
                            // after dismissal means a model was chosen.
                            dialog = new CarTypeDialog(mContext, mInsurance, item);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (item.carType != null) {
                                        //恢复两种报价模式的初始状态
                                        item.quotedState = item.quotedType;
                                        //针对非实时报价重新加入提交状态
                                        if (item.quotedType == 2) {
                                            gainInsPriceData(position);
                                        }
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                            dialog.show();
                            break;
                        case -3: //重新报价
                            // A real-time row requests again on the next bind. A non-real-time row
                            // returns to its waiting state, and the user then clicks case 1 to
                            // submit.
                            item.quotedState = 1;
                            notifyDataSetChanged();
                            break;
                        // Only non-real-time rows show the button in state 1, so the type check
                        // limits submission to them.
                        case 1: //重试
                            if (item.quotedType == 2) {
                                // The state moves to 2 before sending, so the redraw shows the
                                // submitting view and a bind in state 2 does not submit again.
                                item.quotedState = 2;
                                gainInsPriceData(position);
                                notifyDataSetChanged();
                            }
                            break;
                    }
                    break;
            }
        }
    }
}
