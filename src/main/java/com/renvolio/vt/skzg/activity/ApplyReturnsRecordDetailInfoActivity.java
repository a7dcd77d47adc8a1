/*
 * Shows one refund application record passed in through the launching Intent. initData reads the
 * ReturnsRecordInfo extra and closes the screen when it is absent; otherwise it creates the image
 * loader and initView fills every view from the record's fields. The status code decides the short
 * status label, its colour and a longer status description. The four money values and the reason
 * are shown with fixed prefixes or a fallback.
 */
package com.renvolio.vt.skzg.activity;

import android.widget.TextView;

import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.ReturnsRecordInfo;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.shape_imgview.CustomShapeImageView;

public class ApplyReturnsRecordDetailInfoActivity extends BaseActivity {
    /**
     * Set once in initData; initView assumes it is non-null.
     */
    private ReturnsRecordInfo returnsRecordInfo;

    private TextView txtApplyOrderNum, txtStatus, txtNumber, txtLesson, txtLessonPeriod, txtSurplus, txtPrice;
    private TextView txtApplyAmount, txtAdjust, txtFee, txtRealAmount, txtDesc, txtStatusDesc;
    private CustomShapeImageView img;

    private ImageLoader imageLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_returns_record_detail_info;
    }

    @Override
    protected void initViews() {

        txtApplyOrderNum = (TextView) findViewById(R.id.txtApplyOrderNum);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        txtNumber = (TextView) findViewById(R.id.txtNumber);
        img = (CustomShapeImageView) findViewById(R.id.img);
        txtLesson = (TextView) findViewById(R.id.txtLesson);
        txtLessonPeriod = (TextView) findViewById(R.id.txtLessonPeriod);
        txtSurplus = (TextView) findViewById(R.id.txtSurplus);
        txtPrice = (TextView) findViewById(R.id.txtPrice);

        txtApplyAmount = (TextView) findViewById(R.id.txtApplyAmount);
        txtAdjust = (TextView) findViewById(R.id.txtAdjust);
        txtFee = (TextView) findViewById(R.id.txtFee);
        txtRealAmount = (TextView) findViewById(R.id.txtRealAmount);
        txtDesc = (TextView) findViewById(R.id.txtDesc);
        txtStatusDesc = (TextView) findViewById(R.id.txtStatusDesc);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {
        setTitleText(R.string.txt_returns_detail_info);
        showBackImgLeft();

        // The extra is keyed by the class's simple name, so the caller must put it under that same
        // key.
        returnsRecordInfo = (ReturnsRecordInfo) getIntent().getSerializableExtra(ReturnsRecordInfo.class.getSimpleName());
        if (returnsRecordInfo == null) {
            finish();
        } else {
            // Created only on this branch, before initView, which uses it to load the image;
            // calling initView earlier would find it null.
            imageLoader = new ImageLoader(this);
            initView();
        }
    }

    private void initView() {
        imageLoader.load(img, returnsRecordInfo.getPic());

        TextViewWriterUtil.writeValue(txtApplyOrderNum, getString(R.string.txt_apply_order_num_with_symbol, returnsRecordInfo.getNum()));
        TextViewWriterUtil.writeValue(txtNumber, getString(R.string.txt_order_num_with_symbol, returnsRecordInfo.getOrder_num()));
        TextViewWriterUtil.writeValue(txtLesson, returnsRecordInfo.getCourse_name());
        TextViewWriterUtil.writeValue(txtLessonPeriod, returnsRecordInfo.getQty());
        TextViewWriterUtil.writeValue(txtSurplus, returnsRecordInfo.getRefundQty());
        TextViewWriterUtil.writeValue(txtPrice, getString(R.string.txt_price_with_symbol, returnsRecordInfo.getPrice()));

        // Codes outside 0 to 3 leave the description empty and isDone false, so they display as
        // waiting for confirmation.
        String strStatus = "";
        boolean isDone = false;
        // Codes 0 and 1 count as still pending, 2 and 3 as finished; for example, "3" shows the
        // done label in light gray with returns_status_3 as the description.
        switch (returnsRecordInfo.getStatus()) {
            case "0":
                strStatus = getString(R.string.returns_status_0);
                break;
            case "1":
                strStatus = getString(R.string.returns_status_1);
                break;
            case "2":
                strStatus = getString(R.string.returns_status_2);
                isDone = true;
                break;
            case "3":
                strStatus = getString(R.string.returns_status_3);
                isDone = true;
                break;
        }

        // Only the short label and its colour depend on isDone; the detailed text comes from
        // strStatus below.
        if (isDone) {
            txtStatus.setTextColor(getResources().getColor(R.color.txtColorLightGray));
            TextViewWriterUtil.writeValue(txtStatus, getString(R.string.txt_done));
        } else {
            txtStatus.setTextColor(getResources().getColor(R.color.colorPrimary));
            TextViewWriterUtil.writeValue(txtStatus, getString(R.string.txt_wait_confirm));
        }

        TextViewWriterUtil.writeValue(txtStatusDesc, strStatus);

        // Each amount uses the same price string resource, prefixed with a fixed label for the
        // applied amount, adjustment, fee and actual amount.
        TextViewWriterUtil.writeValue(txtApplyAmount, "申请金额：" + getString(R.string.txt_price_with_symbol, returnsRecordInfo.getRefoundMoney()));
        TextViewWriterUtil.writeValue(txtAdjust, "调整：" + getString(R.string.txt_price_with_symbol, returnsRecordInfo.getAdjustMoney()));
        TextViewWriterUtil.writeValue(txtFee, "手续费：" + getString(R.string.txt_price_with_symbol, returnsRecordInfo.getFee()));
        TextViewWriterUtil.writeValue(txtRealAmount, "实际金额：" + getString(R.string.txt_price_with_symbol, returnsRecordInfo.getRealMoney()));

        // Falls back to a placeholder text when ValidatorUtil does not accept the reason.
        TextViewWriterUtil.writeValue(txtDesc, ValidatorUtil.isValidString(returnsRecordInfo.getReason()) ? returnsRecordInfo.getReason() : "无");
    }

    @Override
    protected void loadData(boolean isRefresh) {

    }
}
