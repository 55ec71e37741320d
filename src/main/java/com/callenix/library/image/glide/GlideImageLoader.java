/*
 * Loads images from URLs or drawable resources into ImageViews through Glide, either unchanged,
 * cropped to a circle or given rounded corners. Each public display method finds the view's
 * hosting Activity and builds a Glide request through loadImage. loadImage sets the placeholder
 * and error drawables and then applies the optional shared IRequestBuilder. The display method
 * then adds any transformation and finishes with into(view). The loadingId, errorId and builder
 * fields are set through setters and read on later calls. Each cache-clearing method acts only on
 * the thread Glide allows for that operation.
 */
package com.callenix.library.image.glide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.callenix.library.DFProxyApplication;
import com.callenix.library.R;
import com.callenix.library.image.IRequestBuilder;
import com.callenix.library.image.ImageLoader;
import com.callenix.library.utils.L;

public class GlideImageLoader implements ImageLoader<DrawableRequestBuilder> {
    /**
     * Placeholder drawable read only by displayRoundImg(view, url, radius). It stays 0 until
     * setloadingId is called, and applyBuilder treats 0 as no placeholder.
     */
    private int loadingId;
    private int errorId;
    /**
     * Optional extra configuration; when it is non-null it gets the last say on every request that
     * applyBuilder prepares.
     */
    private IRequestBuilder<DrawableRequestBuilder> builder; //Glide配置

    /**
     * A value of 0 skips the placeholder or the error drawable. The shared builder runs after
     * both, so any placeholder or error it sets replaces the ones set here.
     */
    private DrawableRequestBuilder applyBuilder(DrawableRequestBuilder builder, int loadingId, int errorId) {
        if (loadingId != 0)
            builder.placeholder(loadingId);
        if (errorId != 0)
            builder.error(errorId);
        return this.builder == null ? builder : this.builder.applyBuilder(builder);
    }

    /**
     * 加载图片
     */
    private DrawableRequestBuilder loadImage(Context context, String url, int loadingId, int errorId) {
        // The requested URL and the calling context are logged only while the application reports
        // HTTPS debug mode.
        if (DFProxyApplication.getInstance() .isHttpsDebug()) {
            L.d("df_log_image", "Glide Url ： " + url + "  in  " + context);
        }
        DrawableTypeRequest<String> request = Glide.with(context).load(url);
        return applyBuilder(request, loadingId, errorId);
    }

    /**
     * 加载图片
     */
    private DrawableRequestBuilder loadImage(Context context, @DrawableRes int resId, int loadingId, int errorId) {
        DrawableTypeRequest<Integer> request = Glide.with(context).load(resId);
        return applyBuilder(request, loadingId, errorId);
    }

    /**
     * 获取Context
     */
    private Context getContextByActivity(View view) {
        // Unwraps ContextWrapper layers, such as themed view contexts, until an Activity is
        // reached, so Glide.with ties the request to that Activity's lifecycle. If no Activity is
        // found, the innermost base context is returned instead.
        Context context = view.getContext();
        while ((context instanceof ContextWrapper) && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /**
     * 图片加载
     */
    @Override
    public void display(ImageView view, @DrawableRes int resId) {
        // Resource loads use the default preload drawable as both the placeholder and the error
        // image.
        loadImage(getContextByActivity(view), resId, R.drawable.preload_default, R.drawable.preload_default).into(view);
    }

    @Override
    public void display(ImageView view, String url) {
        display(view, url, R.drawable.preload_default, R.drawable.preload_default);
    }

    @Override
    public void display(ImageView view, String url, int loadingId, int errorId) {
        loadImage(getContextByActivity(view), url, loadingId, errorId).into(view);
    }

    /**
     * 图片（圆形）加载
     */
    @Override
    public void displayCircleImg(ImageView imageView, @DrawableRes int resId) {
        Context context = getContextByActivity(imageView);
        // Circle loads use the circular preload drawable, so the placeholder already matches the
        // final shape.
        loadImage(context, resId, R.drawable.preload_cicle, R.drawable.preload_cicle).transform(new GlideCircleTransform(context)).into(imageView);
    }

    @Override
    public void displayCircleImg(ImageView imageView, String url) {
        displayCircleImg(imageView, url, R.drawable.preload_cicle, R.drawable.preload_cicle);

    }

    @Override
    public void displayCircleImg(ImageView imageView, String url, int loadingId, int errorId) {
        Context context = getContextByActivity(imageView);
        loadImage(context, url, loadingId, errorId).transform(new GlideCircleTransform(context)).into(imageView);
    }

    @Override
    public void displayRoundImg(ImageView imageView, @DrawableRes int resId) {
        // Rounded overloads that take no radius use a radius of 4.
        displayRoundImg(imageView, resId, 4);
    }

    @Override
    public void displayRoundImg(ImageView imageView, @DrawableRes int resId, int radius) {
        Context context = getContextByActivity(imageView);
        // CenterCrop runs before GlideRoundTransform, so the corners are rounded on the cropped
        // image that fills the view.
        loadImage(context, resId, R.drawable.preload_default, R.drawable.preload_default).transform(new CenterCrop(context), new GlideRoundTransform(context, radius)).thumbnail(1f).into(imageView);
    }

    @Override
    public void displayRoundImg(ImageView imageView, String url) {
        displayRoundImg(imageView, url, 4);
    }

    @Override
    public void displayRoundImg(ImageView imageView, String url, int radius) {
        // Unlike the other URL overloads, this one takes its placeholder and error drawables from
        // the loadingId and errorId fields. Both are 0, meaning none, until the setters are
        // called.
        displayRoundImg(imageView, url, radius, loadingId, errorId);
    }

    @Override
    public void displayRoundImg(ImageView imageView, String url, int loadingId, int errorId) {
        displayRoundImg(imageView, url, 4, loadingId, errorId);
    }

    @Override
    public void displayRoundImg(ImageView imageView, String url, int radius, int loadingId, int errorId) {
        Context context = getContextByActivity(imageView);
        loadImage(context, url, loadingId, errorId).transform(new CenterCrop(context), new GlideRoundTransform(context, radius)).thumbnail(1f).into(imageView);
    }

    @Override
    public void setloadingId(int loadingId) {
        this.loadingId = loadingId;
    }

    @Override
    public void setErrorId(int errorId) {
        this.errorId = errorId;
    }

    @Override
    public void setBuilder(IRequestBuilder<DrawableRequestBuilder> builder) {
        this.builder = builder;
    }

    /**
     * 清除缓存
     */
    @Override
    public void clearMemoryCache(Context context) {
        // Glide permits clearMemory only on the main thread, so a call from any other thread does
        // nothing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Glide.get(context).clearMemory();
        }
    }

    @Override
    public void clearDiskCache(Context context) {
        // clearDiskCache must run off the main thread, so a call made on the main thread is
        // ignored.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Glide.get(context).clearDiskCache();
        }
    }

}
