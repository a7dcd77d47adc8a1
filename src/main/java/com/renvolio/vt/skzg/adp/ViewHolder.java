/*
 * Wraps one inflated row layout for list adapters and caches its child views by id, so repeated
 * lookups skip findViewById. The holder is stored as the root view's tag, which lets getViewHolder
 * recover it from a recycled convertView. Its setters return this, so calls can be chained.
 */
package com.renvolio.vt.skzg.adp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvolio.vt.skzg.util.TextViewWriterUtil;

public class ViewHolder {

    //存储item中所有的view
    private SparseArray<View> mViews;
    private View mConvertView;
    private Context context;
    private int position;


    /**
     * Inflates layoutId without a parent and keeps the Context for the resource lookups in
     * setTextColor and setTextSize.
     */
    public ViewHolder(Context context, int layoutId) {
        mViews = new SparseArray<>();
        this.context = context;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, null);
        //设置tag，方便复用
        mConvertView.setTag(this);
    }

    //获取ViewHolder对象，如果convertView为空，则先新建一个ViewHolder对象，否则直接拿出
    public static ViewHolder getViewHolder(Context context, View convertView,
                                           int layoutId) {
        ViewHolder holder;
        // The cast depends on the tag set in the constructor, so a non-null convertView must come
        // from this class. In that case layoutId is ignored.
        if (convertView == null) {
            holder = new ViewHolder(context, layoutId);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return holder;
    }


    /**
     * The cast is unchecked, so a wrong T only fails where the caller uses the result. A missing
     * id caches null, so the search runs again on the next call.
     */
    public <T extends View> T getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = mConvertView.findViewById(id);
            mViews.put(id, view);
        }
        return (T) view;
    }

    /**
     * 获取条目布局
     */
    public View getMConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }



    /**
     * 为TextView设置值
     */

    public ViewHolder setText(int viewId, String value) {
        TextViewWriterUtil.writeValue((TextView) getView(viewId), value);
        return this;
    }

    public ViewHolder setTextWithGone(int viewId, String value) {
        TextViewWriterUtil.writeValueWithGone((TextView) getView(viewId), value);
        return this;
    }

    /**
     * setCompoundDrawables draws each drawable at its current bounds, so callers must set the
     * bounds first. A null argument leaves that side empty.
     */
    public ViewHolder setTextDrawable(int viewId, Drawable drawableLeft, Drawable drawableTop, Drawable drawableRight, Drawable drawableBottom) {
        Drawable[] drawables = {drawableLeft, drawableTop, drawableRight, drawableBottom};
        ((TextView) getView(viewId)).setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int colorId) {
        int color = context.getResources().getColor(colorId);
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }

    /**
     * getDimension already returns pixels, so the size is applied in COMPLEX_UNIT_PX to avoid
     * scaling it twice.
     */
    public ViewHolder setTextSize(int viewId, int sizeId) {
        float textSize = context.getResources().getDimension(sizeId);
        ((TextView) getView(viewId)).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return this;
    }


    /**
     * 为ImageView设置值
     */
    public ViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }


}
