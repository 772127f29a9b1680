/*
 * Runs the dictionary settings screen. onCreate inflates the preferences and attaches every
 * listener, so it must run before anything else here. The dictionary folder is chosen from a
 * dialog that lists storage locations plus two PathPicker options. A launched picker is kept in
 * pathPicker until its result comes back through onActivityResult under request code 1234, which
 * then saves the path. Alternate-font downloads report through the FontLoader.FontDownloadListener
 * callbacks, which show, update and dismiss downloadDialog. Other preferences clear stored data,
 * request a contribution sync, or start sign-in through SignInHelper.
 */
package app.picker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.auth.SignInHelper;
import app.auth.TokenStore;
import app.dictionary2.BookmarkStore;
import app.dictionary2.ProgressListener;
import app.dictionary2.DictionaryManager;
import app.dictionary2.FontLoader;
import app.dictionary2.FontLoaderHolder;
import app.res.StringIds;
import app.res.XmlIds;
import app.search.ProgressDialog2;
import app.text.HtmlUtils;
import app.text.StringUtils;

import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class DictionarySettingsFragment extends PreferenceFragment implements FontLoader.FontDownloadListener {
    /**
     * Tracks whether the alternate font is present. onCreate unchecks it when the font is missing,
     * and it is reset from hasFont() after a download ends.
     */
    protected CheckBoxPreference altFontPreference;
    /**
     * Its checked state decides whether customPathPreference can be clicked. saveCustomDicPath
     * unchecks it when the path is cleared.
     */
    protected CheckBoxPreference customPathCheckBox;
    /**
     * Shows the saved dictionary folder as its summary and opens the chooser when clicked.
     */
    protected Preference customPathPreference;
    /**
     * Picker whose activity is pending under request 1234. It is set in the chooser dialog and
     * reset to null once its result is handled.
     */
    private PathPicker pathPicker;
    private SignInHelper signInHelper;
    /**
     * Progress dialog for the font download. It is null when none is shown, and onSuccess does
     * nothing while it is null.
     */
    protected ProgressDialog2 downloadDialog;

    /**
     * Returns the saved folder, or "" when none is saved, so callers test for "" rather than null.
     */
    private String getCustomDicPath() {
        return PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getString("custom_dic_path", "");
    }

    /**
     * Lists each storage directory, then a file-picker row and a system-picker row. Picking a
     * directory saves it at once, picking a picker row launches that picker, and cancelling clears
     * the path.
     */
    private void showPathChooser() {
        final String chooseFolder = this.getString(StringIds.chooseFolder);
        final String systemPickerOption = this.getString(StringIds.systemPickerOption);
        final String filePickerOption = this.getString(StringIds.filePickerOption);
        final String external = this.getString(StringIds.storageExternal);
        final String internal = this.getString(StringIds.storageInternal);
        final String internalShared = this.getString(StringIds.storageInternalShared);
        final String externalShared = this.getString(StringIds.storageExternalShared);
        final Vector<DictionaryManager.StorageDir> storageDirs = DictionaryManager.getStorageDirs(this.getActivity(), true);
        // One entry per storage location, then the file picker and the system folder picker.
        final CharSequence[] array = new CharSequence[storageDirs.size() + 2];
        int index = 0;
        final Iterator<DictionaryManager.StorageDir> iterator = storageDirs.iterator();
        while (iterator.hasNext()) {
            final DictionaryManager.StorageDir elem = iterator.next();
            String kindLabel;
            if (elem.kind == DictionaryManager.StorageKind.INTERNAL) {
                kindLabel = internal;
            } else if (elem.kind == DictionaryManager.StorageKind.INTERNAL_SHARED) {
                kindLabel = internalShared;
            } else if (elem.kind == DictionaryManager.StorageKind.EXTERNAL) {
                kindLabel = external;
            } else {
                // Any kind not matched above keeps the "?" label.
                kindLabel = "?";
                if (elem.kind == DictionaryManager.StorageKind.EXTERNAL_SHARED) {
                    kindLabel = externalShared;
                }
            }
            String shownPath = elem.dir.getAbsolutePath();
            // A directory already named DictionariesNGHS is shown by its parent, e.g.
            // /x/DictionariesNGHS appears as /x.
            if ("DictionariesNGHS".equals(elem.dir.getName())) {
                shownPath = elem.dir.getParentFile().getAbsolutePath();
            }
            // Each row shows the kind label in bold and the formatted free space, with the path
            // below in small text.
            array[index] = HtmlUtils.fromHtml("<b>" + kindLabel + "</b> - " + StringUtils.formatSize(elem.freeSpace) + "<br><small>" + shownPath + "</small>");
            ++index;
        }
        // The two picker rows take indexes size and size + 1, which onClick relies on. For
        // example, with 2 directories, row 2 is the file picker and row 3 the system picker.
        array[index] = HtmlUtils.fromHtml("<b>" + chooseFolder + "</b><br><small>" + filePickerOption + "</small>");
        array[index + 1] = HtmlUtils.fromHtml("<b>" + chooseFolder + "</b><br><small>" + systemPickerOption + "</small>");
        new AlertDialog.Builder(this.getActivity()).setItems(array, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                // A listed directory is saved by its full path as it is. Unlike picker results in
                // onActivityResult, it gets no writability check and no DictionariesNGHS added.
                if (which < storageDirs.size()) {
                    DictionarySettingsFragment.this.saveCustomDicPath(storageDirs.elementAt(which).dir.getAbsolutePath());
                } else {
                    if (which == storageDirs.size() + 1) {
                        DictionarySettingsFragment.this.pathPicker = new SafPathResolver();
                    } else {
                        DictionarySettingsFragment.this.pathPicker = new FilePickerLauncher();
                    }
                    // The picker starts from the saved folder, or from null when nothing is saved.
                    // If a saved DictionariesNGHS folder does not exist, it starts from that
                    // folder's parent.
                    String customDicPath = DictionarySettingsFragment.this.getCustomDicPath();
                    if (customDicPath.equals("")) {
                        customDicPath = null;
                    } else {
                        final File file = new File(customDicPath);
                        if (!file.exists() && "DictionariesNGHS".equals(file.getName())) {
                            customDicPath = file.getParentFile().getAbsolutePath();
                        }
                    }
                    // Request code 1234 is what onActivityResult checks before it reads
                    // pathPicker.
                    DictionarySettingsFragment.this.startActivityForResult(DictionarySettingsFragment.this.pathPicker.createIntent(DictionarySettingsFragment.this.getActivity(), customDicPath), 1234);
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialogInterface) {
                // Dismissing the dialog without a choice clears the path and unchecks the
                // custom-path checkbox.
                DictionarySettingsFragment.this.saveCustomDicPath(null);
            }
        }).setTitle(StringIds.pathChooserTitle).show();
    }

    /**
     * Stores the folder under "custom_dic_path" and shows it as the summary. A null or empty path
     * stores "", disables the path preference and unchecks its checkbox, so the custom folder is
     * off whenever no path is saved. apply() writes in the background, but later reads through the
     * same preferences already see the new value.
     */
    private void saveCustomDicPath(String path) {
        if (StringUtils.isNullOrEmpty(path)) {
            this.customPathPreference.setEnabled(false);
            this.customPathCheckBox.setChecked(false);
            path = "";
        }
        PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putString("custom_dic_path", path).apply();
        this.customPathPreference.setSummary(path);
    }

    @Override
    public void onFailure(final String message) {
        // Reuses onSuccess to dismiss the progress dialog and resync the font checkbox before
        // showing the message. A failing toast is only logged.
        this.onSuccess();
        try {
            Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
        }
        catch (Exception ex) {
            Log.d("DICO_ACME", "", ex);
        }
    }

    @Override
    public void onStart(final ProgressListener cancelable) {
        try {
            // Any earlier dialog is dismissed before the new one replaces it, so only one progress
            // dialog is ever shown.
            if (this.downloadDialog != null) {
                this.downloadDialog.dismiss();
            }
            (this.downloadDialog = new ProgressDialog2(this.getActivity())).setMessage(this.getString(StringIds.downloadingFont));
            this.downloadDialog.setCancelable(true);
            // Cancelling stops the download through the listener passed in and tells the user that
            // it was cancelled.
            this.downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialogInterface) {
                    Log.d("ACME_DICO", "Settings::onDownloadStarted()::onCancel()");
                    cancelable.cancel();
                    new AlertDialog.Builder(DictionarySettingsFragment.this.getActivity()).setMessage(StringIds.downloadCancelled).setPositiveButton(android.R.string.ok, null).show();
                }
            });
            this.downloadDialog.show();
        }
        catch (Exception ex) {
            Log.d("DICO_ACME", "Settings::onDownloadStarted()", ex);
        }
    }

    @Override
    public void onProgress(final int current, final int total) {
        try {
            // Both values are shifted right by 8, which divides them by 256 and keeps the ratio:
            // 51200 of 102400 becomes 200 of 400. Before onStart or after onSuccess,
            // downloadDialog is null and the exception is only logged.
            this.downloadDialog.setProgress(current >> 8, total >> 8);
        }
        catch (Exception ex) {
            Log.d("DICO_ACME", "Settings::onDownloadProgress()", ex);
        }
    }

    @Override
    public void onSuccess() {
        // Acts only while a dialog is shown, so a second call does nothing. The checkbox is then
        // set from whether the font is now present.
        if (this.downloadDialog != null) {
            try {
                this.downloadDialog.dismiss();
                this.downloadDialog = null;
                this.altFontPreference.setChecked(FontLoaderHolder.getFontLoader(this.getActivity()).hasFont());
            }
            catch (Exception ex) {
                Log.d("DICO_ACME", "Settings::onInstallationFinished()", ex);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Handles only request 1234 while a picker is pending. Other results go straight on to the
        // sign-in helper and the superclass.
        if (requestCode == 1234 && this.pathPicker != null) {
            // A result other than RESULT_OK clears the path.
            if (resultCode == Activity.RESULT_OK) {
                final String pickedPath = this.pathPicker.parseResult(this.getActivity(), intent);
                if (pickedPath != null) {
                    // A writable folder is saved with DictionariesNGHS appended unless it already
                    // has that name, so picking /storage/sd saves /storage/sd/DictionariesNGHS.
                    // Writability is tested on the picked folder, not on the subfolder.
                    File file = new File(pickedPath);
                    if (file.canWrite()) {
                        if (!"DictionariesNGHS".equals(file.getName())) {
                            file = new File(file, "DictionariesNGHS");
                        }
                        this.saveCustomDicPath(file.getAbsolutePath());
                    } else {
                        // An unwritable folder gets a warning and the path is cleared.
                        Toast.makeText(this.getActivity(), StringIds.folderNotWritable, Toast.LENGTH_SHORT).show();
                        this.saveCustomDicPath(null);
                    }
                }
                else {
                    // A picker that returns no path also clears it.
                    this.saveCustomDicPath(null);
                }
            }
            else {
                this.saveCustomDicPath(null);
            }
            // Reset so that a later 1234 result with no chooser open is ignored.
            this.pathPicker = null;
        }
        // Every result, including 1234, also reaches the sign-in helper.
        this.signInHelper.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Loads the preference XML, then finds each preference by key and attaches its listener. The
     * casts assume the XML declares each key with the matching preference type.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.addPreferencesFromResource(XmlIds.preferences);
        // Created here because onActivityResult passes every result to it.
        this.signInHelper = new SignInHelper(this);
        (this.altFontPreference = (CheckBoxPreference)this.findPreference("use_alt_font")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                final FontLoader fontLoader = FontLoaderHolder.getFontLoader(DictionarySettingsFragment.this.getActivity());
                if (!fontLoader.hasFont()) {
                    fontLoader.downloadFont(DictionarySettingsFragment.this.getActivity(), DictionarySettingsFragment.this);
                }
                return true;
            }
        });
        // The checkbox is forced off while the font is absent, so the screen never opens with it
        // on without a font.
        if (!FontLoaderHolder.getFontLoader(this.getActivity()).hasFont()) {
            this.altFontPreference.setChecked(false);
        }
        (this.customPathPreference = this.findPreference("custom_dic_path")).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                DictionarySettingsFragment.this.showPathChooser();
                return true;
            }
        });
        this.customPathPreference.setSummary(this.getCustomDicPath());
        this.customPathCheckBox = (CheckBoxPreference)this.findPreference("use_custom_dic_path");
        // The path preference can be used only while the custom-path checkbox is checked.
        this.customPathPreference.setEnabled(this.customPathCheckBox.isChecked());
        this.customPathCheckBox.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // The checkbox has already toggled when this listener runs, so checked is the new
                // state. Turning it on with no saved folder opens the chooser straight away.
                final boolean checked = ((CheckBoxPreference)preference).isChecked();
                DictionarySettingsFragment.this.customPathPreference.setEnabled(checked);
                if (checked && DictionarySettingsFragment.this.getCustomDicPath().equals("")) {
                    DictionarySettingsFragment.this.showPathChooser();
                }
                return true;
            }
        });
        // The type strings "hist" and "bm" are passed to BookmarkStore.clear once the user
        // confirms.
        this.findPreference("ena_hist_clr").setOnPreferenceClickListener(new ClearDataListener("hist"));
        this.findPreference("ena_bm_clr").setOnPreferenceClickListener(new ClearDataListener("bm"));
        final EditTextPreference editTextPreference = (EditTextPreference)this.findPreference("contrib_name");
        editTextPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                // The summary shows the new name and a sync is requested. Returning true lets the
                // new value be saved.
                preference.setSummary(newValue.toString());
                ContribSyncHolder.getInstance().synchronizeASAP(DictionarySettingsFragment.this.getActivity(), true);
                return true;
            }
        });
        editTextPreference.setSummary(editTextPreference.getText());
        final ListPreference listPreference = (ListPreference)this.findPreference("contrib_freq");
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                final String value = newValue.toString();
                final ListPreference listPreference = (ListPreference)preference;
                final CharSequence[] entries = listPreference.getEntries();
                // findIndexOfValue returns -1 for an unknown value, so the summary then falls back
                // to the raw value instead of an entry label.
                final int indexOfValue = listPreference.findIndexOfValue(value);
                String summary;
                if (indexOfValue >= 0 && indexOfValue < entries.length) {
                    summary = entries[indexOfValue].toString();
                }
                else {
                    summary = value;
                }
                listPreference.setSummary(summary);
                ContribSyncHolder.getInstance().synchronizeASAP(DictionarySettingsFragment.this.getActivity(), true);
                return true;
            }
        });
        // The first summary is the label of the saved entry.
        listPreference.setSummary(listPreference.getEntry());
        ((CheckBoxPreference)this.findPreference("contrib_shown")).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                // Only switching it on triggers a sync; switching it off just saves the value.
                if ((Boolean)newValue) {
                    ContribSyncHolder.getInstance().synchronizeASAP(DictionarySettingsFragment.this.getActivity(), true);
                }
                return true;
            }
        });
        // The handler attaches itself to the preference, so no field keeps a reference to it.
        new GoogleConnectHandler(this.findPreference("connect_gg"));
    }

    /**
     * Asks for confirmation, then clears the stored data of the given type. The negative button
     * has no listener, so only confirming reaches onClick.
     */
    private class ClearDataListener implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener
    {
        private final String clearType;

        public ClearDataListener(final String clearType) {
            this.clearType = clearType;
        }

        @Override
        public void onClick(final DialogInterface dialogInterface, final int which) {
            // A store is opened for each clear and closed right after it.
            final BookmarkStore bookmarkStore = new BookmarkStore(DictionarySettingsFragment.this.getActivity());
            bookmarkStore.clear(this.clearType);
            bookmarkStore.close();
        }

        @Override
        public boolean onPreferenceClick(final Preference preference) {
            new AlertDialog.Builder(DictionarySettingsFragment.this.getActivity()).setTitle(StringIds.clearDataTitle).setMessage(StringIds.clearDataMessage).setPositiveButton(StringIds.confirmClear, this).setNegativeButton(StringIds.cancel, null).show();
            return true;
        }
    }

    /**
     * Keeps the sign-in preference's title and summary in step with TokenStore and passes clicks
     * to SignInHelper.
     */
    private class GoogleConnectHandler implements Preference.OnPreferenceClickListener, SignInHelper.SignInCallback
    {
        final TokenStore tokenStore;
        final Preference connectPreference;

        GoogleConnectHandler(final Preference connectPreference) {
            this.tokenStore = TokenStore.getInstance();
            (this.connectPreference = connectPreference).setOnPreferenceClickListener(this);
            this.refreshState();
        }

        private void refreshState() {
            // When signed in it shows the account email; otherwise it shows the connect title with
            // an empty summary.
            if (this.tokenStore.isSignedIn()) {
                this.connectPreference.setTitle(StringIds.googleConnected);
                this.connectPreference.setSummary(this.tokenStore.getEmail());
            }
            else {
                this.connectPreference.setTitle(StringIds.connectGoogle);
                this.connectPreference.setSummary("");
            }
        }

        @Override
        public void onSignInResult(final TokenStore tokenStore, final boolean signedIn) {
            // Refreshes from the store regardless of what signedIn says.
            this.refreshState();
        }

        @Override
        public boolean onPreferenceClick(final Preference preference) {
            // A signed-in user gets the helper's sign-in dialog; otherwise sign-in starts.
            if (this.tokenStore.isSignedIn()) {
                DictionarySettingsFragment.this.signInHelper.showSignInDialog(this);
            }
            else {
                DictionarySettingsFragment.this.signInHelper.startSignIn(this);
            }
            return true;
        }
    }
}
