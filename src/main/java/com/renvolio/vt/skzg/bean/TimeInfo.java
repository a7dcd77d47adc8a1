/*
 * Describes one bookable time slot on a given date, with a checked flag for the selection state in
 * the UI. Unlike most sibling beans it does not implement Serializable.
 */
package com.renvolio.vt.skzg.bean;

public class TimeInfo{
    private String key_id;
    private String status;  //  状态 （1-可预约，0-已预约）
    private String date;  //日期 （如 2014-10-01）
    private String stime; //开始时间
    private String etime; //结束时间
    private String time_index;    //(如：1-第一小时  2-第二小时)
    /**
     * The only field with a setter, so selection state is the one thing callers change here.
     */
    private boolean isChecked;  //是否选中

    public String getKey_id() {
        return key_id;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    /**
     * Takes the first "-"-separated part of date, so "2014-10-01" gives 2014. A non-numeric part
     * prints the stack trace and returns 0. A null date throws NullPointerException, and a date
     * with no second or third part makes getMonth or getDay throw ArrayIndexOutOfBoundsException;
     * neither exception is caught.
     */
    public int getYear() {
        int year = 0;
        try {
            year = Integer.parseInt(date.split("-")[0]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return year;
    }

    /**
     * Second part of date; "2014-10-01" gives 10, and a leading zero such as "01" parses to 1.
     */
    public int getMonth() {
        int month = 0;
        try {
            month = Integer.parseInt(date.split("-")[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return month;
    }

    /**
     * Third part of date, so "2014-10-01" gives 1; the same 0 fallback applies to non-numeric
     * text.
     */
    public int getDay() {
        int day = 0;
        try {
            day = Integer.parseInt(date.split("-")[2]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return day;
    }

    public String getStime() {
        return stime;
    }

    public String getEtime() {
        return etime;
    }

    public String getTime_index() {
        return time_index;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * Joins start and end with "~" without checking them, so "08:00" and "09:00" give
     * "08:00~09:00" and null values appear as the text "null".
     */
    public String getTime(){
        return stime + "~" + etime;
    }

    @Override
    public String toString() {
        return "TimeInfo{" +
                "key_id='" + key_id + '\'' +
                ", status='" + status + '\'' +
                ", date='" + date + '\'' +
                ", stime='" + stime + '\'' +
                ", etime='" + etime + '\'' +
                ", time_index='" + time_index + '\'' +
                ", isChecked=" + isChecked +
                '}';
    }
}
