/*
 * Drives the one-to-one teacher list. When the banner has an image, its first two rows are a
 * banner picture and a control header with sort radio buttons and subject tabs, and one row per
 * teacher follows. The banner and header views are inflated once and cached in fields, so
 * recycling never rebuilds them; teacher rows keep a ViewHolderContent in their tag. The header
 * shares state with OneToOneNewFragment: its flags, search condition, arrow drawables, radio group
 * and price button are read and written here. The public notify methods let the fragment copy its
 * own sticky header's state back into these views.
 */
package com.renvolio.vt.skzg.adp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.WebActivity;
import com.renvolio.vt.skzg.bean.BannerInfo;
import com.renvolio.vt.skzg.bean.TeacherInfo;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.fragment.OneToOneNewFragment;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.renvolio.vt.skzg.view.tab.ObservableScrollView;
import com.renvolio.vt.skzg.view.tab.TabLayout;

import java.util.List;

/**
 * Implements OnCheckedChangeListener so the four header radio buttons can pass user checks on to
 * the fragment's radio group.
 */
public class OneToOneNewAdp extends BaseAdapter implements RadioButton.OnCheckedChangeListener {
    private static final int IMG_TYPE = 1;
    private static final int CTRL_TYPE = 2;
    private static final int CONTENT_TYPE = 3;

    private OneToOneNewFragment oneToOneFragment;
    private ImageLoader imageLoader;
    /**
     * Teacher rows index this list with an offset of two whenever the banner and header rows are
     * present.
     */
    private List<TeacherInfo> teacherInfoList;

    /**
     * Whether the banner image is a valid string is the one switch for the two header rows in
     * getCount, getItem, getItemViewType and setContentView.
     */
    private BannerInfo bannerInfo;
    private View viewImg;

    /**
     * The header view is cached here; tabLayout and the radio buttons stay null until it is first
     * built, and each public notify method checks for that before doing anything.
     */
    private View viewCtrl;
    private TabLayout tabLayout;

    public RadioButton radioBtnComprehensive;
    public RadioButton radioBtnAudition;
    private RadioButton radioBtnAccumulative;
    public RadioButton radioBtnPrice;

    public OneToOneNewAdp(OneToOneNewFragment oneToOneFragment, BannerInfo bannerInfo, List<TeacherInfo> teacherInfoList) {
        this.imageLoader = new ImageLoader(oneToOneFragment);
        this.oneToOneFragment = oneToOneFragment;
        this.teacherInfoList = teacherInfoList;
        this.bannerInfo = bannerInfo;
    }

