/*
 * Lazily creates the single shared ContribSync under the class lock and gives access to it and its
 * pending-contribution store.
 */
package fr.torralio.android.dictionnaires.contribs;

import app.dictionary.PendingContribDb;

/**
 * Holds the shared ContribSync instance
 */

public abstract class ContribSyncHolder
{

    private static ContribSync instance;

    public static synchronized ContribSync getInstance()
    {
        if (instance == null)
            instance = new ContribSync();
        return instance;
    }

    public static PendingContribDb getStore()
    {
        return getInstance().getStore();
    }

}
