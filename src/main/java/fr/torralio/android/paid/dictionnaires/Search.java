package fr.torralio.android.paid.dictionnaires;

import app.search.SearchActivity;

/** The search screen under the name AppHelper.findSearchClass looks for first; the launcher. */
public class Search extends SearchActivity {
}
