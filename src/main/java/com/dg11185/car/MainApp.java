/*
 * Application subclass that stores itself in a static field during onCreate, so code without a
 * Context, such as CityData, can reach it through getContext(). It also sets up the image loader
 * and holds the last SMS verification code sent.
 */
package com.dg11185.car;

import android.app.Application;

import com.dg11185.car.db.bean.VerificationCode;
import com.dg11185.car.util.ImageLoaderConfig;

/**
 * 应用入口：保存全局上下文与最近一次发送的短信验证码
 */
public class MainApp extends Application {

    private static MainApp context;

    /** 最近一次发送的验证码，跨登录页实例保存 60 秒的冷却时间 */
    private VerificationCode verificationCode;

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext() returns null until this line has run.
        context = this;
        ImageLoaderConfig.initImageLoader(this);
    }

    public static MainApp getContext() {
        return context;
    }

    public VerificationCode getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(VerificationCode verificationCode) {
        this.verificationCode = verificationCode;
    }
}
