/*
 * Loads remote images into ImageViews through Glide, with fixed placeholders and optional scale
 * types, listeners, cache signatures or bitmap transformations. Each constructor stores one
 * lifecycle owner, and every load method asks getRequestManager for a Glide RequestManager bound
 * to that owner before building its request. Every public method returns silently when the target
 * view is null, and again when no request manager could be made, so a loader built from a null
 * owner does nothing.
 */
package com.renvolio.vt.skzg.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.signature.StringSignature;
import com.renvolio.vt.skzg.MyApp;
import com.renvolio.vt.skzg.R;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.MaskTransformation;

public class ImageLoader {

    /**
     * At most one of these five owner fields is set, by whichever constructor ran; the others stay
     * null, and getRequestManager checks them in declaration order.
     */
    private Activity activity;
    private FragmentActivity fragmentActivity;
    private Fragment fragment;
    private android.support.v4.app.Fragment fragmentV4;
    private Context context;

    public ImageLoader(Activity activity) {
        this.activity = activity;
    }

    public ImageLoader(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public ImageLoader(Fragment fragment) {
        this.fragment = fragment;
    }

    public ImageLoader(android.support.v4.app.Fragment fragmentV4) {
        this.fragmentV4 = fragmentV4;
    }

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * Uses the class default placeholder, a cross-fade and centerCrop, so the image is cropped to
     * fill the view.
     */
    public void load(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        RequestManager requestManager = getRequestManager();
        if (requestManager == null) {
            return;
        }
        requestManager.load(url)
                .placeholder(R.mipmap.ic_class_default)
                .crossFade()
                .centerCrop()
                .into(imageView);
    }

    /**
     * Same request as the two-argument load, with a caller-chosen placeholder; here a zero id is
     * passed to placeholder as is, unlike the five-argument overload.
     */
    public void load(ImageView imageView, String url, int defaultImageId) {
        if (imageView == null) {
            return;
        }
        RequestManager requestManager = getRequestManager();
        if (requestManager == null) {
            return;
        }
        requestManager.load(url)
                .placeholder(defaultImageId)
                .crossFade()
                .centerCrop()
                .into(imageView);
    }

    /**
     * Delegates with the class default placeholder and no listener; the five-argument overload
     * applies the scale type.
     */
    public void load(ImageView imageView, String url, ImageView.ScaleType scaleType) {
        load(imageView, url, R.mipmap.ic_class_default, scaleType, null);
    }

    public void load(ImageView imageView, String url, ImageView.ScaleType scaleType, RequestListener listener) {
        load(imageView, url, R.mipmap.ic_class_default, scaleType, listener);
    }

    public void load(ImageView imageView, String url, int defaultImageId, ImageView.ScaleType scaleType) {
        load(imageView, url, defaultImageId, scaleType, null);
    }

    /**
     * No centerCrop is applied, so the scale type set here decides how the image fits. It is set
     * before the request manager check, so it takes effect even when nothing loads, and a null
     * scale type keeps the view's current one. A defaultImageId of 0 means no placeholder, e.g.
     * load(view, url, 0, FIT_CENTER, null) shows nothing until the image arrives.
     */
    public void load(ImageView imageView, String url, int defaultImageId, ImageView.ScaleType scaleType, RequestListener<String, GlideDrawable> listener) {
        if (imageView == null) {
            return;
        }
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }
        RequestManager requestManager = getRequestManager();
        if (requestManager == null) {
            return;
        }
        // One builder is kept so that placeholder and listener can be added conditionally before
        // into starts the request.
        DrawableRequestBuilder<String> builder = requestManager.load(url)
                .crossFade();
        if (defaultImageId != 0) {
            builder.placeholder(defaultImageId);
        }
        if (listener != null) {
            builder.listener(listener);
        }
        builder.into(imageView);
    }

    /**
     * Like the two-argument load, plus the listener, which is handed to Glide even when it is
     * null.
     */
    public void load(ImageView imageView, String url, RequestListener<String, GlideDrawable> listener) {
        if (imageView == null) {
            return;
        }
        RequestManager requestManager = getRequestManager();
        if (requestManager == null) {
            return;
        }
        requestManager.load(url)
                .placeholder(R.mipmap.ic_class_default)
                .crossFade()
                .centerCrop()
                .listener(listener)
                .into(imageView);
    }

