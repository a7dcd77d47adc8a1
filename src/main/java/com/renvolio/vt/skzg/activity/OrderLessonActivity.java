/*
 * Lets the user pick lesson time slots from a teacher's schedule and place an order for them.
 * initData reads an O2OBuyCondition from the intent and finishes if it is absent. Otherwise it
 * parses the price and creates an OrderLessonHelper, which holds the selection and reports back
 * through the OrderLessonViewP callbacks drawCheckDayList and setPayAmountView. loadData fetches
 * the schedule into orderDayInfo, has the helper initialise its check map, then builds the
 * calendar with unarranged days marked busy. Picking a date fetches that day's slots into a new
 * LessonTimeAdp. Submitting sends the helper's selected ids to create an order, then opens payment
 * or, for a free order, closes the screen.
 */
package com.renvolio.vt.skzg.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.adp.LessonTimeAdp;
import com.renvolio.vt.skzg.bean.DayInfo;
import com.renvolio.vt.skzg.bean.O2OBuyCondition;
import com.renvolio.vt.skzg.bean.OrderDayInfo;
import com.renvolio.vt.skzg.bean.OrderInfo;
import com.renvolio.vt.skzg.bean.TimeInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.presenters.OrderLessonHelper;
import com.renvolio.vt.skzg.presenters.viewinterface.OrderLessonViewP;
import com.renvolio.vt.skzg.util.DateUtil;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ToastUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderLessonActivity extends BaseActivity implements View.OnClickListener, OrderLessonViewP {

    // 课程信息
    private O2OBuyCondition o2oBuyCondition;
    /**
     * Taken from the intent's condition and sent with both the schedule request and each
     * single-day request.
     */
    private String teacherId;
    /**
     * Sent with the schedule request and compared with "1" to build the flag passed to every
     * LessonTimeAdp.
     */
    private String type; // 是否为试听课
    // 日历
    private LinearLayout lltCalendar;
    private CalendarPickerView calendarPickerView;
    /**
     * Kept after init because drawCheckDayList sets the highlighted dates through it.
     */
    private CalendarPickerView.FluentInitializer fluentInitializer;
    /**
     * Inflated in initViews but added to lltCalendar only in initCalendar, once schedule data has
     * arrived.
     */
    private View subView;
    // 课程时间集合
    private GridView gridViewLessonTime;
    // 显示金额
    private TextView txtAmount;
    private TextView txtAmountHint; // 课程价格提示
    /**
     * price stays 0 if the intent's price fails to parse, and 0 makes setPayAmountView show the
     * free text. checkAmount holds the last amount written by setPayAmountView.
     */
    private double price = 0, checkAmount = 0;
    // 没网络的提示
    private View netErrorView;
    // 按钮
    private Button btnSubmit;

    private OrderLessonHelper orderLessonHelper;

    /**
     * Filled by loadData; initCalendar reads its day list, and its first entry becomes the first
     * selectable and preselected date.
     */
    public OrderDayInfo orderDayInfo;
    /**
     * Created empty in initData and keyed by DayInfo. initCalendar reads the first day's entry
     * from it to fill the initial grid.
     */
    public Map<DayInfo, List<TimeInfo>> checkTimeMap; // 课程时间集合

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_lesson;
    }

    @Override
    protected void initViews() {
        lltCalendar = (LinearLayout) findViewById(R.id.lltCalendar);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        txtAmountHint = (TextView) findViewById(R.id.txtAmountHint);
        gridViewLessonTime = findViewById(R.id.gridViewLessonTime);
        netErrorView = findViewById(R.id.netErrorView);

        subView = LayoutInflater.from(this).inflate(R.layout.item_calendar_v, null);
        calendarPickerView = (CalendarPickerView) subView.findViewById(R.id.calendarView);
    }

    @Override
    protected void setListeners() {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        o2oBuyCondition = (O2OBuyCondition) getIntent().getSerializableExtra(O2OBuyCondition.class.getSimpleName());
        if (o2oBuyCondition == null) {
            // No other fields are set on this path, which is why onDestroy checks the helper for
            // null.
            finish();
        } else {
            teacherId = o2oBuyCondition.getTeacherId();
            type = o2oBuyCondition.getTypeAudition();
            try {
                // On a parse failure the price stays 0 and the helper is created with 0.
                price = Double.parseDouble(o2oBuyCondition.getPrice());
            } catch (Exception e) {
                e.printStackTrace();
            }
            orderLessonHelper = new OrderLessonHelper(this, this, price);
            // Runs before any slot data loads, so the pay display starts from the helper's initial
            // state.
            orderLessonHelper.resetPayAmount();
            checkTimeMap = new HashMap<>();

            setTitleText(R.string.txt_order_lesson);
            showBackImgLeft();
            loadData(false);
        }
    }

    @Override
    protected void loadData(boolean isRefresh) {
        // isRefresh is ignored; every schedule load shows the bar.
        showBar();
        Map<String, String> map = new HashMap<>();
        map.put("teacher_id", teacherId);
        map.put("type", type);
        HttpRequest.request("https://www.course.example/acl/ecourse/pay/m/showtimebyschedule", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                showNetError(true);
            }

            @Override
            public void onSuccess(String url, String data) {
                showContent(true);
                orderDayInfo = new Gson().fromJson(data, OrderDayInfo.class);
                // Must run before initCalendar, which reads the first day's entry from
                // checkTimeMap for the initial grid.
                orderLessonHelper.initCheckMap();
                initCalendar();
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
            }
        });
    }

    private void initCalendar() {
        // The first day of the returned days, which may have no times at all.
        String firstDate = orderDayInfo.getDays().get(0).getYmdDate();
        // 先过滤出不可用时间
        List<Date> disableDateList = new ArrayList<Date>();
        // Each day not yet arranged becomes a busy date. For example, with three days where only
        // the second is arranged, the first and third are marked busy. The same list is given to
        // the helper.
        for (int i = 0; i < orderDayInfo.getDays().size(); i++) {
            DayInfo dayInfo = orderDayInfo.getDays().get(i);
            if (!dayInfo.isArranged()) {
                disableDateList.add(DateUtil.getDateByYMD(dayInfo.getYmdDate()));
            } else {
                Util.log("有时间：" + dayInfo.getYmdDate()); // 已编入课程表
            }
        }
        calendarPickerView.setBusyDates(disableDateList);
        orderLessonHelper.setBusyDayList(disableDateList);
        // 可选择的最大日期：今天加上天数
        Calendar maxCalendar = Calendar.getInstance();
        // The last selectable date is today plus the number of returned days; 14 days returned
        // gives a limit two weeks from today.
        maxCalendar.add(Calendar.DAY_OF_MONTH, orderDayInfo.getDays().size());
        // The range starts at the first returned day rather than today.
        fluentInitializer = calendarPickerView.init(DateUtil.getDateByYMD(firstDate), maxCalendar.getTime()) // 开始和结束时间
                .inMode(CalendarPickerView.SelectionMode.SINGLE); // 单个选择模式
        // 默认选中的日期：第一个课程日期
        fluentInitializer.withSelectedDate(DateUtil.getDateByYMD(firstDate));
        calendarPickerView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // The slot request is asynchronous, so the helper's reset below runs before the
                // new slots arrive.
                getTimeListOneDay(date);
                // 切换日期时，清空选择的日期和高亮
                orderLessonHelper.resetDayList();
            }

            @Override
            public void onDateUnselected(Date date) {

            }
        });
        lltCalendar.addView(subView);
        // The initial grid comes from the helper's check map, not from a single-day request; later
        // dates go through getTimeListOneDay.
        gridViewLessonTime.setAdapter(new LessonTimeAdp(OrderLessonActivity.this, orderLessonHelper, checkTimeMap.get(orderDayInfo.getDays().get(0)), "1".equals(type)));
    }

    /**
     * 获取日期的课程时间
     */
    private void getTimeListOneDay(final Date date) {
        showBar();
        Map<String, String> map = new HashMap<>();
        map.put("teacher_id", teacherId);
        map.put("cdate", DateUtil.getYMDDate(date));
        HttpRequest.request("https://www.course.example/acl/ecourse/pay/m/showoneday", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
            @Override
            public void onNetError(String url, int code) {
                closeBar();
                // The error view replaces the grid and becomes a retry button for the same date; a
                // service error takes the same path.
                netErrorView.setVisibility(View.VISIBLE);
                gridViewLessonTime.setVisibility(View.GONE);
                netErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTimeListOneDay(date);
                    }
                });
            }

            @Override
            public void onSuccess(String url, String data) {
                closeBar();
                netErrorView.setVisibility(View.GONE);
                gridViewLessonTime.setVisibility(View.VISIBLE);
                List<TimeInfo> timeInfoList = new Gson().fromJson(data, new TypeToken<List<TimeInfo>>() {
                }.getType());
                // The helper converts the raw list for this date, and each successful request gets
                // a new adapter.
                gridViewLessonTime.setAdapter(new LessonTimeAdp(OrderLessonActivity.this, orderLessonHelper, orderLessonHelper.prepareTimeInfoList(date, timeInfoList), "1".equals(type)));
            }

            @Override
            public void onWebServiceError(String url, int code, String msg) {
                closeBar();
                netErrorView.setVisibility(View.VISIBLE);
                gridViewLessonTime.setVisibility(View.GONE);
                netErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTimeListOneDay(date);
                    }
                });
            }
        });
    }

    @Override
    public void drawCheckDayList(List<Date> dateList) {
        // Old highlights are cleared first, so that only the given dates stay highlighted.
        calendarPickerView.clearHighlightedDates();
        fluentInitializer.withHighlightedDates(dateList);
    }

    @Override
    public void setPayAmountView(double amount, int classNumNow) {
        // With price 100 and amount 300.0, the amount text is built from "300.0", as
        // String.valueOf(double) always adds a decimal. A price of 0 ignores the amount, shows the
        // free text and hides the price hint.
        if (price > 0) {
            TextViewWriterUtil.writeValue(txtAmount, getString(R.string.txt_price_with_symbol, String.valueOf(amount)));
        } else {
            TextViewWriterUtil.writeValue(txtAmount, getString(R.string.txt_free));
            txtAmountHint.setVisibility(View.GONE);
        }
        // A positive count is shown inside the button label, e.g. 3 selected lessons; zero falls
        // back to the plain pay label.
        if (classNumNow > 0) {
            btnSubmit.setText(getString(R.string.txt_pay_with_brackets, classNumNow));
        } else {
            btnSubmit.setText(getString(R.string.txt_pay));
        }
        checkAmount = amount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit: {
                getOrder();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 生成订单
     */
    private void getOrder() {
        // When no slot is selected the ids fail the ValidatorUtil check and only a toast is shown;
        // no request is sent.
        String checkIds = orderLessonHelper.getCheckIds();
        if (!ValidatorUtil.isValidString(checkIds)) {
            ToastUtil.show(getString(R.string.error_check_time));
        } else {
            showBar();
            Map<String, String> map = new HashMap<>();
            map.put("course_id", o2oBuyCondition.getCourseId());
            // The course type is fixed at "0" here, the same value for which MyTimetableActivity
            // opens LiveActivity.
            map.put("course_type", "0");
            map.put("time_ids", checkIds);
            HttpRequest.request("https://www.course.example/acl/ecourse/pay/m/pay/order", map, getRequestTag(), new HttpRequest.HttpResponseListener() {
                @Override
                public void onNetError(String url, int code) {
                    closeBar();
                }

                @Override
                public void onSuccess(String url, String data) {
                    closeBar();
                    OrderInfo orderInfo = new Gson().fromJson(data, OrderInfo.class);
                    // Paid orders go on to payment, which closes this screen. A free order is
                    // done at once: say so and close the screen.
                    if (!orderInfo.is_free()) {
                        // 支付
                        Bundle b = new Bundle();
                        b.putString("order_num", orderInfo.getNum());
                        startActivity(PayBillActivity.class, b, true);
                    } else {
                        ToastUtil.show(getString(R.string.success_submit));
                        finish();
                    }
                }

                @Override
                public void onWebServiceError(String url, int code, String msg) {
                    closeBar();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is null when initData finished early because the intent had no
        // O2OBuyCondition.
        if (orderLessonHelper != null) {
            orderLessonHelper.onDestroy();
        }
    }
}