    /**
     * Loads the banner image stretched to fit, opens the banner's url in WebActivity on click,
     * then caches the row in viewImg for later requests.
     */
    private void initImgView(View convertView) {
        ImageView imageView = Util.findViewById(convertView, R.id.img);
        imageLoader.load(imageView, bannerInfo.getImg(), ImageView.ScaleType.FIT_XY);

        // listening for clicks on the pictures
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // WebActivity reads this "url" extra and finishes at once if it is not a valid
                // string.
                bundle.putString("url", bannerInfo.getUrl());
                oneToOneFragment.startActivity(WebActivity.class, bundle, false);
            }
        });

        viewImg = convertView;
    }

    /**
     * Looks up the header controls, starts with the comprehensive sort checked, wires clicks and
     * subject tabs to the fragment, and caches the view in viewCtrl.
     */
    private void initCtrlView(View convertView) {
        tabLayout = Util.findViewById(convertView, R.id.tabLayout);
        radioBtnAccumulative = Util.findViewById(convertView, R.id.radioBtnAccumulative);
        radioBtnAudition = Util.findViewById(convertView, R.id.radioBtnAudition);
        radioBtnPrice = Util.findViewById(convertView, R.id.radioBtnPrice);
        radioBtnComprehensive = Util.findViewById(convertView, R.id.radioBtnComprehensive);
        // The button is checked before the listeners are attached, so this first selection never
        // reaches onCheckedChanged.
        radioBtnComprehensive.setChecked(true);

        radioBtnAccumulative.setOnCheckedChangeListener(this);
        radioBtnAudition.setOnCheckedChangeListener(this);
        radioBtnPrice.setOnCheckedChangeListener(this);
        radioBtnComprehensive.setOnCheckedChangeListener(this);

        // 综合筛选
        radioBtnComprehensive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click only records the button as checked; a click while it is already
                // checked calls showFilterComprehensive with this button.
                if (oneToOneFragment.isComprehensiveChecked) {
                    oneToOneFragment.showFilterComprehensive(radioBtnComprehensive);
                } else {
                    oneToOneFragment.isComprehensiveChecked = true;
                }
            }
        });

        // 试听筛选
        radioBtnAudition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same two-step pattern as the comprehensive button, using isAuditionChecked
                // and showFilterAudition.
                if (oneToOneFragment.isAuditionChecked) {
                    oneToOneFragment.showFilterAudition(radioBtnAudition);
                } else {
                    oneToOneFragment.isAuditionChecked = true;
                }
            }
        });

        // 价格升降序
        radioBtnPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on an already checked price button flips the ascending flag, swaps the
                // arrow on both this button and the fragment's own price button, and runs the
                // search again; for example, ascending true becomes false and shows the down
                // arrow.
                if (oneToOneFragment.isPriceChecked) {
                    oneToOneFragment.teacherSearchCondition.setAscFlag(!oneToOneFragment.teacherSearchCondition.isAscFlag());

                    if (oneToOneFragment.teacherSearchCondition.isAscFlag()) {
                        radioBtnPrice.setCompoundDrawables(null, null, oneToOneFragment.drawableArrowUpC, null);
                        oneToOneFragment.radioBtnPrice.setCompoundDrawables(null, null, oneToOneFragment.drawableArrowUpC, null);
                    } else {
                        radioBtnPrice.setCompoundDrawables(null, null, oneToOneFragment.drawableArrowDownC, null);
                        oneToOneFragment.radioBtnPrice.setCompoundDrawables(null, null, oneToOneFragment.drawableArrowDownC, null);
                    }
                    oneToOneFragment.search(false);
                } else {
                    oneToOneFragment.isPriceChecked = true;
                }
            }
        });

        // One tab per entry of the fragment's subjectInfoList, in list order, so the tab position
        // passed to setTabSelected matches the subject's index.
        for (int i = 0; i < oneToOneFragment.subjectInfoList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_tab).setText(oneToOneFragment.subjectInfoList.get(i).getSubject()));
        }

        viewCtrl = convertView;
        // Horizontal tab scrolling is passed to the fragment through
        // notifySetChangedStickCtrlHeader.
        tabLayout.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
                oneToOneFragment.notifySetChangedStickCtrlHeader(x, y);
            }
        });
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                oneToOneFragment.setTabSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Resets both filter arrows to the normal drawable, then marks only the given button's arrow;
     * any id other than comprehensive or audition leaves both reset. Nothing happens before the
     * header is built.
     */
    public void setFilterIconStatus(int id) {
        if (null == radioBtnComprehensive) {
            return;
        }

        resetFilterIconStatus();
        switch (id) {
            case R.id.radioBtnComprehensive:
                radioBtnComprehensive.setCompoundDrawables(null, null, oneToOneFragment.drawableArrowAllC, null);
                break;
            case R.id.radioBtnAudition:
                radioBtnAudition.setCompoundDrawables(null, null, oneToOneFragment.drawableArrowAllC, null);
                break;
        }
    }

    public void resetFilterIconStatus() {
        if (null == radioBtnComprehensive) {
            return;
        }

        radioBtnComprehensive.setCompoundDrawables(null, null, oneToOneFragment.drawableArrowAllN, null);
        radioBtnAudition.setCompoundDrawables(null, null, oneToOneFragment.drawableArrowAllN, null);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A check is passed to the fragment's radio group only while isUserCtrl is set, and the
        // flag is cleared first, so the group change that follows is not forwarded again.
        if (isChecked && oneToOneFragment.isUserCtrl) {
            oneToOneFragment.isUserCtrl = false;
            oneToOneFragment.radioGroup.check(buttonView.getId());
        }
    }

    public void notifySetChangedRadioGroup(int id) {
        if (null == radioBtnAudition) {
            return;
        }

        // Clearing isUserCtrl before checking a button stops onCheckedChanged from sending this
        // mirrored selection back to the fragment's group; an unknown id changes no button but
        // still clears the flag.
        oneToOneFragment.isUserCtrl = false;
        switch (id) {
            case R.id.radioBtnAccumulative:
                radioBtnAccumulative.setChecked(true);
                break;
            case R.id.radioBtnAudition:
                radioBtnAudition.setChecked(true);
                break;
            case R.id.radioBtnComprehensive:
                radioBtnComprehensive.setChecked(true);
                break;
            case R.id.radioBtnPrice:
                radioBtnPrice.setChecked(true);
                break;
        }
    }

    public void notifySetChangedTabLayout(int x, int y) {
        if (null == tabLayout) {
            return;
        }

        // Scrolls only when the horizontal offset differs from the current one.
        if (x != tabLayout.getScrollX()) {
            tabLayout.scrollTo(x, y);
        }
    }

    public void setTabSelected(int position) {
        if (null == tabLayout) {
            return;
        }

        // Selection is skipped when the requested position is already selected.
        if (tabLayout.getSelectedTabPosition() != position) {
            tabLayout.selectTab(tabLayout.getTabAt(position));
        }
    }

    private View initContentView(View convertView, int position) {
        ViewHolderContent viewHolder = new ViewHolderContent(convertView);
        convertView.setTag(viewHolder);

        setContentView(viewHolder, position);
        return convertView;
    }

    private void reloadContentView(View convertView, int position) {
        // Relies on a recycled content row carrying the ViewHolderContent set by initContentView.
        ViewHolderContent viewHolder = (ViewHolderContent) convertView.getTag();
        setContentView(viewHolder, position);
    }

    private void setContentView(ViewHolderContent viewHolder, int position) {
        // Subtracts the two header rows when the banner has an image; for example, list position 5
        // maps to teacher index 3. Without a banner, the position is used as is.
        int realPosition = bannerInfo != null && bannerInfo != null && ValidatorUtil.isValidString(bannerInfo.getImg()) ? position - 2 : position;

        TeacherInfo teacherInfo = teacherInfoList.get(realPosition);
        if (teacherInfo != null) {
            imageLoader.load(viewHolder.picture, teacherInfo.getTitle_pic(),
                    R.mipmap.ic_o2o_default);
            TextViewWriterUtil.writeValue(viewHolder.grade, teacherInfo.getGrade());
            TextViewWriterUtil.writeValue(viewHolder.subject, teacherInfo.getSubject());
            TextViewWriterUtil.writeValue(viewHolder.teacherName, teacherInfo.getName());
            TextViewWriterUtil.writeValue(viewHolder.price, oneToOneFragment.getString(((R.string.txt_price_with_symbol)), String.valueOf(teacherInfo.getMin_price())));
            TextViewWriterUtil.writeValue(viewHolder.rate, oneToOneFragment.getString((R.string.txt_rate), teacherInfo.getComment_good()));
            TextViewWriterUtil.writeValue(viewHolder.rankName, teacherInfo.getRank_name());
            TextViewWriterUtil.writeValue(viewHolder.taughtCount, oneToOneFragment.getString((R.string.txt_taught), teacherInfo.getClass_qty()));
        }
    }

    @Override
    public int getCount() {
        // With a banner image, the count is the teachers plus two, so 8 teachers give 10 rows and
        // an empty list still gives 2; without one, it is the teacher count, or 0 for an empty
        // list.
        return ValidatorUtil.isValidList(teacherInfoList) ? (bannerInfo != null && ValidatorUtil.isValidString(bannerInfo.getImg()) ? teacherInfoList.size() + 2 : teacherInfoList.size()) : (bannerInfo != null && ValidatorUtil.isValidString(bannerInfo.getImg()) ? 2 : 0);
    }

    @Override
    public Object getItem(int position) {
        return bannerInfo != null && ValidatorUtil.isValidString(bannerInfo.getImg()) ? teacherInfoList.get(position - 2) : teacherInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position defaults to a teacher row; only positions 0 and 1 become header types,
        // and only when the banner has an image.
        int type = CONTENT_TYPE;

        if (bannerInfo != null && ValidatorUtil.isValidString(bannerInfo.getImg())) {
            switch (position) {
                case 0:
                    type = IMG_TYPE;
                    break;
                case 1:
                    type = CTRL_TYPE;
                    break;
            }
        }

        return type;
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires each type returned by getItemViewType to be below this count; the
        // codes in use are 1 to 3.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case IMG_TYPE:
                // When the ListView offers no convertView, the cached header view is returned; a
                // non-null convertView for a header type is returned unchanged.
                if (convertView == null) {
                    if (null == viewImg) {
                        initImgView(LayoutInflater.from(oneToOneFragment.getContext()).inflate(R.layout.adp_one_to_one_img, null));
                    }

                    convertView = viewImg;
                }
                break;
            case CTRL_TYPE:
                if (convertView == null) {
                    if (null == viewCtrl) {
                        initCtrlView(LayoutInflater.from(oneToOneFragment.getContext()).inflate(R.layout.adp_one_to_one_ctrl, null));
                    }

                    convertView = viewCtrl;
                }
                break;
            case CONTENT_TYPE:
                if (convertView == null) {
                    convertView = initContentView(LayoutInflater.from(oneToOneFragment.getContext()).inflate(R.layout.adp_one_to_one_content, null), position);
                } else {
                    reloadContentView(convertView, position);
                }
                break;
        }

        return convertView;
    }

    /**
     * Holds a teacher row's views, looked up once per inflated row, so rebinding does not search
     * the layout again.
     */
    class ViewHolderContent {
        ImageView picture;
        TextView teacherName;
        TextView grade;
        TextView subject;
        TextView taughtCount;
        TextView price;
        TextView rate;
        TextView rankName;

        ViewHolderContent(View root) {
            picture = Util.findViewById(root, R.id.img);
            teacherName = Util.findViewById(root, R.id.txtTeacher);
            grade = Util.findViewById(root, R.id.txtGrade);
            subject = Util.findViewById(root, R.id.txtSubject);
            taughtCount = Util.findViewById(root, R.id.txtTaught);
            price = Util.findViewById(root, R.id.txtPrice);
            rate = Util.findViewById(root, R.id.txtRate);
            rankName = Util.findViewById(root, R.id.txtNumber);
        }
    }
}
