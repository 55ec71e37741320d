/*
 * Supplies a tab body with no content: each call returns a new, empty FrameLayout built in code,
 * with no layout file and no state to save.
 */
package com.ralrobex.automaticdial.ui.main.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 空白页：PhoneLogActivity的标签页只用来切换，记录显示在页面自己的列表中
 */
public class BlankFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
