/*
 * Shows a checklist of notification regions for the app passed in the intent, led by an "all
 * regions" box tagged 0, and saves the checked regions to shared preferences before moving on to
 * the main screen. onCreate adds one checkbox per region, then restores any saved choice by
 * unsubscribing each saved Firebase topic and checking its box, and checks the "all" box when
 * every offered region was saved. Every checkbox reports to onCheckedChanged, which keeps the
 * continue button disabled and grey while nothing is checked. Region ids double as view tags, so
 * lookups and getNotificationRegions read the selection straight from the views.
 */
package cz.syrerio.app.view.activity;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.NotificationRegion;
import cz.syrerio.app.service.model.appdata.AppData;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.ExtendedDataHolder;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import timber.log.Timber;

public class NotificationRegionsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Set in onCreate before setNotificationRegions runs; getTintColor and the topic names read
     * it, so checkbox creation depends on it already being assigned.
     */
    private AppData mAppData;

    private LinearLayout mNotificationRegionsHolder;
    private ImageView mNotificationRegionsImage;
    private Button mNotificationRegionsButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_regions);

        mNotificationRegionsHolder = findViewById(R.id.notification_regions_holder);
        mNotificationRegionsImage = findViewById(R.id.notification_regions_image);
        mNotificationRegionsButton = findViewById(R.id.notification_regions_btn);

        // Grey out btn
        mNotificationRegionsButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);

        // Get current app
        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is built; the error is logged and the screen closes.
        if (bundle != null) {
            ExtendedDataHolder extras = ExtendedDataHolder.getInstance();
            // The in-memory holder is checked first and the bundle's serializable copy is the
            // fallback, so both sources use the "app_data" key.
            if (extras.hasExtra("app_data"))
                mAppData = (AppData) extras.getExtra("app_data");
            else
                mAppData = (AppData) bundle.getSerializable("app_data");

            // Set regions
            setNotificationRegions(mAppData.getNotificationRegions());

            // Set image
            setNotificationRegionsImage(mAppData.getLoadingImage());

            // Set color
            setNotificationRegionsColor();

            // OnButtonClickListener
            mNotificationRegionsButton.setOnClickListener(view -> {
                enterApp();
            });

            // Get shared prefs
            SharedPreferencesManager manager = SharedPreferencesManager.getInstance(this);

            // Unsubscribe from topics from shared prefs and set checkboxes checked
            ArrayList<NotificationRegion> prefsRegions = manager.getNotificationRegions();
            // A null list means no regions were saved, so no topics are unsubscribed and every box
            // stays unchecked.
            if (prefsRegions != null) {
                for (NotificationRegion region : prefsRegions) {
                    // Topic names join the app id and region id, e.g. app 12 and region 3 give
                    // "apk-12-3". The unsubscribe runs asynchronously and a failure is only
                    // logged.
                    String topic = "apk-" + mAppData.getId() + "-" + region.getRegion();
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnFailureListener(e -> {
                        Timber.e(e);
                    });
                    // Checking a box here fires onCheckedChanged, because the listener was
                    // attached at creation, which enables the continue button.
                    NotificationRegionsActivity.this.setCheckboxByTag(region.getRegion());
                }

                // If all regions were selected, check the "all regions" checkbox
                ArrayList<cz.syrerio.app.service.model.appdata.NotificationRegion> regions = mAppData.getNotificationRegions();
                if (regions != null) {
                    int found = 0;
                    for (NotificationRegion prefsRegion : prefsRegions) {
                        for (cz.syrerio.app.service.model.appdata.NotificationRegion region : regions) {
                            // Counts saved ids that match an offered region, e.g. offered {1,2,3}
                            // with saved {1,3} gives 2, so the "all" box stays unchecked; saved
                            // ids no longer offered add nothing.
                            if (region.getRegionId() == prefsRegion.getRegion()) {
                                found++;
                            }
                        }
                    }

                    if (found == regions.size()) {
                        // Checking tag 0 fires onCheckedChanged, which checks and disables every
                        // region box through setCheckboxesEnabled(false).
                        setCheckboxByTag(0);
                    }
                }
            }
        } else {
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Every checkbox here carries an Integer tag. Checking "all" checks and locks every region
        // box; unchecking it unchecks and unlocks them. Those setChecked calls re-enter this
        // method once per box, but their nonzero tags only run the button update below.
        if ((int) compoundButton.getTag() == 0) {
            setCheckboxesEnabled(!checked);
        }

        // If no checkbox checked, disable MainButton
        if (getNotificationRegions().isEmpty()) {
            mNotificationRegionsButton.setEnabled(false);
            mNotificationRegionsButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            mNotificationRegionsButton.setEnabled(true);
            mNotificationRegionsButton.getBackground().setColorFilter(null);
        }
    }

    private void setNotificationRegions(ArrayList<cz.syrerio.app.service.model.appdata.NotificationRegion> notificationRegions) {
        // With no region list the main screen is started at once, though the rest of onCreate
        // still runs.
        if (notificationRegions == null) {
            startMainActivity();
        } else {
            // Tag 0 is reserved for this box: setCheckboxByTag(0), onCheckedChanged and enterApp
            // all treat a 0 tag as "all regions", so region ids must be nonzero.
            CheckBox allRegions = getNotificationRegionCheckbox(0, getString(R.string.all_regions));
            mNotificationRegionsHolder.addView(allRegions);

            for (cz.syrerio.app.service.model.appdata.NotificationRegion region : notificationRegions) {
                CheckBox checkBox = getNotificationRegionCheckbox(region.getRegionId(), region.getRegionName());
                mNotificationRegionsHolder.addView(checkBox);
            }
        }
    }

    private void setNotificationRegionsImage(String notificationRegionsImage) {
        // The image is looked up by name in the app's private files directory; if the file is
        // absent the bundled logo is shown instead.
        File imgFile = new File(getFilesDir() + "/" + notificationRegionsImage);
        if (imgFile.exists()) {
            String imagePath = "file://" + imgFile.getPath();
            Picasso.get().load(imagePath).into(mNotificationRegionsImage);
        } else {
            Picasso.get().load(R.drawable.logo).into(mNotificationRegionsImage);
        }
    }

    private void setNotificationRegionsColor() {
        mNotificationRegionsButton.setBackgroundTintList(ColorStateList.valueOf(getTintColor()));
    }

    /**
     * findViewWithTag matches by equals, so the autoboxed int finds the Integer tag; an unknown id
     * gives null and nothing is checked.
     */
    private void setCheckboxByTag(int tag) {
        View view = mNotificationRegionsHolder.findViewWithTag(tag);
        if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(true);
        }
    }

    /**
     * The box starts unchecked and the listener only fires on later changes, so creating it does
     * not touch the button.
     */
    private CheckBox getNotificationRegionCheckbox(int regionId, String regionName) {
        CheckBox cb = new CheckBox(this);
        cb.setOnCheckedChangeListener(this);
        cb.setButtonTintList(ColorStateList.valueOf(getTintColor()));
        cb.setTextSize(16);
        cb.setPadding(0, DimensionsUtils.pxFromDp(this, 8), 0, DimensionsUtils.pxFromDp(this, 8));
        cb.setTag(regionId);
        cb.setText(regionName);

        return cb;
    }

    /**
     * -1 marks a header color that is missing or unparseable, and the menu color is used instead;
     * an opaque white header, whose int is also -1, takes the same fallback.
     */
    private int getTintColor() {
        int headerColorInt = ColorUtils.parseColorDefault(mAppData.getHeaderColor(), -1);
        if (headerColorInt == -1) {
            return ColorUtils.parseColor(mAppData.getMenuColor());
        }

        return headerColorInt;
    }

    /**
     * Walks the holder in child order and builds one entry per checked box from its tag and text,
     * so the "all" box yields id 0 with the all-regions label.
     */
    private ArrayList<NotificationRegion> getNotificationRegions() {
        ArrayList<NotificationRegion> regions = new ArrayList<>();

        for (int i = 0; i < mNotificationRegionsHolder.getChildCount(); i++) {
            View view = mNotificationRegionsHolder.getChildAt(i);
            if (view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    int regionId = (int) checkBox.getTag();
                    String regionName = checkBox.getText().toString();

                    regions.add(new NotificationRegion(regionId, regionName));
                }
            }
        }

        return regions;
    }

    /**
     * Applies to every box except tag 0: enable=false checks and disables them, enable=true
     * unchecks and enables them.
     */
    private void setCheckboxesEnabled(boolean enable) {
        for (int i = 0; i < mNotificationRegionsHolder.getChildCount(); i++) {
            View view = mNotificationRegionsHolder.getChildAt(i);
            if (view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                if ((int) checkBox.getTag() != 0) {
                    checkBox.setChecked(!enable);
                    checkBox.setEnabled(enable);
                }
            }
        }
    }

    /**
     * When "all" is checked the region boxes are also checked, so after its entry is removed the
     * saved list holds every region.
     */
    private void enterApp() {
        ArrayList<NotificationRegion> regions = getNotificationRegions();
        boolean allRegions = false;
        int position = 0;

        // If "allRegions" selected, remove it
        for (int i = 0; i < regions.size(); i++) {
            // Only one box carries tag 0, so stopping at the first match removes it.
            if (regions.get(i).getRegion() == 0) {
                allRegions = true;
                position = i;
                break;
            }
        }
        if (allRegions) {
            regions.remove(position);
        }

        // Save to shared preferences
        SharedPreferencesManager manager = SharedPreferencesManager.getInstance(this);
        manager.setNotificationRegions(regions);
        // The flag is stored with the list, so an empty selection can still be told apart from
        // never having chosen.
        manager.setNotificationRegionsSet(true);

        // Start main
        startMainActivity();
    }
}
