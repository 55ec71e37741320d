/*
 * Loads a list of FkListBean and a single FkDetailBean through FkListModel and reports both to one
 * view. The generic type on each callback sets what the reply's data is read as, and it has to
 * match the view method that receives it: getListData or getFkDetail. Both requests wrap the call
 * in showProgress and hideProgress, and both treat status 0 as success. On any other status, the
 * response data is passed to loadFailMsg, and errors arrive there as the error's string.
 */
package com.ralrobex.automaticdial.ui.mine.presenter;

import com.callenix.library.base.BasePresenter;
import com.callenix.library.net.BaseResponse;
import com.callenix.library.net.ErrorResponese;
import com.callenix.library.net.MyDFCallBack;
import com.lzy.okgo.request.base.Request;
import com.ralrobex.automaticdial.bean.FkDetailBean;
import com.ralrobex.automaticdial.bean.FkListBean;
import com.ralrobex.automaticdial.ui.mine.contract.FKListContract;
import com.ralrobex.automaticdial.ui.mine.model.FkListModel;

import java.util.HashMap;
import java.util.List;

public class FkListPresenter extends BasePresenter<FkListModel, FKListContract.View> implements FKListContract.Presenter {

    public FkListPresenter(FKListContract.View view) {
        super(view);
    }

    @Override
    protected FkListModel createModel() {
        return new FkListModel();
    }

    @Override
    public void doFkList(HashMap<String, Object> map, String url) {

        // BaseResponse<List<FkListBean>> must agree with the parameter type of getListData;
        // changing one means changing the other.
        getModel().doGetList(url, map, new MyDFCallBack<BaseResponse<List<FkListBean>>>() {
            @Override
            public void onStart(Request request) {
                getView().showProgress();

            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<List<FkListBean>> listBaseResponse) {
                if (listBaseResponse.getStatus() == 0) {

                    // The list is passed on as received, so an empty list reaches the view
                    // unchanged.
                    getView().getListData(listBaseResponse.getData());
                } else {
                    // On failure, the data field is what is passed to loadFailMsg, not the
                    // message.
                    getView().loadFailMsg(listBaseResponse.getData());
                }

            }

            @Override
            public void onError(ErrorResponese error) {

                // String.valueOf wraps text that toString has already built, so the view receives
                // that same string.
                getView().loadFailMsg(String.valueOf(error.toString()));

            }
        });
    }


    @Override
    public void doFkDetail(HashMap<String, Object> map, String url) {

        // Same flow as doFkList, but goes through doGetDetail and expects a single FkDetailBean as
        // data.
        getModel().doGetDetail(url, map, new MyDFCallBack<BaseResponse<FkDetailBean>>() {
            @Override
            public void onStart(Request request) {
                getView().showProgress();

            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<FkDetailBean> listBaseResponse) {
                if (listBaseResponse.getStatus() == 0) {

                    // The detail bean goes to getFkDetail as received.
                    getView().getFkDetail(listBaseResponse.getData());
                } else {
                    getView().loadFailMsg(listBaseResponse.getData());
                }

            }

            @Override
            public void onError(ErrorResponese error) {

                getView().loadFailMsg(String.valueOf(error.toString()));

            }
        });
    }

}
