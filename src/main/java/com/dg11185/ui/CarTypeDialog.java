/*
 * Shows a dialog where the user picks a car model for an insurance company, from a preloaded list,
 * a server search result list, or a web page whose address the server returns. combine picks the
 * path. A non-empty carTypeList goes straight to the RecyclerView. Otherwise company.carTypeMode 1
 * runs doSearch, 2 runs doSearchUrl, and any other value shows a toast and dismisses. setEmptyView
 * keeps one of the progress view, failure view, list and web view visible. A web page pick arrives
 * through the nt_sendItem bridge handler and is stored as company.carType before dismissal; a
 * server check-code challenge overlays a VerificationView whose commit reruns doSearch.
 */
package com.dg11185.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.dg11185.car.R;
import com.dg11185.car.db.bean.CarType;
import com.dg11185.car.db.bean.InsCompany;
import com.dg11185.car.db.bean.InsVerification;
import com.dg11185.car.db.bean.Insurance;
import com.dg11185.car.home.insurance.CarTypeAdapter;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.car.CICPHttpIn;
import com.dg11185.car.net.car.CICPHttpOut;
import com.dg11185.car.net.car.InsCarTypeHttpIn;
import com.dg11185.car.net.car.InsCarTypeHttpOut;
import com.dg11185.car.util.Tools;
import com.dg11185.lib.base.jsbridge.BridgeHandler;
import com.dg11185.lib.base.jsbridge.BridgeWebView;
import com.dg11185.lib.base.jsbridge.CallBackFunction;
import com.dg11185.lib.base.jsbridge.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VerificationView.ICommit so the check-code view can call commit when the user submits
 * a code.
 */
public class CarTypeDialog extends Dialog implements VerificationView.ICommit{

    /**
     * Receives the chosen CarType in buildCarType, so a caller holding the same InsCompany can
     * read the result after the dialog closes.
     */
    public InsCompany company;

    private Context mContext;

    private RecyclerView recyclerView;
    private BridgeWebView webView;
    private FrameLayout contentContainer;
    private View view_progress,view_empty;

    private Insurance insurance;
    private String keyword;
    private List<CarType> carTypeList;
    private CarTypeAdapter adapter;
    private VerificationView verificationView;
    /**
     * Set when the server answers with a check-code challenge; while non-null, doSearch sends its
     * checkFlag and checkCodeStr, and the failure paths other than a new challenge reset it to
     * null.
     */
    private InsVerification insVerification;

    /**
     * Leaves carTypeList null, so initData creates an empty list and combine always goes to a
     * search chosen by carTypeMode.
     */
    public CarTypeDialog(Context context,Insurance insurance,InsCompany company,String modelName) {
        super(context, R.style.BaseDialog);
        mContext = context;
        this.insurance = insurance;
        this.company = company;
        this.keyword = modelName;
        setCanceledOnTouchOutside(false);
    }

    public CarTypeDialog(Context context,Insurance insurance,InsCompany company) {
        super(context, R.style.BaseDialog);
        mContext = context;
        this.insurance = insurance;
        this.company = company;
        // The dialog shares this list object with company, so a later doSearch clears and refills
        // the company's own list.
        this.carTypeList = company.carTypeList;
        this.keyword = insurance.carType;
        setCanceledOnTouchOutside(false);
    }

