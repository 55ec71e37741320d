/*
 * Pairs the splash screen's view and presenter: the presenter fetches splash and advertisement
 * image data from a URL and hands each result back through the matching view callback.
 */
package com.ralrobex.automaticdial.ui.splash.contract;

import com.callenix.library.base.ibase.IBasePresenter;
import com.callenix.library.base.ibase.IBaseView;
import com.ralrobex.automaticdial.bean.SplashPicBean;

/**
 * @des 欢迎页面
 */

public interface SplashContract {

    interface View extends IBaseView {
        void getSplashPic(SplashPicBean data);

        void getSplashPicAD(SplashPicBean data);

        void showProgress();

        void hideProgress();
    }

    interface Presenter extends IBasePresenter {
        void loadSplash(String url);

        void loadSplashAD(String url);
    }
}
