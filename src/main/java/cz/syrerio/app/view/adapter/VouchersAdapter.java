/*
 * Binds a list of vouchers into card rows for an ArrayAdapter-backed list. Each card is styled
 * from a shared theme, and the voucher settings override its colors when they provide them.
 * getView reuses a recycled row when one is given and inflates one otherwise. It then fills the
 * image, name, validity line and description, hiding any field that the settings or the voucher
 * data leave empty. The future flag is fixed at construction; it dims every row and switches the
 * validity line from the end date to the start date. Row taps go to one listener, which is read at
 * tap time, so it may be set after rows are built.
 */
package cz.syrerio.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.vouchers.Voucher;
import cz.syrerio.app.service.model.vouchers.VouchersSettings;
import cz.syrerio.app.service.repository.remote.ApiClient;
import cz.syrerio.app.utils.ColorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class VouchersAdapter extends ArrayAdapter<Voucher> {
    private final Theme mTheme;
    private final VouchersSettings mVouchersSettings;
    /**
     * When true, every row is drawn at 66% opacity and the validity line shows the valid-from date
     * instead of valid-to.
     */
    private final boolean mFuture;
    /**
     * Optional; it is read only when a row is tapped, so while it is null taps do nothing.
     */
    private OnVoucherClickListener mOnVoucherClickListener;

    public VouchersAdapter(Context context, VouchersSettings vouchersSettings, ArrayList<Voucher> vouchers, Theme theme,
                           boolean future) {
        // Passing 0 as the layout resource works because getView inflates item_voucher itself and
        // never uses the default text-view binding.
        super(context, 0, vouchers);
        mVouchersSettings = vouchersSettings;
        mTheme = theme;
        mFuture = future;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Voucher voucher = getItem(position);

        // A recycled row keeps the visibility, alpha, colors and listener from its last voucher,
        // so each branch below sets both of its cases explicitly.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_voucher, parent, false);
        }

        ImageView image = convertView.findViewById(R.id.item_voucher_image);
        TextView name = convertView.findViewById(R.id.item_voucher_name);
        TextView valid = convertView.findViewById(R.id.item_voucher_valid);
        TextView description = convertView.findViewById(R.id.item_voucher_description);

        // A null item leaves the row as inflated or as last bound, with the old listener still
        // attached.
        if (voucher != null) {
            if (mFuture) {
                // Because mFuture is fixed for the adapter, every row of one adapter gets the same
                // alpha.
                convertView.setAlpha(0.66f);
            } else {
                convertView.setAlpha(1.0f);
            }

            // The theme header color is the default; a non-null background color in the settings
            // replaces it.
            int backgroundColor = ColorUtils.parseColor(mTheme.getHeaderColor());

            if (mVouchersSettings != null && mVouchersSettings.getBgColor() != null) {
                backgroundColor = ColorUtils.parseColor(mVouchersSettings.getBgColor());
            }

            ((CardView) convertView).setCardBackgroundColor(backgroundColor);

            // ApiClient turns the voucher's image reference into a full URL, and Picasso loads it
            // asynchronously into the row's image view.
            Picasso.get().load(ApiClient.getImageUrl(voucher.getImage())).into(image);

            // A null or empty name hides the view instead of leaving a blank line.
            if (voucher.getName() != null && !voucher.getName().isEmpty()) {
                name.setVisibility(View.VISIBLE);
                name.setText(voucher.getName());

                int headerTextColor = ColorUtils.parseColor(mTheme.getHeaderTextColor());

                if (mVouchersSettings != null && mVouchersSettings.getTextColor() != null) {
                    headerTextColor = ColorUtils.parseColor(mVouchersSettings.getTextColor());
                }

                name.setTextColor(headerTextColor);
            } else {
                name.setVisibility(View.GONE);
            }

            // Validity shows when settings are absent or enable it, and only if the voucher has an
            // end date; a missing start date prints "-".
            if ((mVouchersSettings == null || mVouchersSettings.getShowValidTo()) && voucher.getValidTo() != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

                String dateFrom = "-";
                if (voucher.getValidFrom() != null) {
                    dateFrom = sdf.format(voucher.getValidFrom());
                }

                String dateTo = sdf.format(voucher.getValidTo());

                valid.setVisibility(View.VISIBLE);

                // Both dates are formatted, but only one is shown: the start date for future
                // vouchers, the end date otherwise.
                if (mFuture) {
                    valid.setText(getContext().getString(R.string.voucher_valid_from, dateFrom));
                } else {
                    valid.setText(getContext().getString(R.string.voucher_valid_to, dateTo));
                }

                int headerTextColor = ColorUtils.parseColor(mTheme.getHeaderTextColor());

                if (mVouchersSettings != null && mVouchersSettings.getTextColor() != null) {
                    headerTextColor = ColorUtils.parseColor(mVouchersSettings.getTextColor());
                }

                valid.setTextColor(headerTextColor);
            } else {
                valid.setVisibility(View.GONE);
            }

            // Unlike validity, the description needs settings present with the flag on; with null
            // settings it stays hidden.
            if (mVouchersSettings != null && mVouchersSettings.getShowDescription()) {
                description.setVisibility(View.VISIBLE);
                description.setText(voucher.getDescription());

                int headerTextColor = ColorUtils.parseColor(mTheme.getHeaderTextColor());

                // Settings are non-null here by the branch condition, so only the color is
                // checked.
                if (mVouchersSettings.getTextColor() != null) {
                    headerTextColor = ColorUtils.parseColor(mVouchersSettings.getTextColor());
                }

                description.setTextColor(headerTextColor);
            } else {
                description.setVisibility(View.GONE);
            }

            // The lambda captures this position's voucher, so a reused row gets its listener
            // replaced on each bind.
            convertView.setOnClickListener(view -> {
                if (mOnVoucherClickListener != null) {
                    mOnVoucherClickListener.onClick(voucher);
                }
            });
        }

        return convertView;
    }

    public void setOnVoucherClickListener(OnVoucherClickListener listener) {
        mOnVoucherClickListener = listener;
    }

    public interface OnVoucherClickListener {
        void onClick(Voucher voucher);
    }
}
