/*
 * Hosts an insurer's payment page in a WebView and, once a URL shows the payment went through,
 * swaps to a result layout and polls the server for the issued order numbers. The intent extras
 * read in initData supply the start URL, the company code that decides which callback URLs count
 * as success, and the quote scope that hides one of the two order rows. initSuccessInsView can be
 * reached from the WebView callbacks, request interception or the back key. It nulls the WebView
 * reference, which onKeyDown then reads as "result screen showing", and starts checkPayment.
 * checkPayment runs a Timer-driven "出单中" animation until the status query succeeds and re-sends
 * the query every 3 seconds after each failure.
 */
package com.dg11185.car.home.insurance;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.dg11185.car.MainActivity;
import com.dg11185.car.R;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.InsPayCheckHttpIn;
import com.dg11185.car.net.car.InsPayCheckHttpOut;
import com.dg11185.car.util.Tools;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 保险安全支付页面
 */

public class WebPayActivity extends Activity implements View.OnClickListener {
    /**
     * Codes matched from the "company_name" extra in initData; any other name gives -1, and such a
     * company can then only succeed through the shared paySuccess.htm URL.
     */
    public static final int CICP = 0;
    public static final int PICC = 1;
    public static final int PAIC = 2;
    public static final int CCIC = 3;

    /** 拼装出单动画文字 */
    public static StringBuilder builder = new StringBuilder();
    private WebView webView;
    private TextView orderCommerce;                                                                 //  订单号（商业险）
    private TextView orderTraffic;                                                                  //  订单号（交强险）

    private View view_progress;                                                                     //  网页加载进度条
    private String orderNo;                                                                         //  订单号
    private String url;                                                                             //  保险地址链接
    private String quoteScope;                                                                      //  报价范围
    private String companyName;                                                                     //  保险公司（简称）
    private int companyCode;                                                                        //  保险公司（code）
    /**
     * Animation frame counter: startTimer resets it to 0, each loading frame adds one, and animStr
     * uses it modulo 3.
     */
    private int count;
    /**
     * Null means no animation and no pending retry; both the loading runnable and onFailure check
     * it before acting.
     */
    private Timer timer;                                                                            //  出单动画计时器

    // 出单的loading动画
    private Runnable loading = new Runnable() {
        @Override
        public void run() {
            // 计时已停止时出单结果已显示，之前排队的一帧不再覆盖它
            if (timer == null) return;
            // Runs on the main thread because the timer task only posts it through runOnUiThread,
            // so count and the text views are never touched from the timer thread.
            count++;
            String txt = animStr(count);
            orderTraffic.setText(txt);
            orderCommerce.setText(txt);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_pay);
        initData();
        initWebView();
    }

    /** 初始化数据 */
    private void initData() {
        // The extras have no defaults; companyName and quoteScope are later used in String
        // switches, which throw NullPointerException on null, so callers must always supply both.
        orderNo = getIntent().getStringExtra("order_no");
        url = getIntent().getStringExtra("web_url");
        quoteScope = getIntent().getStringExtra("quote_scope");
        companyName = getIntent().getStringExtra("company_name");

        // Example: "PAIC" gives companyCode 2, and any unrecognised name gives -1.
        switch (companyName) {
            case "CICP":
                companyCode = CICP;
                break;
            case "PICC":
                companyCode = PICC;
                break;
            case "PAIC":
                companyCode = PAIC;
                break;
            case "CCIC":
                companyCode = CCIC;
                break;
            default:
                companyCode = -1;
                break;
        }

        Tools.showLog(url);
    }

    /** 初始化webView */
    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        view_progress = findViewById(R.id.progress_view);

        //  允许执行javascript
        webView.getSettings().setJavaScriptEnabled(true);
        //  WebView页面加载速度优化：设置webView的渲染优先级为 HIGH
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        //  获取、存储缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.loadUrl(url);

