/*
 * Shows a month calendar and the memos of the selected day for the current car, lets the user tick
 * or untick memos and add a new one, and saves both through HTTP posts. Calendar arrows and day
 * taps trigger getMemoDays and getDayMemos, which mark the calendar's days and replace the list
 * adapter. Ticks are kept as positions in the adapter's indexList, which point into memoBeanList.
 * When another day loads, ticked memos move into pendingList and are restored if they show up
 * again. The save action joins pendingList and the ticked rows into one state-change request and
 * may also post the typed text as a new memo. Each successful post sets RESULT_OK and finishes the
 * activity, and nothing is loaded unless the user is logged in and a car number is set.
 */
package com.dg11185.car.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dg11185.car.BaseSwipeBackActivity;
import com.dg11185.car.MainApp;
import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.data.UserData;
import com.dg11185.car.home.car.CarEditActivity;
import com.dg11185.car.home.user.LoginActivity;
import com.dg11185.car.net.HttpClient;
import com.dg11185.car.net.HttpIn;
import com.dg11185.car.net.record.RecordAddMemoHttpIn;
import com.dg11185.car.net.record.RecordAddMemoHttpOut;
import com.dg11185.car.net.record.RecordMemoChangeStateHttpIn;
import com.dg11185.car.net.record.RecordMemoChangeStateHttpOut;
import com.dg11185.car.net.record.ReportMemoHttpIn;
import com.dg11185.car.net.record.ReportMemoHttpOut;
import com.dg11185.car.record.bean.MemoBean;
import com.dg11185.car.util.Tools;
import com.dg11185.car.util.ViewHolder;
import com.dg11185.ui.MonthDateView;
import com.dg11185.ui.ScrollListView;

import java.util.ArrayList;
import java.util.List;

