/*
 * A search screen that sends a keyword request on every edit of the input box and shows the
 * matches in the recommend list. It also loads a hot-word strip once from the server and lists
 * past searches read from SearchDao. Any chosen keyword goes through doSearch, which stores it,
 * refreshes the history and opens ShopActivity in search mode; it may be typed and submitted, or
 * tapped in the matches, the hot words or the history. recordList is shared by the history adapter
 * and updateRecordList, which refills it in place. initData must run before combine, because
 * combine reads recordList and both adapters.
 */
package com.dg11185.car.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.R;
import com.dg11185.car.data.CityData;
import com.dg11185.car.db.bean.Recommend;
import com.dg11185.car.db.dao.SearchDao;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.mall.HotWordHttpIn;
import com.dg11185.car.net.mall.HotWordHttpOut;
import com.dg11185.car.net.mall.KeywordHttpIn;
import com.dg11185.car.net.mall.KeywordHttpOut;
import com.dg11185.car.util.Tools;
import com.dg11185.ui.HotWordView;

import java.util.List;

public class SearchActivity extends BaseSwipeBackActivity implements View.OnClickListener, HotWordView.OnItemClickListener,
        TextView.OnEditorActionListener, AdapterView.OnItemClickListener, TextWatcher {

    private EditText et_search;
    private ImageView iv_clear;
    private ListView lv_recommend;
    private View view_result_empty;
    private View view_empty;
    private HotWordView hotWordView;
    private View view_delete;
    /**
     * Tracks whether view_delete is currently a footer of lv_record, so the footer is never added
     * twice or removed when absent.
     */
    private boolean isDeleteViewAdded;
    private ListView lv_record;

    /**
     * This same list instance backs recordAdapter, which is why updateRecordList clears and
     * refills it rather than assigning a new list.
     */
    private List<String> recordList;

    private RecommendAdapter recommendAdapter;
    private ArrayAdapter<String> recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initUI();
        combine();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    private void initData() {
        // Starts with no data; gainKeywordSearch later fills it through setData or empties it with
        // null.
        recommendAdapter = new RecommendAdapter(this, null);
        recordList = SearchDao.getInstance().getKeywords();
        recordAdapter = new ArrayAdapter<>(this, R.layout.item_search_record, R.id.item_search_record, recordList);
        isDeleteViewAdded = false;
    }

    private void initUI() {
        lv_recommend = (ListView) findViewById(R.id.search_recommend_list); // 匹配列表
        et_search = (EditText) findViewById(R.id.title_bar_editor);         // 搜索输入框
        iv_clear = (ImageView) findViewById(R.id.title_bar_clear);

        view_result_empty = findViewById(R.id.empty_result_view);   // 无匹配提示
        view_empty = findViewById(R.id.empty_view);

        hotWordView = (HotWordView) findViewById(R.id.search_hot_word);

        lv_record = (ListView) findViewById(R.id.search_record);    // 搜索记录
        view_delete = LayoutInflater.from(this).inflate(R.layout.item_search_record_delete, lv_record, false);
    }

    private void combine() {
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        hotWordView.setOnItemClickListener(this);
        lv_recommend.setAdapter(recommendAdapter);
        lv_recommend.setOnItemClickListener(this);
        lv_recommend.setEmptyView(view_empty);

        // The clear-history footer appears only when at least one record exists, and it is added
        // before setAdapter, which older ListView versions require.
        if (recordList.size() > 0) {
            lv_record.addFooterView(view_delete, null, true);
            isDeleteViewAdded = true;
        }
        lv_record.setAdapter(recordAdapter);
        lv_record.setOnItemClickListener(this);

        lv_recommend.setOnItemClickListener(this);
        et_search.addTextChangedListener(this);
        et_search.setOnEditorActionListener(this);
        // Focus starts in the input box so typing can begin at once.
        et_search.requestFocus();
        iv_clear.setOnClickListener(this);

        gainHotWord();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Runs after every edit, including clearing the box, so the clear icon and the recommend list
     * always follow the current text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            if (iv_clear.getVisibility() == View.INVISIBLE) {
                iv_clear.setVisibility(View.VISIBLE);
            }
        } else {
            if (s.length() == 0 && iv_clear.getVisibility() == View.VISIBLE) {
                iv_clear.setVisibility(View.INVISIBLE);
            }
        }
        // Each keystroke sends its own request, and each reply replaces the adapter data in the
        // order the replies arrive.
        gainKeywordSearch();
    }

    /**
     * Asks for the hot words of the current city area and hands their keyword strings to
     * hotWordView as an array.
     */
    private void gainHotWord() {
        HotWordHttpIn in = new HotWordHttpIn();
        in.addData("areaNum", CityData.getInstance().currentCity.area, true);
        in.setActionListener(new HttpIn.ActionListener<HotWordHttpOut>() {
            @Override
            public void onSuccess(HotWordHttpOut result) {
                // The array is sized from the result list, so i never runs past it; for example,
                // three results fill hotWords[0] to hotWords[2].
                String[] hotWords = new String[result.list.size()];
                int i = 0;
                for (Recommend recommend: result.list)
                {
                    hotWords[i++] = recommend.keyword;
                }
                hotWordView.initHotWord(hotWords);
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * Picks which empty view the recommend list uses. A non-empty trimmed keyword gets the
     * no-match hint plus a request, and an empty one gets view_empty with the data cleared. The
     * current empty view is hidden first, because setEmptyView only changes which view the
     * ListView toggles, so the old one could stay on screen. For example, "  " trims to "" and
     * takes the else branch without a request.
     */
    private void gainKeywordSearch() {
        String keyword = et_search.getText().toString().trim();
        View emptyView = lv_recommend.getEmptyView();
        KeywordHttpIn in = new KeywordHttpIn();
        in.addData("areaNum", CityData.getInstance().getCurrentArea().area, true);
        if (keyword.length() > 0) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            lv_recommend.setEmptyView(view_result_empty);
            in.addData("kw", keyword, true);
            in.setActionListener(new HttpIn.ActionListener<KeywordHttpOut>() {
                @Override
                public void onSuccess(KeywordHttpOut result) {
                    // Replaces the whole recommendation list with this reply; earlier results are
                    // not kept.
                    recommendAdapter.setData(result.list);
                }

                @Override
                public void onFailure(String errInfo) {
                    Tools.showToast(errInfo);
                }
            });
            HttpClient.post(in);
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            lv_recommend.setEmptyView(view_empty);
            recommendAdapter.setData(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_bar_clear:
            // Setting empty text fires afterTextChanged, which hides this icon and clears the
            // recommend list.
            et_search.setText("");
            break;

        case R.id.title_bar_return:
            finish();
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this handler, so the parent view tells a recommendation tap from a
        // history tap.
        if (parent == lv_recommend) {
            // 推荐列表项
            doSearch(recommendAdapter.getItem(position).keyword);
        } else {
            // With the footer present, positions 0 to size-1 are records and position size is the
            // footer. For example, with three records, positions 0 to 2 search and position 3
            // deletes the history.
            if (position == recordList.size()) {
                // 删除记录
                SearchDao.getInstance().delete();
                updateRecordList();
            } else {
                // 点击记录项
                String searchKeyword = recordAdapter.getItem(position);
                doSearch(searchKeyword);
            }
        }
    }

    /**
     * A hot-word tap goes through the same search path as the lists.
     */
    @Override
    public void onItemClick(String keyword) {
        doSearch(keyword);
    }

    /**
     * 更新搜索记录数据
     */
    private void updateRecordList() {
        // Refills from SearchDao and changes the footer only on a change between empty and
        // non-empty, so its position stays equal to recordList.size().
        recordList.clear();
        recordList.addAll(SearchDao.getInstance().getKeywords());
        if (recordList.size() == 0 && isDeleteViewAdded) {
            lv_record.removeFooterView(view_delete);
            isDeleteViewAdded = false;
        } else if (recordList.size() > 0 && !isDeleteViewAdded) {
            lv_record.addFooterView(view_delete);
            isDeleteViewAdded = true;
        }
        recordAdapter.notifyDataSetChanged();
    }

    private void doSearch(String keyword) {
        // The keyword is stored and the history refreshed before leaving, so the list is current
        // when the user comes back.
        SearchDao.getInstance().insertOrUpdate(keyword);
        updateRecordList();
        // ShopActivity reads these extras; VIEW_TYPE_SEARCH makes it send SHOP_NAME as the kw
        // parameter.
        Intent intent = new Intent(this, ShopActivity.class);
        intent.putExtra("VIEW_TYPE", ShopActivity.VIEW_TYPE_SEARCH);
        intent.putExtra("SHOP_NAME", keyword);
        startActivity(intent);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action acts, yet true is returned for every action, so all of
        // them are consumed.
        switch (actionId) {
        case EditorInfo.IME_ACTION_SEARCH:
            String keyword = et_search.getText().toString().trim();
            if (keyword.length() > 0) {
                doSearch(keyword);
            }
            // The box is cleared even after a blank submit, and this triggers afterTextChanged,
            // which resets the recommend list.
            et_search.setText("");
            break;

        default:
            break;
        }
        return true;
    }
}
