package com.dg11185.car;

import java.text.DecimalFormat;

/**
 * 全局常量
 */
public class Constants {

    /** 金额格式：保留两位小数 */
    public static final DecimalFormat df = new DecimalFormat("0.00");
}
