/*
 * Drives text-to-speech for the search screen in a set order. checkTtsData hides the speech panel
 * and starts the engine's voice-data check with request code 4, and onActivityResult answers a
 * passing check by building a fresh engine whose successful init runs initTts. initTts registers a
 * completion listener and loads the engine's locales in the background; their arrival fills the
 * language spinner, shows the panel, sets autoSpeak and picks a language from the dictionary
 * title. Clicking the icon speaks the selected text in chunks held in pendingChunks, which the
 * completion listener drains one at a time on the UI thread.
 */
package app.search;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import app.dictionary2.TtsLocales;
import app.res.DrawableIds;
import app.res.StringIds;
import app.res.ViewIds;
import app.text.LanguageAdapter;
import app.text.RandomUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// handle TTS-related functions in search activity
public class TtsController {
    /**
     * Takes the word after the first hyphen, or failing that the first word, where a word is a run
     * without spaces, '(' or '-': "English-French dictionary" yields group 1 "French", while
     * "German (pocket)" has no hyphen, so the first branch fails and group 2 yields "German".
     */
    private final static Pattern TITLE_LANGUAGE_PATTERN = Pattern.compile("(?:[^-]*-([^ \\(-]+).*)|(?:([^ \\(-]+).*)");
    private final SearchActivity activity;
    /**
     * Chunks still to speak, in order: speakInChunks fills it, the completion listener pops it,
     * and stopSpeaking empties it, all on the UI thread.
     */
    private final LinkedList pendingChunks = new LinkedList();
    private TextToSpeech tts;
    /**
     * Read from and written to the showTTS preference; checkTtsData clears it, the locales
     * callback sets it again, and selectBestLanguage does nothing while it is false.
     */
    private boolean autoSpeak = false;

    private LanguageAdapter languageAdapter;

    private ImageView ttsIcon;
    private Spinner languageSpinner;



    TtsController(SearchActivity theActivity) {
        this.activity = theActivity;
    }


    /**
     * Asks the engine for its input limit, keeping 4000 if that call is missing or throws, halves
     * it and passes it with 1000 to RandomUtils.min; a reported limit of 4000 becomes 2000 before
     * that last step.
     */
    private int maxChunkLength() {
        int max = 4000;
        try {
            max = TextToSpeech.getMaxSpeechInputLength();
        } catch (Throwable err) {
            // not available: keep the default length
        }
        max /= 2;
        max = RandomUtils.min(1000, max);
        return max;
    }


