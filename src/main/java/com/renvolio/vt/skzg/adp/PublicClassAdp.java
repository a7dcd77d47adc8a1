/*
 * Backs a list with one filter header row at position 0 and one class row per entry of dataList
 * below it, so content positions are shifted by one when read from the list. The header is
 * inflated once and cached, and its three radio buttons write a code into the fragment's type
 * field and call its search(). A second click on the already-checked classification button flips
 * its arrow up and asks the fragment to show the classification picker, while
 * setDownClassificationBtn and setClassificationText let the fragment restore the arrow and label.
 * Each row's control button sends an order request and opens the bill screen when the returned
 * order is not free.
 */
package com.renvolio.vt.skzg.adp;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.PayBillActivity;
import com.renvolio.vt.skzg.bean.ClassInfo;
import com.renvolio.vt.skzg.bean.LessonClassification;
import com.renvolio.vt.skzg.bean.OrderInfo;
import com.renvolio.vt.skzg.common.HttpRequest;
import com.renvolio.vt.skzg.fragment.PublicClassFragment;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Public classes adapter.
 */

public class PublicClassAdp extends BaseAdp implements RadioButton.OnCheckedChangeListener {
    /**
     * These two values are what getItemViewType returns, so they must stay below getViewTypeCount
     * (3), because adapters require view types in the range 0 to count minus one.
     */
    private final int FILTER_TYPE = 1;
    private final int CONTENT_TYPE = 2;

    private PublicClassFragment publicClassFragment;
    /**
     * Records that the classification button is already checked, so the next click on it opens the
     * picker instead of only checking it; checking Hot or New clears it again.
     */
    private boolean isCheckClassification = false;

    private List<LessonClassification> lessonClassificationList;
    private View filterView;
    private RadioButton radioBtnClassification;
    public Drawable drawableUpArrow;
    public Drawable drawableDownArrow;

    public PublicClassAdp(PublicClassFragment publicClassFragment, List<?> dataList, List<LessonClassification> lessonClassificationList) {
        super(publicClassFragment.getContext(), dataList, R.layout.adp_public_class);
        this.publicClassFragment = publicClassFragment;
        this.lessonClassificationList = lessonClassificationList;

        /* Set up arrow. */
        drawableUpArrow = context.getResources().getDrawable(R.mipmap.ic_up_arrow_black);
        // setCompoundDrawables draws using the drawable's own bounds, so without these bounds the
        // arrow would have zero size.
        drawableUpArrow.setBounds(0, 0, drawableUpArrow.getMinimumWidth(), drawableUpArrow.getMinimumHeight());

        /* Set down arrow. */
        drawableDownArrow = context.getResources().getDrawable(R.mipmap.ic_down_arrow_black);
        drawableDownArrow.setBounds(0, 0, drawableDownArrow.getMinimumWidth(), drawableDownArrow.getMinimumHeight());
    }

