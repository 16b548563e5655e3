package com.dg11185.car.db.bean;

/**
 * 客户经理绩效实体
 */
public class Performance {

    /*绩效记录类型*/
    public int performanceType;

    public String project;//项目

    /*(团购信息)*/
    public String groupName;//项目"洗车"、"全车打蜡"等
    public String carNo;//车牌
    public String consumptionTime;//消费时间
    public String phone;//联系电话
    public int progress;//项目进度
    public String cost;//消费
    public String income;//绩效

    /*(保险信息)*/
    public String insuranceSchema;//购买方案
    public String insuranceCompany;//保险公司
    public String insuranceTrafficTime;//交强险投保起期
    public String insuranceCommerceTime;//商业险投保起期
    public String insurancePayment;//支付
    public String insuranceTax;//车船税
    public String date;//支付时间

    /** 服务类型标签列表 */
    public String favorTag;

    /** 商品名列表 */
    public String favorName;


    /**
     * Only type, project, date and income are set; every other field starts null or 0.
     */
    public Performance(int performanceType, String project, String date, String income) {
        this.performanceType = performanceType;
        this.project = project;
        this.date = date;
        this.income = income;
    }
}
