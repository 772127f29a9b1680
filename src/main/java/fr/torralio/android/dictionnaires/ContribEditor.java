package fr.torralio.android.dictionnaires;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dictionary.PendingContribDb;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.search.AppHelper;

import fr.torralio.android.dictionnaires.contribs.ContribSyncHolder;

/**
 * Edits the user's own definition of a word (extras dicid, dicname, word, def). Save and delete
 * store the change in the pending store, ask for a sync and answer RESULT_OK.
 */
public class ContribEditor extends AppCompatActivity implements View.OnClickListener {

    private int dicId;
    private String word;
    private EditText text;
    private CheckBox isPublic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.contrib_editor);
        dicId = getIntent().getIntExtra("dicid", -1);
        word = getIntent().getStringExtra("word");
        ((TextView) findViewById(ViewIds.contrib_word)).setText(word);
        ((TextView) findViewById(ViewIds.contrib_dicname)).setText(getIntent().getStringExtra("dicname"));
        text = findViewById(ViewIds.contrib_text);
        isPublic = findViewById(ViewIds.contrib_public);
        findViewById(ViewIds.contrib_save).setOnClickListener(this);
        findViewById(ViewIds.contrib_delete).setOnClickListener(this);
        if (savedInstanceState == null) {
            PendingContribDb db = ContribSyncHolder.getStore();
            String def = getIntent().getStringExtra("def");
            if (def == null) {
                // Column 5 is text in the store's select list.
                Cursor cursor = db.queryEntry(dicId, word);
                if (cursor.moveToFirst()) def = cursor.getString(5);
                cursor.close();
            }
            // A removed entry opens like one never written.
            text.setText("<!--DICC:RMTAG-->".equals(def) ? "" : def);
            // A word with no stored entry starts public.
            isPublic.setChecked(!Boolean.FALSE.equals(db.isEntryPublic(dicId, word)));
        }
    }

    @Override
    public void onClick(View v) {
        PendingContribDb db = ContribSyncHolder.getStore();
        if (v.getId() == ViewIds.contrib_save) {
            db.addPendingEntry(dicId, word, text.getText().toString(), isPublic.isChecked());
        } else {
            db.removeEntry(dicId, word);
        }
        ContribSyncHolder.getInstance().synchronizeASAP(this, true);
        setResult(RESULT_OK);
        finish();
    }
}