    /**
     * Leaves insurance and company null, so onCreate throws on a dialog built with this
     * constructor.
     */
    public CarTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any view work because combine and both searches dereference insurance and
        // company.
        if(insurance == null || company == null) throw new RuntimeException("参数错误");
        setContentView(R.layout.dialog_car_type);
        // initData must run before combine because combine reads carTypeList and installs the
        // adapter; initView must also come first since combine uses the views it looks up.
        initData();
        initView();
        combine();
    }

    private void initData() {
        if(carTypeList == null) carTypeList = new ArrayList<>();
        adapter = new CarTypeAdapter(mContext,carTypeList,this);
    }

    private void initView(){
        contentContainer = (FrameLayout)findViewById(R.id.content_container);
        view_progress = findViewById(R.id.progress_view);
        view_empty = findViewById(R.id.failure_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        webView = (BridgeWebView)findViewById(R.id.web_view);
    }

    private void combine(){
        initRecycleView();
        // A preloaded list skips the network and the web view entirely.
        if(carTypeList.size() > 0) setEmptyView(recyclerView);
        else{
            initWebView();
            switch (company.carTypeMode){
                case 1:
                    // Every 牌 character is stripped from the keyword before it is sent;
                    // doSearchUrl and the later retries strip it the same way.
                    doSearch(company.shortName, keyword.replaceAll("牌", ""));
                    break;
                case 2:
                    doSearchUrl(keyword);
                    break;
                default:
                    Tools.showToast("暂不支持该公司车型库");
                    dismiss();
                    break;
            }
        }
    }

    private void initRecycleView(){
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(adapter);
    }

    private void initWebView(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // A colour of 0 is fully transparent, so the dialog background shows through the page.
        webView.setBackgroundColor(0);
        webView.setDefaultHandler(new DefaultHandler());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress strictly between 10 and 90 shows the progress view and anything above
                // 90 hides it; values of 10 or less, and exactly 90, leave it unchanged, e.g. 50
                // shows, 95 hides, 90 changes nothing.
                if(10 < newProgress && newProgress < 90){
                	if(view_progress.getVisibility() != View.VISIBLE) view_progress.setVisibility(View.VISIBLE);
                }else if(newProgress > 90){
                    if (view_progress.getVisibility() != View.GONE) view_progress.setVisibility(View.GONE);
                }
            }
        });
        // The loaded page calls these handler names through the bridge: nt_sendItem with the
        // chosen model as JSON, nt_sendError on failure.
        webView.registerHandler("nt_sendItem", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Tools.showLog("Success: "+data);
                buildCarType(data);
            }
        });
        webView.registerHandler("nt_sendError", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Tools.showLog("Error: "+data);
                setEmptyView(view_empty);
            }
        });
    }

    /**
     * The opt getters return defaults for missing keys, so only text that is not a JSON object
     * reaches the catch branch; the raw text is also kept in jsonStr.
     */
    private void buildCarType(String jsonStr){
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            CarType carType = new CarType();
            carType.modelNo = jsonObject.optString("autoModelCode");
            carType.modelName =  jsonObject.optString("autoModelName");
            carType.brandName = jsonObject.optString("brandName");
            carType.newCarPrice =  jsonObject.optInt("purchasePrice");
            carType.limitLoadPerson = jsonObject.optInt("seats");
            // Exhaust volume is scaled by 1000 and truncated, e.g. 1.5 gives 1500; a missing key
            // yields NaN, which the int cast turns into 0.
            carType.gasOut = (int)(jsonObject.optDouble("exhaustMeasure")*1000);
            carType.modelFamily = jsonObject.optString("familyName");
            carType.model = jsonObject.optString("autoModelName");
            carType.wholeWeight = jsonObject.optInt("fullWeight");
            carType.loadWeight = jsonObject.optInt("");
            carType.modelDescription =  jsonObject.optString("remark");
            carType.marketTime = jsonObject.optString("firstSaleDate");
            carType.jsonStr = jsonStr;
            company.carType = carType;
            // Dismissing is the only signal of success here; the result is read from
            // company.carType.
            dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.showToast("数据解析错误");
            setEmptyView(view_empty);
        }
    }

    /**
     * Posts the car's city and keyword to get a page address, then loads it in the web view; a
     * null or empty url, or a failed request, shows the failure view instead.
     */
    private void doSearchUrl(String keyword){
        setEmptyView(view_progress);
        CICPHttpIn in = new CICPHttpIn();
        in.addData("areaNum", insurance.carCity, true);
        in.addData("keyword", keyword.replaceAll("牌",""), true);
        in.setActionListener(new HttpIn.ActionListener<CICPHttpOut>() {
            @Override
            public void onSuccess(CICPHttpOut result) {
                if(null != result.url && result.url.length() > 0) {
                    webView.loadUrl(result.url);
                    setEmptyView(webView);
                }
                else setEmptyView(view_empty);
            }

            @Override
            public void onFailure(String errInfo) {
                setEmptyView(view_empty);
            }
        });
        HttpClient.post(in);
    }

    /**
     * Shows progress, then posts a model search for the company and car, with the check code
     * attached when one is pending. Results fill carTypeList in place and refresh the adapter.
     */
    private void doSearch(String cmpShortName,String busEngineNum) {
        setEmptyView(view_progress);
        InsCarTypeHttpIn in = new InsCarTypeHttpIn(cmpShortName, insurance, busEngineNum);
        if(insVerification != null) {
            in.addData("checkNo", insVerification.checkFlag,true);
            in.addData("checkCode", insVerification.checkCodeStr,true);
        }
        in.setActionListener(new HttpIn.ActionListener<InsCarTypeHttpOut>() {
            @Override
            public void onSuccess(InsCarTypeHttpOut result) {
                // The timeout raised before posting is put back to 10000 here and on most failure
                // paths.
                HttpClient.client.setTimeout(10000);
                carTypeList.clear();
                carTypeList.addAll(result.list);
                view_empty.setTag(true);
                if (carTypeList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    setEmptyView(recyclerView);
                } else {
                    setEmptyView(view_empty);
                }
            }

            @Override
            public void onFailure(String errInfo) {
                try {
                    JSONObject response = new JSONObject(errInfo);
                    String status = response.optString("status", "ERROR");
                    response.optString("message");

                    // A response without status defaults to ERROR and so falls to the default
                    // branch.
                    switch (status) {
                        case "CARMODEL_QUERY_CHCK_CODE_ERROR":
                            insVerification = new InsVerification();
                            insVerification.parseData(response);
                            // Returns before the timeout reset, so the 40000 timeout stays while
                            // the user types the code.
                            inflateVerifyCationView();
                            return;
                        // A proxy error while a check code is pending counts as a wrong code: the
                        // code is dropped and the search reruns without it. With no pending code
                        // there is no break, so control falls through to default and the failure
                        // view is shown.
                        case "PROXY_ERROR":
                            if (insVerification != null) {
                                insVerification = null;
                                doSearch(company.shortName, keyword.replaceAll("牌", ""));
                                Tools.showToast("输入验证码有误");
                                return;
                            }
                        default:

                            break;
                    }
                    insVerification = null;
                    HttpClient.client.setTimeout(10000);
                    setEmptyView(view_empty);
                } catch (JSONException e) {
                    insVerification = null;
                    HttpClient.client.setTimeout(10000);
                    setEmptyView(view_empty);
                }
            }
        });
        // Raised before posting so this slower search gets 40 seconds; HttpClient.client is
        // shared, so other requests see this timeout until a callback lowers it again.
        HttpClient.client.setTimeout(40000);
        HttpClient.postSafe(in);
    }

    /**
     * Any view other than the failure view, progress view or list falls to the last branch and
     * shows the web view; callers pass webView for that case.
     */
    private void setEmptyView(View empty){
        if(empty == view_empty) {
            view_empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        } else if(empty == view_progress){
            view_empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            view_progress.setVisibility(View.VISIBLE);
        } else if(empty == recyclerView){
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses one VerificationView and lays its view centered over the content container. The list,
     * failure view and web view stay hidden from the preceding progress state; only the progress
     * view is hidden here.
     */
    private void inflateVerifyCationView(){
        if(verificationView == null) verificationView = new VerificationView();
        View view = verificationView.get(getContext(),insVerification,this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        verificationView.setTitle("车型查询码");
        verificationView.setTip("");
        contentContainer.addView(view, lp);
        verificationView.focus(this);
        view_progress.setVisibility(View.GONE);
    }

    /**
     * The overlay is removed before rerunning doSearch, which now attaches the code held in
     * insVerification.
     */
    @Override
    public void commit() {
        contentContainer.removeView(verificationView.getView());
        doSearch(company.shortName, keyword.replaceAll("牌", ""));
    }
}
