/*
 * Drives two list requests for the main screen, banners and JCGuid items, through one MainModel.
 * Both post via the same doMainBanner helper and differ only in the generic response type given to
 * the callback and in which view method gets the list. Each callback shows progress in onStart,
 * hides it in onFinish and passes the data on when the status is 0.
 */
package com.ralrobex.automaticdial.ui.main.presenter;

import com.callenix.library.base.BasePresenter;
import com.callenix.library.net.BaseResponse;
import com.callenix.library.net.ErrorResponese;
import com.callenix.library.net.MyDFCallBack;
import com.lzy.okgo.request.base.Request;
import com.ralrobex.automaticdial.bean.JCGuidBean;
import com.ralrobex.automaticdial.bean.MainBannerBean;
import com.ralrobex.automaticdial.ui.main.contract.MainContract;
import com.ralrobex.automaticdial.ui.main.model.MainModel;

import java.util.HashMap;
import java.util.List;

public class MainPresenter extends BasePresenter<MainModel, MainContract.View> implements MainContract.Presenter {

    public MainPresenter(MainContract.View view) {
        super(view);
    }

    @Override
    protected MainModel createModel() {
        return new MainModel();
    }

    @Override
    public void dogetBanner(HashMap<String, Object> tParams,String url) {
        getModel().doMainBanner(url,tParams, new MyDFCallBack<BaseResponse<List<MainBannerBean>>>(){
            @Override
            public void onStart(Request<BaseResponse<List<MainBannerBean>>, ? extends Request> request) {

                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<List<MainBannerBean>> baseMain) {

                // For banners only status 0 is handled; any other status makes no view call, so
                // the view gets no failure message on this path.
                if (baseMain.getStatus() == 0) {
                    getView().getBannerSuccess(baseMain.getData());
                }
            }

            @Override
            public void onError(ErrorResponese error) {

            }
        });
    }

    @Override
    public void doJcGuid(HashMap<String, Object> tParams, String url) {

        // Reuses the banner POST helper with a different callback type; the model sends whatever
        // URL and parameters it is given, so the caller's URL picks the endpoint.
        getModel().doMainBanner(url,tParams, new MyDFCallBack<BaseResponse<List<JCGuidBean>>>(){
            @Override
            public void onStart(Request<BaseResponse<List<JCGuidBean>>, ? extends Request> request) {

                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();
            }

            @Override
            public void onSuccess(BaseResponse<List<JCGuidBean>> baseMain) {

                // Unlike the banner path, a non-zero status here forwards the response data to
                // loadFailMsg.
                if (baseMain.getStatus() == 0) {
                    getView().getJCGuidSuccess(baseMain.getData());
                }else {
                    getView().loadFailMsg(baseMain.getData());
                }
            }

            @Override
            public void onError(ErrorResponese error) {
                getView().loadFailMsg(error.toString());
            }
        });
    }


}
