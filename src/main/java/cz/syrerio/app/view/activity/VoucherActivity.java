/*
 * Shows one voucher passed in the intent, optionally restyled by voucher settings, and lets the
 * user redeem it. Whether the use button appears depends on the locally stored list of used
 * voucher ids and the future flag. Redeeming asks for a confirm code or a plain confirmation
 * first. It then sends the request together with any stored senior pass data. A successful use of
 * a non-repeatable voucher records its id, so the button stays hidden on later visits.
 */
package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.ApiResponse;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.service.model.vouchers.Voucher;
import cz.syrerio.app.service.model.vouchers.VoucherUse;
import cz.syrerio.app.service.model.vouchers.VouchersSettings;
import cz.syrerio.app.service.repository.remote.ApiClient;
import cz.syrerio.app.service.repository.remote.appmanager.AppManagerRemoteRepo;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ConnectivityUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.BaseActivity;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Locale;

import timber.log.Timber;

public class VoucherActivity extends BaseActivity {
    public static final String EXTRA_VOUCHER = "voucher";
    public static final String EXTRA_VOUCHERS_SETTINGS = "vouchers_settings";
    /**
     * Marks a voucher that cannot be used yet; getBoolean yields false when this extra is absent.
     */
    public static final String EXTRA_FUTURE_VOUCHER = "future_voucher";

    private boolean mFuture;

