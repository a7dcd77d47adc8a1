/*
 * Binds one row per order: the course image, teacher, course name, price, lesson count and total,
 * plus a status label and one action button. The button's text, colour, visibility and click
 * handler depend on the order status: "0" pays, while "1" and "2" buy again. toPay opens the
 * payment screen with the order number. buyAgain dispatches on course type: to the teacher screen,
 * to a server order request for public courses, or to the video course screen. The fragment
 * supplies the context, the image loader, navigation, the progress bar and the request tag.
 */
package com.renvolio.vt.skzg.adp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.PayBillActivity;
import com.renvolio.vt.skzg.activity.TeacherDetailInfoNewActivity;
import com.renvolio.vt.skzg.activity.VideoLessonDetailInfoActivity;
import com.renvolio.vt.skzg.bean.MyBillInfo;
import com.renvolio.vt.skzg.bean.OrderInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的订单对象
 */
public class MyBillAdp extends BaseAdp {

    /**
     * Created from the fragment in the constructor and used for every row's course image.
     */
    private ImageLoader imageLoader;
    private BaseFragment baseFragment;

    public MyBillAdp(BaseFragment baseFragment, List<?> dataList) {
        super(baseFragment.getContext(), dataList, R.layout.adp_my_bill);
        this.imageLoader = new ImageLoader(baseFragment);
        this.baseFragment = baseFragment;
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        final MyBillInfo billInfo = (MyBillInfo) dataList.get(position);
        if (billInfo != null) {
            //加载课程图片、设置老师名称、设置课程名称、设置价格、设置总课时、设置合计价格
            imageLoader.load((ImageView) holder.getView(R.id.img), billInfo.getTitlePic());
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtTeacher), billInfo.getTeacherName());

