package com.dg11185.lib.base.bean;

/**
 * 软件版本
 * 分为当前版本，目标版本，最小兼容版本，更新日志等，实现升级提醒和强制升级
 *
 */
public class BaseVersion {
    public String platform; /*平台*/
    public int curVersionCode; /*当前版本号*/
    public String curVersionName; /*当前版本名称*/
    public int targetVersionCode; /*目标版本号*/
    public String targetVersionName; /*目标版本名称*/
    /**
     * If curVersionCode is below this, VersionHelper forces the update.
     */
    public int minVersionCode; /*版本强制升级号*/
    public String updateContent; /*更新内容*/
    public String updateUrl; /* 更新下载地址*/
    public boolean updateFromMarket; /* 更新方式：true-市场，false-网络*/
}
