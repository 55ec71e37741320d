/*
 * Grid callbacks: a tap on the image, a tap on its check mark, and a query for whether an item is
 * selected.
 */
package com.callenix.library.chooser.comm;

import android.widget.ImageView;

import com.callenix.library.chooser.bean.Media;

/**
 * 网格的点击，media 为 null 时是拍照
 */
public interface OnItemClickListener {
    void onImageClick(Media media, ImageView imageView);

    void onCheckedClick(Media media, ImageView imageView);

    boolean isSelect(Media media);
}
