/*
 * Shows one organization passed in the launching Intent: its name as the title and five logo
 * images, each resized to the screen width once Glide delivers it. The OrganizationInfo extra is
 * the state that the title, the logos and the phone number all read; without it the activity
 * finishes in initData. Calling is a chain: the button asks RequestPermissionHelper for
 * CALL_PHONE, the helper reports back through onPermissionRequestSuccess, and call() then shows a
 * confirmation dialog whose confirm button dials the organization's number.
 */
package com.renvolio.vt.skzg.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvolio.vt.skzg.BaseActivity;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.OrganizationInfo;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.presenters.RequestPermissionHelper;
import com.renvolio.vt.skzg.presenters.viewinterface.RequestPermissionViewP;
import com.renvolio.vt.skzg.util.ArithUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.view.AlertWidget;

public class OrganizationDetailInfoActivity extends BaseActivity implements View.OnClickListener, RequestPermissionViewP {
    private ImageView imgLogo1;
    private ImageView imgLogo2;
    private ImageView imgLogo3;
    private ImageView imgLogo4;
    private ImageView imgLogo5;
    private Button btnCall;

    /**
     * Filled from the launching Intent in initData; every later step (title, logos, phone) reads
     * it, so the screen finishes at once when it is absent.
     */
    private OrganizationInfo organizationInfo;
    private ImageLoader imageLoader;

    /**
     * Built by the first call() and then kept for the activity's life, so its title keeps the
     * phone number read at that first build.
     */
    private AlertWidget alertWidgetCall;

