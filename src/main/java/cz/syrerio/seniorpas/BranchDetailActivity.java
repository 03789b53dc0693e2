/*
 * Shows one branch that arrives through the launching intent. onCreate sets up the toolbar,
 * applies the theme from the extras, then fills the optional page header and the detail views.
 * Contact, web and description text are rendered from HTML, and links in the contact and web
 * fields can be tapped. The navigate button passes the branch location to an external navigation
 * app through a view intent. Back and toolbar up both close the screen with the same fast fade.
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
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasBranch;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasLocation;
import cz.syrerio.app.utils.ColorUtils;
import cz.syrerio.app.view.activity.base.ThemedActivity;
import cz.syrerio.seniorpas.utils.SeniorPasHelper;

import es.dmoral.toasty.Toasty;

import timber.log.Timber;

public class BranchDetailActivity extends ThemedActivity {

    /**
     * Callers must use these keys; the theme is read under the separate literal key "theme".
     */
    public static final String EXTRA_SECTION = "section";
    public static final String EXTRA_BRANCH = "branch";

    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_detail);
        mToolbar = findViewById(R.id.toolbar);
        // The empty title stops the toolbar from showing a default label; the end padding below
        // comes from a dimension resource and is set on the toolbar's inner container.
        mToolbar.setTitle("");
        int paddingEnd = (int) getResources().getDimension(R.dimen.toolbar_container_padding_end);
        View toolbarContainer = mToolbar.findViewById(R.id.toolbar_container);
        toolbarContainer.setPadding(0, 0, paddingEnd, 0);
        setSupportActionBar(mToolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // mTheme must be set before setHeader runs, because setHeader reads the header colors
            // from it.
            mTheme = (Theme) extras.getSerializable("theme");
            setActivityTheme(mTheme);
            Section section = (Section) extras.getSerializable(EXTRA_SECTION);
            SeniorPasBranch branch = (SeniorPasBranch) extras.getSerializable(EXTRA_BRANCH);

            // If either serialized object is missing, no view is filled and the activity stays
            // open showing the layout as inflated.
            if (section != null && branch != null) {
                setHeader(section, branch.getName());
                setBranch(branch);
            }
        } else {
            // With no extras there is nothing to show, so the error is logged and the activity
            // closes.
            Timber.e("Null data in Intent");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit animation with a fast fade; onSupportNavigateUp calls this
        // method, so toolbar up gets the same transition.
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
        return findViewById(R.id.branch_detail_content);
    }

    private void setBranch (SeniorPasBranch branch) {
        TextView branchName = findViewById(R.id.branch_name);
        TextView branchAddress = findViewById(R.id.branch_address);
        TextView branchContact = findViewById(R.id.branch_contact);
        TextView branchWeb = findViewById(R.id.branch_web);
        TextView branchDiscount = findViewById(R.id.branch_discounts);
        TextView branchDescriptionTitle = findViewById(R.id.branch_description_title);
        TextView branchDescription = findViewById(R.id.branch_description);
        Button branchNavigate = findViewById(R.id.branch_navigate);

        if (branch.getName() != null) {
            branchName.setText(branch.getName());
        }
        branchAddress.setText(SeniorPasHelper.getAddress(branch));
        // LinkMovementMethod makes the links in the HTML result clickable; both the contact field
        // and the web field need it.
        branchContact.setMovementMethod(LinkMovementMethod.getInstance());
        branchContact.setText(Html.fromHtml(SeniorPasHelper.getHtmlContact(branch)));
        branchWeb.setMovementMethod(LinkMovementMethod.getInstance());
        branchWeb.setText(Html.fromHtml(SeniorPasHelper.getHtmlWeb(branch)));
        branchDiscount.setText(SeniorPasHelper.getDiscounts(branch, true));
        // The description title stays as the layout sets it unless the text is non-empty and is
        // not just a single non-breaking space or a lone "<br />" tag, which both count as blank.
        if (branch.getDescription() != null && !branch.getDescription().isEmpty() && !branch.getDescription().equals("\u00a0") && !branch.getDescription().equals("<br />")) {
            branchDescriptionTitle.setVisibility(View.VISIBLE);
            branchDescription.setText(Html.fromHtml(branch.getDescription()));
        }

        // The location is read when the button is clicked, so a branch without coordinates gives a
        // button that does nothing.
        branchNavigate.setOnClickListener(view -> openNavigate(branch.getLocation()));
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

    private void openNavigate(SeniorPasLocation location) {
        // Both coordinates are required; they are joined as latitude, comma, space, longitude, so
        // 50.08 and 14.42 give "google.navigation:q=50.08, 14.42".
        if (location != null && location.getLat() != null && location.getLon() != null) {
            Intent navigateIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("google.navigation:q=" + location.getLat() + ", " + location.getLon()));
            try {
                startActivity(navigateIntent);
            } catch (ActivityNotFoundException e) {
                Toasty.info(this, getString(R.string.seniorpas_navigate_error)).show();
            }
        }
    }
}
