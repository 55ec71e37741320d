/*
 * Image display contract. Each call loads from a resource id or a url into an ImageView, as a
 * plain, circular or rounded picture, with placeholder and error images optionally given per call.
 */
package com.callenix.library.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片加载框架的接口，DFImage 调用。T为实现使用的请求类型
 */
public interface ImageLoader<T> {
    void display(ImageView view, int resId);

    void display(ImageView view, String url);

    void display(ImageView view, String url, int loadingId, int errorId);

    void displayCircleImg(ImageView imageView, int resId);

    void displayCircleImg(ImageView imageView, String url);

    void displayCircleImg(ImageView imageView, String url, int loadingId, int errorId);

    void displayRoundImg(ImageView imageView, int resId);

    void displayRoundImg(ImageView imageView, int resId, int radius);

    void displayRoundImg(ImageView imageView, String url);

    void displayRoundImg(ImageView imageView, String url, int radius);

    void displayRoundImg(ImageView imageView, String url, int loadingId, int errorId);

    void displayRoundImg(ImageView imageView, String url, int radius, int loadingId, int errorId);

    void setloadingId(int loadingId);

    void setErrorId(int errorId);

    /**
     * The builder's type argument is T, so it works on the same request type the implementation
     * creates.
     */
    void setBuilder(IRequestBuilder<T> builder);

    void clearMemoryCache(Context context);

    void clearDiskCache(Context context);
}
