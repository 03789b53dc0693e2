/*
 * Shows the logged-in user's discount card: a logo, the stored discount percentage and a QR code
 * of the stored user id. Everything is built once in onCreateView from values read from
 * SharedPreferencesManager and the theme. The logo comes from the app's files directory when the
 * theme's file exists there, and from the bundled drawable otherwise.
 */
package cz.syrerio.app.view.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.squareup.picasso.Picasso;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.utils.DimensionsUtils;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.fragment.base.BaseFragment;

import java.io.File;

import timber.log.Timber;

public class DiscountCardFragment extends BaseFragment {

    public static DiscountCardFragment newInstance(Section section, Theme theme) {
        return (DiscountCardFragment) initFragment(new DiscountCardFragment(), section, theme);
    }

    @Override
    protected int getContentResId() {
        return R.id.discount_card_content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discount_card, container, false);

        setHeader(view);

        ImageView discountImage = view.findViewById(R.id.discount_card_image);
        TextView discountText = view.findViewById(R.id.discount_card_discount);
        ImageView qrImage = view.findViewById(R.id.discount_card_qr);

        if (getContext() != null) {
            // The theme's logo is a file name relative to the app's private files directory. When
            // there is no context, no logo is loaded at all.
            File image = new File(getContext().getFilesDir() + "/" + getTheme().getLogo());

            // A missing downloaded file falls back to the drawable packaged with the app, so the
            // image view is never left empty while a context exists.
            if (image.exists()) {
                Picasso.get().load("file://" + image.getPath()).into(discountImage);
            } else {
                Picasso.get().load(R.drawable.logo).into(discountImage);
            }
        }

        SharedPreferencesManager sharedPreferencesManager =
                SharedPreferencesManager.getInstance(getContext());

        int discount = sharedPreferencesManager.getLoggedInDiscount();
        // A stored discount of zero leaves the text view with whatever the layout defines. A
        // discount of 15 is shown as "-15%".
        if (discount != 0) {
            discountText.setText("-" + discount + "%");
        }

        try {
            String qrValue = String.valueOf(sharedPreferencesManager.getLoggedInId());
            // The same size is used for width and height, so the encoded bitmap is square.
            int qrSize = DimensionsUtils.pxFromDp(getContext(), 224.0F);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.encodeBitmap(qrValue, BarcodeFormat.QR_CODE, qrSize, qrSize);
            qrImage.setImageBitmap(bitmap);
        } catch (Exception exception) {
            Timber.e(exception);
        }

        return view;
    }

}
