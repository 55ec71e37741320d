/*
 * Forwards image display and cache requests to a replaceable ImageLoader, which defaults to a
 * Glide-based loader. The lazily created singleton gives the current loader a default request
 * builder and the loading and error placeholder ids from DFProxyApplication.
 * DFProxyApplication.init must therefore run before the first getInstance call, or construction
 * throws. String URLs pass through checkUrl before reaching the loader, while resource-id
 * overloads go straight through.
 */
package com.callenix.library;

import android.content.Context;
import android.widget.ImageView;

import com.callenix.library.image.IRequestBuilder;
import com.callenix.library.image.ImageLoader;
import com.callenix.library.image.glide.DefaultRequestBuilder;
import com.callenix.library.image.glide.GlideImageLoader;

/**
 * <p>Description  : DFImage.</p>
 * <p>Function     ：图片加载框架，默认使用Glide
 * 使用方法 DFImage.getInstance()即可使用
 * 通过 init(ImageLoader) 替换实现类</p>
 */
public class DFImage {
    /**
     * One loader instance shared by the class; every DFImage starts with it until init swaps in
     * another.
     */
    private static final ImageLoader DEFAULT_LOADER = new GlideImageLoader();
    private ImageLoader mImageLoader;

    private DFImage() {
        mImageLoader = DEFAULT_LOADER;
        // The builder and placeholders are applied to the loader current at construction only.
        setBuilder(new DefaultRequestBuilder());
        setloadingId(DFProxyApplication.getInstance().getLoadingId());
        setErrorId(DFProxyApplication.getInstance().getErrorId());
    }

    /**
     * The holder class defers building DFImage until getInstance is first called, and JVM class
     * initialisation guarantees it is built once.
     */
    private static final class LazyHolder {
        private static final DFImage INSTANCE = new DFImage();
    }

    public static DFImage getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Replaces the loader for all later calls. The builder and placeholder ids given to the
     * previous loader are not passed on, so call setBuilder, setloadingId and setErrorId again if
     * the new loader needs them.
     */
    public void init(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public void display(ImageView to, String url) {
        mImageLoader.display(to, checkUrl(url));
    }

    public void display(ImageView to, int res) {
        mImageLoader.display(to, res);
    }

    public void display(ImageView to, String url, int loading, int error) {
        mImageLoader.display(to, checkUrl(url), loading, error);
    }

    public void displayCircleImg(ImageView to, int res) {
        mImageLoader.displayCircleImg(to, res);
    }

    public void displayCircleImg(ImageView to, String url) {
        mImageLoader.displayCircleImg(to, checkUrl(url));
    }

    public void displayCircleImg(ImageView to, String url, int loadingid, int errorid) {
        mImageLoader.displayCircleImg(to, checkUrl(url), loadingid, errorid);
    }

    public void displayRoundImg(ImageView to, int res) {
        mImageLoader.displayRoundImg(to, res);
    }

    public void displayRoundImg(ImageView to, int res, int roundPix) {
        mImageLoader.displayRoundImg(to, res, roundPix);
    }

    public void displayRoundImg(ImageView to, String url) {
        mImageLoader.displayRoundImg(to, checkUrl(url));
    }

    public void displayRoundImg(ImageView to, String url, int roundPix) {
        mImageLoader.displayRoundImg(to, checkUrl(url), roundPix);
    }

    public void displayRoundImg(ImageView to, String url, int loading, int error) {
        mImageLoader.displayRoundImg(to, checkUrl(url), loading, error);
    }

    public void displayRoundImg(ImageView to, String url, int roundPix, int loading, int error) {
        mImageLoader.displayRoundImg(to, checkUrl(url), roundPix, loading, error);
    }

    public void setloadingId(int resId) {
        mImageLoader.setloadingId(resId);
    }

    public void setErrorId(int resId) {
        mImageLoader.setErrorId(resId);
    }

    public void setBuilder(IRequestBuilder requestBuilder) {
        mImageLoader.setBuilder(requestBuilder);
    }

    /**
     * 以"/"开头的地址补全https协议
     */
    private String checkUrl(String str) {
        if (str != null && str.startsWith("/")) {
            return "https:" + str;
        }
        return str;
    }


    /**
     * 清理内存
     */
    public void clearMemoryCache(Context application) {
        // DFProxyApplication.clearMemory calls this with the application context.
        mImageLoader.clearMemoryCache(application);
    }

    /**
     * 清理磁盘
     */
    public void clearDiskCache(Context application) {
         mImageLoader.clearDiskCache(application);
    }

}
