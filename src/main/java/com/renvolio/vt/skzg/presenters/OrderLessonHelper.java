/*
 * Holds the slot selection for booking lessons by working directly on the activity's checkTimeMap.
 * The map links each DayInfo to its TimeInfo list, or to null while that day's slots are not
 * loaded. initCheckMap fills the keys first. prepareTimeInfoList then swaps in fetched lists while
 * keeping checked flags. The other methods read the map to report the selected days, the amount to
 * pay, the selected key_ids or the bill items. A separate busy-date list answers isInBusyDate, and
 * onDestroy drops the view so later results are not pushed to it.
 */
package com.renvolio.vt.skzg.presenters;

import com.renvolio.vt.skzg.activity.OrderLessonActivity;
import com.renvolio.vt.skzg.bean.DayInfo;
import com.renvolio.vt.skzg.bean.OneToOneBill;
import com.renvolio.vt.skzg.bean.TimeInfo;
import com.renvolio.vt.skzg.presenters.viewinterface.OrderLessonViewP;
import com.renvolio.vt.skzg.util.ArithUtil;
import com.renvolio.vt.skzg.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * 预约课程的一些操作
 */
public class OrderLessonHelper {
    /**
     * Per-lesson price; resetPayAmount adds it once for each checked slot whose status is "0".
     */
    private double price;
    private OrderLessonActivity orderLessonActivity;
    private OrderLessonViewP orderLessonViewP;
    /**
     * Starts empty and changes only through setBusyDayList, so isInBusyDate returns false until
     * that runs.
     */
    private List<Date> dateBusyList = new ArrayList<>();

    public OrderLessonHelper(OrderLessonActivity orderLessonActivity, OrderLessonViewP orderLessonViewP, double price) {
        this.orderLessonActivity = orderLessonActivity;
        this.orderLessonViewP = orderLessonViewP;
        this.price = price;
    }

    /**
     * 重新获取已选中时间的日期
     */
    public void resetDayList() {
        List<Date> dates = new ArrayList<>();
        // A day is included if at least one of its slots is checked, whatever the slot status;
        // days with null lists are skipped.
        Set<DayInfo> dayInfoSet = orderLessonActivity.checkTimeMap.keySet();
        for (DayInfo dayInfo : dayInfoSet) {
            List<TimeInfo> timeInfoList = orderLessonActivity.checkTimeMap.get(dayInfo);
            if (timeInfoList != null) {
                boolean daychecked = false;
                for (TimeInfo timeInfo : timeInfoList) {
                    if (timeInfo.isChecked()) {
                        daychecked = true;
                        break;
                    }
                }
                if (daychecked) {
                    dates.add(DateUtil.getDateByYMD(dayInfo.getYmdDate()));
                }
            }
        }
        if (orderLessonViewP != null) {
            orderLessonViewP.drawCheckDayList(dates);
        }
    }

    /**
     * 初始化预约时间（将首日的时间赋值给map）
     */
    public void initCheckMap() {
        // Only the first day gets a slot list. The rest map to null, which every other method here
        // treats as not loaded and skips. orderDayInfo and checkTimeMap must be non-null before
        // this runs.
        for (int i = 0; i < orderLessonActivity.orderDayInfo.getDays().size(); i++) {
            DayInfo dayInfo = orderLessonActivity.orderDayInfo.getDays().get(i);
            if (i == 0) {
                orderLessonActivity.checkTimeMap.put(dayInfo, orderLessonActivity.orderDayInfo.getFirst_day());
            } else {
                orderLessonActivity.checkTimeMap.put(dayInfo, null);
            }
        }
    }

