/*
 * Bridges SplashPicModel and the splash view: each load method issues a GET through the model and,
 * when the response status is 0, logs the data and passes it to the view. The two methods differ
 * only in log tag and in which view callback receives the data. onError is empty in both, so
 * failures produce no view call.
 */
package com.ralrobex.automaticdial.ui.splash.presenter;

import com.callenix.library.base.BasePresenter;
import com.callenix.library.net.BaseResponse;
import com.callenix.library.net.ErrorResponese;
import com.callenix.library.net.MyDFCallBack;
import com.callenix.library.utils.L;
import com.ralrobex.automaticdial.bean.SplashPicBean;
import com.ralrobex.automaticdial.ui.splash.contract.SplashContract;
import com.ralrobex.automaticdial.ui.splash.model.SplashPicModel;

/**
 * @des 欢迎页面
 */

public class SplashPresenter extends BasePresenter<SplashPicModel, SplashContract.View> implements SplashContract.Presenter {
    public SplashPresenter(SplashContract.View view) {
        super(view);
    }

    @Override
    protected SplashPicModel createModel() {
        return new SplashPicModel();
    }

    @Override
    public void loadSplash(String url) {
        getModel().loadSplash(url, new MyDFCallBack<BaseResponse<SplashPicBean>>() {

            @Override
            public void onSuccess(BaseResponse<SplashPicBean> splashPicBeanBaseResponse) {
                // Only status 0 reaches the view; any other status, like an error, leaves the view
                // untouched, so whatever splash data it saved earlier stays in place.
                if (splashPicBeanBaseResponse.getStatus() == 0){
                    L.i("Splash:", splashPicBeanBaseResponse.getData().toString());
                    getView().getSplashPic(splashPicBeanBaseResponse.getData());
                }

            }

            @Override
            public void onError(ErrorResponese error) {
            }
        });
    }

    @Override
    public void loadSplashAD(String url) {
        getModel().loadSplash(url, new MyDFCallBack<BaseResponse<SplashPicBean>>() {

            @Override
            public void onSuccess(BaseResponse<SplashPicBean> splashPicBeanBaseResponse) {
                if (splashPicBeanBaseResponse.getStatus() == 0){
                    L.i("SplashAD:", splashPicBeanBaseResponse.getData().toString());
                    getView().getSplashPicAD(splashPicBeanBaseResponse.getData());
                }

            }

            @Override
            public void onError(ErrorResponese error) {
            }
        });
    }
}
