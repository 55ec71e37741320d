/*
 * Runs two requests through EditInfoModel, subPic and the user-info edit, and reports each one to
 * the same view. Both methods use the same callback shape. Progress is shown on start and hidden
 * on finish. Status 0 passes the string data to a success method of its own, and anything else
 * reaches loadFailMsg with the server message or the error's text. The presenter keeps no state
 * between calls, so the two requests are independent apart from sharing the view's progress
 * display.
 */
package com.ralrobex.automaticdial.ui.mine.presenter;

import com.callenix.library.base.BasePresenter;
import com.callenix.library.net.BaseResponse;
import com.callenix.library.net.ErrorResponese;
import com.callenix.library.net.MyDFCallBack;
import com.lzy.okgo.request.base.Request;
import com.ralrobex.automaticdial.ui.mine.contract.EditInfoContract;
import com.ralrobex.automaticdial.ui.mine.model.EditInfoModel;

import java.util.HashMap;

public class EditInfoPresenter extends BasePresenter<EditInfoModel, EditInfoContract.View> implements EditInfoContract.Presenter {


    public EditInfoPresenter(EditInfoContract.View view) {
        super(view);
    }

    @Override
    protected EditInfoModel createModel() {
        return new EditInfoModel();
    }

    @Override
    public void subPic(HashMap<String, Object> map, String url) {
        // The model takes the URL first and the map second, which is the reverse of this method's
        // own parameter order.
        getModel().doSubPic(url, map, new MyDFCallBack<BaseResponse<String>>() {
            @Override
            public void onStart(Request request) {
                getView().showProgress();
            }

            @Override
            public void onFinish() {
                getView().hideProgress();

            }

            @Override
            public void onSuccess(BaseResponse<String> mediaBeanBaseResponse) {
                // For example, status 0 with data "a" calls getSubPicSuccess("a"), while status 2
                // shows the response message instead.
                if (mediaBeanBaseResponse.getStatus() == 0) {
                    getView().getSubPicSuccess(mediaBeanBaseResponse.getData());
                } else {
                    getView().loadFailMsg(mediaBeanBaseResponse.getMessage());
                }
            }

            @Override
            public void onError(ErrorResponese error) {
                getView().loadFailMsg(error.toString());
            }
        });
    }

    /**
     * 修改用户信息
     */
    @Override
    public void doEdit(HashMap<String, Object> map, String url) {
        // Follows the same flow as subPic, but goes through doEditInfo and reports success to
        // getEditSuccess.
        getModel().doEditInfo(url, map, new MyDFCallBack<BaseResponse<String>>() {
            @Override
            public void onStart(Request request) {
                getView().showProgress();

            }

            @Override
            public void onFinish() {
                getView().hideProgress();

            }

            @Override
            public void onSuccess(BaseResponse<String> stringBaseResponse) {
                if (stringBaseResponse.getStatus() == 0) {
                    getView().getEditSuccess(stringBaseResponse.getData());
                } else {
                    getView().loadFailMsg(stringBaseResponse.getMessage());
                }
            }

            @Override
            public void onError(ErrorResponese error) {
                // The view gets the error object's toString text, so the wording depends on
                // ErrorResponese.
                getView().loadFailMsg(error.toString());
            }


        });

    }

}
