/*
 * Shows a fixed menu of six icon-and-text entries in a vertical RecyclerView through CateAdapter,
 * built once when the fragment's view is first inflated.
 */
package com.ralrobex.automaticdial.ui.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrobex.automaticdial.R;
import com.ralrobex.automaticdial.adapter.CateAdapter;
import com.ralrobex.automaticdial.bean.HomeBean;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    private View view;
    private List<HomeBean> list=new ArrayList<>();
    private CateAdapter adapter;
    private RecyclerView recyclerView;
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        // The inflated view is kept and reused across onCreateView calls, so initView and its list
        // additions run only once per fragment instance; rebuilding every time would append six
        // more items to the same list.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
            initView();
        }
        return view;
    }


    private void initView() {
        list.add(new HomeBean(R.mipmap.dianhua,"打电话","批量打电话"));
        list.add(new HomeBean(R.mipmap.duanxin,"发短信","批量发短信"));
        list.add(new HomeBean(R.mipmap.lianxi,"联系人","在这里添加查找"));
        list.add(new HomeBean(R.mipmap.lishi,"历史记录","查看所有操作记录"));
        list.add(new HomeBean(R.mipmap.vip,"VIP服务","VIP服务入口"));
        list.add(new HomeBean(R.mipmap.wode,"个人中心","私密信息查看编辑"));
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        adapter = new CateAdapter(getActivity(), R.layout.item_home, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is off so the list scrolls with its parent layout rather than on its
        // own.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick( BaseQuickAdapter adapter, View view, int position) {
            }
        });

    }

}
