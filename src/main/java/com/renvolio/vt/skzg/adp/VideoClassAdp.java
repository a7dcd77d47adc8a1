/*
 * Shows a list of video courses below a single filter header, where row 0 is the header and row n
 * shows item n-1 of the data list. The header is inflated once and kept. Its radio buttons set the
 * fragment's sort type and call its search, and its filter button shows text taken from the
 * fragment. Course rows show price, teacher, time and an image, and their control button leads to
 * buy, which posts an order for a logged-in user and opens the payment screen when the order is
 * not free. The fragment supplies the context, login state, progress bar and request tag.
 */
package com.renvolio.vt.skzg.adp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.PayBillActivity;
import com.renvolio.vt.skzg.bean.ClassInfo;
import com.renvolio.vt.skzg.bean.OrderInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.fragment.VideoClassFragment;
import com.renvolio.vt.skzg.util.ArithUtil;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ClassName：VideoClassAdp
 * @Description：视频列表适配器
 */
public class VideoClassAdp extends BaseAdp implements CompoundButton.OnCheckedChangeListener {

    /**
     * Header row type, used only at position 0.
     */
    private final int FILTER_TYPE = 1;
    /**
     * Type of every course row, from position 1 onward.
     */
    private final int CONTENT_TYPE = 2;

    private VideoClassFragment videoClassFragment;
    /**
     * Header row built once by initFilterView and returned for position 0 on every call.
     */
    private View filterView;
    private View lltFilter;
    /**
     * Null until initFilterView has run.
     */
    private TextView btnFilter;

    private ImageLoader imageLoader;
    /**
     * Image width in pixels, computed once in the constructor.
     */
    private int imgWidth;

    class ViewHolderVideoClass {
        private ImageView imgClass;// 课程图
        private TextView txtTag;// 课程标签
        private TextView txtTitle;// 课程标题
        private TextView txtContent;// 课程介绍
        private TextView txtTeacher;// 主讲老师
        private TextView txtTime;// 开课时间
        private TextView txtOrderedNum;// 购买人数
        private TextView txtPriceNew;// 视频价格
        private TextView txtPriceOld;// 视频老价格
        private Button btnCtrl;

        public ViewHolderVideoClass(View convertView) {
            imgClass = (ImageView) convertView.findViewById(R.id.imgClass);
            txtTag = (TextView) convertView.findViewById(R.id.txtTag);
            txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            txtTeacher = (TextView) convertView.findViewById(R.id.txtTeacher);
            txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            txtOrderedNum = (TextView) convertView.findViewById(R.id.txtOrderedNum);
            txtPriceNew = (TextView) convertView.findViewById(R.id.txtPriceNew);
            txtPriceOld = (TextView) convertView.findViewById(R.id.txtPriceOld);
            btnCtrl = (Button) convertView.findViewById(R.id.btnCtrl);
        }
    }

    public VideoClassAdp(VideoClassFragment videoClassFragment, List<?> dataList) {
        // Layout id 0 is passed because getView inflates both row layouts itself.
        super(videoClassFragment.getContext(), dataList, 0);
        this.videoClassFragment = videoClassFragment;
        imageLoader = new ImageLoader(videoClassFragment);
        // The 92dp size in pixels is divided by 327/400 = 0.8175; a size of 184px gives about
        // 225.07, which the int cast cuts to 225.
        imgWidth = (int) ArithUtil.div(Util.dip2px(92.0F), ArithUtil.div(327.0, 400.0));
    }

