/*
 * Checks a teacher's purse against the money records seeded in the stub server. It logs in, reads
 * the totals, counts rows on each tab of the detail and withdrawal-record pagers, makes a
 * withdrawal and reads the new row back from the store. rowsOnPage finds a pager page's fragment
 * by the tag FragmentPagerAdapter gives it, then waits until that page's pull-to-refresh list has
 * loaded. The second test recreates the details screen to check that its tabs keep their kinds
 * after the fragments are rebuilt.
 */
package com.renvolio.vt.skzg;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renvolio.vt.skzg.activity.ChargeDetailActivity;
import com.renvolio.vt.skzg.activity.MainActivity;
import com.renvolio.vt.skzg.activity.MyPurseActivity;
import com.renvolio.vt.skzg.activity.PickCashActivity;
import com.renvolio.vt.skzg.activity.PickCashRecordsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.Store;
import stubserver.StubServer;

import static com.renvolio.vt.skzg.TeacherLessonsTest.clickText;
import static com.renvolio.vt.skzg.TeacherLessonsTest.waitFinished;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 25: a teacher's wallet. The seed's money records of teacher 2001 make a balance of 1406.00:
 * 22 incomes (2620.00), one refund paid out (114.00), four withdrawals (1100.00).
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherWalletTest {

    @After
    public void tearDown() {
        Screens.cleanUp();
    }

    @Test
    public void teacherReadsThePurseAndWithdraws() {
        MainActivity main = Screens.startApp();
        MyPurseActivity purse = openPurse(main);
        TeacherLessonsTest.assertShown(purse, "2620.00");
        TeacherLessonsTest.assertShown(purse, "114.00");
        TeacherLessonsTest.assertShown(purse, "1100.00");

        // the details, all first, then the tabs of one kind each
        Screens.click(purse, R.id.txtChargeDetail);
        ChargeDetailActivity details = Screens.next(purse, ChargeDetailActivity.class);
        // The all tab shows 20 of the 27 records (22 + 1 + 4). The income tab below likewise shows
        // 20 of 22, so a first load is expected to stop at 20 rows.
        assertEquals(20, rowsOnPage(details, 0));
        clickText(details, "支出");
        // Page 2 is the payments tab, with the one refund, and page 3 is the withdrawals tab, with
        // the four seeded withdrawals.
        assertEquals(1, rowsOnPage(details, 2));
        clickText(details, "提现");
        assertEquals(4, rowsOnPage(details, 3));
        // the income row opens the details on its own tab
        Screens.click(purse, R.id.rltToIncome);
        ChargeDetailActivity incomes = Screens.next(purse, ChargeDetailActivity.class);
        assertEquals(20, rowsOnPage(incomes, 1));
        // Opened from the income row, the pager starts on page 1 and not on page 0.
        assertEquals(1, ((ViewPager) incomes.findViewById(R.id.viewPager)).getCurrentItem());

        // a withdrawal: more than the balance is cut back, a missing card number is asked for
        Screens.click(purse, R.id.btnPickCash);
        PickCashActivity pick = Screens.next(purse, PickCashActivity.class);
        Screens.waitForText(pick, "可提现余额：¥1406.0");
        // 2000 is above the 1406.0 balance. The test expects the field to be rewritten to the
        // balance, with a toast that gives the maximum.
        Screens.type(pick, R.id.edtTxtMoney, "2000");
        assertEquals("1406.0", ((android.widget.EditText) pick.findViewById(R.id.edtTxtMoney)).getText().toString());
        assertEquals("最大可提现金额：1406.0元！", Screens.latestToast());
        Screens.type(pick, R.id.edtTxtMoney, "300");
        Screens.click(pick, R.id.btnSubmit);
        // With an amount but no card number, the form is not sent.
        assertEquals("请输入借记卡号！", Screens.latestToast());
        Screens.type(pick, R.id.edtTxtCardNo, "6222020000005678");
        Screens.type(pick, R.id.edtTxtName, "王强");
        Screens.type(pick, R.id.edtTxtBank, "工商银行");
        Screens.type(pick, R.id.edtTxtSubBank, "北京朝阳支行");
        Screens.click(pick, R.id.btnSubmit);
        waitFinished(pick);
        // The new withdrawal gets key_id "5", the next one after the four seeded rows. The amount
        // is stored with two decimals as "300.00".
        JsonObject withdrawal = StubServer.start().store().first("withdrawals", "key_id", "5");
        assertEquals("300.00 1 6222020000005678", Store.str(withdrawal, "apply_money") + " " + Store.str(withdrawal, "status")
                + " " + Store.str(withdrawal, "account_no"));

        // the records, all and waiting
        Screens.click(main, R.id.rltPickCashRecords);
        PickCashRecordsActivity records = Screens.next(main, PickCashRecordsActivity.class);
        // The all tab has 5 rows: the four seeded withdrawals plus the new one. The waiting tab
        // has 2 rows, and one of them must show the new -¥300.00.
        assertEquals(5, rowsOnPage(records, 0));
        clickText(records, "待审核");
        assertEquals(2, rowsOnPage(records, 1));
        TeacherLessonsTest.row(records, "-¥300.00");
    }

    @Test
    public void detailsTurnedKeepEachTabsKind() {
        MainActivity main = Screens.startApp();
        MyPurseActivity purse = openPurse(main);
        Screens.click(purse, R.id.txtChargeDetail);
        // The activity is built from the intent the purse tried to start, so the test owns a
        // controller that can recreate it.
        ActivityController<ChargeDetailActivity> details = Robolectric.buildActivity(ChargeDetailActivity.class,
                shadowOf(purse).getNextStartedActivity()).setup();
        // turning the phone makes the screen and its tabs anew; the payments tab still lists payments only
        details.recreate();
        clickText(details.get(), "支出");
        // After recreate, page 2 must still list only the single payment.
        assertEquals(1, rowsOnPage(details.get(), 2));
    }

    /** Teacher 13900000001 logs in on the My tab and opens the purse. */
    private static MyPurseActivity openPurse(MainActivity main) {
        Screens.click(main, R.id.radioBtnMy);
        Screens.click(main, R.id.btnLogin);
        Screens.logIn(main, "13900000001", "abc123");
        Screens.click(main, R.id.rltMyPurse);
        MyPurseActivity purse = Screens.next(main, MyPurseActivity.class);
        Screens.waitForText(purse, "1406.00");
        return purse;
    }

    /** Waits for the list on the pager's page to load and returns its row count. */
    private static int rowsOnPage(android.app.Activity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". A page
        // that has not been made yet has no fragment, and getView() then throws
        // NullPointerException.
        final View pageView = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + page).getView();
        Screens.waitUntil("page " + page, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = ((PullToRefreshListView) pageView.findViewById(R.id.lViCharge)).getRefreshableView();
                // getCount includes the list's header views, so more than 1 waits for at least one
                // data row beyond the header.
                return list.getAdapter() != null && list.getCount() > 1;
            }
        });
        ListView list = ((PullToRefreshListView) pageView.findViewById(R.id.lViCharge)).getRefreshableView();
        // Header views are taken away so that only data rows are counted.
        return list.getCount() - list.getHeaderViewsCount();
    }
}
