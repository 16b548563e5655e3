/*
 * Opens the wiki from the home tab without logging in and checks its three category tabs and the
 * first tab's four articles, the most read first. It then opens an article's web page and switches
 * to another tab. The article list is one RecyclerView that each selected tab refills.
 */
package com.dg11185.car.home.wiki;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dg11185.car.MainActivity;
import com.dg11185.car.R;
import com.dg11185.car.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WikiCategoryActivityTest {

    /** The home tab's wiki button lists the categories and their articles; an article opens its page. */
    @Test
    public void readWiki() {
        MainActivity main = TestApp.startMain();
        main.findViewById(R.id.home_wiki).performClick();
        WikiCategoryActivity wiki = (WikiCategoryActivity) TestApp.next(main);
        TabLayout tabs = (TabLayout) wiki.findViewById(R.id.wiki_tabs);
        RecyclerView list = (RecyclerView) wiki.findViewById(R.id.recycler_view);
        // The check waits for both the tabs and the first tab's articles, which may arrive
        // separately.
        TestApp.await(() -> tabs.getTabCount() == 3 && list.getAdapter().getItemCount() == 4);
        assertEquals("交通法规", tabs.getTabAt(0).getText());
        // Idling lays out the rows so getChildAt(0) returns a view.
        TestApp.idle();
        // 热门文章在前
        assertEquals("驾驶证记分周期是怎么计算的？", ((TextView) list.getChildAt(0).findViewById(R.id.wiki_title)).getText().toString());
        assertEquals("1820", ((TextView) list.getChildAt(0).findViewById(R.id.wiki_read_count)).getText().toString());

        // The article page takes its category as title and loads the detail URL with the article's
        // id.
        list.getChildAt(0).performClick();
        WebViewActivity page = (WebViewActivity) TestApp.next(wiki);
        assertEquals("交通法规", ((TextView) page.findViewById(R.id.title_bar_title)).getText().toString());
        assertEquals("https://service.example/h5/wikiDetail.html?id=101",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        tabs.getTabAt(2).select();
        // Selecting the third tab refills the same list, so its new count is waited for before
        // reading row 0.
        TestApp.await(() -> list.getAdapter().getItemCount() == 2);
        TestApp.idle();
        assertEquals("交强险和商业险有什么区别", ((TextView) list.getChildAt(0).findViewById(R.id.wiki_title)).getText().toString());
    }
}
