/*
 * Declares the calls a loading presenter makes on its screen: image, logo, colour, progress and
 * text output, one start method per next screen (each handed the loaded AppData), a login error
 * that also gets it, and a first-download error that gets none.
 */
package cz.syrerio.app.view;

import androidx.annotation.StringRes;

import cz.syrerio.app.service.model.appdata.AppData;

/**
 * The loading screen as LoadingPresenter sees it: progress output and the choice of the next
 * screen.
 */
public interface ILoadingView {

    void setLoadingImage(String image);

    void setLoadingImageVisibility(int visibility);

    void setLoadingLogoVisibility(int visibility);

    void setLoadingProgressColor(int color);

    void setMaxLoadingProgress(int max);

    void setLoadingProgress(int count);

    /**
     * setLoadingProgress replaces the count, while addToLoadingProgress adds the given count to
     * it.
     */
    void addToLoadingProgress(int count);

    void setLoadingText(@StringRes int stringRes, int percentage);

    void startMainActivity(AppData appData);

    void startIntroActivity(AppData appData);

    void startLoginActivity(AppData appData);

    void startLoginRegisterActivity(AppData appData);

    void onLoginError(AppData appData);

    void startPinCodeActivity(AppData appData);

    void startNotificationRegionsActivity(AppData appData);

    void onFirstDownloadAppDataError();

    boolean isOnline();
}