    /**
     * Avatar loading with the not-logged-in avatar as placeholder and no crop, so the view's scale
     * type decides the fit.
     */
    public void loadHeadPortrait(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        RequestManager requestManager = getRequestManager();
        if (requestManager == null) {
            return;
        }
        requestManager.load(url)
                .placeholder(R.mipmap.head_portrait_unlogin_default)
                .crossFade()
                .into(imageView);
    }

    // 用signature的值来判断图片是否变了
    public void loadHeadPortrait(ImageView imageView, String url, String signature) {
        if (imageView == null) {
            return;
        }
        RequestManager requestManager = getRequestManager();
        if (requestManager == null) {
            return;
        }
        // The signature string becomes part of Glide's cache key, so the same url with a new
        // string is fetched again, while the same string reuses the cached copy.
        requestManager.load(url)
                .signature(new StringSignature(signature))
                .placeholder(R.mipmap.head_portrait_unlogin_default)
                .crossFade()
                .into(imageView);
    }

    /**
     * The scale type is set on the view before the request manager check; the generic default
     * image serves as placeholder.
     */
    public void loadWithBlur(ImageView imageView, String url, ImageView.ScaleType scaleType) {
        if (imageView == null) {
            return;
        }
        imageView.setScaleType(scaleType);
        RequestManager requestManager = getRequestManager();
        if (requestManager == null) {
            return;
        }
        // Transformations are built from the application context, so they are the same whichever
        // owner field is set.
        Context context = MyApp.getInstance().getApplicationContext();
        requestManager.load(url)
                .bitmapTransform(new BlurTransformation(context), new CenterCrop(context))
                .placeholder(R.drawable.default_image)
                .crossFade()
                .into(imageView);
    }

    /**
     * maskColor is a color value, not a resource id; it tints the image through
     * ColorFilterTransformation before the center crop.
     */
    public void loadWithColorMask(ImageView imageView, String url, int maskColor, ImageView.ScaleType scaleType) {
        if (imageView == null) {
            return;
        }
        imageView.setScaleType(scaleType);
        RequestManager requestManager = getRequestManager();
        if (requestManager == null) {
            return;
        }
        Context context = MyApp.getInstance().getApplicationContext();
        requestManager.load(url)
                .bitmapTransform(new ColorFilterTransformation(context, maskColor), new CenterCrop(context))
                .placeholder(R.drawable.default_image)
                .crossFade()
                .into(imageView);
    }

    /**
     * Same as the four-argument color mask, with the color read from R.color.bg_mask on each call.
     */
    public void loadWithColorMask(ImageView imageView, String url, ImageView.ScaleType scaleType) {
        if (imageView == null) {
            return;
        }
        imageView.setScaleType(scaleType);
        RequestManager requestManager = getRequestManager();
        if (requestManager == null) {
            return;
        }
        Context context = MyApp.getInstance().getApplicationContext();
        requestManager.load(url)
                .bitmapTransform(new ColorFilterTransformation(context, context.getResources().getColor(R.color.bg_mask)), new CenterCrop(context))
                .placeholder(R.drawable.default_image)
                .crossFade()
                .into(imageView);
    }

    /**
     * maskId is passed to MaskTransformation as its mask resource, and masking runs before the
     * center crop.
     */
    public void loadWithImageMask(ImageView imageView, String url, int maskId, ImageView.ScaleType scaleType) {
        if (imageView == null) {
            return;
        }
        imageView.setScaleType(scaleType);
        RequestManager requestManager = getRequestManager();
        if (requestManager == null) {
            return;
        }
        Context context = MyApp.getInstance().getApplicationContext();
        requestManager.load(url)
                .bitmapTransform(new MaskTransformation(context, maskId), new CenterCrop(context))
                .placeholder(R.drawable.default_image)
                .crossFade()
                .into(imageView);
    }

    /**
     * Wraps the first non-null owner in a Glide RequestManager, so requests follow that activity's
     * or fragment's lifecycle. It returns null when no owner was stored, and every caller treats
     * that as a reason to skip loading.
     */
    private RequestManager getRequestManager() {
        RequestManager requestManager = null;
        if (activity != null) {
            requestManager = Glide.with(activity);
        } else if (fragmentActivity != null) {
            requestManager = Glide.with(fragmentActivity);
        } else if (fragment != null) {
            requestManager = Glide.with(fragment);
        } else if (fragmentV4 != null) {
            requestManager = Glide.with(fragmentV4);
        } else if (context != null) {
            requestManager = Glide.with(context);
        }
        return requestManager;
    }
}
