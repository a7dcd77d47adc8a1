/*
 * Represents one calendar day from a hyphen-separated ymdDate, along with a weekday label and an
 * arranged flag. Year, month and day are parsed from ymdDate on each getter call and cached in
 * fields.
 */
package com.renvolio.vt.skzg.bean;

import java.util.Date;

public class DayInfo {


    private String ymdDate;
    private String date;
    private String week;

    private boolean arranged;


    private int year;
    private int month;
    private int day;

    public String getYmdDate() {
        return ymdDate;
    }

    public void setYmdDate(String ymdDate) {
        this.ymdDate = ymdDate;
    }


    public boolean isArranged() {
        return arranged;
    }

    public void setArranged(boolean arranged) {
        this.arranged = arranged;
    }


    public String getWeek() {
        return week;
    }


    /**
     * Parsing can fail because ymdDate is null, a part is missing or a part is not a number. The
     * exception is swallowed and the last parsed value is returned, or 0 if no parse has succeeded
     * yet.
     */
    public int getYear() {
        try {
            year = Integer.parseInt(ymdDate.split("-")[0]);
        } catch (Exception e) {

        }

        return year;
    }

    public int getMonth() {
        try {
            month = Integer.parseInt(ymdDate.split("-")[1]);
        } catch (Exception e) {

        }

        return month;
    }

    public int getDay() {
        try {
            day = Integer.parseInt(ymdDate.split("-")[2]);
        } catch (Exception e) {

        }

        return day;
    }

    /**
     * A ymdDate whose month part is 5 matches a Date whose getMonth() is 4. A null date throws.
     */
    public boolean isEqual(Date date) {
        //java date的year加上1900   java date的month少1   java date的day不变
        return date.getYear() + 1900 == getYear() && date.getMonth() == getMonth() - 1 && date.getDate() == getDay();
    }

    @Override
    public String toString() {
        return "DayInfo{" +
                "ymdDate='" + ymdDate + '\'' +
                ", date='" + date + '\'' +
                ", week='" + week + '\'' +
                '}';
    }

}
