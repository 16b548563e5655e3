package com.dg11185.car.db.bean;

/**
 * 车险订单概要
 */
public class InsOrder {

    public int id;
    public int orderId;
    public String orderNo;
    public String insOrderNo;               // 保险订单号
    public int type;                        // 0为正常其他为渠道
    /**
     * Listed codes are not in numeric step order: 04 is payment failure and 06 underwriting
     * failure.
     */
    public int state;                       // 01是待报价, 02是已报价, 03是待支付, 05是已支付, 09是已完结, 06是核保失败, 04为支付失败

    public String areaNum;                  // 区域号
    public long time;                       // 城市所处时区时间

    public InsCar insCar;                   // 车
    /**
     * Fixed order by role: applicant, insured, beneficiary.
     */
    public InsUser[] insUsers;              // 用户列表[投保人，被投保人，受益人]

    public InsCompany insCompany;           // 报价公司
    public long confirmTime;                // 确认时间
    public long reviewTime;                 // 核保时间
    public String failureReason;           // 失败原因

    public String quoteScope;               // 用户所选险种组合范围 B为商业险, T为交强险, C为商业险加交强险

    public int quoteType;                   // 报价类型， 1表示用户直接填写的均价，2表示自动报价参数，3表示选择公司中的车型报价

    public String trafficOrderNo;           // 交强险投保单号
    public long trafficValidTime;           // 交强险生效时间
    public long trafficInvalidTime;         // 交强险失效时间
    public String trafficDocNo;             // 交强险下载单号

    public String commerceOrderNo;          // 商业险投保单号
    public long commerceValidTime;          // 商业险生效时间
    public long commerceInvalidTime;        // 商业险失效时间
    public String commerceDocNo;            // 商业险下载单号

    public String posPayNo;                 // 银联支付交易号

    public InsQuote insQuote;               // 保费

    public InsExpress insExpress;           // 快递
}
