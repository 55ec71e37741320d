/*
 * Contract for loading a list of FkListBean items and a single FkDetailBean: doFkList and
 * doFkDetail each take parameters and a URL, and the view gets the typed objects back. loadFailMsg
 * takes Object rather than String, so a failure payload need not be text.
 */
package com.ralrobex.automaticdial.ui.mine.contract;

import com.callenix.library.base.ibase.IBasePresenter;
import com.callenix.library.base.ibase.IBaseView;
import com.ralrobex.automaticdial.bean.FkDetailBean;
import com.ralrobex.automaticdial.bean.FkListBean;

import java.util.HashMap;
import java.util.List;

public interface FKListContract {

    interface View extends IBaseView {
        void hideProgress();

        void showProgress();

        void loadFailMsg(Object errorMsg);

        void getListData(List<FkListBean> list);

        void getFkDetail(FkDetailBean fkDetail);

    }

    interface Presenter extends IBasePresenter {

        void doFkList(HashMap<String, Object> paramsMap,String url);

        void doFkDetail(HashMap<String, Object> paramsMap,String url);
    }
}
