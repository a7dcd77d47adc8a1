/*
 * Fills organization rows for a list shown in an OrganizationFragment: a logo loaded through
 * ImageLoader with default_image passed along, then the name and the phone. The fragment supplies
 * both the Context handed to BaseAdp and the owner of the image loader.
 */
package com.renvolio.vt.skzg.adp;

import android.widget.ImageView;

import com.renvolio.vt.skzg.R;
import com.renvolio.vt.skzg.bean.OrganizationInfo;
import com.renvolio.vt.skzg.common.ImageLoader;
import com.renvolio.vt.skzg.fragment.OrganizationFragment;

import java.util.List;

/**
 * 机构列表：标志图、名称、电话
 */
public class OrganizationAdp extends BaseAdp {

    private ImageLoader imageLoader;

    public OrganizationAdp(OrganizationFragment organizationFragment, List<OrganizationInfo> dataList) {
        super(organizationFragment.getContext(), dataList, R.layout.adp_organization);
        this.imageLoader = new ImageLoader(organizationFragment);
    }

    @Override
    public void onGetView(int position, ViewHolder holder) {
        // A null entry skips all binding, so that row's views are left as they were.
        OrganizationInfo organizationInfo = (OrganizationInfo) dataList.get(position);
        if (organizationInfo != null) {
            // Only logo1 is shown here, even though OrganizationInfo carries five logo fields.
            imageLoader.load((ImageView) holder.getView(R.id.img), organizationInfo.getLogo1(), R.drawable.default_image);
            holder.setText(R.id.txtName, organizationInfo.getName())
                    .setText(R.id.txtPhone, organizationInfo.getPhone());
        }
    }
}
