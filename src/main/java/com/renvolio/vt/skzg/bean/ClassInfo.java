/*
 * Describes one course and drives its action button. setCtrlBtn reads the price through isFree and
 * the purchase flag, then sets the button's text, enabled state and click callback. Only two
 * course types are handled, pub and video, and they differ only in the labels shown for a paid
 * course; any other type leaves the button untouched. The like and favorite counts and flags have
 * setters, so they can change after loading. Because the class is Serializable, an instance can be
 * put into an Intent or Bundle.
 */
package com.renvolio.vt.skzg.bean;

import android.view.View;
import android.widget.Button;

import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;

import java.io.Serializable;

public class ClassInfo implements Serializable {

    private String key_id;
    private String title;
    /**
     * price and market_price are strings; isFree is the only place that converts price to a
     * number.
     */
    private String price;
    private String market_price;
    private String cdate;
    private String stime;
    private String etime;
    private String teacher_name;
    private String teacher_id;
    private String cate_id;
    /**
     * buyflag only matters for paid courses, because setCtrlBtn ignores it when isFree returns
     * true.
     */
    private boolean buyflag;

    private String course_type;
    private String title_name;
    private String tags;
    private String title_pic;
    private String description;
    private String validity;//有效期
    private int buy_qty;

    private int thumbup;
    private int thumbdown;
    private int favorite;
    private String item_body;
    /**
     * Unlike most fields, the thumb and favorite flags and counts can be changed through setters.
     */
    private boolean thumb_flag;
    private boolean favorite_flag;

    public String getKey_id() {
        return key_id;
    }

    /**
     * isThumb_flag and getThumb_flag both return the same field.
     */
    public boolean isThumb_flag() {
        return thumb_flag;
    }

