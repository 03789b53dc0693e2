/*
 * Shows the flag of the app's current language next to a fixed "language" label in a settings row.
 * Each time the row is bound, it reads the stored language from SharedPreferencesManager and maps
 * it to a round flag drawable. Both widgets are looked up in the row's layout and are updated only
 * if present.
 */
package cz.syrerio.app.view.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.Language;
import cz.syrerio.app.utils.SharedPreferencesManager;

public class CurrentLanguagePreference extends Preference {
    public CurrentLanguagePreference(Context context, AttributeSet attrs, int defStyle, int defStyleAttr) {
        super(context, attrs, defStyle, defStyleAttr);
    }

    public CurrentLanguagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CurrentLanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrentLanguagePreference(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The string "CS" is passed to getAppLanguage. A null result is handled below by leaving
        // the image as it is.
        Language currentLanguage = SharedPreferencesManager.getInstance(getContext()).getAppLanguage("CS");
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.widget_current_language_image);
        TextView text = (TextView) holder.itemView.findViewById(R.id.widget_current_language_text);

        // Either view can be null when the row's layout lacks that id, so each one is guarded
        // separately.
        if (currentLanguage != null && image != null) {
            image.setImageResource(getLanguageImageRes(currentLanguage));
        }

        if (text != null) {
            text.setText(R.string.language);
        }
    }

    /**
     * Maps each listed Language constant to its flag drawable. Any constant without a case returns
     * 0 instead of a drawable id, so a language added to the enum but not here shows no flag of
     * its own.
     */
    private int getLanguageImageRes(Language language) {
        switch (language) {
            case CS:
                return R.drawable.flag_round_cz;
            case SK:
                return R.drawable.flag_round_sk;
            case EN:
                return R.drawable.flag_round_en;
            case RU:
                return R.drawable.flag_round_ru;
            case VI:
                return R.drawable.flag_round_vi;
            case PL:
                return R.drawable.flag_round_pl;
            case ES:
                return R.drawable.flag_round_es;
            case DE:
                return R.drawable.flag_round_de;
            case FR:
                return R.drawable.flag_round_fr;
            default:
                return 0;
        }
    }
}