    /**
     * 给recycleview设置新的时间时，
     * 把老列表中同一位置的选中状态赋值给新时间
     *
     * @param day
     * @param newList
     */
    public List<TimeInfo> prepareTimeInfoList(Date day, List<TimeInfo> newList) {
        Set<DayInfo> dayInfoSet = orderLessonActivity.checkTimeMap.keySet();
        for (DayInfo dayInfo : dayInfoSet) {
            // Only the first key equal to day is updated; if none matches, the map is unchanged
            // and null is returned.
            if (dayInfo.isEqual(day)) {
                List<TimeInfo> oldList = orderLessonActivity.checkTimeMap.get(dayInfo);
                if (oldList != null) {
                    for (int i = 0; i < newList.size(); i++) {
                        TimeInfo newTimeInfo = newList.get(i);
                        try {
                            TimeInfo oldTimeInfo = oldList.get(i);
                            // Flags are copied by position, and only onto slots with status "0";
                            // other new slots keep the flag they arrived with. For example, take
                            // old [checked, unchecked] and new statuses ["0","1","0"]. Slot 0
                            // becomes checked and slot 1 keeps its own flag. Slot 2 has no old
                            // entry, so get throws, the catch logs it and the flag stays as it
                            // was.
                            if ("0".equals(newTimeInfo.getStatus())) {
                                newTimeInfo.setChecked(oldTimeInfo.isChecked());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The new list replaces the old value even when that value was null, which marks
                // the day as loaded.
                orderLessonActivity.checkTimeMap.put(dayInfo, newList);
                return newList;
            }
        }
        return null;
    }

    /**
     * 重新计算支付总额
     *
     */
    public void resetPayAmount() {
        double total = 0;
        int checked_lesson_count = 0;
        if (orderLessonActivity.checkTimeMap != null) {
            Set<DayInfo> keySet = orderLessonActivity.checkTimeMap.keySet();
            for (DayInfo dayInfo : keySet) {
                List<TimeInfo> timeInfoList = orderLessonActivity.checkTimeMap.get(dayInfo);
                if (timeInfoList != null) {
                    for (int i = 0; i < timeInfoList.size(); i++) {
                        TimeInfo timeInfo = timeInfoList.get(i);
                        try {
                            // Only checked slots with status "0" are charged; for example, three
                            // such slots give checked_lesson_count 3, with price added three times
                            // through ArithUtil.add.
                            if ("0".equals(timeInfo.getStatus())) {
                                if (timeInfo.isChecked()) {
                                    total = ArithUtil.add(total, price);
                                    checked_lesson_count++;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        if (orderLessonViewP != null) {
            orderLessonViewP.setPayAmountView(total, checked_lesson_count);
        }
    }

    /**
     * 切换选中时间，先清掉其他选中时间
     */
    public void clearOtherCheckDates(TimeInfo checkedTimeInfo) {
        if (orderLessonActivity.checkTimeMap != null) {
            Set<DayInfo> keySet = orderLessonActivity.checkTimeMap.keySet();
            for (DayInfo dayInfo : keySet) {
                List<TimeInfo> timeInfoList = orderLessonActivity.checkTimeMap.get(dayInfo);
                if (timeInfoList != null) {
                    for (int i = 0; i < timeInfoList.size(); i++) {
                        TimeInfo timeInfo = timeInfoList.get(i);
                        // Unchecks every slot in every loaded day except those sharing the given
                        // key_id. The given slot's own flag is left as it is.
                        if(!timeInfo.getKey_id().equals(checkedTimeInfo.getKey_id())){
                            timeInfo.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    public boolean isInBusyDate(Date date){
        boolean isBusy = false;
        if(dateBusyList != null && dateBusyList.size() > 0){
            for(int i=0; i<dateBusyList.size(); i++){
                // Compares by calendar day and returns on the first match.
                if(DateUtil.isSameDay(dateBusyList.get(i), date)){
                    isBusy = true;
                    return isBusy;
                }
            }
        }
        return isBusy;
    }

    /**
     * 获取已选中的timeInfo
     * @return
     */
    public List<OneToOneBill> getO2OBill() {
        List<OneToOneBill> billList = new ArrayList<>();
        Set<DayInfo> keySet = orderLessonActivity.checkTimeMap.keySet();
        for (DayInfo dayInfo : keySet) {
            List<TimeInfo> timeInfoList = orderLessonActivity.checkTimeMap.get(dayInfo);
            if (timeInfoList != null) {
                for (int i = 0; i < timeInfoList.size(); i++) {
                    try {
                        TimeInfo timeInfo = timeInfoList.get(i);
                        // Unlike resetPayAmount and getCheckIds, this loop does not check status,
                        // so a checked slot of any status becomes a bill item with its day's date
                        // and the slot time.
                        if (timeInfo.isChecked()) {
                            OneToOneBill billItem = new OneToOneBill();
                            billItem.setDate(dayInfo.getYmdDate());
                            billItem.setTime(timeInfo.getTime());
                            billList.add(billItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return billList;
    }

    /**
     * 设置繁忙的日期列表
     * @param dates
     */
    public void setBusyDayList(List<Date> dates) {
        // A null argument is ignored and the previous busy list stays. Otherwise the elements are
        // copied in, so later changes to the caller's list do not affect this one.
        if(dates != null){
            dateBusyList.clear();
            dateBusyList.addAll(dates);
        }
    }

    /**
     * 获取已选中的key_id，用逗号分隔
     */
    public String getCheckIds() {
        StringBuffer ids = new StringBuffer();
        if (orderLessonActivity.checkTimeMap != null) {
            Set<DayInfo> keySet = orderLessonActivity.checkTimeMap.keySet();
            for (DayInfo dayInfo : keySet) {
                List<TimeInfo> timeInfoList = orderLessonActivity.checkTimeMap.get(dayInfo);
                if (timeInfoList != null) {
                    for (int i = 0; i < timeInfoList.size(); i++) {
                        TimeInfo timeInfo = timeInfoList.get(i);
                        try {
                            if ("0".equals(timeInfo.getStatus())) {
                                if (timeInfo.isChecked()) {
                                    ids.append(timeInfo.getKey_id());
                                    ids.append(",");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Drops the trailing comma, so key_ids a and b give "a,b"; when nothing is selected the
        // result is null, not an empty string.
        if (ids.length() > 0) {
            ids.deleteCharAt(ids.length() - 1);
            return ids.toString();
        }else return null;
    }

    public void onDestroy() {
        // After this, resetDayList and resetPayAmount skip the view; the activity reference is
        // kept.
        orderLessonViewP = null;
    }
}
