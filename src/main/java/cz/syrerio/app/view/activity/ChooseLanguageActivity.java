package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import cz.syrerio.app.R;
import cz.syrerio.app.service.model.AppLanguage;
import cz.syrerio.app.utils.SharedPreferencesManager;
import cz.syrerio.app.view.activity.base.BaseActivity;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Lists the language versions of the app (extra "apps", the JSON of an AppLanguage list). A pick
 * is stored as the app code and the app starts again, in a cleared task, in that language.
 */
public class ChooseLanguageActivity extends BaseActivity {

    public static final String EXTRA_APPS = "apps";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String appsJson = getIntent().getStringExtra(EXTRA_APPS);
        if (appsJson == null) {
            Timber.e("Null data in Intent");
            finish();
            return;
        }

        setContentView(R.layout.activity_choose_language);

        ArrayList<AppLanguage> apps = new Gson().fromJson(appsJson, new TypeToken<ArrayList<AppLanguage>>() {
        }.getType());

        ArrayList<String> names = new ArrayList<>();
        for (AppLanguage app : apps) {
            names.add(app.getName() != null ? app.getName() : app.getLanguage().name());
        }

        ListView list = findViewById(R.id.choose_language_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            AppLanguage app = apps.get(position);
            SharedPreferencesManager.getInstance(this).setAppCode(app.getAppCode());
            startApp(app.getAppCode(), app.getLanguage(), true);
        });
    }
}
