/*
 * Lets the user walk folders in a list and return one path. onCreate reads the flags and shows the
 * start folder, show rebuilds the row files and their labels together, onItemClick either enters a
 * folder or answers with a file, and answer finishes with the absolute path. dir always holds the
 * folder on screen, which is what the folder button returns.
 */
package fr.torralio.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.res.LayoutRes;
import app.res.ViewIds;
import app.search.AppHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * Browses folders from "start_dir" (external storage when absent) and answers RESULT_OK with the chosen path in
 * "ret_file": a file clicked in the list with "pick_file", or the shown folder through the button with "pick_dir".
 * "show_dirs", "show_files" and "show_hidden" select what the list holds; ".." goes up.
 */
public class FilePicker extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private File dir;
    private boolean showDirs;
    private boolean showFiles;
    private boolean showHidden;
    private boolean pickFile;
    /** The file of each list row. */
    private final Vector<File> files = new Vector<File>();
    /**
     * Holds one label per entry of files, in the same order, so a list position indexes files
     * directly.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.file_picker);
        final Intent intent = getIntent();
        // Without extras, folders and files are listed, hidden ones are not, and files can be
        // picked; the folder button stays visible only when pick_dir is true.
        showDirs = intent.getBooleanExtra("show_dirs", true);
        showFiles = intent.getBooleanExtra("show_files", true);
        showHidden = intent.getBooleanExtra("show_hidden", false);
        pickFile = intent.getBooleanExtra("pick_file", true);
        final View pickDirButton = findViewById(ViewIds.pick_dir_button);
        if (intent.getBooleanExtra("pick_dir", false)) {
            pickDirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    answer(dir);
                }
            });
        } else {
            pickDirButton.setVisibility(View.GONE);
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        final ListView list = findViewById(ViewIds.file_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        final String startDir = intent.getStringExtra("start_dir");
        File start = startDir == null ? null : new File(startDir);
        // A start_dir that is missing or is not a folder falls back to external storage.
        if (start == null || !start.isDirectory()) {
            start = Environment.getExternalStorageDirectory();
        }
        show(start);
    }

    private void show(File folder) {
        dir = folder;
        setTitle(folder.getAbsolutePath());
        files.clear();
        adapter.clear();
        // The root has no parent, so it gets no .. row; the .. row is added even when show_dirs is
        // false.
        if (folder.getParentFile() != null) {
            files.add(folder.getParentFile());
            adapter.add("..");
        }
        // listFiles gives null when the folder cannot be read, leaving at most the .. row.
        final File[] children = folder.listFiles();
        if (children != null) {
            // File ordering compares paths, so folders and files are mixed by name.
            Arrays.sort(children);
            for (File child : children) {
                if ((showHidden || !child.isHidden()) && (child.isDirectory() ? showDirs : showFiles)) {
                    files.add(child);
                    // Folder labels end with the separator so they can be told from files, e.g.
                    // "Music/".
                    adapter.add(child.isDirectory() ? child.getName() + File.separator : child.getName());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final File file = files.elementAt(position);
        // A folder click, .. included, always enters that folder; a file click answers only when
        // pick_file is set and otherwise does nothing.
        if (file.isDirectory()) {
            show(file);
        } else if (pickFile) {
            answer(file);
        }
    }

    private void answer(File file) {
        setResult(RESULT_OK, new Intent().putExtra("ret_file", file.getAbsolutePath()));
        finish();
    }
}