            //设置按钮文本和监听对象和文本框显示文本
            String txtStatus = null;
            // Rows are recycled, so each status branch below sets the button's visibility and,
            // where it is shown, its text, colour and listener.
            Button btnCtrl = (Button) holder.getView(R.id.btnCtrl);
            // With no valid or an unknown status the button is hidden, whatever the recycled row
            // left on it.
            if (ValidatorUtil.isValidString(billInfo.getStatus())) {
                // Switching on a String throws NullPointerException for null, so the isValidString
                // check above must come first.
                switch (billInfo.getStatus()) {
                    case "0":  //未支付
                        txtStatus = context.getString(R.string.txt_wait_pay);
                        btnCtrl.setTextColor(context.getResources().getColor(R.color.txtColorYellow));
                        btnCtrl.setText(context.getString(R.string.txt_to_pay));
                        btnCtrl.setVisibility(View.VISIBLE);
                        btnCtrl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toPay(billInfo);
                            }
                        });
                        break;
                    case "1":  //已取消
                        txtStatus = context.getString(R.string.txt_cancelled);
                        btnCtrl.setText(context.getString(R.string.txt_buy_again));
                        btnCtrl.setTextColor(context.getResources().getColor(R.color.txtColorDark));
                        btnCtrl.setVisibility(View.VISIBLE);
                        btnCtrl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buyAgain(billInfo);
                            }
                        });
                        break;
                    case "2":  //已完成
                        txtStatus = context.getString(R.string.txt_done);
                        btnCtrl.setText(context.getString(R.string.txt_buy_again));
                        btnCtrl.setTextColor(context.getResources().getColor(R.color.txtColorDark));
                        // For completed orders, only course types "0" and "2" get a buy-again
                        // button. Completed public courses ("1" or "3") get no button, while
                        // cancelled orders show it for any type.
                        if ("0".equals(billInfo.getCourseType()) || "2".equals(billInfo.getCourseType())) {
                            //O2O课程和视频课程支持重新购买
                            btnCtrl.setVisibility(View.VISIBLE);
                            btnCtrl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    buyAgain(billInfo);
                                }
                            });
                        } else {
                            btnCtrl.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        txtStatus = null;
                        btnCtrl.setVisibility(View.GONE);
                        break;
                }
            }else{
                btnCtrl.setVisibility(View.GONE);
            }
            // txtStatus stays null when the status is invalid or not one of "0", "1" or "2".
            TextViewWriterUtil.writeValueWithGone((TextView) holder.getView(R.id.txtStatus), txtStatus);
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtLesson), billInfo.getCourseName());
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtPrice), context.getString(R.string.txt_price_with_symbol, billInfo.getPrice()));
            // Built directly from the quantity. For example, a quantity of 3 gives "共3课时".
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtBuyNum), "共" + billInfo.getQty() + "课时");
            TextViewWriterUtil.writeValue((TextView) holder.getView(R.id.txtTotal), context.getString(R.string.txt_price_with_symbol, billInfo.getTotalMoney()));

        }
    }

    /******************************* 支持方法 ****************************/

    //支付订单
    private void toPay(MyBillInfo billInfo) {
        Bundle bundle = new Bundle();
        // The order number is passed under the key "order_num".
        bundle.putString("order_num", billInfo.getNum());
        baseFragment.startActivity(PayBillActivity.class, bundle, false);
    }

    //再次购买
    private void buyAgain(MyBillInfo billInfo) {
        // Reachable for any course type through a cancelled order. Unknown types fall into default
        // and do nothing.
        switch (billInfo.getCourseType()) { //0：O2O课程  1：公开课  2：视频课程
            case "0":  //O2O课程再次购买，跳转到老师预约界面
                buyO2O(billInfo);
                break;
            case "1":  //公开课再次购买
                buyPublic(billInfo);
                break;
            case "3":  //与公开课相同处理
                buyPublic(billInfo);
                break;
            case "2":  //视频课程再次购买，到视频课程屏幕进行购买
                buyVideo(billInfo);
                break;
            default:
                break;
        }
    }

    //O2O课程再次购买（直接跳到老师界面进行预约）
    private void buyO2O(MyBillInfo billInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("teacher_id", billInfo.getTeacherId());
        // The teacher id is passed under "teacher_id", and booking starts from that teacher's
        // screen.
        baseFragment.startActivity(TeacherDetailInfoNewActivity.class, bundle, false);
    }

    //公开课再次购买：下单后如不是免费课程则跳到支付页面
    private void buyPublic(MyBillInfo billInfo) {
        // The progress bar shown here is closed in each of the three callbacks below, whether the
        // request succeeds or fails.
        baseFragment.showBar();
        Map<String, String> params = new HashMap<String, String>();
        params.put("course_id", billInfo.getCourseId()); //课程ID
        params.put("course_type", billInfo.getCourseType());  //课程类型
        HttpRequest.request("https://www.school.example/acl/ecourse/pay/m/pay/order", params, baseFragment.getRequestTag(),
                new HttpRequest.HttpResponseListener() {
                    @Override
                    public void onSuccess(String url, String data) {
                        baseFragment.closeBar();
                        Gson gson = new Gson();
                        // The response body is parsed as an OrderInfo. A free order needs no
                        // payment, so in that case the bar just closes and no screen opens.
                        OrderInfo order = gson.fromJson(data, OrderInfo.class);
                        if (!order.is_free()) {  //如果不是免费课程，则直接跳转到支付界面
                            Bundle bundle = new Bundle();
                            bundle.putString("order_num", order.getNum());
                            baseFragment.startActivity(PayBillActivity.class, bundle, false);
                        }
                    }

                    @Override
                    public void onWebServiceError(String url, int code, String msg) {
                        // Errors only dismiss the progress bar; no message is shown from here.
                        baseFragment.closeBar();
                    }

                    @Override
                    public void onNetError(String url, int code) {
                        baseFragment.closeBar();
                    }
                });
    }

    //视频课程再次购买（跳转到视频课程进行购买）
    private void buyVideo(MyBillInfo billInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("course_id", billInfo.getCourseId());
        // The course id is passed under "course_id" so the purchase happens on the video course
        // screen.
        baseFragment.startActivity(VideoLessonDetailInfoActivity.class, bundle, false);
    }

}
