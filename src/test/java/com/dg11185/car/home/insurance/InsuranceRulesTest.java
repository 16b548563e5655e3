/*
 * Checks that QuotedPriceAdapter, given one PAIC company whose transfer check code is only two
 * characters, sets quotedState to -5 and leaves insPrice empty. The car and owner are built field
 * by field to match InsuranceJobsTest's step 2 for plate A12350, and the adapter is hosted in a
 * RecyclerView inside a bare activity so it binds its row and acts.
 */
package com.dg11185.car.home.insurance;

import static com.dg11185.car.home.insurance.InsuranceJobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dg11185.car.TestApp;
import com.dg11185.car.db.bean.InsCompany;
import com.dg11185.car.db.bean.InsVerification;
import com.dg11185.car.db.bean.Insurance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rules the insurance jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceRulesTest {

    /** A transfer check code shorter than 4 characters leaves the row waiting for it: no quote is asked. */
    @Test
    public void shortCheckCodeIsNotPosted() {
        // The adapter's requests need a logged-in user.
        TestApp.login();
        Insurance insurance = new Insurance();
        insurance.carCity = InsuranceJobsTest.TIANHE;
        insurance.license = "粤A12350";
        insurance.frameCode = "LHGGM2631D2012350";
        insurance.engineCode = "50812350";
        insurance.modelNo = "PAIC-HG7154CBAS";
        insurance.carType = "锋范";
        insurance.regDate = "2015-03-01";
        insurance.hostName = "张三";
        insurance.hostSex = "男";
        insurance.telephone = "13800138000";
        insurance.cardType = "1";
        insurance.cardCode = InsuranceJobsTest.ID_CARD;
        insurance.quoteScope = "A";
        insurance.insKind = "[{\"kindId\":\"1\",\"insrncAmt\":\"0\",\"seatNum\":\"0\"}]";
        InsCompany company = new InsCompany(true);
        company.shortName = "PAIC";
        company.name = "中国平安财产保险";
        company.quotedType = 1;
        company.insVerification = new InsVerification();
        // Two characters, under the four the check code boxes take.
        company.insVerification.checkCodeStr = "AB";
        List<InsCompany> companies = new ArrayList<>();
        companies.add(company);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        host.setContentView(list);
        list.setAdapter(new QuotedPriceAdapter(host, companies, insurance));
        // Waits for the adapter to set the state -5 on the company.
        settle(() -> company.quotedState == -5);
        // Two more seconds of wall time give any quote request a chance to reply before insPrice
        // is checked as still empty.
        long replyTime = System.currentTimeMillis() + 2000;
        settle(() -> System.currentTimeMillis() > replyTime);
        assertEquals(-5, company.quotedState);
        assertNull(company.insPrice);
    }
}
