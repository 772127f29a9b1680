package app.dictionary2;

import android.speech.tts.TextToSpeech;

import java.util.Locale;
import java.util.Vector;

// SKELETON (helper "search")
public abstract class TtsLocales {
    public interface LocalesListener {
        void onLocales(Vector locales);

        void onError(String message);
    }

    public static void loadLocalesAsync(TextToSpeech tts, LocalesListener listener) {
    }

    public static Locale getLocale(int index) {
        return null;
    }
}
