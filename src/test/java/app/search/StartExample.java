/*
 * Lets the search screen be run by hand. main passes a folder and a query through system
 * properties to a JUnit run of this class, and its only test opens the screen under Robolectric,
 * searches, prints what is shown and saves a screenshot. The properties must be set before
 * JUnitCore starts the run, since the test reads them.
 */
package app.search;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.TestDictionaries;
import app.res.ViewIds;
import fr.torralio.android.paid.dictionnaires.Search;

/**
 * Starts the app with Robolectric as the Android host: args [folder of .ddb files] [query]. With no
 * folder it builds a sample dictionary. Prints what the search screen shows and draws it to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
  public static void main(String[] args) {
    // An empty folder property tells the test to build the sample dictionary.
    System.setProperty("start.folder", args.length > 0 ? new File(args[0]).getAbsolutePath() : "");
    System.setProperty("start.query", args.length > 1 ? args[1] : "chat");
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    Result result = JUnitCore.runClasses(StartExample.class);
    for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
    // The exit status is 0 only when the test passed, so scripts can check the outcome.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    String folder = System.getProperty("start.folder", "");
    // TestDictionaries.french gives a file inside the new folder, and its parent is the folder to
    // scan.
    if (folder.isEmpty()) folder = TestDictionaries.french(new File(app.getFilesDir(), "sample")).getParent();
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_custom_dic_path", true)
        .putString("custom_dic_path", folder).commit();

    Search activity = Robolectric.buildActivity(Search.class).setup().get();
    System.out.println("Folder: " + folder + " (" + activity.getDictionaries().getCount() + " dictionaries)");
    System.out.println("Dictionary: " + activity.getCurrentDicTitle());
    // search waits for results and fails after its bound, so it is only tried when there is a
    // dictionary to search.
    if (activity.getDictionaries().getCount() > 0) {
      SearchActivityTest.search(activity, System.getProperty("start.query", "chat"));
    }
    System.out.println("Query: " + activity.getQueryText());
    System.out.println("Results:\n" + ((TextView) activity.findViewById(ViewIds.results)).getText());
    System.out.println("Link: " + ((TextView) activity.findViewById(ViewIds.link_view)).getText());

    View screen = activity.getWindow().getDecorView();
    // Draws the whole window into an ARGB_8888 bitmap of the decor view's size; the native
    // graphics mode set on the class makes that drawing real.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    File png = new File("target/start-screen.png").getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen: " + png);
  }
}
