/*
 * Shows one IZS record that arrives through the launching intent. onCreate sets up the toolbar,
 * applies the theme, uses the record's type as the header title and fills the name, address, phone
 * and email views. Phone and email become clickable links unless they hold the "---" placeholder.
 * The navigate button opens an external navigation app at the record's coordinates, and back and
 * toolbar up close the screen with a fast fade.
 */
package cz.syrerio.seniorpas;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasIZS;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.seniorpas.utils.SeniorPasHelper;

import es.dmoral.toasty.Toasty;

import timber.log.Timber;

public class IZSDetailActivity extends ThemedActivity {

    public static final String EXTRA_SECTION = "section";
    public static final String EXTRA_IZS = "izs";

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_izs_detail);
        mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        int paddingEnd = (int) getResources().getDimension(R.dimen.toolbar_container_padding_end);
        View toolbarContainer = mToolbar.findViewById(R.id.toolbar_container);
        toolbarContainer.setPadding(0, 0, paddingEnd, 0);
        setSupportActionBar(mToolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // mTheme must be assigned before setHeader, which reads the header colors from it.
            mTheme = (Theme) extras.getSerializable("theme");
            setActivityTheme(mTheme);
            Section section = (Section) extras.getSerializable(EXTRA_SECTION);
            SeniorPasIZS izs = (SeniorPasIZS) extras.getSerializable(EXTRA_IZS);

            // If the section or the record is missing, no view is filled and the activity stays
            // open.
            if (section != null && izs != null) {
                // The header title is the record's type, not its name; the name goes into the
                // detail view.
                setHeader(section, izs.getType());
                setIZS(izs);
            }
        } else {
            Timber.e("Null data in Intent");
            // With no extras there is nothing to show, so the error is logged and the activity
            // closes.
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Fast fade instead of the default exit animation; onSupportNavigateUp comes through here
        // too.
        overridePendingTransition(R.anim.fast_fade_in, R.anim.fast_fade_out);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    public View getContent() {
        return findViewById(R.id.izs_detail_content);
    }

    private void setIZS (SeniorPasIZS izs) {
        TextView izsName = findViewById(R.id.izs_name);
        TextView izsAddress = findViewById(R.id.izs_address);
        TextView izsPhone = findViewById(R.id.izs_phone);
        TextView izsEmail = findViewById(R.id.izs_email);
        Button izsNavigate = findViewById(R.id.izs_navigate);

        izsName.setText(izs.getName());
        izsAddress.setText(SeniorPasHelper.getIZSAddress(izs));
        // "---" marks a missing phone number and is shown as plain text; any other value becomes a
        // clickable link built from HTML by SeniorPasHelper.
        if (!izs.getPhone().equals("---")) {
            izsPhone.setMovementMethod(LinkMovementMethod.getInstance());
            izsPhone.setText(Html.fromHtml(SeniorPasHelper.getHtmlPhone(izs.getPhone())));
        } else {
            izsPhone.setText(izs.getPhone());
        }
        // Email follows the same rule: "---" is shown as is, anything else becomes a clickable
        // HTML link.
        if (!izs.getEmail().equals("---")) {
            izsEmail.setMovementMethod(LinkMovementMethod.getInstance());
            izsEmail.setText(Html.fromHtml(SeniorPasHelper.getHtmlEmail(izs.getEmail())));
        } else {
            izsEmail.setText(izs.getEmail());
        }

        // The coordinates are read when the button is clicked and passed to openNavigate as
        // floats.
        izsNavigate.setOnClickListener(view -> openNavigate(izs.getLat(), izs.getLon()));
    }

    // AppBar

    private void setHeader (Section section, String title) {
        ViewGroup pageHeader = findViewById(R.id.page_header);
        TextView pageTitle = findViewById(R.id.page_title);

        // The header is shown in the theme's colors only when the section asks for it; otherwise
        // GONE removes it from the layout.
        if (section.getShowHeader()) {
            pageHeader.setVisibility(View.VISIBLE);
            pageHeader.setBackgroundColor(ColorUtils.parseColor(mTheme.getHeaderColor()));
            pageTitle.setTextColor(ColorUtils.parseColor(mTheme.getHeaderTextColor()));
            pageTitle.setText(title);
        } else {
            pageHeader.setVisibility(View.GONE);
        }
    }

    // Navigate

    private void openNavigate(float lat, float lon) {
        // A zero in either coordinate counts as no location and the click is ignored; otherwise
        // the floats are joined as latitude, comma, space, longitude into the navigation URI.
        if (lat != 0 && lon != 0) {
            Intent navigateIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + lat + ", " + lon));
            try {
                startActivity(navigateIntent);
            } catch (ActivityNotFoundException e) {
                Toasty.info(this, getString(R.string.seniorpas_navigate_error)).show();
            }
        }
    }
}
