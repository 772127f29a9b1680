package app.dictionary2;

import android.speech.tts.TextToSpeech;

import java.util.Locale;
import java.util.Vector;

/** Lists the locales a speech engine can speak; getLocale reads the last list back by position. */
public abstract class TtsLocales {
    public interface LocalesListener {
        void onLocales(Vector locales);

        void onError(String message);
    }

    private static Vector locales = new Vector();

    /**
     * Off the main thread: a locale with a country is kept when the engine has that country, one
     * without when it has the language. Locales with a variant or script are left out.
     */
    public static void loadLocalesAsync(final TextToSpeech tts, final LocalesListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Vector found = new Vector();
                    for (Locale lo : Locale.getAvailableLocales()) {
                        if (lo.getVariant().isEmpty() && lo.getScript().isEmpty() && tts.isLanguageAvailable(lo)
                                >= (lo.getCountry().isEmpty() ? TextToSpeech.LANG_AVAILABLE : TextToSpeech.LANG_COUNTRY_AVAILABLE)) {
                            found.add(lo);
                        }
                    }
                    locales = found;
                    listener.onLocales(found);
                } catch (Throwable err) {
                    listener.onError(err.getMessage());
                }
            }
        }, "TtsLocales").start();
    }

    public static Locale getLocale(int index) {
        return (Locale) locales.get(index);
    }
}
