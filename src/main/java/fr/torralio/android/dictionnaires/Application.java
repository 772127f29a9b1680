package fr.torralio.android.dictionnaires;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import fr.torralio.android.utils.FileUtils;
import fr.torralio.android.utils.StringUtils;
import fr.torralio.android.dictionnaires.contribs.ContributionsManager;
import fr.torralio.android.dictionnaires.resources.R;
import fr.torralio.android.dictionnaires.core.AppConfig;
import fr.torralio.android.dictionnaires.core.DictionaryInitializer;
import fr.torralio.android.dictionnaires.core.DictionaryStore;
import fr.torralio.android.dictionnaires.core.DictionaryStoreProvider;

import java.io.File;

public class Application extends android.app.Application {

    public static DictionaryStore loadDictionary (Context ctx){
        DictionaryStore l_resp = DictionaryStoreProvider.getStore(ctx);
        try {
            // The path is applied on every call, since || evaluates it first; reload also runs
            // when the store holds no entries.
            if ( applyCustomDictionaryPath(ctx, l_resp) || l_resp.getSize() == 0)
                l_resp.reload();
        } catch ( Exception e ) {
            // Failures are only logged, so callers still get the store, possibly empty.
            Log.d("NGHS_DICO", "unable to refresh", e);
        }

        return l_resp;
    }

    /**
     * Applies the custom dictionary path from the preferences.
     * Returns true when the dictionary location changed.
     */
    private static boolean applyCustomDictionaryPath(Context ctx, DictionaryStore ds){
        SharedPreferences l_sp = PreferenceManager.getDefaultSharedPreferences(ctx);


        // Read before setCustomPath so the result compares against the previous location.
        File l_currentFile = ds.getFile();
        File l_newFile = null;
        // A disabled option or an empty path leaves l_newFile null.
        if ( l_sp.getBoolean("use_custom_dic_path", false) ){
            String l_customPath = l_sp.getString("custom_dic_path", "");
            if ( !StringUtils.isEmpty(l_customPath) )
                l_newFile = new File(l_customPath);
        }

        ds.setCustomPath(l_newFile);

        // Also decides whether loadDictionary reloads.
        return !FileUtils.isSameFile(l_newFile, l_currentFile);

    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("NGHS_DICO", "app init");
        AppConfig.contribReport = getString( R.string.contrib_report);

        DictionaryInitializer.initialize(this);

        //init dicTE
        loadDictionary(this);

        ContributionsManager.getInstance().attach(this);

        Log.d("NGHS_DICO", "app init done");

    }


}
