package com.dg11185.car.db.bean;

/**
 * 违章信息
 */
public class Violate {
    /** 主键 */
    public int id;
    /** 违章行为 */
    public String action;
    /** 状态 1.待缴  2.已缴  3.申请中 */
    public  int state;
    /** 车牌号 */
    public String license;
    /** 扣分 */
    public int point;
    /** 罚款数目 */
    public float fine;
    /** 时间 2015-09-10 12:32 */
    public String datetime;
    /** 地址 */
    public String place;
    /** 编号 以WZ开头(WZ20140000385) */
    public String code;
    /** 是否可以代缴 */
    public boolean canProxy;
    /** 本地罚单 */
    public boolean isLocal;
    /** 城市 */
    public String city;
    /** 省份，主要用于山东罚单确认处罚时的参数 */
    public String province;

}
