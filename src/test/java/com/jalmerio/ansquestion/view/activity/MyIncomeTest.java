package com.jalmerio.ansquestion.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalmerio.ansquestion.AppUnderTest;
import com.jalmerio.ansquestion.R;
import com.jalmerio.ansquestion.view.fragments.HomeFragment;
import com.jalmerio.ansquestion.view.fragments.MyIncomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** My income: the points and cash tabs with their records, and the totals in the header. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h1200dp") // a screen tall enough for every record
public class MyIncomeTest {

    @Test
    public void pointsAndCashTabsListTheirRecordsAndReportTheTotals() {
        AppUnderTest.start();
        AppUnderTest.logIn("13800000181");
        AppUnderTest.earnPoints(15000);
        AppUnderTest.changePointsToMoney();
        AppUnderTest.earnPoints(30);
        HomeFragment tab = AppUnderTest.mineTab();
        AppUnderTest.waitFor(() -> "30".equals(text(tab.requireView().findViewById(R.id.tv_my_point))));
        Intent intent = AppUnderTest.opens(tab.requireView().findViewById(R.id.tv_my_point));
        assertEquals("1", intent.getStringExtra("tab_type"));
        MyIncomeActivity income = Robolectric.buildActivity(MyIncomeActivity.class, intent).setup().get();

        List<MyIncomeFragment> tabs = new ArrayList<>();
        for (Fragment f : income.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyIncomeFragment) {
                tabs.add((MyIncomeFragment) f);
            }
        }
        assertEquals(2, tabs.size());
        AppUnderTest.waitFor(() -> texts(tabs.get(0)).contains("视频奖励") && texts(tabs.get(1)).contains("金币兑换"));
        assertEquals(Arrays.asList("+30", "-15000", "+15000"), amounts(tabs.get(0)));
        assertEquals(Arrays.asList("+1.50"), amounts(tabs.get(1)));
        assertFalse(texts(tabs.get(1)).contains("视频奖励"));
        assertEquals("30", text(income.findViewById(R.id.tv_money_point_num)));
        assertEquals("15030个，炫耀一下", text(income.findViewById(R.id.tv_myincome_share_mpt)));

        ((ViewGroup) ((ViewGroup) income.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        AppUnderTest.waitFor(() -> true);
        assertEquals(1, ((ViewPager) income.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("1.5", text(income.findViewById(R.id.tv_money_point_num)));
        assertEquals("1.50元，炫耀一下", text(income.findViewById(R.id.tv_myincome_share_mpt)));
    }

    private static List<String> texts(Fragment tab) {
        return tab.getView() == null ? Collections.<String>emptyList() : AppUnderTest.visibleTexts(tab.getView());
    }

    private static List<String> amounts(Fragment tab) {
        List<String> amounts = new ArrayList<>();
        for (String text : texts(tab)) {
            if (text.matches("[+-][0-9.]+")) {
                amounts.add(text);
            }
        }
        return amounts;
    }

    private static String text(android.view.View view) {
        return ((TextView) view).getText().toString();
    }
}