    @Override
    public int getCount() {
        // One extra row holds the header, which shows even when the list is empty or invalid: 5
        // courses give 6 rows, and none gives 1.
        return ValidatorUtil.isValidList(dataList) ? dataList.size() + 1 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // The recycler needs types 1 and 2 to be below this count, hence 3.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? FILTER_TYPE : CONTENT_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case FILTER_TYPE:
                // initFilterView builds the header only once, and the same view is returned every
                // time, replacing whatever convertView was passed in.
                if (convertView == null) {
                    initFilterView();
                }
                convertView = filterView;
                break;
            default:
                ViewHolderVideoClass viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.adp_video_class, null);
                    viewHolder = new ViewHolderVideoClass(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolderVideoClass) convertView.getTag();
                }
                loadContentView(position, viewHolder);
                break;
        }
        return convertView;
    }

    private void loadContentView(int position, ViewHolderVideoClass viewHolder) {
        // Subtracting one skips the header row; for example, position 3 shows data item 2.
        ClassInfo info = (ClassInfo) dataList.get(position - 1);
        // The width is set before the null check, so even a row with a null item keeps the fixed
        // image width.
        viewHolder.imgClass.getLayoutParams().width = imgWidth;
        if (info != null) {
            TextViewWriterUtil.writeValue(viewHolder.txtContent, info.getDescription());
            TextViewWriterUtil.writeValue(viewHolder.txtOrderedNum, info.getBuy_qty() + context.getString(R.string.txt_bought_person));
            // Paid courses show both the current and the market price; free ones show only the
            // free label and hide the old price, since a recycled row may still carry the paid
            // state.
            if (!info.isFree()) {// 不免费
                viewHolder.txtPriceNew.setVisibility(View.VISIBLE);
                viewHolder.txtPriceOld.setVisibility(View.VISIBLE);
                TextViewWriterUtil.writeValue(viewHolder.txtPriceNew, context.getString(R.string.txt_price_with_symbol, info.getPrice()));
                TextViewWriterUtil.writeValue(viewHolder.txtPriceOld, context.getString(R.string.txt_price_with_symbol, info.getMarket_price()));
            } else {// 免费
                viewHolder.txtPriceNew.setVisibility(View.VISIBLE);
                viewHolder.txtPriceOld.setVisibility(View.GONE);
                TextViewWriterUtil.writeValue(viewHolder.txtPriceNew, context.getString(R.string.txt_free));
            }

            // The free and buy buttons both lead to the same order request.
            info.setCtrlBtn("video", viewHolder.btnCtrl, new ClassInfo.OnCtrlLessonBtnClickListener() {
                @Override
                public void onClickFreeBtn(ClassInfo classInfo) {
                    buy(classInfo);
                }

                @Override
                public void onClickBuyBtn(ClassInfo classInfo) {
                    buy(classInfo);
                }
            });

            TextViewWriterUtil.writeValue(viewHolder.txtTeacher, info.getTeacher_name());
            TextViewWriterUtil.writeValue(viewHolder.txtTime, info.getCdate() + " " + info.getStime());
            TextViewWriterUtil.writeValue(viewHolder.txtTitle, info.getTitle());
            imageLoader.load(viewHolder.imgClass, info.getTitle_pic(), ImageView.ScaleType.FIT_XY);
        }
    }

    private void initFilterView() {
        if (filterView == null) {
            filterView = LayoutInflater.from(context).inflate(R.layout.item_video_class_filter, null);
            lltFilter = Util.findViewById(filterView, R.id.lltFilter);
            btnFilter = Util.findViewById(filterView, R.id.btnFilter);
            RadioButton radioBtnHot = Util.findViewById(filterView, R.id.radioBtnHot);
            RadioButton radioBtnNew = Util.findViewById(filterView, R.id.radioBtnNew);
            // Checked before the listeners are attached below, so this default does not start a
            // search.
            radioBtnNew.setChecked(true);
            lltFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoClassFragment.showFilterAlert(btnFilter);
                }
            });

            radioBtnHot.setOnCheckedChangeListener(this);
            radioBtnNew.setOnCheckedChangeListener(this);
            // btnFilter exists only after this view is built, so setFilterBtn called earlier
            // throws a null pointer.
            setFilterBtn();
        }
    }

    /**
     * Copies the fragment's current filter text onto the header button.
     */
    public void setFilterBtn() {
        btnFilter.setText(videoClassFragment.getFilterTxt());
    }

    /**
     * Empty because getView binds every row itself.
     */
    @Override
    public void onGetView(int position, ViewHolder holder) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, so only the newly checked button sets the type and starts
        // a search.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radioBtnNew:// 最新
                    // The fragment's type becomes "0" for newest and "1" for hottest before its
                    // search runs.
                    videoClassFragment.type = "0";
                    break;
                case R.id.radioBtnHot:// 最热
                    videoClassFragment.type = "1";
                    break;
            }
            videoClassFragment.search();
        }
    }

    /**
     * 订单生成
     * @param info
     */
    private void buy(final ClassInfo info) {
        // Users who are not logged in get no request from here.
        if (videoClassFragment.isLogin()) {
            videoClassFragment.showBar();

            Map<String, String> params = new HashMap<String, String>();
            params.put("course_id", info.getKey_id());
            // Orders placed from this list send course type "2".
            params.put("course_type", "2");
            HttpRequest.request("https://www.lessons.example/acl/ecourse/pay/m/pay/order", params, videoClassFragment.getRequestTag(), new HttpRequest.HttpResponseListener() {
                @Override
                public void onNetError(String url, int code) {
                    videoClassFragment.closeBar();
                }

                @Override
                public void onSuccess(String url, String data) {
                    videoClassFragment.closeBar();
                    OrderInfo orderInfo = new Gson().fromJson(data, OrderInfo.class);
                    // Only a non-free order leads to the payment screen, which receives its order
                    // number; a free order ends here once the bar closes.
                    if (!orderInfo.is_free()) {// 订单生成
                        Bundle bundle = new Bundle();
                        bundle.putString("order_num", orderInfo.getNum());
                        videoClassFragment.startActivity(PayBillActivity.class, bundle, false);
                    }
                }

                @Override
                public void onWebServiceError(String url, int code, String msg) {
                    videoClassFragment.closeBar();
                }
            });
        }
    }
}