    private void initTts() {
        try {
            // The work is moved to the UI thread, where the queue and the icon are touched: an
            // empty queue means the last chunk has finished and the icon goes back to idle,
            // otherwise the next chunk is spoken.
            tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                    @Override
                    public void onUtteranceCompleted(final String utteranceId) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pendingChunks.isEmpty()) {
                                    ttsIcon.setImageResource(AppHelper.resolveThemeAttr(activity, DrawableIds.ttsIdle));
                                }
                                else {
                                    speakText((String) pendingChunks.pop());
                                }
                            }
                        });
                    }
                });

            TtsLocales.loadLocalesAsync(tts, new TtsLocales.LocalesListener() {
                    @Override public void onLocales(final Vector locales) {
                        activity.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    try {
                                        // With no locales, the panel stays hidden and autoSpeak
                                        // stays false, as checkTtsData left them.
                                        if (locales.size() == 0) {
                                            activity.showErrorDialog(activity.getString(StringIds.ttsUnavailable));
                                            return;
                                        }
                                        languageAdapter.clearItems();
                                        // toggleSpeaking maps the spinner position back through
                                        // TtsLocales.getLocale, so every locale gets exactly one
                                        // item, added in locale order.
                                        for (Iterator it = locales.iterator(); it.hasNext(); ) {
                                            Locale lo = (Locale)it.next();
                                            String lang = lo.getDisplayLanguage();
                                            String langEng = lo.getDisplayLanguage(Locale.ENGLISH);
                                            // Each label contains the English language name, up to
                                            // case, which selectBestLanguage matches against:
                                            // under an English UI, French in France shows as
                                            // "French (France)"; under a German UI the same locale
                                            // shows as "Französisch (Frankreich, French)".
                                            if (lang.equalsIgnoreCase(langEng)) {
                                                if (lo.getDisplayCountry().length() > 0) {
                                                    languageAdapter.addItem(lang + " (" + lo.getDisplayCountry() + ")");
                                                }
                                                else {
                                                    languageAdapter.addItem(lang);
                                                }
                                            }
                                            else {
                                                if (lo.getDisplayCountry().length() > 0) {
                                                    languageAdapter.addItem(lang + " (" + lo.getDisplayCountry() + ", " + langEng + ")");
                                                }
                                                else {
                                                    languageAdapter.addItem(lang + " (" + langEng + ")");
                                                }
                                            }
                                        }
                                        ttsIcon.setOnClickListener(new View.OnClickListener() {
                                                @Override public void onClick(View v) {
                                                    toggleSpeaking();
                                                }
                                            });
                                        activity.findViewById(ViewIds.ttsPanel).setVisibility(View.VISIBLE);
                                        // Set before selectBestLanguage, which would otherwise
                                        // return without selecting anything.
                                        autoSpeak = true;
                                        ttsIcon.setImageResource(AppHelper.resolveThemeAttr(activity, DrawableIds.ttsIdle));
                                        selectBestLanguage();
                                    } catch (NullPointerException err) {
                                        Log.w("DICO_APP", "Search::initTTS()", err);
                                    } catch (Throwable err) {
                                        Log.w("DICO_APP", "showErr", err);
                                        activity.showErrorMessage(err.getMessage());
                                    }
                                }});
                    }
                    @Override public void onError(final String message) {
                        activity.showErrorMessage(message);
                    }});
        } catch (Throwable err) {
            Log.w("DICO_APP", "showErr", err);
            activity.showErrorMessage(err.getMessage());
        }
    }



    private void toggleSpeaking() {
        try {
            if (tts.isSpeaking()) {
                stopSpeaking();
                ttsIcon.setImageResource(AppHelper.resolveThemeAttr(activity, DrawableIds.ttsIdle));
            } else {
                CharSequence text = activity.getSelectedText();
                // The language is applied on every start, so a spinner change takes effect on the
                // next playback; stopSpeaking must come before speakInChunks because it empties
                // the queue that speakInChunks fills.
                Locale loc = TtsLocales.getLocale(languageSpinner.getSelectedItemPosition());
                tts.setLanguage(loc);
                stopSpeaking();
                speakInChunks(text.toString());
                ttsIcon.setImageResource(AppHelper.resolveThemeAttr(activity, DrawableIds.ttsSpeaking));
            }
        } catch (Throwable err) {
            activity.showErrorMessage(err.getMessage());
        }
    }


    /**
     * Text within the limit is spoken whole; longer text is queued in chunks, the first is spoken
     * now, and the completion listener speaks the rest.
     */
    private void speakInChunks(String text) {
        final int max = maxChunkLength();
        int length = text.length();
        if (length <= max) {
            speakText(text);
        }
        else {
            // split text
            int start = 0;
            while (true) {
                // Each cut falls at the first whitespace at or after start plus max, and that
                // whitespace begins the next chunk: with max 1000 and the first whitespace at
                // 1003, the chunk is 0 to 1003 and the next search begins at 2003. A run without
                // whitespace stays whole, so a chunk can be longer than max.
                int nextStart = RandomUtils.min(length, start + max);
                // search next white space
                while (nextStart < length) {
                    char ch = text.charAt(nextStart);
                    if (Character.isWhitespace(ch)) {
                        break;
                    }
                    ++nextStart;
                }
                pendingChunks.add(text.substring(start, nextStart));
                start = nextStart;
                if (nextStart >= length) {
                    break;
                }
            }
            speakText((String) pendingChunks.pop());
        }
    }


    /**
     * The queue is cleared first, so a completion callback that arrives after the stop finds
     * nothing left to speak.
     */
    private void stopSpeaking() {
        pendingChunks.clear();
        if (tts != null) tts.stop();
    }


    void loadPreferences(SharedPreferences settings)  {
        autoSpeak = settings.getBoolean("showTTS", false);
    }


    /**
     * Request code 4 is the one checkTtsData uses. A passing check replaces any earlier engine;
     * any other result opens the voice-data installer, and an error dialog appears if that cannot
     * start.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                    shutdownTts();
                    tts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
                            @Override public void onInit(int status) {
                                if (status == TextToSpeech.SUCCESS) {
                                    TtsController.this.initTts();
                                }
                                else {
                                    TtsController.this.activity.showErrorMessage(
                                            TtsController.this.activity.getString(StringIds.ttsUnavailable));
                                }
                            }
                        });
                } else {
                    try {
                        Intent installVoice = new Intent();
                        installVoice.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        activity.startActivity(installVoice);
                    } catch (Throwable err) {
                        Log.w("DICO_APP", "ttsRes", err);
                        activity.showErrorDialog(activity.getString(StringIds.ttsUnavailable));
                    }
                }
                break;
        }
    }


    void setupViews(Bundle savedInstanceState) {
        ttsIcon = activity.findViewById(ViewIds.ttsIcon);

        languageSpinner = activity.findViewById(ViewIds.ttsLanguage);
        languageAdapter = new LanguageAdapter(activity, android.R.layout.simple_spinner_item);
        languageSpinner.setAdapter(languageAdapter);
        languageAdapter.setDropDownResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Restarts the check from the saved flag, so loadPreferences must run first for the stored
     * choice to count.
     */
    void resumeTts() {
        checkTtsData(autoSpeak);
    }


    void savePreferences(SharedPreferences.Editor e) {
        e.putBoolean("showTTS", autoSpeak);
    }


    /**
     * Lowercases the title word and the spinner labels with the default locale and selects the
     * first label that contains the word. No match, or a title the pattern cannot match, leaves
     * the selection as it is, and any failure is only logged.
     */
    void selectBestLanguage() {
        if (autoSpeak) {
            try {
                Locale deflt = Locale.getDefault();
                String dicTitle = activity.getCurrentDicTitle();
                Matcher m = TITLE_LANGUAGE_PATTERN.matcher(dicTitle);
                if (m.find()) {
                    String toFind = m.group(1);
                    if (toFind==null) toFind = m.group(2);
                    toFind = toFind.toLowerCase(deflt);
                    final int nl = languageAdapter.getCount();
                    for (int i = 0; i < nl; ++i) {
                        CharSequence s = languageAdapter.getItem(i);
                        s = s.toString().toLowerCase(deflt);
                        if (s.toString().contains(toFind)) {
                            languageSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            } catch (Throwable err) {
                Log.w("DICO_APP", "Search::selectBestTTSForCurrentDic()", err);
            }
        }
    }



    /**
     * Always turns speech off and hides the panel first; both come back only after a passing check
     * and loaded locales, and when checkIt is false nothing more happens. If activities answer the
     * check intent, it is pinned to the first one found; any failure ends in an error dialog.
     */
    void checkTtsData(boolean checkIt) {
        try {
            autoSpeak = false;
            activity.findViewById(ViewIds.ttsPanel).setVisibility(View.GONE);
            if (checkIt) {
                Intent checkIntent = new Intent();
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                PackageManager mng = activity.getPackageManager();
                List<ResolveInfo> ttsPkg = mng.queryIntentActivities(checkIntent, 0);
                if (ttsPkg.size() > 0) {
                    ActivityInfo activityInfo = ttsPkg.get(0).activityInfo;
                    checkIntent.setClassName(activityInfo.packageName, activityInfo.name);
                }
                activity.startActivityForResult(checkIntent, 4);
            }
        }
        catch (Throwable err) {
            Log.w("DICO_APP", "showErr", err);
            activity.showErrorDialog(err.getMessage());
        }
    }



    /**
     * Turns speech off when it is on, or starts the engine check when it is off.
     */
    void toggleTtsData() {
        checkTtsData(! autoSpeak);
    }


    void shutdownTts() {
        try {
            if (tts != null) {
                tts.shutdown();
            }
        } catch (Throwable err) {
            Log.w("DICO_APP", "shutdown", err);
        }
    }


    void speakText(String toSpeak) {
        // the utterance id triggers the completion callback that speaks the next chunk
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id1");
        // QUEUE_FLUSH drops whatever the engine still holds, so the chunks are fed one per
        // completion rather than all queued at once.
        tts.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, params);
    }


    void stopAndReset() {
        try {
            stopSpeaking();
            ttsIcon.setImageResource(AppHelper.resolveThemeAttr(activity, DrawableIds.ttsIdle));
        } catch (Throwable err){
            Log.w("DICO_APP", "stop", err);
        }
    }
}