public class MemoActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    private ImageView iv_left, iv_right;
    private MonthDateView monthDateView;
    private TextView tv_date, tv_week;

    private MemoAdapter adapter;

    /**
     * Memos of the day last loaded with a non-empty reply; the adapter's indexList holds positions
     * in it, so it is replaced only together with a new adapter.
     */
    private List<MemoBean> memoBeanList;

    /**
     * Memos flipped on an earlier loaded day, still to be sent with the current day's ticks.
     */
    private List<MemoBean> pendingList = new ArrayList<MemoBean>();

    private EditText memoEdit;
    /**
     * Day-of-month numbers that have memos in the loaded month; the list is reused across loads
     * and handed to the calendar to mark.
     */
    private List<Integer> list = null;

    private ScrollListView scrollListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list = new ArrayList<Integer>();
        TextView title = (TextView) findViewById(R.id.title_bar_title);
        title.setText(R.string.activity_memo);
        ImageView backIV = (ImageView) findViewById(R.id.title_bar_return);
        backIV.setOnClickListener(this);

        TextView save = (TextView) findViewById(R.id.title_bar_action_text);
        save.setVisibility(View.VISIBLE);
        save.setText("完成");
        save.setOnClickListener(this);

        iv_left = (ImageView) findViewById(R.id.record_memo_iv_left);
        iv_right = (ImageView) findViewById(R.id.record_memo_iv_right);
        monthDateView = (MonthDateView) findViewById(R.id.record_memo_monthDateView);
        tv_date = (TextView) findViewById(R.id.record_memo_date_text);
        tv_week = (TextView) findViewById(R.id.record_memo_week_text);

        memoEdit = (EditText) findViewById(R.id.record_memo_edit);
        scrollListView = (ScrollListView) findViewById(R.id.record_memo_list);

        monthDateView.setTextView(tv_date, tv_week);
        // Tapping a day only reloads that day's memos; the month's marked days are reloaded only
        // by the arrow buttons.
        monthDateView.setDateClick(new MonthDateView.DateClick() {
            @Override
            public void onClickOnDate() {
                getDayMemos();
            }
        });

        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);

        // When logged out nothing is requested and only a toast is shown; the save action asks for
        // login later.
        if (UserData.isEnable()) {
            getMemoDays();
            getDayMemos();

        } else {
            Tools.showToast("您还没有登录，快去登录吧");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_record_memo;
    }

    /**
     * Posts the edit box's text as a new memo for the selected day (yyyyMMdd from getDayString),
     * adding the car number when set. On failure the activity stays open with the text intact, so
     * the user can retry.
     */
    public void addMemo() {
        RecordAddMemoHttpIn httpIn;
        httpIn = new RecordAddMemoHttpIn(UserData.getInstance().id,
                getDayString(), memoEdit.getText().toString());
        if (RecordData.carNumber != null) {
            httpIn.addData("carNumber", RecordData.carNumber, true);
        }
        httpIn.setActionListener(new HttpIn.ActionListener<RecordAddMemoHttpOut>() {
            @Override
            public void onSuccess(RecordAddMemoHttpOut result) {
                Tools.showToast("保存成功");
                MemoActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast("保存失败，请检查网络");
                Tools.showLog(errInfo);
            }
        });
        HttpClient.post(httpIn);
    }

    /**
     * Sends one state-change request for several memos: memoId and state are comma-joined lists in
     * matching order, built by the save action. Success sets RESULT_OK and closes the screen;
     * failure only shows a toast and logs.
     */
    public void updateMemo(String memoId, String state) {
        RecordMemoChangeStateHttpIn memoHttpIn =
                new RecordMemoChangeStateHttpIn(UserData.getInstance().id, memoId, state);

        if (RecordData.carNumber != null) {
            memoHttpIn.addData("carNumber", RecordData.carNumber, true);
        }
        memoHttpIn.setActionListener(new HttpIn.ActionListener<RecordMemoChangeStateHttpOut>() {
            @Override
            public void onSuccess(RecordMemoChangeStateHttpOut result) {
                Tools.showToast("修改成功");
                MemoActivity.this.setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errInfo) {
                Tools.showToast("保存失败，请检查网络");
                Tools.showLog(errInfo);
            }
        });
        HttpClient.post(memoHttpIn);
    }

    /**
     * Asks for the days of the selected month (memoTime yyyyMM, request type 1) that have memos,
     * and marks them on the calendar.
     */
    public void getMemoDays() {
        if (UserData.isEnable() && RecordData.carNumber != null) {
            ReportMemoHttpIn memoHttpIn = new ReportMemoHttpIn(UserData.getInstance().id, 1);
            if (RecordData.carNumber != null) {
                memoHttpIn.addData("carNumber", RecordData.carNumber, true);
            }

            memoHttpIn.addData("memoTime", getMonthString(), true);

            memoHttpIn.setActionListener(new HttpIn.ActionListener<ReportMemoHttpOut>() {
                @Override
                public void onSuccess(ReportMemoHttpOut result) {
                    String str;
                    // An empty reply leaves list and the calendar's marks from the previous load
                    // untouched.
                    if (result.dateList.size() > 0) {
                        list.clear();
                        for (int i = 0; i < result.dateList.size(); i++) {
                            str = result.dateList.get(i);
                            // One wrapping character is cut from each end of an entry, and the
                            // rest is read as yyyyMMdd, so the day is everything from index 6 on;
                            // a trimmed value ending in "07" adds 7.
                            str = str.substring(1, str.length() - 1);
                            list.add(Integer.parseInt(str.substring(6, str.length())));
                        }

                        // Year and month come from the first entry only; the month is made
                        // zero-based ("03" gives 2) to match the calendar's getmSelMonth.
                        str = result.dateList.get(0);
                        str = str.substring(1, str.length() - 1);
                        int year = Integer.parseInt(str.substring(0, 4));
                        int month = Integer.parseInt(str.substring(4, 6)) - 1;
                        monthDateView.setDaysHasThingList(list, year, month);
                    }
                }

                @Override
                public void onFailure(String errInfo) {
                    Tools.showToast("保存失败，请检查网络");
                    Tools.showLog(errInfo);
                }
            });
            HttpClient.post(memoHttpIn);
        }
    }

    /**
     * Loads the selected day's memos (memoTime yyyyMMdd, request type 2) and rebuilds the list,
     * carrying ticks across days through pendingList.
     */
    public void getDayMemos() {
        if (UserData.isEnable() && RecordData.carNumber != null) {
            ReportMemoHttpIn memoHttpIn = new ReportMemoHttpIn(UserData.getInstance().id, 2);
            if (RecordData.carNumber != null) {
                memoHttpIn.addData("carNumber", RecordData.carNumber, true);
            }

            memoHttpIn.addData("memoTime", getDayString(), true);

            memoHttpIn.setActionListener(new HttpIn.ActionListener<ReportMemoHttpOut>() {
                @Override
                public void onSuccess(ReportMemoHttpOut result) {
                    if (result.memoList.size() > 0) {
                        if (adapter != null) {
                            // Ticks made on the day shown so far are saved as memos before
                            // memoBeanList is replaced, because their positions mean nothing in
                            // the new list.
                            for (int index : adapter.indexList) {
                                pendingList.add(memoBeanList.get(index));
                            }
                        }
                        memoBeanList = result.memoList;
                        // A new adapter on every load resets the ticked-index list; earlier ticks
                        // are kept in pendingList, or restored here when their memo is shown again.
                        adapter = new MemoAdapter(MemoActivity.this, memoBeanList);
                        for (int n = 0; n < memoBeanList.size(); n++) {
                            // pendingList is walked from the end so that remove(p) never shifts an
                            // entry not yet checked. A match copies the ticked state onto the
                            // fresh memo and marks its row as ticked again, so the memo leaves
                            // pendingList and is counted once on save.
                            for (int p = pendingList.size() - 1; p >= 0; p--) {
                                // Both ids are compared by their string form, so ids with the same
                                // text match.
                                if (("" + pendingList.get(p).ids).equals("" + memoBeanList.get(n).ids)) {
                                    memoBeanList.get(n).state = pendingList.remove(p).state;
                                    adapter.indexList.add(n);
                                }
                            }
                        }
                        scrollListView.setAdapter(adapter);
                        scrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {

                                // For a state of 0 or 1 this flips it (1 - 0 = 1, 1 - 1 = 0) and
                                // toggles the row in indexList, so a row ticked twice is back to
                                // its loaded state and is not sent.
                                memoBeanList.get(i).state = 1 - memoBeanList.get(i).state;
                                adapter.refresh(i);
                            }
                        });
                    } else {
                        // An empty day only empties the list view. clear keeps indexList and
                        // memoBeanList, so ticks from the previous day are still sent on save, or
                        // moved to pendingList by the next non-empty load.
                        if (adapter != null) {
                            adapter.clear();
                        }
                    }
                }

                @Override
                public void onFailure(String errInfo) {
                    Tools.showToast("保存失败，请检查网络");
                    Tools.showLog(errInfo);
                }
            });
            HttpClient.post(memoHttpIn);
        }

    }


    /**
     * Builds yyyyMMdd from the calendar selection, padding month and day to two digits. The month
     * is stored zero-based, so a month index of 2 and day 5 append "0305" after the year.
     */
    public String getDayString() {
        String strCurrTime = "";
        strCurrTime += (monthDateView.getmSelYear());
        if (monthDateView.getmSelMonth() + 1 < 10) {
            strCurrTime = strCurrTime + "0" + (monthDateView.getmSelMonth() + 1);
        } else {
            strCurrTime = strCurrTime + (monthDateView.getmSelMonth() + 1);
        }
        if (monthDateView.getmSelDay() < 10) {
            strCurrTime = strCurrTime + "0" + (monthDateView.getmSelDay());
        } else {
            strCurrTime = strCurrTime + (monthDateView.getmSelDay());
        }
        return strCurrTime;

    }

    /**
     * Same as getDayString without the day, giving yyyyMM for the month query.
     */
    public String getMonthString() {
        String strCurrTime = "";
        strCurrTime += (monthDateView.getmSelYear());
        if (monthDateView.getmSelMonth() + 1 < 10) {
            strCurrTime = strCurrTime + "0" + (monthDateView.getmSelMonth() + 1);
        } else {
            strCurrTime = strCurrTime + (monthDateView.getmSelMonth() + 1);
        }

        return strCurrTime;

    }

    /**
     * Lists one memo per row with a checked or unchecked icon taken from its state, and records in
     * indexList the positions the user has toggled.
     */
    class MemoAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ImageView imageView;
        private TextView textView;
        private List<MemoBean> memoList;
        boolean update = false;
        /**
         * Positions toggled since this adapter was built, in toggle order; the adapter is built
         * with memoBeanList, which the save action reads at these positions.
         */
        public List<Integer> indexList;

        public MemoAdapter(Context c, List<MemoBean> memoList) {
            inflater = LayoutInflater.from(c);
            this.memoList = memoList;
            indexList = new ArrayList<Integer>();
        }

        @Override
        public int getCount() {
            // After clear, memoList is null and the list reports no rows.
            return null != memoList ? memoList.size() : 0;
        }

        /**
         * Adds the position if it is absent and removes it if it is present, then redraws the
         * rows.
         */
        public void refresh(int index) {

            if (indexList.contains(index)) {
                // Integer.valueOf makes this remove by value; remove(int) would instead remove the
                // element at that position.
                indexList.remove(Integer.valueOf(index));

            } else {
                indexList.add(index);

            }
            notifyDataSetChanged();

        }

        public void clear() {
            memoList = null;
            update = false;
            notifyDataSetChanged();
        }

        @Override
        public MemoBean getItem(int i) {
            return memoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused, and only its icon and text are set for the new position.
            if (null == view) {
                view = inflater.inflate(R.layout.item_memo_list, null);
            }

            imageView = ViewHolder.getAdapterView(view, R.id.item_memo_img);
            // A state of 1 shows the checked icon; any other value shows unchecked.
            if (getItem(i).state == 1) {
                imageView.setImageResource(R.drawable.icon_checked2);

            } else {
                imageView.setImageResource(R.drawable.icon_unchecked2);
            }

            textView = ViewHolder.getAdapterView(view, R.id.item_memo_thing);
            textView.setText(getItem(i).memoContent);


            return view;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_return:
                // Leaves without saving; pending ticks and typed text are not sent.
                finish();
                break;
            case R.id.record_memo_iv_left:
                // Both loads run after the calendar's handler and read the year, month and day it
                // has selected at that point.
                monthDateView.onLeftClick();
                getMemoDays();
                getDayMemos();

                break;
            case R.id.record_memo_iv_right:
                monthDateView.onRightClick();
                getMemoDays();
                getDayMemos();

                break;

            case R.id.title_bar_action_text:
                // When rows were toggled, their ids and states are joined (earlier days first, then
                // indexList order) and sent first. Then the login, car and new-text checks run as
                // in the else branch, but without the prompts.
                List<MemoBean> changedList = new ArrayList<MemoBean>(pendingList);
                // pendingList is copied, so appending the current day's ticks leaves it as it is;
                // those ticks are read from memoBeanList at the adapter's positions.
                if (adapter != null) {
                    for (int index : adapter.indexList) {
                        changedList.add(memoBeanList.get(index));
                    }
                }
                if (changedList.size() > 0) {
                    String memoId, state;
                    // Memos with ids 12 and 15 ticked to states 1 and 0 give memoId "12,15" and
                    // state "1,0".
                    memoId = "" + changedList.get(0).ids;
                    state = "" + changedList.get(0).state;
                    for (int i = 1; i < changedList.size(); i++) {
                        memoId = memoId + "," + changedList.get(i).ids;
                        state = state + "," + changedList.get(i).state;
                    }

                    // The state update and any new-memo post go out independently, and whichever
                    // succeeds first finishes the activity.
                    updateMemo(memoId, state);

                    if (!UserData.isEnable()) {
                        Intent intent = new Intent(MemoActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 102);

                    } else {
                        if (RecordData.carNumber == null) {
                            Intent intent = new Intent(MainApp.getContext(), CarEditActivity.class);
                            startActivityForResult(intent, 101);
                        } else {
                            if (memoEdit.getText() != null && memoEdit.getText().toString().trim().length() != 0) {
                                addMemo();
                            }
                        }
                    }

                } else {
                    // With no ticks, each missing precondition is reported in a toast before the
                    // login or car screen opens, and empty text is refused.
                    if (!UserData.isEnable()) {
                        Tools.showToast("您还没有登录，请先登录");
                        Intent intent = new Intent(MemoActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 102);
                    } else {
                        if (RecordData.carNumber == null) {
                            Tools.showToast("没有添加车辆，请添加车辆");
                            Intent intent = new Intent(MainApp.getContext(), CarEditActivity.class);
                            startActivityForResult(intent, 101);
                        } else {
                            if (memoEdit.getText() != null && memoEdit.getText().toString().trim().length() != 0) {
                                addMemo();
                            } else {
                                Tools.showToast("请输入备忘事项再保存");
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }


    }
}
