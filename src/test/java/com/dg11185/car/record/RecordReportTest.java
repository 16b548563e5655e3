package com.dg11185.car.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dg11185.car.TestApp;
import com.dg11185.car.R;
import com.dg11185.car.data.RecordData;
import com.dg11185.car.net.bean.RecordGroup;
import com.dg11185.car.record.adapter.BillExpandAdapter;
import com.dg11185.car.record.bean.ReportBean;
import com.dg11185.ui.ScrollListView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** The record tab's month: bills by date, by category, the six-month trend, month and car. */
@RunWith(RobolectricTestRunner.class)
public class RecordReportTest extends RecordTestBase {

    private static final String CAR = "粤A10001";

    /** yyyyMM of this month moved by the given number of months, with a day. */
    private static String month(int offset, String dd) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, offset);
        return String.format("%04d%02d%s", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, dd);
    }

    @Test
    public void billsByDate() {
        loginWithCars(CAR);
        for (int i = 0; i < 8; i++) {
            record(CAR, month(0, String.format("%02d", 8 - i)), 1 + i, 10 + i, "第" + i + "笔");
        }
        record(CAR, month(0, "08"), 4, 200, "加满");
        openRecordTab();
        ExpandableListView list = view(R.id.record_expandablelistview);
        BillExpandAdapter adapter = (BillExpandAdapter) list.getExpandableListAdapter();
        assertEquals(7, adapter.getGroupCount());
        RecordGroup today = adapter.getGroup(0);
        assertEquals(month(0, "08"), today.name);
        assertEquals(210f, today.money, 0.01);
        assertEquals(2, adapter.getChildrenCount(0));
        assertTrue(list.isGroupExpanded(0));
        View row = adapter.getChildView(0, 0, false, null, list);
        assertEquals("加油", ((TextView) row.findViewById(R.id.item_bill_name)).getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.record_load_more).getVisibility());
    }

    @Test
    public void monthByCategoryAndItsDetail() {
        loginWithCars(CAR);
        record(CAR, month(0, "01"), 4, 200, "");
        record(CAR, month(0, "02"), 4, 100, "高速前加油");
        record(CAR, month(0, "02"), 1, 50, "");
        record(CAR, month(-1, "03"), 4, 80, "");
        openRecordTab();
        view(R.id.record_categroy_tv).performClick();
        assertEquals(View.VISIBLE, view(R.id.record_layout1).getVisibility());
        PieChart chart = view(R.id.record_chart);
        assertEquals(2, chart.getData().getEntryCount());
        assertTrue(chart.getCenterText().toString().contains("350"));
        ScrollListView list = view(R.id.record_report_list);
        ReportBean first = (ReportBean) list.getAdapter().getItem(0);
        assertEquals("加油", first.typeName);
        assertEquals(300, first.typeMoney, 0.01);
        assertEquals("86%", first.proportion);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        ReportDetailActivity detail = (ReportDetailActivity) TestApp.next(main);
        ListView rows = (ListView) detail.findViewById(R.id.report_detail_list);
        TestApp.await(() -> text(detail, R.id.report_detail_total).startsWith("共2笔"));
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("加油", text(detail, R.id.title_bar_title));
        assertTrue(text(detail, R.id.report_detail_total).contains("300"));
    }

    @Test
    public void sixMonthTrend() {
        loginWithCars(CAR);
        record(CAR, month(0, "05"), 3, 100, "");
        record(CAR, month(-2, "05"), 3, 40, "");
        record(CAR, month(-7, "05"), 3, 999, "");
        openRecordTab();
        view(R.id.record_month_tv).performClick();
        assertEquals(View.VISIBLE, view(R.id.record_layout2).getVisibility());
        LineChart chart = view(R.id.record_chart2);
        List<Entry> points = chart.getData().getDataSets().get(0).getValues();
        assertEquals(6, points.size());
        assertEquals(11f, points.get(5).getX(), 0);
        assertEquals(100f, points.get(5).getY(), 0.01);
        assertEquals(40f, points.get(3).getY(), 0.01);
        assertEquals(0f, points.get(0).getY(), 0.01);
        String thisMonth = String.format("%02d月", Calendar.getInstance().get(Calendar.MONTH) + 1);
        assertEquals(thisMonth, chart.getXAxis().getFormattedLabel(11));
    }

    @Test
    public void changeMonthAndCar() {
        loginWithCars(CAR, "粤B20002");
        record(CAR, month(0, "01"), 4, 200, "");
        record(CAR, month(-1, "01"), 5, 80, "");
        openRecordTab();
        assertEquals(200, RecordData.totalMoney, 0.01);
        view(R.id.record_month_left).performClick();
        String[] shown = ((TextView) view(R.id.record_month_date)).getText().toString().split("/");
        assertEquals(month(-1, ""), String.format("%04d%02d", Integer.parseInt(shown[0]), Integer.parseInt(shown[1])));
        TestApp.await(() -> RecordData.totalMoney == 80);
        TestApp.await(() -> RecordData.recordGroup.size() == 1 && RecordData.recordGroup.get(0).name.equals(month(-1, "01")));
        assertEquals(View.VISIBLE, view(R.id.record_month_right).getVisibility());
        view(R.id.record_month_right).performClick();
        TestApp.await(() -> RecordData.totalMoney == 200);
        assertEquals(View.GONE, view(R.id.record_month_right).getVisibility());
        view(R.id.record_month_right).performClick();
        assertEquals("已在当前月,下月已无记录", ShadowToast.getTextOfLatestToast());

        view(R.id.title_bar_title).performClick();
        ListView cars = view(R.id.window_list_primary);
        assertEquals(2, cars.getAdapter().getCount());
        assertEquals(View.VISIBLE, view(R.id.top_sheet_touch_outside).getVisibility());
        cars.performItemClick(null, 1, 1);
        assertEquals("粤B20002", ((TextView) view(R.id.title_bar_title)).getText().toString());
        TestApp.await(() -> RecordData.totalMoney == 0 && RecordData.recordGroup.isEmpty());
        assertEquals(View.GONE, view(R.id.top_sheet_touch_outside).getVisibility());
    }

    @Test
    public void annualBill() {
        loginWithCars(CAR);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        record(CAR, year + "0101", 8, 3000, "交强险");
        record(CAR, year + "0102", 1, 30, "");
        record(CAR, (Integer.parseInt(year) - 1) + "1231", 9, 500, "");
        openRecordTab();
        view(R.id.btn_annual).performClick();
        TestApp.await(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        AnnualActivity annual = (AnnualActivity) TestApp.next(main);
        assertEquals(year + "年总支出", text(annual, R.id.annual_year));
        assertTrue(text(annual, R.id.annual_total).contains("3030"));
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) annual.findViewById(R.id.annual_list);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
