/*
 * Gates entry to the app behind a four-character PIN whose hash must equal the one stored in the
 * app data. The continue button turns grey and disabled whenever the field holds anything other
 * than exactly four characters, and enabled when it holds exactly four. App data comes from the
 * shared holder or the intent and also supplies the image and button color. A match stores the
 * hash in shared preferences and starts the main screen; a mismatch clears the field and shows an
 * error dialog.
 */
package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SecurityUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.io.File;
import java.util.Objects;

import timber.log.Timber;

public class PinCodeActivity extends BaseActivity {

    private AppData mAppData;

    private ImageView mPinCodeImage;
    private TextInputEditText mPinCode;
    private Button mPinCodeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_code);

        mPinCodeImage = findViewById(R.id.pin_code_image);
        mPinCode = findViewById(R.id.pin_code);
        mPinCodeButton = findViewById(R.id.pin_code_btn);

        // Grey out btn
        mPinCodeButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        mPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly four characters enable the button; three or five grey it out and disable
                // it again.
                if (s.length() == 4) {
                    mPinCodeButton.setEnabled(true);
                    mPinCodeButton.getBackground().setColorFilter(null);
                } else {
                    mPinCodeButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    mPinCodeButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Get current app
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ExtendedDataHolder extras = ExtendedDataHolder.getInstance();
            if (extras.hasExtra("app_data"))
                mAppData = (AppData) extras.getExtra("app_data");
            else
                mAppData = (AppData) bundle.getSerializable("app_data");

            // Set image
            setPinCodeImage(mAppData.getLoadingImage());

            // Set color
            setPinCodeColor(mAppData.getLoginColor());

            // OnButtonClickListener
            mPinCodeButton.setOnClickListener(view -> {
                // The expected hash is read from the app data each time the button is pressed.
                enterApp(mAppData.getPinCode());
            });
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    private void setPinCodeImage(String pinCodeImage) {
        // Looks the image up by name in the app's files directory and falls back to the bundled
        // logo when it is absent.
        File imgFile = new File(getFilesDir() + "/" + pinCodeImage);
        if (imgFile.exists()) {
            String imagePath = "file://" + imgFile.getPath();
            Picasso.get().load(imagePath).into(mPinCodeImage);
        } else {
            Picasso.get().load(R.drawable.logo).into(mPinCodeImage);
        }
    }

    private void setPinCodeColor(String pinCodeColor) {
        // The button tint comes from the app's login color.
        mPinCodeButton.setBackgroundTintList(ColorStateList.valueOf(ColorUtils.parseColor(pinCodeColor)));
    }

    private void enterApp(String pinCodeHash) {
        // The typed PIN is hashed with SecurityUtils and compared to the stored hash;
        // requireNonNull throws if the field has no text object.
        if (SecurityUtils.getPinCodeHash(Objects.requireNonNull(mPinCode.getText()).toString()).equals(pinCodeHash)) {
            // The stored hash, not the typed PIN, is what gets saved.
            SharedPreferencesManager.getInstance(this).setPinCodeHash(pinCodeHash);
            startMainActivity();
        } else {
            // Clearing the field fires onTextChanged with length 0, which disables the button
            // until four characters are typed again.
            mPinCode.getText().clear();
            showAlertDialog(R.string.login_error_title, R.string.pin_code_wrong);
        }
    }
}
