/*
 * Robolectric test that builds the picker's launch intent for a temporary folder tree, walks it by
 * clicking rows and checks the folder handed back. Rows list ".." and visible folders with a
 * trailing slash; hidden folders and plain files are left out, and picking answers the folder
 * currently shown.
 */
package fr.torralio.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.picker.FilePickerLauncher;
import app.res.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
    /**
     * Reads rows back through the adapter, giving what the list displays in display order.
     */
    private static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i));
        }
        return rows;
    }

    @Test
    public void listsVisibleFoldersOnlyAndAnswersTheFolderItShows() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "root");
        File books = new File(root, "books");
        new File(books, "dics").mkdirs();
        new File(root, ".hidden").mkdirs();
        new File(root, "notes.txt").createNewFile();
        FilePickerLauncher launcher = new FilePickerLauncher();
        Intent intent = launcher.createIntent(Robolectric.buildActivity(Activity.class).get(), root.getPath());

        FilePicker picker = Robolectric.buildActivity(FilePicker.class, intent).setup().get();
        ListView list = picker.findViewById(ViewIds.file_list);
        assertEquals(Arrays.asList("..", "books/"), rows(list));
        // Position 1 is "books/"; clicking it descends, so the list then shows its "dics" folder.
        list.performItemClick(null, 1, 0);
        assertEquals(Arrays.asList("..", "dics/"), rows(list));
        picker.findViewById(ViewIds.pick_dir_button).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The answer is "books", the folder shown when picking, not its "dics" subfolder.
        assertEquals(books.getAbsolutePath(), launcher.parseResult(picker, shadowOf(picker).getResultIntent()));
    }
}
