/*
 * Builds a title bar by inflating the title_bar layout into this LinearLayout and keeping
 * references to its left icon, title, right texts, right icons, right container and red-point
 * views. The left icon starts with a click listener that passes the hosting context's class to
 * AppManager's finishActivityByCls. Most setters return this so calls can be chained, and they
 * skip their change when given null text or a zero resource id.
 */
package com.callenix.library.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callenix.library.R;
import com.callenix.library.utils.AppManager;

public class TitleBar extends LinearLayout {
    private ImageView leftImage;
    private TextView titleText;
    private ImageView rightImage1;
    private ImageView rightImage2;
    private LinearLayout llRight;
    private ImageView redPoint;
    /**
     * Public, so callers can change these two text views directly as well as through the setters.
     */
    public TextView rightText;
    public TextView rightText2;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated children to the bar itself, so every
        // findViewById below depends on those ids existing in title_bar.
        View view = LayoutInflater.from(context).inflate(R.layout.title_bar, this);
        leftImage = view.findViewById(R.id.img_title_bar_left);
        titleText = view.findViewById(R.id.tv_title_bar_title);
        llRight = view.findViewById(R.id.ll_title_bar_right);
        rightText = view.findViewById(R.id.tv_title_bar_right);
        rightText2 = view.findViewById(R.id.tv_title_bar_right2);
        rightImage1 = view.findViewById(R.id.img_title_bar_right_image1);
        redPoint = view.findViewById(R.id.img_title_bar_right_image1_red_point);
        rightImage2 = view.findViewById(R.id.img_title_bar_right_image2);
        // This default is replaced by any later setLeftClickListener or non-zero setLeftImage
        // call.
        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivityByCls(getContext().getClass());
            }
        });
    }

    public TitleBar setLeftClickListener(OnClickListener onClickListener) {
        leftImage.setOnClickListener(onClickListener);
        return this;
    }

    public TitleBar setLeftImage(@DrawableRes int id, OnClickListener onClickListener) {
        // A zero id returns early, so both the old image and the old listener, possibly the
        // default one, stay in place.
        if (id == 0) return this;
        leftImage.setImageResource(id);
        leftImage.setOnClickListener(onClickListener);
        return this;
    }

    public TitleBar setTitle(CharSequence title) {
        // Only null is ignored; an empty string still clears the title.
        if (title != null) {
            titleText.setText(title);
        }
        return this;
    }

    /**
     * A color of 0 is skipped, so a fully transparent title color cannot be applied here; this
     * setter returns void and cannot be chained.
     */
    public void setTitleColor(int titleColor) {
        if (titleColor != 0) {
            titleText.setTextColor(titleColor);
        }
    }

    public TitleBar setRightText(CharSequence rightText) {
        if (rightText != null) {
            // The text view is made visible but never hidden again by any method here.
            this.rightText.setVisibility(VISIBLE);
            this.rightText.setText(rightText);
        }
        return this;
    }

    public TitleBar setRightText(CharSequence rightText, OnClickListener onClickListener) {
        if (rightText != null) {
            this.rightText.setVisibility(VISIBLE);
            this.rightText.setText(rightText);
            this.rightText.setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * Changes only the color, so the text stays hidden until a setRightText call makes it visible.
     */
    public TitleBar setRightTextColor(@ColorInt int color) {
        rightText.setTextColor(color);
        return this;
    }

    public TitleBar setRightText2(CharSequence rightText) {
        if (rightText != null) {
            this.rightText2.setVisibility(VISIBLE);
            this.rightText2.setText(rightText);
        }
        return this;
    }

    public TitleBar setRightText2(CharSequence rightText, OnClickListener onClickListener) {
        if (rightText != null) {
            this.rightText2.setVisibility(VISIBLE);
            this.rightText2.setText(rightText);
            this.rightText2.setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * No method here sets llRight visible again, so after this call it stays gone even if the
     * right setters run later.
     */
    public TitleBar hideRight() {
        llRight.setVisibility(GONE);
        return this;
    }

    public TitleBar setRightImage1(@DrawableRes int id, OnClickListener onClickListener) {
        // A zero id leaves the icon's visibility, image and listener untouched.
        if (id != 0) {
            rightImage1.setVisibility(VISIBLE);
            rightImage1.setImageResource(id);
            rightImage1.setOnClickListener(onClickListener);
        }
        return this;
    }

    public TitleBar setRightImage2(@DrawableRes int id, OnClickListener onClickListener) {
        if (id != 0) {
            rightImage2.setVisibility(VISIBLE);
            rightImage2.setImageResource(id);
            rightImage2.setOnClickListener(onClickListener);
        }
        return this;
    }

    /**
     * Toggles only the red point, independent of whether rightImage1 is visible.
     */
    public void showRedPoint() {
        redPoint.setVisibility(VISIBLE);
    }

    public void hideRedPoint() {
        redPoint.setVisibility(GONE);
    }

}
