/*
 * Feeds the home page ListView with a block of header rows, then a course title row, then rows
 * that each show two course cards. The header block always has a navigation row, plus a banner
 * carousel and a scrolling information row when their lists hold data. bannerCount records how
 * many header rows exist, and getCount, getItemViewType and getClassInfoListByPosition all work
 * out positions from it. getView builds each header view once and keeps it in a field, while
 * course rows are bound through a ViewHolderMain stored as the view tag. Clicks hand a Bundle to
 * mainFragment.startActivity to open the matching screen.
 */
package com.renvolio.vt.skzg.adp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.activity.InformationActivity;
import com.renvolio.vt.skzg.activity.PublicLessonDetailInfoActivity;
import com.renvolio.vt.skzg.activity.SchoolBusActivity;
import com.renvolio.vt.skzg.activity.WebActivity;
import com.renvolio.vt.skzg.bean.BannerInfo;
import com.renvolio.vt.skzg.bean.ClassInfo;
import com.renvolio.vt.skzg.bean.InformationInfo;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.fragment.InformationFragment;
import com.renvolio.vt.skzg.fragment.MainFragment;
import com.renvolio.vt.skzg.util.ArithUtil;
import com.renvolio.vt.skzg.util.TextViewWriterUtil;
import com.renvolio.vt.skzg.util.Util;
import com.renvolio.vt.skzg.util.ValidatorUtil;
import com.taobao.library.VerticalBannerView;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页ListAdapter
 */
public class MainAdp extends BaseAdapter {
    // 布局类型
    private static final int BANNER_TYPE = 1;
    private static final int NAVIGATION_TYPE = 2;
    private static final int AD_TYPE = 3;
    private static final int CONTENT_TYPE = 4;
    private static final int CONTENT_TYPE_TITLE = 5;
    // 内容数
    private List<ClassInfo> recentPublicClassInfoList;
    // banner内容数
    private List<BannerInfo> bannerInfoList;
    // 信息内容数
    private List<InformationInfo> informationInfoList;
    /**
     * Number of header rows before the course title row. It starts at 1 for the navigation row,
     * which is always shown, and the constructor adds one each for banners and information, so it
     * ranges from 1 to 3.
     */
    private int bannerCount = 1;
    // 首页Fragment
    private MainFragment mainFragment;
    // 图片缓存类
    private ImageLoader imageLoader;

    /**
     * Course image height in pixels, shared by every course row. A value of 0 means no row has
     * been measured yet; the first measured row stores its height here so later rows can size
     * their images without waiting for layout.
     */
    private int imgHeight = 0;

    public MainAdp(MainFragment mainFragment, List<ClassInfo>
            recentPublicClassInfoList, List<BannerInfo> bannerInfoList, List<InformationInfo>
                        informationInfoList) {
        this.mainFragment = mainFragment;
        this.recentPublicClassInfoList = recentPublicClassInfoList;
        this.bannerInfoList = bannerInfoList;
        this.informationInfoList = informationInfoList;
        imageLoader = new ImageLoader(mainFragment);

        // This count must match getItemViewType, which adds a banner row and an information row
        // under the same two checks; with both lists valid, bannerCount becomes 3.
        if (ValidatorUtil.isValidList(bannerInfoList)) {
            bannerCount++;
        }

        if (ValidatorUtil.isValidList(informationInfoList)) {
            bannerCount++;
        }
    }