    public String getCourse_type() {
        return course_type;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_name() {
        return title_name;
    }

    public String getTags() {
        return tags;
    }

    public String getEtime() {
        return etime;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Parses price as a double, and zero or negative counts as free, so "0.00" gives true and
     * "12.5" gives false. A null price makes Double.parseDouble throw NullPointerException, and
     * text such as "abc" throws NumberFormatException. Both are caught and logged, and the course
     * is then treated as paid.
     */
    public boolean isFree() {
        boolean isFree = false;
        try {
            if (Double.parseDouble(price) <= 0) {
                isFree = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFree;
    }

    public String getMarket_price() {
        return market_price;
    }

    public String getCdate() {
        return cdate;
    }

    public String getStime() {
        return stime;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public String getCate_id() {
        return cate_id;
    }

    public boolean isBuyflag() {
        return buyflag;
    }

    public String getTitle_pic() {
        return title_pic;
    }

    public String getTeacher_id() {
        return teacher_id;
    }

    public String getDescription() {
        return description;
    }

    public String getValidity() {
        return validity;
    }

    public int getBuy_qty() {
        return buy_qty;
    }

    public int getThumbup() {
        return thumbup;
    }

    public int getThumbdown() {
        return thumbdown;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setThumbup(int thumbup) {
        this.thumbup = thumbup;
    }

    public void setThumbdown(int thumbdown) {
        this.thumbdown = thumbdown;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public String getItem_body() {
        return item_body;
    }

    public boolean getThumb_flag() {
        return thumb_flag;
    }

    public void setThumb_flag(boolean thumb_flag) {
        this.thumb_flag = thumb_flag;
    }

    public boolean isFavorite_flag() {
        return favorite_flag;
    }

    public void setFavorite_flag(boolean favorite_flag) {
        this.favorite_flag = favorite_flag;
    }

    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public void setCdate(String cdate) {
        this.cdate = cdate;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public void setTeacher_id(String teacher_id) {
        this.teacher_id = teacher_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public void setBuyflag(boolean buyflag) {
        this.buyflag = buyflag;
    }

    public void setTitle_pic(String title_pic) {
        this.title_pic = title_pic;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setBuy_qty(int buy_qty) {
        this.buy_qty = buy_qty;
    }

    public void setItem_body(String item_body) {
        this.item_body = item_body;
    }

    /**
     * Does nothing when type or button is null. Buttons may be reused across rows, so each branch
     * sets both the enabled state and the text. When the listener is null, no click handler is
     * assigned and any handler set earlier stays on the button.
     */
    public void setCtrlBtn(String type, Button button, final OnCtrlLessonBtnClickListener onCtrlLessonBtnClickListener) {
        if (type != null && button != null) {

            if (type.equals("pub")) {
                // A free course is enabled whatever buyflag says, which is why the free check
                // comes before the bought check.
                if (isFree()) {
                    //免费课程
                    button.setEnabled(true);
                    // The label comes from the application instance rather than the button's
                    // context.
                    button.setText(MyApp.getInstance().getString(R.string.txt_immediately_get));
                    if (onCtrlLessonBtnClickListener != null) {
                        // The listener parameter is final so this anonymous class can capture it.
                        // ClassInfo.this passes the bound course, not the clicked view.
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (onCtrlLessonBtnClickListener != null) {
                                    onCtrlLessonBtnClickListener.onClickFreeBtn(ClassInfo.this);
                                }
                            }
                        });
                    }

                } else {
                    // An ordered course is only disabled and gets no new handler. A disabled
                    // button does not deliver clicks, so any older handler stays silent.
                    if (isBuyflag()) {
                        //已订购
                        button.setText(MyApp.getInstance().getString(R.string.txt_ordered));
                        button.setEnabled(false);
                    } else {
                        //未订购
                        button.setEnabled(true);
                        button.setText(MyApp.getInstance().getString(R.string.txt_immediately_order_lesson));
                        if (onCtrlLessonBtnClickListener != null) {
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (onCtrlLessonBtnClickListener != null) {
                                        onCtrlLessonBtnClickListener.onClickBuyBtn(ClassInfo.this);
                                    }
                                }
                            });
                        }
                    }
                }
            } else if (type.equals("video")) {

                // Follows the same flow as the pub branch; only the labels for the bought and buy
                // states differ.
                if (isFree()) {
                    //免费课程
                    button.setEnabled(true);
                    button.setText(MyApp.getInstance().getString(R.string.txt_immediately_get));
                    if (onCtrlLessonBtnClickListener != null) {
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (onCtrlLessonBtnClickListener != null) {
                                    onCtrlLessonBtnClickListener.onClickFreeBtn(ClassInfo.this);
                                }
                            }
                        });
                    }
                } else {
                    // A bought video course shows txt_bought, where a pub course shows
                    // txt_ordered; the button is disabled in both cases.
                    if (isBuyflag()) {
                        button.setEnabled(false);
                        button.setText(MyApp.getInstance().getString(R.string.txt_bought));
                    } else {

                        button.setEnabled(true);
                        button.setText(MyApp.getInstance().getString(R.string.txt_immediately_buy));
                        if (onCtrlLessonBtnClickListener != null) {
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (onCtrlLessonBtnClickListener != null) {
                                        onCtrlLessonBtnClickListener.onClickBuyBtn(ClassInfo.this);
                                    }
                                }
                            });
                        }
                    }
                }


            }

        }
    }

    /**
     * Lists most fields but leaves out course_type, title_name, tags, etime, thumb_flag and
     * favorite_flag.
     */
    @Override
    public String toString() {
        return "ClassInfo{" +
                "key_id='" + key_id + '\'' +
                ", title='" + title + '\'' +
                ", price='" + price + '\'' +
                ", market_price='" + market_price + '\'' +
                ", cdate='" + cdate + '\'' +
                ", stime='" + stime + '\'' +
                ", teacher_name='" + teacher_name + '\'' +
                ", teacher_id='" + teacher_id + '\'' +
                ", cate_id='" + cate_id + '\'' +
                ", buyflag=" + buyflag +
                ", title_pic='" + title_pic + '\'' +
                ", description='" + description + '\'' +
                ", validity='" + validity + '\'' +
                ", buy_qty=" + buy_qty +
                ", thumbup=" + thumbup +
                ", thumbdown=" + thumbdown +
                ", favorite=" + favorite +
                ", item_body='" + item_body + '\'' +
                '}';
    }

    /**
     * Callbacks from setCtrlBtn. Each one receives the ClassInfo that the button was bound
     * to.
     */
    public interface OnCtrlLessonBtnClickListener {
        /**
         * Called when a free course's button is clicked, for either course type.
         */
        void onClickFreeBtn(ClassInfo classInfo);

        /**
         * Called when an unbought paid course's button is clicked, for either course type.
         */
        void onClickBuyBtn(ClassInfo classInfo);
    }
}