    private RequestPermissionHelper requestPermissionHelper;
    /**
     * Passed with permissionInfo to RequestPermissionHelper; CALL_PHONE is the only permission
     * asked for, and permissionInfo holds the single string resource passed beside it.
     */
    private final static String[] permissionArrays = {Manifest.permission.CALL_PHONE};
    private final static int[] permissionInfo = {R.string.open_phone_permit};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_organization_detail_info;
    }

    @Override
    protected void initViews() {
        imgLogo1 = (ImageView) findViewById(R.id.imgLogo1);
        imgLogo2 = (ImageView) findViewById(R.id.imgLogo2);
        imgLogo3 = (ImageView) findViewById(R.id.imgLogo3);
        imgLogo4 = (ImageView) findViewById(R.id.imgLogo4);
        imgLogo5 = (ImageView) findViewById(R.id.imgLogo5);
        btnCall = (Button) findViewById(R.id.btnCall);
    }

    @Override
    protected void setListeners() {
        btnCall.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        showBackImgLeft();
        // The extra is looked up under OrganizationInfo's simple class name, so the launching code
        // must put it under that same key; a missing or differently keyed extra gives null.
        organizationInfo = (OrganizationInfo) getIntent().getSerializableExtra(OrganizationInfo.class.getSimpleName());
        // Without data nothing can be shown, so the activity finishes and no helper, loader or
        // image request is created.
        if (organizationInfo == null) {
            finish();
        } else {
            // The activity is passed twice, once as the host and once as the
            // RequestPermissionViewP callback that later receives onPermissionRequestSuccess.
            requestPermissionHelper = new RequestPermissionHelper(this, this, permissionArrays, permissionInfo);
            setRequestPermissionHelper(requestPermissionHelper);

            setTitleText(organizationInfo.getName());
            // One loader serves all five logos; each load gets its own listener because each
            // resizes a different ImageView.
            imageLoader = new ImageLoader(this);
            // each logo is stretched to screen width, keeping its aspect ratio
            imageLoader.load(imgLogo1, organizationInfo.getLogo1(), 0, ImageView.ScaleType.FIT_XY,
                    new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves Glide's own failure handling in place, and
                            // the view's height is not touched.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            int imageWidth = resource.getIntrinsicWidth();
                            int imageHeight = resource.getIntrinsicHeight();

                            ViewGroup.LayoutParams params = imgLogo1.getLayoutParams();
                            double screenWidth = Util.getScreenWidth();
                            // The height is the screen width times ArithUtil.div(imageHeight,
                            // imageWidth), cast to int, which truncates: a screen width of 1080
                            // and a div result of 0.5625 give 607.5, stored as 607. The params
                            // object is changed in place and its width is left to the layout.
                            params.height = (int) (screenWidth * ArithUtil.div(imageHeight, imageWidth));

                            // Returning false lets Glide go on to put the drawable into the
                            // ImageView itself.
                            return false;
                        }
                    });
            // Logos two to five repeat the same load and resize, each reading the intrinsic size
            // of its own image and writing the height of its own view.
            imageLoader.load(imgLogo2, organizationInfo.getLogo2(), 0, ImageView.ScaleType.FIT_XY,
                    new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            int imageWidth = resource.getIntrinsicWidth();
                            int imageHeight = resource.getIntrinsicHeight();

                            ViewGroup.LayoutParams params = imgLogo2.getLayoutParams();
                            double screenWidth = Util.getScreenWidth();
                            params.height = (int) (screenWidth * ArithUtil.div(imageHeight, imageWidth));

                            return false;
                        }
                    });
            imageLoader.load(imgLogo3, organizationInfo.getLogo3(), 0, ImageView.ScaleType.FIT_XY,
                    new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            int imageWidth = resource.getIntrinsicWidth();
                            int imageHeight = resource.getIntrinsicHeight();

                            ViewGroup.LayoutParams params = imgLogo3.getLayoutParams();
                            double screenWidth = Util.getScreenWidth();
                            params.height = (int) (screenWidth * ArithUtil.div(imageHeight, imageWidth));

                            return false;
                        }
                    });
            imageLoader.load(imgLogo4, organizationInfo.getLogo4(), 0, ImageView.ScaleType.FIT_XY,
                    new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            int imageWidth = resource.getIntrinsicWidth();
                            int imageHeight = resource.getIntrinsicHeight();

                            ViewGroup.LayoutParams params = imgLogo4.getLayoutParams();
                            double screenWidth = Util.getScreenWidth();
                            params.height = (int) (screenWidth * ArithUtil.div(imageHeight, imageWidth));

                            return false;
                        }
                    });
            imageLoader.load(imgLogo5, organizationInfo.getLogo5(), 0, ImageView.ScaleType.FIT_XY,
                    new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            int imageWidth = resource.getIntrinsicWidth();
                            int imageHeight = resource.getIntrinsicHeight();

                            ViewGroup.LayoutParams params = imgLogo5.getLayoutParams();
                            double screenWidth = Util.getScreenWidth();
                            params.height = (int) (screenWidth * ArithUtil.div(imageHeight, imageWidth));

                            return false;
                        }
                    });
        }
    }

    /**
     * Nothing is fetched: everything shown comes from the Intent extra read in initData.
     */
    @Override
    protected void loadData(boolean isRefresh) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCall:
                // The click does not dial directly; it goes through the permission helper, and
                // call() runs only from onPermissionRequestSuccess.
                requestPermissionHelper.checkPermissions();
                break;
        }
    }

    /**
     * The lint check is suppressed because the CALL_PHONE request goes through
     * requestPermissionHelper before this method is reached.
     */
    @SuppressLint("MissingPermission")
    private void call() {
        // A dialog that is already open is closed before being shown again, so repeated grants
        // reuse one dialog instead of stacking new ones.
        if (alertWidgetCall != null) {
            alertWidgetCall.close();
        }

        if (alertWidgetCall == null) {
            alertWidgetCall = new AlertWidget(this);
            alertWidgetCall.setTitle("拨打电话：" + organizationInfo.getPhone());
            // The confirm button starts ACTION_CALL, which places the call at once rather than
            // opening the dialer, so it relies on the CALL_PHONE grant; the cancel button keeps
            // the widget's default handling.
            alertWidgetCall.setOKListenerWithCancelDefault("拨打", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + organizationInfo.getPhone()));
                    startActivity(intent);
                }
            });
        }

        alertWidgetCall.show();
    }

    /**
     * The end of the permission flow is the only path into call() in this class.
     */
    @Override
    public void onPermissionRequestSuccess() {
        call();
    }

    /**
     * If the user cancels the permission alert nothing happens and no call dialog appears.
     */
    @Override
    public void onRequestPermissionAlertCancelled() {

    }
}