    @Override
    public int getCount() {
        // One extra row for the header, so 5 classes give 6 rows; an invalid or empty list still
        // gives 1, keeping the filter header visible.
        return ValidatorUtil.isValidList(dataList) ? dataList.size() + 1 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return FILTER_TYPE;
        } else {
            return CONTENT_TYPE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderPublicClass viewHolder;
        switch (getItemViewType(position)) {
            case FILTER_TYPE:
                // The header is built only once; initFilterView does nothing when filterView
                // already exists, and the same cached view is returned for every request at
                // position 0.
                if (convertView == null) {
                    initFilterView();
                }

                convertView = filterView;

                break;
            default:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.adp_public_class, null);
                    viewHolder = new ViewHolderPublicClass(convertView);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolderPublicClass) convertView.getTag();
                }

                // Content rows read dataList at position minus one, so row 1 shows the first
                // class.
                loadContentView(position, viewHolder);
                break;
        }

        return convertView;
    }

    /**
     * Add data to the public item view.
     * @param position the item position.
     * @param viewHolder the public item view holder.
     */
    private void loadContentView(int position, ViewHolderPublicClass viewHolder) {
        // Get public class information.
        final ClassInfo classInfo = (ClassInfo) dataList.get(position - 1);

        // A null entry writes nothing, so a recycled row keeps whatever the previous class put
        // into it.
        if (classInfo != null) {
            // Write the public class description.
            TextViewWriterUtil.writeValue(viewHolder.txtContent, classInfo.getDescription());

            // Write the public class tag.
            TextViewWriterUtil.writeValueWithGone(viewHolder.txtTag, classInfo.getTags());

            // Write the number of students who have registered for the class.
            String orderedNum = classInfo.getBuy_qty() + context.getString(R.string.txt_ordered_person);
            TextViewWriterUtil.writeValue(viewHolder.txtOrderedNum, orderedNum);

            // Set the controller button for the public class, such as join button, buy button.
            classInfo.setCtrlBtn("pub", viewHolder.btnCtrl, new ClassInfo.OnCtrlLessonBtnClickListener() {
                @Override
                public void onClickFreeBtn(ClassInfo classInfo) {
                    order(classInfo);
                }

                @Override
                public void onClickBuyBtn(ClassInfo classInfo) {
                    order(classInfo);
                }
            });

            // Set the public class price.
            if (!classInfo.isFree()) {
                TextViewWriterUtil.writeValue(viewHolder.txtPrice, context.getString(R.string.txt_price_with_symbol, classInfo.getPrice()));
            } else {
                TextViewWriterUtil.writeValue(viewHolder.txtPrice, context.getString(R.string.txt_free));
            }

            // Write the teacher name.
            TextViewWriterUtil.writeValue(viewHolder.txtTeacher, classInfo.getTeacher_name());

            // Write the public class title.
            TextViewWriterUtil.writeValue(viewHolder.txtTitle, classInfo.getTitle());

            // Write the public class time.
            String time = classInfo.getCdate() + " " + classInfo.getStime();
            TextViewWriterUtil.writeValue(viewHolder.txtTime, time);
        }
    }

    /**
     * Initial the filter view.
     */
    private void initFilterView() {
        if (filterView == null) {
            filterView = LayoutInflater.from(context).inflate(R.layout.item_public_class_filter, null);

            radioBtnClassification = Util.findViewById(filterView, R.id.radioBtnClassification);
            // The header's first label is taken from the first classification, so the list must be
            // non-null and non-empty by the time row 0 is first drawn.
            radioBtnClassification.setText(lessonClassificationList.get(0).getCate_name());
            RadioButton radioBtnHot = Util.findViewById(filterView, R.id.radioBtnHot);
            RadioButton radioBtnNew = Util.findViewById(filterView, R.id.radioBtnNew);
            // New is checked before the listeners are attached below, so building the header fires
            // no onCheckedChanged and no search.
            radioBtnNew.setChecked(true);

            radioBtnClassification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking a radio button toggles it first, firing onCheckedChanged, and only
                    // then calls this listener. The first click therefore checks the button and
                    // searches with type "2", and then sets the flag here. A later click on the
                    // already-checked button opens the picker with the up arrow.
                    if (isCheckClassification) {
                        radioBtnClassification.setCompoundDrawables(null, null, drawableUpArrow, null);

                        publicClassFragment.showClassificationFilter(radioBtnClassification);
                    } else {
                        isCheckClassification = true;
                    }
                }
            });

            radioBtnClassification.setOnCheckedChangeListener(this);
            radioBtnHot.setOnCheckedChangeListener(this);
            radioBtnNew.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Set down arrow for the classification button.
     */
    public void setDownClassificationBtn() {
        // radioBtnClassification is only assigned in initFilterView, so before the header is built
        // this call does nothing.
        if (radioBtnClassification != null && drawableDownArrow != null) {
            radioBtnClassification.setCompoundDrawables(null, null, drawableDownArrow, null);
        }
    }

    /**
     * Set classification info to the radio button of classification.
     * @param name classification name.
     */
    public void setClassificationText(String name) {
        radioBtnClassification.setText(name);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching buttons in the group fires one unchecked event for the old button and one
        // checked event for the new one; only the checked event is handled, so each switch runs
        // exactly one search.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radioBtnClassification:
                    // The classification button selects type "2", Hot selects "1" and New selects
                    // "0". The fragment's search() then runs with that value.
                    publicClassFragment.type = "2";
                    break;

                case R.id.radioBtnHot:
                    // After this reset, returning to the classification button again needs one
                    // click that checks it and searches before a further click opens the picker.
                    isCheckClassification = false;
                    publicClassFragment.type = "1";

                    break;

                case R.id.radioBtnNew:
                    isCheckClassification = false;
                    publicClassFragment.type = "0";

                    break;

                default:
                    break;
            }

            publicClassFragment.search();
        }
    }

    /**
     * getView is fully overridden above, so this base-class hook has nothing to do.
     */
    @Override
    public void onGetView(int position, ViewHolder viewHolder) {

    }

    /**
     * Make an order for the class and open the bill when it is not free.
     */
    private void order(final ClassInfo classInfo) {
        // When the fragment reports no login, no request is sent and the click has no effect here.
        if (publicClassFragment.isLogin()) {
            // The progress bar shown here is closed in each of the three callbacks below, whether
            // the request succeeds or fails.
            publicClassFragment.showBar();
            final Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("course_id", classInfo.getKey_id());
            // The class id is sent with a fixed course_type of "1" for every public class.
            paramsMap.put("course_type", "1");

            HttpRequest.request("https://www.course-app.example/acl/ecourse/pay/m/pay/order", paramsMap, publicClassFragment.getRequestTag(), new HttpRequest.HttpResponseListener() {
                @Override
                public void onSuccess(String url, String data) {
                    publicClassFragment.closeBar();

                    // Use GSON to create order information by JSON.
                    Gson gson = new Gson();
                    // The response body is parsed straight into OrderInfo, and its is_free flag
                    // decides the next step.
                    OrderInfo orderInfo = gson.fromJson(data, OrderInfo.class);

                    // A free order ends here with no further screen; a paid one passes its number
                    // to the bill screen under the "order_num" key.
                    if (!orderInfo.is_free()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("order_num", orderInfo.getNum());

                        publicClassFragment.startActivity(PayBillActivity.class, bundle, false);
                    }
                }

                @Override
                public void onNetError(String url, int code) {
                    publicClassFragment.closeBar();
                }

                @Override
                public void onWebServiceError(String url, int code, String msg) {
                    publicClassFragment.closeBar();
                }
            });
        }
    }

    /**
     * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups when getView refills it.
     */
    class ViewHolderPublicClass {
        private LinearLayout lltLeft;
        private TextView txtTag;
        private TextView txtTitle;
        private TextView txtContent;
        private TextView txtTeacher;
        private TextView txtTime;
        private TextView txtOrderedNum;
        private TextView txtPrice;
        private Button btnCtrl;

        public ViewHolderPublicClass(View convertView) {
            lltLeft = (LinearLayout) convertView.findViewById(R.id.lltLeft);
            txtTag = (TextView) convertView.findViewById(R.id.txtTag);
            txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            txtContent = (TextView) convertView.findViewById(R.id.txtContent);
            txtTeacher = (TextView) convertView.findViewById(R.id.txtTeacher);
            txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            txtOrderedNum = (TextView) convertView.findViewById(R.id.txtOrderedNum);
            txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
            btnCtrl = (Button) convertView.findViewById(R.id.btnCtrl);
        }
    }
}
