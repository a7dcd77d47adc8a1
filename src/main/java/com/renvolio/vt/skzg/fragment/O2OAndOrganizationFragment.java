/*
 * Hosts two child screens, one-to-one and organization, in a frame, and swaps between them with a
 * RadioGroup. onContentReady checks the one-to-one button, and onCheckedChanged then creates the
 * child if needed, calls its setGrade and passes it to switchContent. switchContent adds a child
 * the first time it is shown, then only shows it and hides the previous child. currentFragment is
 * the shared state: the title-bar text and the right button read it to decide which child to act
 * on.
 */
package com.renvolio.vt.skzg.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvolio.vt.skzg.BaseFragment;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.SingleLessonTypeSearchActivity;

/**
 * 一对一和机构
 */
public class O2OAndOrganizationFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    // 一对一和机构模块
    private RadioGroup radioGroup;
    /**
     * 当前的fragment.
     */
    private BaseFragment currentFragment;
    /**
     * 一对一Fragment.
     */
    private OneToOneNewFragment oneToOneFragment;
    /**
     * 机构Fragment.
     */
    private OrganizationFragment organizationFragment;
    /**
     * Tapping this asks the visible child to open its grade chooser.
     */
    private TextView txtTitleLeftNew;
    /**
     * Opens the search screen with a type value chosen by which child is visible.
     */
    private ImageButton imgRightNew;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_o2o_and_organization;
    }

    @Override
    protected void initViews() {
        radioGroup = (RadioGroup) getViewChildContent().findViewById(R.id.radioGroup);

        txtTitleLeftNew = (TextView) getViewChildContent().findViewById(R.id.txtTitleLeftNew);
        imgRightNew = (ImageButton) getViewChildContent().findViewById(R.id.imgRightNew);
    }

    @Override
    protected void initData() {
        // The listener must be set before onContentReady checks a button, so that first check
        // reaches onCheckedChanged.
        radioGroup.setOnCheckedChangeListener(this);
        txtTitleLeftNew.setOnClickListener(this);
        imgRightNew.setOnClickListener(this);
    }

    @Override
    protected void onContentReady() {
        // A programmatic check also fires onCheckedChanged, which makes one-to-one the first child
        // shown.
        radioGroup.check(R.id.radioBtnOneToOne);
    }

    @Override
    protected void reload(boolean isRefresh) {

    }

    /**
     * Does nothing for null or for the child already current. Children are added once and then
     * only shown or hidden, so each keeps its state across switches. commitAllowingStateLoss lets
     * the switch commit even after the host state has been saved, at the risk that the switch is
     * lost on restore.
     */
    public void switchContent(BaseFragment baseFragment) {
        if (baseFragment != currentFragment && baseFragment != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            if (!baseFragment.isAdded()) {
                // 添加需要显示的Fragment
                fragmentTransaction.add(R.id.frameLayout, baseFragment);
            }

            // 把需要显示的Fragment显示出来
            fragmentTransaction.show(baseFragment);
            // 隐藏正在显示的Fragment
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }

            fragmentTransaction.commitAllowingStateLoss();

            // Updated only after the commit, so the hide above always targets the previously
            // visible child.
            currentFragment = baseFragment;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (radioGroup != null) {
            BaseFragment baseFragment = null;

            switch (checkedId) {
                case R.id.radioBtnOneToOne:
                    // Each child is created on its first selection. On later selections it is
                    // marked visible again, and setGrade runs on every selection.
                    if (oneToOneFragment == null) {
                        oneToOneFragment = new OneToOneNewFragment();
                    } else {
                        // 重新标记为可见
                        oneToOneFragment.setUserVisibleHint(true);
                    }

                    oneToOneFragment.setGrade();

                    baseFragment = oneToOneFragment;
                    break;

                case R.id.radioBtnOrganization:
                    if (organizationFragment == null) {
                        organizationFragment = new OrganizationFragment();
                    } else {
                        // 重新标记为可见
                        organizationFragment.setUserVisibleHint(true);
                    }

                    organizationFragment.setGrade();

                    baseFragment = organizationFragment;
                    break;
            }

            // If checkedId matches neither button, baseFragment stays null and switchContent
            // ignores it.
            switchContent(baseFragment);
        }
    }

    public TextView getTxtTitleLeftNew() {
        return txtTitleLeftNew;
    }

    public ImageButton getImgRightNew() {
        return imgRightNew;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean isShowTitleInit() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtTitleLeftNew:
                // Before any child is shown, taps do nothing. Any current child other than the
                // one-to-one child is treated as the organization child.
                if (currentFragment != null) {
                    if (currentFragment == oneToOneFragment) {
                        oneToOneFragment.alertChooseGrade();
                    } else {
                        organizationFragment.alertChooseGrade();
                    }
                }
                break;

            case R.id.imgRightNew:
                if (currentFragment != null) {
                    // Example: with the organization child visible, the bundle carries type "3".
                    String type = "";
                    if (currentFragment == oneToOneFragment) {
                        type = "0";
                    } else {
                        type = "3";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);

                    startActivity(SingleLessonTypeSearchActivity.class, bundle, false);
                }
                break;

            default:
                break;
        }
    }
}
