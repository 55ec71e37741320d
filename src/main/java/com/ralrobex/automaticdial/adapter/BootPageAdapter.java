/*
 * Pager adapter over a fixed list of prepared page views. Each page is its own key, added to the
 * pager when shown and removed when dropped. A tap reports the page's position to an optional
 * listener.
 */
package com.ralrobex.automaticdial.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The guide pages; a tap on a page is passed on with its position.
 */
public class BootPageAdapter extends PagerAdapter {
    private final List<View> pages;
    private OnEnterMainListener onEnterMainListener;

    public BootPageAdapter(Context context, List<View> pages) {
        this.pages = pages;
    }

    public void setOnEnterMainListener(OnEnterMainListener listener) {
        onEnterMainListener = listener;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        View page = pages.get(position);
        // A view can have only one parent, so destroyItem must remove a page before the pager can
        // add it again.
        container.addView(page);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so setting it after the pages are shown still
                // works; with no listener set, taps do nothing.
                if (onEnterMainListener != null) {
                    onEnterMainListener.setEnterMainClick(position);
                }
            }
        });
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public interface OnEnterMainListener {
        void setEnterMainClick(int position);
    }
}
