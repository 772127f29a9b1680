package fr.torralio.android.dictionnaires;

import app.search.DictionaryApp;

/**
 * The application class the manifest names. Start-up (notification channels, preferences, the
 * dictionary scan and the contribution store) runs in DictionaryApp.onCreate.
 */
public class Application extends DictionaryApp {
}
