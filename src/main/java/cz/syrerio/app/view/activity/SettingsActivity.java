/*
 * Hosts a SettingsFragment for the theme passed in the launching intent and acts as its listener
 * for language, notification regions, the stored code and account deletion. onCreate reads the
 * theme, applies it and hands it to the fragment, and later handlers use that theme's id. Account
 * deletion runs as a confirmation alert, then a password dialog, then a remote call. A successful
 * deletion returns a result to the caller and closes the screen; failures only show an alert.
 */
package cz.syrerio.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.info.Info;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.app.view.fragment.SettingsFragment;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import timber.log.Timber;

public class SettingsActivity extends ThemedActivity implements SettingsFragment.SettingsListener {
    /**
     * Key and value put into the result intent after a successful deletion, so the launching
     * activity can tell this outcome from an ordinary back press.
     */
    public static final String EXTRA_RESULT = "result";
    public static final String ACCOUNT_DELETED = "account_deleted";

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mToolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is cleared; the visible title is set separately through
        // setToolbarTitle once the theme is applied.
        mToolbar.setTitle("");
        // Only end padding is applied to the toolbar container; the other three sides are set to
        // zero.
        int imagePadding = (int) getResources().getDimension(R.dimen.toolbar_container_padding_end);
        mToolbar.findViewById(R.id.toolbar_container).setPadding(0, 0, imagePadding, 0);
        setSupportActionBar(mToolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The same theme object drives the activity styling and is passed to the fragment, so
            // both share one theme.
            mTheme = (Theme) extras.getSerializable("theme");
            setActivityTheme(mTheme);
            setToolbarImage(null);
            setToolbarTitle(getString(R.string.settings));
            // replace swaps out whatever sits in the container, so recreating the activity does
            // not stack a second fragment on top of a restored one.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, SettingsFragment.newInstance(mTheme))
                    .commit();
        } else {
            // Without extras there is no theme to show, so the screen closes at once.
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade replaces the default exit animation and must run right after the back press
        // finishes the activity.
        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like back, fade included; returning true marks
        // the navigation as handled.
        onBackPressed();
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public View getContent() {
        return findViewById(R.id.settings_container);
    }

    @Override
    public void onChangeLanguageClick() {
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        ArrayList<AppLanguage> appLanguages = sharedPreferencesManager.getAppLanguages();
        // When no language list is stored, the click does nothing.
        if (appLanguages != null) {
            startChooseLanguageActivity(appLanguages, false);
        }
    }

    @Override
    public void onDeleteAccountClick() {
        // Deletion takes two confirmations: the alert's button opens a password input dialog, and
        // that dialog's button passes the typed text to deleteAccount.
        showAlertDialog(getString(R.string.account_deletion_title),
                getString(R.string.account_deletion_delete),
                false,
                true).setOnButtonClickListener((view) -> showInputAlertDialog(R.string.account_deletion_title,
                R.string.account_deletion_enter_password,
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD).setOnButtonClickListener(this::deleteAccount));
    }

    @Override
    public void onChangeNotificationRegionsClick() {
        startNotificationRegionsActivity(mTheme.getId());
    }

    @Override
    public void onChangeCodeClick() {
        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        String code = sharedPreferencesManager.getCode();
        // With no stored code, the localized default text is prefilled in the dialog instead.
        if (code == null) {
            code = getString(R.string.code);
        }
        // The input flags combine capital letters with the visible-password variation, so the code
        // is typed in capitals and shown unmasked.
        showInputAlertDialog(getString(R.string.code_enter),
                code,
                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD).setOnButtonClickListener((text) -> {
            // The entered text replaces the stored code as typed, and a short toast confirms the
            // change.
            sharedPreferencesManager.setCode(text);
            Toasty.info(this, getString(R.string.code_success), Toast.LENGTH_SHORT).show();
        });
    }

    private void deleteAccount(String password) {
        // Connectivity is checked first, so an offline user gets an alert without a request being
        // made.
        if (!ConnectivityUtils.isOnline(this)) {
            showAlertDialog(R.string.account_deletion_error_title, R.string.account_deletion_error_message);
            return;
        }

        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        String email = sharedPreferencesManager.getLoggedInEmail();
        // The stored login email identifies the account; without it nothing is sent.
        if (email == null) {
            showAlertDialog(R.string.account_deletion_error_title, R.string.general_error);
            return;
        }

        AppManagerRemoteRepo appManagerRemoteRepo = new AppManagerRemoteRepo();
        // subscribeOn runs the request on the IO scheduler, and observeOn delivers the callbacks
        // on the main thread, where the dialogs can be shown.
        appManagerRemoteRepo.deleteAccount(mTheme.getId(), email, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ApiResponse<Info>>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onNext(ApiResponse<Info> infoApiResponse) {
                        // Data takes precedence over an error. A server error string is shown
                        // verbatim, and a response with neither gets the generic message.
                        if (infoApiResponse.data != null) {
                            processDeleteAccount();
                        } else if (infoApiResponse.error != null) {
                            showAlertDialog(getString(R.string.account_deletion_error_title), infoApiResponse.error);
                        } else {
                            showAlertDialog(R.string.account_deletion_error_title, R.string.account_deletion_error_message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport failures are logged and reported with the same generic message
                        // used for an empty response.
                        Timber.e(e);
                        showAlertDialog(R.string.account_deletion_error_title, R.string.account_deletion_error_message);
                    }

                    @Override
                    public void onComplete() { }
                });
    }

    private void processDeleteAccount() {
        // The result carries RESULT_OK plus the ACCOUNT_DELETED marker, then finish hands it back
        // to the caller.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_RESULT, ACCOUNT_DELETED);
        setResult(RESULT_OK, intent);
        finish();
    }
}