    // banner view
    private View viewBanner;
    /**
     * Runs only from getView while viewBanner is null, so the carousel is configured once per
     * adapter.
     */
    private void initBannerView(View view) {
        List<String> imgList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        Banner banner = (Banner) view.findViewById(R.id.banner);
        int width = Util.getScreenWidth();
        // The banner keeps a 694:300 width-to-height ratio over the screen width minus a normal
        // margin on each side; for a 1080 px screen and a 30 px margin, (1080 - 60) * 300 / 694
        // truncates to 440.
        int height = (int) ArithUtil.mul((int) (width - ArithUtil.mul(2.0, MyApp.getInstance().getResources().getDimensionPixelOffset(R.dimen.marginNormal))), ArithUtil.div(300.0, 694.0));
        banner.getLayoutParams().height = height;
        // Images and titles are collected in bannerInfoList order, which the click listener relies
        // on when it maps a clicked position back to a BannerInfo.
        if (ValidatorUtil.isValidList(bannerInfoList)) {
            for (BannerInfo bannerInfo : bannerInfoList) {
                imgList.add(bannerInfo.getImg());
                titleList.add(bannerInfo.getDesc());
            }
        }
        // The switch value is the constant 5, so only the last case runs: built-in style 1 with
        // indicator gravity 6.
        switch (5) {
            case 1:
                //设置内置样式
                banner.setBannerStyle(1);
                break;
            case 2:
                //设置内置样式
                banner.setBannerStyle(2);
                break;
            case 3:
                //设置内置样式
                banner.setBannerStyle(3);
                break;
            case 4:
                //设置内置样式
                banner.setBannerStyle(4);
                break;
            case 5:
                //设置内置样式
                banner.setBannerStyle(1);
                //设置指示器位置
                banner.setIndicatorGravity(6);
                break;
        }
        //设置标题
        banner.setBannerTitleList(titleList);
        banner.setImages(imgList, new Banner.OnLoadImageListener() {
            @Override
            public void OnLoadImage(ImageView imageView, Object url) {
                // Each slide image is fetched through the adapter's shared ImageLoader, using the
                // URL string taken from imgList.
                imageLoader.load(imageView, url.toString());
            }
        });
        //设置图片加载间隔时间
        banner.setDelayTime(4000);
        //设置点击监听事件
        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
            @Override
            public void OnBannerClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The clicked position is reduced by one before indexing bannerInfoList, so a
                // click reported as position 1 opens the first banner's URL in WebActivity.
                bundle.putString("url", bannerInfoList.get(position - 1).getUrl());
                mainFragment.startActivity(WebActivity.class, bundle, false);
            }
        });
        // Storing the configured view lets getView return this same banner instance instead of
        // building it again.
        viewBanner = view;
    }

    // 导航view
    private View viewNavigation;
    private void initNavigation(View view) {
        view.findViewById(R.id.lltBus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The school bus screen takes no extras, so a null Bundle is passed.
                mainFragment.startActivity(SchoolBusActivity.class, null, false);
            }
        });
        view.findViewById(R.id.lltHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Help opens a page packaged in the app's assets, through the same WebActivity
                // that banners use.
                bundle.putString("url", "file:///android_asset/how_to_start_lesson/index.html");
                mainFragment.startActivity(WebActivity.class, bundle, false);
            }
        });
        viewNavigation = view;
    }

    // 广告view
    private View viewAdVertical;
    private void initAdVerticalView(View view) {
        View rltAdVertical = view.findViewById(R.id.rltAdVertical);
        View lltMore = view.findViewById(R.id.lltMore);
        // The information row is filled only when there are items; otherwise its container is GONE
        // and takes no space. getItemViewType returns AD_TYPE only in the branches where this list
        // is valid.
        if (ValidatorUtil.isValidList(informationInfoList)) {
            VerticalBannerView verticalBannerView = (VerticalBannerView) view.findViewById(R.id.verticalBannerView);
            verticalBannerView.setAdapter(new ADTitleAdp(mainFragment, informationInfoList));
            verticalBannerView.start();
            rltAdVertical.setVisibility(View.VISIBLE);
            lltMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The flag is set to true under the simple class name of InformationFragment,
                    // so the receiving screen must read it with that same key.
                    bundle.putBoolean(InformationFragment.class.getSimpleName(), true);
                    mainFragment.startActivity(InformationActivity.class, bundle, false);
                }
            });
        } else {
            rltAdVertical.setVisibility(View.GONE);
        }
        viewAdVertical = view;
    }

    // 内容view
    private View initContentView(View view, int position) {
        // A new course row gets its ViewHolderMain as the tag, and reloadContentView casts it back
        // when ListView recycles the row.
        ViewHolderMain holder = new ViewHolderMain(view);
        view.setTag(holder);
        setContentView(holder, position);
        return view;
    }
    private void reloadContentView(View view, int position) {
        // Recycled course rows skip the view lookups and just bind the holder to the pair of
        // courses at the new position.
        setContentView((ViewHolderMain) view.getTag(), position);
    }

    private void setContentView(final ViewHolderMain holder, int position) {
        // The list holds 0, 1 or 2 courses for this row; with none, the method returns without
        // touching the views.
        List<ClassInfo> classInfoList = getClassInfoListByPosition(position);
        if (ValidatorUtil.isValidList(classInfoList)) {

            // left
            final ClassInfo info = classInfoList.get(0);
            // 调整左侧图片高度，比例（327 / 400）
            if (imgHeight == 0) {
                // Until some row has been measured, the height is set from a global layout
                // callback, because the image width is known only after layout.
                holder.imgLiveLeft.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Layout passes that still report height 0 are ignored and the listener
                        // stays registered; the first pass with a positive height removes it, so
                        // the resize runs once for this view.
                        if (holder.imgLiveLeft.getHeight() > 0) {
                            holder.imgLiveLeft.getViewTreeObserver().removeOnGlobalLayoutListener(
                                    this);
                            ViewGroup.LayoutParams layoutParams = holder.imgLiveLeft.getLayoutParams();
                            // Worked example: an image measured at 400 px wide gets 327 px. That
                            // value is kept in imgHeight and used for every later row.
                            layoutParams.height = (int) ArithUtil.mul(holder.imgLiveLeft.getWidth(), ArithUtil.div(327.0, 400.0));
                            imgHeight = layoutParams.height;
                            holder.imgLiveLeft.setLayoutParams(layoutParams);
                        }
                    }
                });
            } else {
                // Once imgHeight is known, the image is sized directly, with no layout listener.
                ViewGroup.LayoutParams layoutParams = holder.imgLiveLeft.getLayoutParams();
                layoutParams.height = imgHeight;
                holder.imgLiveLeft.setLayoutParams(layoutParams);
            }

            imageLoader.load(holder.imgLiveLeft, info.getTitle_pic(), R.mipmap.ic_class_default, ImageView.ScaleType.FIT_XY);
            TextViewWriterUtil.writeValue(holder.txtLessonLeft, info.getTitle());
            TextViewWriterUtil.writeValue(holder.txtTeacherLeft, mainFragment.getResources().getString(R.string.txt_teacher_appellation, info.getTeacher_name()));
            TextViewWriterUtil.writeValue(holder.txtPriceLeft, mainFragment.getResources().getString(R.string.txt_price_with_symbol, info.getPrice()));
            // Date and start time are joined by a single space in one text field.
            TextViewWriterUtil.writeValue(holder.txtTimeLeft, info.getCdate() + " " + info.getStime());
            // The listener captures info, and every bind replaces it, so a recycled row always
            // opens the course it was last bound to.
            holder.rltLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("course_id", info.getKey_id());
                    bundle.putString("type", info.getCourse_type());
                    mainFragment.startActivity(PublicLessonDetailInfoActivity.class, bundle, false);
                }
            });

            // right
            try {
                // When the row holds only one course, get(1) throws and the catch below hides the
                // right card. A list of 5 courses hits this on its last row.
                final ClassInfo rightInfo = classInfoList.get(1);
                imageLoader.load(holder.imgLiveRight, rightInfo.getTitle_pic(), R.mipmap.ic_class_default, ImageView.ScaleType.FIT_XY);

                // The right image shares imgHeight with the left, so whichever card is measured
                // first sets the height for both sides and for later rows.
                if (imgHeight == 0) {
                    holder.imgLiveRight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (holder.imgLiveRight.getHeight() > 0) {
                                holder.imgLiveRight.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                ViewGroup.LayoutParams layoutParams = holder.imgLiveRight.getLayoutParams();
                                layoutParams.height = (int) ArithUtil.mul(holder.imgLiveRight.getWidth(), ArithUtil.div(327.0, 400.0));
                                imgHeight = layoutParams.height;
                                holder.imgLiveRight.setLayoutParams(layoutParams);
                            }
                        }
                    });
                } else {
                    ViewGroup.LayoutParams layoutParams = holder.imgLiveRight.getLayoutParams();
                    layoutParams.height = imgHeight;
                    holder.imgLiveRight.setLayoutParams(layoutParams);
                }

                TextViewWriterUtil.writeValue(holder.txtLessonRight, rightInfo.getTitle());
                TextViewWriterUtil.writeValue(holder.txtTeacherRight, mainFragment.getResources().getString(R.string.txt_teacher_appellation, rightInfo.getTeacher_name()));
                TextViewWriterUtil.writeValue(holder.txtPriceRight, mainFragment.getResources().getString(R.string.txt_price_with_symbol, rightInfo.getPrice()));
                TextViewWriterUtil.writeValue(holder.txtTimeRight, rightInfo.getCdate() + " " + rightInfo.getStime());
                // Visibility is set back because a recycled row may have had its right card hidden
                // by the catch below.
                holder.rltRight.setVisibility(View.VISIBLE);
                holder.rltRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("course_id", rightInfo.getKey_id());
                        bundle.putString("type", rightInfo.getCourse_type());
                        mainFragment.startActivity(PublicLessonDetailInfoActivity.class, bundle, false);
                    }
                });
                holder.rltRight.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // INVISIBLE, unlike GONE, keeps the right card's space in the layout when only the
                // left course is shown.
                holder.rltRight.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 根据位置获得两个直播课程
     */
    private List<ClassInfo> getClassInfoListByPosition(int position) {
        // Course rows begin after the header rows and the title row, and each covers two courses.
        // With bannerCount 3, position 4 maps to indices 0 and 1, and position 5 to indices 2 and
        // 3.
        int firstIndex = (position - bannerCount - 1) * 2;
        List<ClassInfo> classInfoList = new ArrayList<>();
        try {
            classInfoList.add(recentPublicClassInfoList.get(firstIndex));
            classInfoList.add(recentPublicClassInfoList.get(firstIndex + 1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return classInfoList;
    }

    @Override
    public int getCount() {
        // With no courses, the list shows only the header rows and no title row.
        if (!ValidatorUtil.isValidList(recentPublicClassInfoList)) {
            return bannerCount;
        } else {
            // The count is the headers, one title row, then one row per pair of courses rounded
            // up: bannerCount 3 and 5 courses give 3 + 1 + 3 = 7 rows.
            return (int) (bannerCount + 1 + Math.ceil(ArithUtil.div(recentPublicClassInfoList.size(), 2.0)));
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            // Any exception here, including an index out of range or a null list, makes the method
            // return null instead of throwing.
            return recentPublicClassInfoList.get(position - bannerCount);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Without banners the list starts at navigation; with banners, banner comes first. The
        // information row follows navigation, and every position after the title is a course row.
        if (!ValidatorUtil.isValidList(bannerInfoList) && !ValidatorUtil.isValidList(informationInfoList)) {
            switch (position) {
                case 0:
                    type = NAVIGATION_TYPE;
                    break;
                case 1:
                    type = CONTENT_TYPE_TITLE;
                    break;
                default:
                    type = CONTENT_TYPE;
                    break;
            }
        } else if (!ValidatorUtil.isValidList(bannerInfoList)) {
            switch (position) {
                case 0:
                    type = NAVIGATION_TYPE;
                    break;
                case 1:
                    type = AD_TYPE;
                    break;
                case 2:
                    type = CONTENT_TYPE_TITLE;
                    break;
                default:
                    type = CONTENT_TYPE;
                    break;
            }
        } else if (!ValidatorUtil.isValidList(informationInfoList)) {
            switch (position) {
                case 0:
                    type = BANNER_TYPE;
                    break;
                case 1:
                    type = NAVIGATION_TYPE;
                    break;
                case 2:
                    type = CONTENT_TYPE_TITLE;
                    break;
                default:
                    type = CONTENT_TYPE;
                    break;
            }
        } else {
            switch (position) {
                case 0:
                    type = BANNER_TYPE;
                    break;
                case 1:
                    type = NAVIGATION_TYPE;
                    break;
                case 2:
                    type = AD_TYPE;
                    break;
                case 3:
                    type = CONTENT_TYPE_TITLE;
                    break;
                default:
                    type = CONTENT_TYPE;
                    break;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // ListView needs every type from getItemViewType to be below this count. Types run from 1
        // to 5, and the smallest result here is 1 + 2 + 3 = 6, so each type fits.
        return bannerCount + 2 + 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Header types fall back to their stored view when ListView offers no convertView, so at
        // most one banner, navigation and information view is ever built.
        switch (getItemViewType(position)) {
            case BANNER_TYPE:
                if (convertView == null) {
                    if (viewBanner == null) {
                        initBannerView(LayoutInflater.from(mainFragment.getContext())
                                .inflate(R.layout.item_banner, null));
                    }
                    convertView = viewBanner;
                }
                break;
            case NAVIGATION_TYPE:
                if (convertView == null) {
                    if (viewNavigation == null) {
                        initNavigation(LayoutInflater.from(mainFragment.getContext())
                                .inflate(R.layout.item_main_navigation, null));
                    }
                    convertView = viewNavigation;
                }
                break;
            case AD_TYPE:
                if (convertView == null) {
                    if (viewAdVertical == null) {
                        initAdVerticalView(LayoutInflater.from(mainFragment.getContext())
                                .inflate(R.layout.item_ad_vertical, null));
                    }
                    convertView = viewAdVertical;
                }
                break;
            case CONTENT_TYPE:
                if (convertView == null) {
                    // A course row inflates a new layout only when ListView has nothing to
                    // recycle; otherwise the existing holder is bound again.
                    convertView = initContentView(LayoutInflater.from(mainFragment.getContext())
                            .inflate(R.layout.adp_main_live, null), position);
                } else {
                    reloadContentView(convertView, position);
                }
                break;
            case CONTENT_TYPE_TITLE:
                if (convertView == null) {
                    // The title row has no data to bind, so a recycled title view is returned
                    // unchanged.
                    convertView = LayoutInflater.from(mainFragment.getContext())
                            .inflate(R.layout.item_essence_pub_lesson, null);
                }
                break;
        }

        return convertView;
    }

    /**
     * Holds the views of both course cards in a row, so binding a recycled row needs no further
     * lookups.
     */
    class ViewHolderMain {
        public View rltLeft;
        public View rltRight;
        public ImageView imgLiveLeft; //左侧直播图片
        public TextView txtLessonLeft; //左侧直播标题
        public TextView txtTeacherLeft; //左侧老师
        public TextView txtPriceLeft; //左侧价格
        public TextView txtTimeLeft; //左侧直播日期

        public ImageView imgLiveRight; //右侧直播图片
        public TextView txtLessonRight; //右侧直播标题
        public TextView txtTeacherRight; //右侧老师
        public TextView txtPriceRight; //右侧价格
        public TextView txtTimeRight; //右侧直播日期

        ViewHolderMain(View view) {
            imgLiveLeft = (ImageView) Util.findViewById(view, R.id.imgLiveLeft);
            txtTimeLeft = (TextView) Util.findViewById(view, R.id.txtTimeLeft);
            txtTeacherLeft = (TextView) Util.findViewById(view, R.id.txtTeacherLeft);
            txtLessonLeft = (TextView) Util.findViewById(view, R.id.txtLessonLeft);
            txtPriceLeft = (TextView) Util.findViewById(view, R.id.txtPriceLeft);

            imgLiveRight = (ImageView) Util.findViewById(view, R.id.imgLiveRight);
            txtLessonRight = (TextView) Util.findViewById(view, R.id.txtLessonRight);
            txtTeacherRight = (TextView) Util.findViewById(view, R.id.txtTeacherRight);
            txtPriceRight = (TextView) Util.findViewById(view, R.id.txtPriceRight);
            txtTimeRight = (TextView) Util.findViewById(view, R.id.txtTimeRight);

            rltRight = Util.findViewById(view, R.id.rltRight);
            rltLeft = Util.findViewById(view, R.id.rltLeft);
        }
    }
}
