/*
 * Drives the search screen's text-to-speech through Robolectric's TTS shadow, over a small
 * English-French dictionary written before the screen is built. Each test searches first.
 * startSpeech then taps the menu row, answers the voice-data check with a pass and reports a
 * successful init to the new engine. speak also registers two available locales, waits for the
 * language panel and taps the speech icon. Assertions read back from the shadow engine its current
 * language, its spoken texts and whether it was shut down, and from the icon the drawable resource
 * it was created from.
 */
package app.search;

import static app.search.SearchActivityTest.search;
import static app.search.SearchActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.TestDictionaries;
import app.res.StringIds;
import app.res.ViewIds;
import fr.torralio.android.dictionnaires.R;
import fr.torralio.android.paid.dictionnaires.Search;

@RunWith(RobolectricTestRunner.class)
public class TtsControllerTest {
  /**
   * Kept so a test can pause and resume the same activity.
   */
  private ActivityController<Search> controller;
  private Search activity;

  @Before
  public void startTheScreenOverAnEnglishFrenchDictionary() {
    Application app = RuntimeEnvironment.getApplication();
    File dir = new File(app.getFilesDir(), "dics");
    // The definition of "essay" is 400 copies of "lorem" joined by spaces: 400 × 5 + 399 = 2399
    // characters, too long for one 1000-character chunk.
    TestDictionaries.create(dir, "en-fr.ddb", 5, "English-French", "en", "fr", null,
        "cat", "chat", "essay", String.join(" ", Collections.nCopies(400, "lorem")));
    // commit writes synchronously, so the custom folder is in the preferences before setup creates
    // the screen that reads it.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_dic_path", true)
        .putString("custom_dic_path", dir.getPath()).commit();
    controller = Robolectric.buildActivity(Search.class).setup();
    activity = controller.get();
  }

  /** Side menu row 7, then the voice-data check (request 4) passes and the engine starts. */
  private TextToSpeech startSpeech() {
    ((ListView) activity.findViewById(R.id.menuList)).performItemClick(null, 7, 7);
    ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
    // The engine only exists after this result arrives, so getLastTextToSpeechInstance afterwards
    // returns the instance this call created.
    assertEquals(4, check.requestCode);
    shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
    TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
    // The screen goes on past start-up only once the listener gets SUCCESS.
    shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    return tts;
  }

  /** Starts speech with voices, waits for the language panel and taps the speech icon. */
  private TextToSpeech speak() throws Exception {
    // The locales are registered before the engine starts. The no-voice test skips this step and
    // gets the error dialog instead.
    ShadowTextToSpeech.addLanguageAvailability(Locale.US);
    ShadowTextToSpeech.addLanguageAvailability(Locale.FRANCE);
    TextToSpeech tts = startSpeech();
    // The panel appears asynchronously, so the test polls rather than checking once.
    waitFor(() -> activity.findViewById(ViewIds.ttsPanel).getVisibility() == View.VISIBLE);
    activity.findViewById(ViewIds.ttsIcon).performClick();
    return tts;
  }

  private int iconResource() {
    // Tells the speaking and idle icons apart by the resource id their drawable came from.
    return shadowOf(((ImageView) activity.findViewById(ViewIds.ttsIcon)).getDrawable()).getCreatedFromResId();
  }

  @Test
  public void menuRow7SpeaksTheResultsInTheDictionarysLanguage() throws Exception {
    // The returned result text is what the engine should have spoken.
    String text = search(activity, "cat");
    TextToSpeech tts = speak();

    Spinner languages = activity.findViewById(ViewIds.ttsLanguage);
    // The selected text doubles as the failure message, so a wrong pick shows which language was
    // chosen.
    assertTrue(languages.getSelectedItem().toString(), languages.getSelectedItem().toString().startsWith("French"));
    assertEquals("fr", shadowOf(tts).getCurrentLanguage().getLanguage());
    assertEquals(text, shadowOf(tts).getLastSpokenText());
    assertEquals(R.drawable.tts_speaking, iconResource());

    // Back to the front with speech on: the check passes again and the new engine replaces this one.
    controller.pause().resume();
    ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
    // A resume with speech on starts a second engine and shuts down the first, rather than reusing
    // it.
    assertNotSame(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
    assertTrue(shadowOf(tts).isShutdown());
  }

  @Test
  public void aTextLongerThanTheEngineTakesIsSpokenInChunks() throws Exception {
    String text = search(activity, "essay");
    TextToSpeech tts = speak();
    // Each chunk's completion speaks the next one.
    shadowOf(Looper.getMainLooper()).idle();

    // Holds every speak call in order. Joining the list must give back the text exactly, so no
    // characters are lost or repeated at chunk edges.
    List<String> chunks = shadowOf(tts).getSpokenTextList();
    assertEquals(3, chunks.size());
    assertEquals(text, String.join("", chunks));
    // Half the engine's 4000 limit, capped at 1000, extended to the next space.
    assertTrue(chunks.get(0).length() >= 1000 && chunks.get(0).length() <= 1005);
    // After the last chunk completes, the icon returns to idle.
    assertEquals(R.drawable.tts_idle, iconResource());
  }

  @Test
  public void withNoVoiceAnErrorDialogShows() throws Exception {
    // No locale was registered, so no voice is available.
    startSpeech();
    waitFor(() -> ShadowDialog.getLatestDialog() != null);

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals(activity.getString(StringIds.ttsUnavailable),
        ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    // The panel never becomes visible when speech fails.
    assertEquals(View.GONE, activity.findViewById(ViewIds.ttsPanel).getVisibility());
  }
}