    private Voucher mVoucher;
    private VouchersSettings mVouchersSettings;
    /**
     * Explanatory text shown in place of the button for a future voucher.
     */
    private TextView mVoucherUseText;
    private Button mVoucherUseButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);

        TextView titleText = findViewById(R.id.voucher_title);
        ImageView imageImage = findViewById(R.id.voucher_image);
        TextView nameText = findViewById(R.id.voucher_name);
        TextView descriptionText = findViewById(R.id.voucher_description);
        TextView validFromText = findViewById(R.id.voucher_valid_from);
        TextView validToText = findViewById(R.id.voucher_valid_to);
        mVoucherUseText = findViewById(R.id.voucher_use_text);
        mVoucherUseButton = findViewById(R.id.voucher_use);

        Bundle extras = getIntent() .getExtras();
        if (extras != null) {
            // If the voucher extra is missing, none of the views below are filled and the layout
            // defaults remain.
            mVoucher = (Voucher) extras.getSerializable(EXTRA_VOUCHER);
            mVouchersSettings = (VouchersSettings) extras.getSerializable(EXTRA_VOUCHERS_SETTINGS);
            mFuture = extras.getBoolean(EXTRA_FUTURE_VOUCHER);

            if (mVoucher != null) {
                // Dates are shown as two-digit day and month plus a four-digit year, separated by
                // dots, in the default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

                // Each date line is filled only when the voucher carries that date.
                if (mVoucher.getValidFrom() != null) {
                    String validFromString = sdf.format(mVoucher.getValidFrom());
                    validFromText.setVisibility(View.VISIBLE);
                    validFromText.setText(getString(R.string.voucher_valid_from, validFromString));
                }
                if (mVoucher.getValidTo() != null) {
                    String validToString = sdf.format(mVoucher.getValidTo());
                    validToText.setText(getString(R.string.voucher_valid_to, validToString));
                }

                // ApiClient turns the stored image path into a full URL, and Picasso loads it into
                // the view asynchronously.
                Picasso.get()
                        .load(ApiClient.getImageUrl(mVoucher.getImage()))
                        .into(imageImage);
                nameText.setText(mVoucher.getName());
                descriptionText.setText(mVoucher.getDescription());

                // Each settings field overrides its layout default on its own, so a null field
                // keeps the default title, text or colour.
                if (mVouchersSettings != null) {
                    if (mVouchersSettings.getVoucherTitle() != null) {
                        titleText.setText(mVouchersSettings.getVoucherTitle());
                    }
                    if (mVouchersSettings.getButtonText() != null) {
                        mVoucherUseButton.setText(mVouchersSettings.getButtonText());
                    }
                    if (mVouchersSettings.getButtonColor() != null) {
                        // The colour string is parsed once and applied as a single-colour
                        // background tint.
                        mVoucherUseButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(mVouchersSettings.getButtonColor())));
                    }
                }

                SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
                // Used ids are kept as strings, so the numeric id is converted before the lookup.
                // An already-used voucher hides the button even when it is also marked future.
                if (sharedPreferencesManager.getUsedVoucherIds().contains(String.valueOf(mVoucher.getId()))) {
                    mVoucherUseButton.setVisibility(View.GONE);
                } else if (!mFuture) {
                    mVoucherUseButton.setVisibility(View.VISIBLE);
                    mVoucherUseButton.setOnClickListener((view) -> showConfirmCodeDialog());
                } else {
                    mVoucherUseText.setVisibility(View.VISIBLE);
                    mVoucherUseButton.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showConfirmCodeDialog() {
        // A code is required when either the voucher itself or the global settings ask for one.
        // Otherwise a plain confirmation leads to useVoucher with a null code.
        if (mVoucher.getConfirmCodeUse() || (mVouchersSettings != null && mVouchersSettings.getConfirm())) {
            showInputAlertDialog(R.string.voucher_confirm,
                    R.string.voucher_confirm_hint,
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD).setOnButtonClickListener(this::useVoucher);
        } else {
            showAlertDialog(getString(R.string.voucher_confirm_message)).setOnButtonClickListener((view) -> useVoucher(null));
        }
    }

    /**
     * confirmCode is null when no code was asked for.
     */
    private void useVoucher(String confirmCode) {
        // An offline device gets the error alert and no request is sent.
        if (!ConnectivityUtils.isOnline(this)) {
            showAlertDialog(R.string.voucher_error_title, R.string.voucher_error_message);
            return;
        }

        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
        SeniorPasData seniorPasData = sharedPreferencesManager.getSeniorPasData();

        // When no senior pass data is stored, all three pass fields are sent as null.
        String passNumber = null;
        String region = null;
        String fullName = null;
        if (seniorPasData != null) {
            passNumber = seniorPasData.getNumber();
            region = String.valueOf(seniorPasData.getRegion());
            fullName = seniorPasData.getFullName();
        }
        AppManagerRemoteRepo appManagerRemoteRepo = new AppManagerRemoteRepo();
        appManagerRemoteRepo.useVoucher(mVoucher.getId(),
                confirmCode != null ? confirmCode : "",
                passNumber,
                region,
                fullName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<ApiResponse<VoucherUse>>() {
                    @Override
                    public void onSubscribe(Disposable d) { }

                    @Override
                    public void onNext(ApiResponse<VoucherUse> voucherUseApiResponse) {
                        // Success needs both data and a used flag, so data reporting not used
                        // falls through to the generic error. The exact error string
                        // "[wrong-confirm-code]" gets its own message.
                        if (voucherUseApiResponse.data != null && voucherUseApiResponse.data.getUsed()) {
                            processUsedVoucher();
                        } else if ("[wrong-confirm-code]".equals(voucherUseApiResponse.error)) {
                            showAlertDialog(getString(R.string.voucher_error_title), getString(R.string.voucher_error_wrong_confirm_code));
                        } else {
                            showAlertDialog(R.string.voucher_error_title, R.string.voucher_error_message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing failures are logged and shown with the same generic
                        // error as a rejected use.
                        Timber.e(e);
                        showAlertDialog(R.string.voucher_error_title, R.string.voucher_error_message);
                    }

                    @Override
                    public void onComplete() { }
                });
    }

    private void processUsedVoucher() {
        // A repeatable voucher is neither hidden nor recorded, so it can be used again. The
        // success dialog appears in both cases.
        if (!mVoucher.getRepeatUse()) {
            mVoucherUseButton.setVisibility(View.GONE);
            SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance(this);
            sharedPreferencesManager.addUsedVoucherId(mVoucher.getId());
        }
        showAlertDialog(R.string.voucher_success_title, R.string.voucher_success_message);
    }
}
