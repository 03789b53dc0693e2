/*
 * Entry activity that starts the shared app flow with a fixed app id. It names IntroActivity as
 * the login screen and maps custom section keys to this app's card, branch search and IZS search
 * fragments.
 */
package cz.syrerio.seniorpas;

import android.os.Bundle;

import cz.syrerio.app.view.activity.base.BaseActivity;
import cz.syrerio.app.view.fragment.base.BaseCustomFragment;
import cz.syrerio.seniorpas.fragment.BranchesSearchFragment;
import cz.syrerio.seniorpas.fragment.CardFragment;
import cz.syrerio.seniorpas.fragment.IZSSearchFragment;

import java.util.HashMap;

public class MainActivity extends BaseActivity {

    private static final int APP_ID = 1056;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startApp(APP_ID);
    }

    @Override
    protected Class<?> getIntroClass() {
        return IntroActivity.class;
    }

    @Override
    protected HashMap<String, Class<? extends BaseCustomFragment>> getCustomFragmentClassMap() {
        // Each call builds a new map with three string keys, each pointing to a fragment class; a
        // section key not in the map has no fragment class here.
        HashMap<String, Class<? extends BaseCustomFragment>> classMap = new HashMap<>();
        classMap.put("seniorpas-card", CardFragment.class);
        classMap.put("seniorpas-branches", BranchesSearchFragment.class);
        classMap.put("seniorpas-izs", IZSSearchFragment.class);
        return classMap;
    }
}
