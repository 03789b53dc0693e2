/*
 * Renders the stored senior pass as a card: the front shows the full name and birth year, and the
 * back shows the number as text and as a CODE_128 barcode. Text sizes, paddings and the barcode
 * size are all derived from the measured size of the front image. Without stored data only this
 * scaling is applied and the card stays blank.
 */
package cz.syrerio.seniorpas.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import cz.syrerio.app.service.model.Theme;
import cz.syrerio.app.service.model.appdata.Section;
import cz.syrerio.app.service.model.custom.seniorpas.SeniorPasData;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;
import cz.syrerio.seniorpas.R;

public class CardFragment extends BaseCustomFragment {

    // UI data
    private ImageView mCardFront;
    private LinearLayout mCardFrontHolder;
    private TextView mCardFrontFullName;
    private TextView mCardFrontBirthYear;

    private TextView mCardBackNumber;
    private ImageView mCardBackBarcode;

    /**
     * Used when the system recreates the fragment; the section and theme come back from the
     * arguments.
     */
    public CardFragment() {
    }

    public CardFragment(Section section, Theme theme) {
        initFragment(this, section, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seniorpas_card, container, false);
        setHeader(view);

        mCardFront = view.findViewById(R.id.card_front);
        mCardFrontHolder = view.findViewById(R.id.card_front_holder);
        mCardFrontFullName = view.findViewById(R.id.card_front_full_name);
        mCardFrontBirthYear = view.findViewById(R.id.card_front_birth_year);
        mCardBackNumber = view.findViewById(R.id.card_back_number);
        mCardBackBarcode = view.findViewById(R.id.card_back_barcode);

        // Scale card texts and paddings to the card image size
        mCardFront.measure(0, 0);
        // measure(0, 0) means an unspecified size, so this height and width are the image's own
        // size, taken before layout.
        final int height = mCardFront.getMeasuredHeight();
        final int width = mCardFront.getMeasuredWidth();

        // A zero height skips all scaling. With height 200, the front padding is 10 left and 80
        // top, texts are 20 px, and the back paddings are 28, since the division is by integers.
        if (height != 0) {
            mCardFrontHolder.setPadding((int) (height / 20.0), (int) (height / 2.5), 0, 0);
            mCardFrontFullName.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 10);
            mCardFrontBirthYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 10);
            mCardBackNumber.setPadding(0, height / 7, 0, 0);
            mCardBackNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 10);
            mCardBackBarcode.setPadding(0, height / 7, 0, 0);
        }

        // Read once per view creation, so the card shows whatever is stored at that moment.
        final SeniorPasData seniorPasData = SharedPreferencesManager.getInstance(getContext()).getSeniorPasData();

        if (seniorPasData != null) {
            mCardFrontFullName.setText(seniorPasData.getFullName());
            mCardFrontBirthYear.setText(String.valueOf(seniorPasData.getBirthYear()));
            mCardBackNumber.setText(seniorPasData.getNumber());

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                // The barcode fills a fraction of the card; a 320×200 card gives a bitmap of
                // 228×57. An encoding failure is only printed, and the barcode stays empty.
                BitMatrix bitMatrix = multiFormatWriter.encode(seniorPasData.getNumber(), BarcodeFormat.CODE_128, (int) (width / 1.4), (int) (height / 3.5));
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                mCardBackBarcode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    @Override
    protected int getContentResId() {
        return R.id.card_content;
    }
}
