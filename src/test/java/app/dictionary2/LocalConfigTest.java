/*
 * Checks that LocalConfig.saveSetting stores "and:e2p" as an int and an unlisted key as a string
 * in the "dic_local_cfg" preferences.
 */
package app.dictionary2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalConfigTest {
    @Test
    public void savesTheListedKeysAsIntegersAndOthersAsStrings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The static preferences may still be those of an application started by an earlier test.
        Field prefs = LocalConfig.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // Setting the private static field to null through reflection makes initPrefs bind to this
        // test's application.
        prefs.set(null, null);
        LocalConfig.initPrefs(app);

        LocalConfig.saveSetting("and:e2p", "7");
        LocalConfig.saveSetting("and:x", "7");
        SharedPreferences stored = app.getSharedPreferences("dic_local_cfg", 0);
        assertEquals(7, stored.getInt("and:e2p", 0));
        assertEquals("7", stored.getString("and:x", null));
    }
}
