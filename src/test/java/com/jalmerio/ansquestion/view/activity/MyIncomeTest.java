/*
 * Robolectric tests cover the income screen, whose points and cash tabs are each a
 * MyIncomeFragment with a paged record list. The header's tv_money_point_num and share text follow
 * whichever tab is selected. The first test builds a history of earnings and an exchange, then
 * enters from the mine tab. The second earns 11 records and scrolls to load the next page. Each
 * test calls start and logIn itself, and tearDown clears UserSession between tests.
 */
package com.jalmerio.ansquestion.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.base.model.UserSession;
import com.jalmerio.ansquestion.model.data.ret.MyIncomeRet;
import com.jalmerio.ansquestion.view.fragments.HomeFragment;
import com.jalmerio.ansquestion.view.fragments.MyIncomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** My income: the points and cash tabs with their records, and the totals in the header. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MyIncomeTest {

    @After
    public void tearDown() {
        UserSession.clear(); // the next test starts with nobody signed in
    }

    @Test
    @Config(qualifiers = "h1200dp") // a screen tall enough for every record
    public void pointsAndCashTabsListTheirRecordsAndReportTheTotals() {
        AppUnderTest.start();
        AppUnderTest.logIn("13800000181");
        // 15000 points are earned, exchanged, then 30 more are earned. The points tab lists "+30",
        // "-15000", "+15000", newest first, and the cash tab lists "+1.50", so 15000 points became
        // 1.50.
        AppUnderTest.earnPoints(15000);
        AppUnderTest.changePointsToMoney();
        AppUnderTest.earnPoints(30);
        HomeFragment tab = AppUnderTest.mineTab();
        AppUnderTest.waitFor(() -> "30".equals(text(tab.requireView().findViewById(R.id.tv_my_point))));
        // The intent is the one that tapping tv_my_point starts. Its "tab_type" of "1" is also
        // what the second test passes to open the points tab.
        Intent intent = AppUnderTest.opens(tab.requireView().findViewById(R.id.tv_my_point));
        assertEquals("1", intent.getStringExtra("tab_type"));
        MyIncomeActivity income = Robolectric.buildActivity(MyIncomeActivity.class, intent).setup().get();

        // Only MyIncomeFragment instances are kept, and exactly two are expected: index 0 is
        // points and index 1 is cash.
        List<MyIncomeFragment> tabs = new ArrayList<>();
        for (Fragment f : income.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyIncomeFragment) {
                tabs.add((MyIncomeFragment) f);
            }
        }
        assertEquals(2, tabs.size());
        // The wait holds until both lists have loaded a row of their kind: a video reward in
        // points and an exchange in cash.
        AppUnderTest.waitFor(() -> texts(tabs.get(0)).contains("视频奖励") && texts(tabs.get(1)).contains("金币兑换"));
        assertEquals(Arrays.asList("+30", "-15000", "+15000"), amounts(tabs.get(0)));
        assertEquals(Arrays.asList("+1.50"), amounts(tabs.get(1)));
        assertFalse(texts(tabs.get(1)).contains("视频奖励"));
        // The points header shows the balance of 30, while the share text shows 15030, the sum of
        // both earnings (15000 + 30).
        assertEquals("30", text(income.findViewById(R.id.tv_money_point_num)));
        assertEquals("15030个，炫耀一下", text(income.findViewById(R.id.tv_myincome_share_mpt)));

        ((ViewGroup) ((ViewGroup) income.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        AppUnderTest.waitFor(() -> true);
        // After the cash tab is clicked, the pager is on item 1, and the header shows "1.5" while
        // the share text shows "1.50".
        assertEquals(1, ((ViewPager) income.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("1.5", text(income.findViewById(R.id.tv_money_point_num)));
        assertEquals("1.50元，炫耀一下", text(income.findViewById(R.id.tv_myincome_share_mpt)));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageWithoutRepeats() {
        AppUnderTest.start();
        AppUnderTest.logIn("13800000182");
        List<String> earned = new ArrayList<>();
        // Points 1 to 11 are earned, each inserted at the front, so earned reads "+11" down to
        // "+1", newest first, as the list shows it.
        for (int points = 1; points <= 11; points++) { // one more than a page
            AppUnderTest.earnPoints(points);
            earned.add(0, "+" + points);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyIncomeActivity.class).putExtra("tab_type", "1");
        MyIncomeActivity income = Robolectric.buildActivity(MyIncomeActivity.class, intent).setup().get();
        // Fragment 0 is taken as the points tab, matching the "tab_type" of "1".
        MyIncomeFragment points = (MyIncomeFragment) income.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = points.requireView().findViewById(R.id.basePullRV);
        // Only the first page of 10 rows is expected before scrolling.
        AppUnderTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // The list is laid out before it is scrolled, so scrollBy reaches the end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Scrolling far past the end triggers the second page. The count must become 11 and the
        // order must match earned, so only "+1" was appended with no repeats.
        list.scrollBy(0, 10000);
        AppUnderTest.waitFor(() -> list.getAdapter().getItemCount() == 11);
        List<String> shown = new ArrayList<>();
        for (Object row : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            shown.add(((MyIncomeRet.CashIncomeItem) row).getMoney());
        }
        assertEquals(earned, shown);
    }

    private static List<String> texts(Fragment tab) {
        // Returns an empty list while the fragment has no view yet, so a waitFor condition can
        // check it before the tab is created.
        return tab.getView() == null ? Collections.<String>emptyList() : AppUnderTest.visibleTexts(tab.getView());
    }

    private static List<String> amounts(Fragment tab) {
        List<String> amounts = new ArrayList<>();
        for (String text : texts(tab)) {
            // Keeps only texts that start with a sign followed by digits or dots, such as "+30" or
            // "-15000". Titles and other unsigned text are dropped.
            if (text.matches("[+-][0-9.]+")) {
                amounts.add(text);
            }
        }
        return amounts;
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