        // 可展示进度条
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The bar is shown only while progress is strictly between 10 and 90 and hidden
                // once it passes 90; at 10 or below, or exactly 90, neither branch runs and
                // visibility stays as it was. For example, 50 shows it and 100 hides it.
                if (10 < newProgress && newProgress < 90 && view_progress.getVisibility() != View.VISIBLE) {
                    view_progress.setVisibility(View.VISIBLE);
                } else if (newProgress > 90 && view_progress.getVisibility() != View.GONE) {
                    view_progress.setVisibility(View.GONE);
                }
            }
        });

        // Android 5.0+ 适配  WebView 和 mixed content modes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
                // URLs with this scheme are handed to an external app through ACTION_VIEW; if no
                // app can handle them, the exception is only logged and the page stays as it is.
                if (urlString.startsWith("alipays:")) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                // 支付完成时的回调 -> 通过url判断支付是否完成
                if (urlString.contains("surance/nl/paySuccess.htm")) {
                    // Returning true stops the WebView from loading the success page itself,
                    // because the result layout replaces the whole screen.
                    initSuccessInsView();

                    return true;
                }

                // Every other link is loaded in this same WebView instead of an external browser.
                view.loadUrl(urlString);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error counts as abandoning payment: the user sees a toast and the
                // activity closes without setting a result.
                Tools.showLog("errorCode:" + errorCode + "\ndescription:" + description + "\nfailingUrl:" + failingUrl);
                Tools.showToast("已放弃支付操作");
                finish();
            }

            /**
             * 拦截支付完成回调的 URL
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final String urlString) {
                // This callback sees every resource request, not only top-level navigations, so
                // success is caught here even when shouldOverrideUrlLoading is not called. CICP
                // and CCIC each have their own callback URL; the paySuccess.htm check applies to
                // every company.
                if ((companyCode == CICP && urlString.contains("/mobilegateway/mobilePayAction.htm?method=merchantNotifyRedirect"))
                        || (companyCode == CCIC && urlString.contains("insurance/ccic/payCallback.do"))
                        || urlString.contains("surance/nl/paySuccess.htm")) {
                    // The WebView can call this off the main thread, and views may only be rebuilt
                    // on the UI thread, so the switch is posted there; the else branch covers a
                    // call that is already on the main thread.
                    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initSuccessInsView();
                            }
                        });
                    } else {
                        initSuccessInsView();
                    }

                    // Returning null lets the WebView go on and fetch the request normally.
                    return null;
                }

                return super.shouldInterceptRequest(view, urlString);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书校验失败时拒绝加载
            }
        });
    }

    /** 发起查询支付结果,网络不稳定、连接超时等会导致无法检测支付状态 */
    private void checkPayment() {
        startTimer();     // 去查支付状态，从此刻就得转loading

        // 去查支付状态
        final InsPayCheckHttpIn in = new InsPayCheckHttpIn();
        in.addData("orderNo", orderNo, true);
        in.addData("insrncComp", companyName, true);
        in.setActionListener(new HttpIn.ActionListener<InsPayCheckHttpOut>() {
            @Override
            public void onSuccess(InsPayCheckHttpOut result) {
                // 订单已回调状态
                stopTimer();

                // Each filled-in order number is shown at 14sp in its own colour; a null or empty
                // number shows "未投保". An unpaid result marks both rows "出单失败".
                if (result.isPay) { // 已支付
                    if (result.trafficOrdNo != null && result.trafficOrdNo.length() > 0) {
                        orderTraffic.setTextColor(getResources().getColor(R.color.primary_yellow));
                        orderTraffic.setTextSize(14);
                        orderTraffic.setText(result.trafficOrdNo);
                    } else {
                        orderTraffic.setText("未投保");
                    }

                    if (result.busOrdNo != null && result.busOrdNo.length() > 0) {
                        orderCommerce.setTextColor(getResources().getColor(R.color.primary_default));
                        orderCommerce.setTextSize(14);
                        orderCommerce.setText(result.busOrdNo);
                    } else {
                        orderCommerce.setText("未投保");
                    }
                } else {
                    orderTraffic.setText("出单失败");
                    orderCommerce.setText("出单失败");
                }

                // 按钮点击查详情
                findViewById(R.id.insurance_order_detail).setEnabled(true);
            }

            @Override
            public void onFailure(String errInfo) {
                // After a failure the animation timer is still running, so it is reused; stopTimer
                // sets it to null once the screen is destroyed, so no retry is scheduled then.
                if (timer == null) {
                    return;
                }

                // 3 秒后重新查询
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                HttpClient.post(in);
                            }
                        });
                    }
                }, 3000);
            }
        });

        // First query; later attempts are sent only from the onFailure retry.
        HttpClient.post(in);
    }

    /** 初始化支付成功的view */
    private void initSuccessInsView() {
        // RESULT_OK is set as soon as the success layout appears, before the server's answer; the
        // checkPayment result does not change it.
        setResult(RESULT_OK);
        // A null webView is the flag onKeyDown uses to know the result layout is showing; after
        // setContentView the old WebView is no longer part of the window.
        webView = null;
        setContentView(R.layout.activity_pay_success);
        ((TextView) findViewById(R.id.title_bar_title)).setText("支付成功");

        orderTraffic = (TextView) findViewById(R.id.insurance_traffic_order_code);
        orderCommerce = (TextView) findViewById(R.id.insurance_commerce_order_code);

        // "B" hides the traffic row and "F" hides the commerce row; any other value keeps both
        // visible.
        switch (quoteScope) {
            case "B":          // 只商业险
                findViewById(R.id.insurance_traffic_order_code_layout).setVisibility(View.GONE);
                break;
            case "F":          // 只交强险
                findViewById(R.id.insurance_commerce_order_code_layout).setVisibility(View.GONE);
                break;
            default:           // 交强险、商业险都有
                break;
        }

        findViewById(R.id.title_bar_return).setOnClickListener(this);
        Button button = (Button) findViewById(R.id.insurance_order_detail);
        button.setOnClickListener(this);
        // Stays disabled until checkPayment's onSuccess enables it, so order details can't be
        // opened before the status is known.
        button.setEnabled(false);

        // 查询支付结果。
        checkPayment();
    }

    /** 拼装需要的字符串 */
    private static String animStr(int count) {
        // The buffer is a shared static that is cleared on each call. Example: count 1 gives rest
        // 1, so i = 0 and 1 add dots and i = 2 adds a space, giving "出单中.. ". Count 3 gives "出单中.
        // ". The padding keeps the string at six characters on every frame.
        builder.delete(0, builder.length());
        builder.append("出单中");
        int rest = count % 3;
        for (int i = 0; i < 3; i++) {
            if (i < rest + 1) {
                builder.append(".");
            } else {
                builder.append(" ");
            }
        }

        return builder.toString();
    }

    /** 支付动画 */
    private void startTimer() {
        // An existing timer is reused, and the new repeating task is added to whatever it already
        // runs; the Timer thread is non-daemon and named "loading".
        if (timer == null) {
            timer = new Timer("loading", false);
        }

        count = 0;
        // The first frame comes after 10 ms, then one every 500 ms; the task itself only posts the
        // loading runnable to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(loading);
            }
        }, 10, 500);
    }

    /** 停止动画 */
    private void stopTimer() {
        if (timer != null) {
            // cancel drops every scheduled task, including a pending payment retry. Setting the
            // field to null afterwards makes frames already queued on the UI thread, and any later
            // onFailure, do nothing.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Activity onDestroy
     */
    @Override
    protected void onDestroy() {
        // Stopping here ends the non-daemon timer thread and any pending retry along with the
        // screen.
        stopTimer();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.insurance_order_detail:   // 查看订单详情

                // MainActivity is started before the detail screen and this activity then
                // finishes, so the detail screen opens on top of the main screen rather than this
                // one.
                startActivity(new Intent(this, MainActivity.class));

                // 跳转订单 (ORDER_CODE)
                Intent i = new Intent(this, InsuranceDetailActivity.class);
                i.putExtra("ORDER_CODE", orderNo);
                startActivity(i);

                finish();
                break;
            case R.id.title_bar_return:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The result layout is showing, so back leaves to the main screen instead of going
            // back in page history.
            if (webView == null) {
                startActivity(new Intent(this, MainActivity.class));
                finish();

                return true;
            }

            // 已经完成支付，直接跳到支付成功页面
            if (paySuccess()) {
                webView = null;
                initSuccessInsView();

                return true;
            }

            // 网页可后退时后退
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /** 检测渠道支付完成通知 */
    private boolean paySuccess() {
        // getUrl can return null before any page has loaded, in which case no payment is reported.
        url = webView.getUrl();
        if (url == null) {
            return false;
        }

        // paySuccess overwrites the url field with the current page address. Success URLs differ
        // per company: the CICP page here is not the one intercepted in shouldInterceptRequest,
        // PAIC is matched only here, and paySuccess.htm counts for every company, including code
        // -1.
        return (companyCode == CICP && url.contains("mobileCreditPayAction.htm"))
                || (companyCode == PAIC && url.contains("epcis_nps/scpMobilePay.do"))
                || (companyCode == CCIC && url.contains("insurance/ccic/payCallback.do"))
                || (url.contains("surance/nl/paySuccess.htm"));
    }
}
