/*
 * Decides whether an incoming push message, given as a string map, should be acted on, and then
 * acts on it. handleMessage passes the message through passesFilter, which checks an optional
 * message id against ids already seen, whether named packages are installed, the app's version
 * code and a count from Settings. A passing message can show a notification, ping a URL or reset a
 * sync timestamp through ContribSync. Seen ids live in the "gcmsh" shared preferences as day
 * numbers, and each handled message ends with a purge of ids recorded more than 20 days earlier.
 */
package app.dictionary;

import android.content.Context;
import android.content.SharedPreferences;

import fr.torralio.android.dictionnaires.Settings;
import fr.torralio.android.dictionnaires.contribs.ContribSync;

import app.search.AppHelper;
import app.text.StringUtils;

import java.util.Map;
import java.util.Vector;

/**
 * Filters incoming push messages and dispatches them.
 */
public class NotificationHandler {

    /** Removes day-stamped entries older than 20 days. */
    private static void purgeStaleEntries(final Context context){

        // Uses the same days-since-epoch unit that checkAndRecordId stores, so a subtraction gives
        // an age in whole days.
        final int today=todayDays();

        Vector<String> toRemove=null;

        final SharedPreferences prefs= getPrefs(context);

        {

            for(Map.Entry<String,?> entry: prefs.getAll().entrySet()){

                final Object val=entry.getValue();

                // Every Integer in this preferences file counts as a day stamp, while values of
                // other types are left alone.
                if(val instanceof Integer){
                    int days=(Integer)val;
                    // Strictly more than 20 days: with today at 19000, a stamp of 18979 is removed
                    // and 18980 is kept.
                    if(today-days>20){
                        if(toRemove==null){
                            toRemove=new Vector<>();
                        }
                        toRemove.add(entry.getKey());
                    }
                }
            }
        }

        // Keys are collected first and removed afterwards rather than during the iteration over
        // the getAll map.
        if(toRemove!=null){
            SharedPreferences.Editor editor=null;
            for(String key: toRemove){
                if(editor==null){
                    editor=prefs.edit();
                }
                editor.remove(key);
            }
            if(editor!=null){
                editor.apply();
            }
        }
    }

    /** Returns true when the message passes every filter condition. */
    private boolean passesFilter(Context context, Map<String,String> msg){

        final boolean passed=matchesConditions(context,msg);

        android.util.Log.d("ACME_DICO","filtered? "+(!passed));

        return passed;
    }

    /**
     * Returns false at the first failing condition, and an absent or empty parameter imposes no
     * condition. If any check throws, the exception is logged and the message is treated as
     * passing.
     */
    private boolean matchesConditions(Context context, Map<String,String> msg){

        try {
            {

                // This check runs first, so a new id is recorded even when a later condition
                // rejects the message, and a repeated id rejects it.
                String s = StringUtils.orDefault(msg.get("mid"), null);
                if (!StringUtils.isEmpty(s) && checkAndRecordId(context, s)) {
                    return false;
                }
            }
            {
                String s = StringUtils.orDefault(msg.get("ifapp"), null);
                if (!StringUtils.isEmpty(s) && !AppHelper.isAppInstalled(context, s)) {
                    return false;
                }
            }
            {
                String s = StringUtils.orDefault(msg.get("ifnotapp"), null);
                if (!StringUtils.isEmpty(s) && AppHelper.isAppInstalled(context, s)) {
                    return false;
                }
            }

            int verCode = AppHelper.getPackageInfoSafe(context).versionCode;

            {
                // Keeps the message only when the installed version code is strictly greater: with
                // ifvergt 100, version 100 is rejected and 101 passes, and the default -1 disables
                // the check.
                final int v = getIntParam(msg, "ifvergt", -1);
                if (v > -1 && verCode <= v) {
                    return false;
                }
            }

            {
                // Strict upper bound: with ifverlt 100, version 99 passes and 100 is rejected.
                final int v = getIntParam(msg, "ifverlt", -1);
                if (v > -1 && verCode >= v) {
                    return false;
                }
            }

            {
                // Requires Settings.getNfCount to be at least the value, and 0 or an absent
                // parameter skips the check.
                final int v = getIntParam(msg, "ifnfgeq", 0);
                if (v != 0 && Settings.getNfCount(context) < v) {
                    return false;
                }
            }
        }catch(final Exception ex){
            android.util.Log.d("ACME_DICO","nf",ex);
        }

        return true;
    }

    /**
     * Returns def when the key is absent or its value is not a valid decimal int, such as "12a" or
     * a number beyond int range.
     */
    private int getIntParam(final Map<String,String> msg, final String key, final int def){
        try {
            final String s=msg.get(key);
            if(s!=null) {
                return Integer.parseInt(s);
            }
        }catch(Exception ex){
        }
        return def;
    }
    
    private static SharedPreferences getPrefs(final Context context){
        return context.getSharedPreferences("gcmsh",Context.MODE_PRIVATE);
    }

    /**
     * Integer division by 86,400,000 ms gives whole days since the epoch in UTC, so the day number
     * changes at UTC midnight, not at local midnight.
     */
    private static int todayDays(){
        return (int)(System.currentTimeMillis()/(1000*60*60*24));
    }

    /** Returns true if the id was already seen, else records it with today's day number. */
    private static boolean checkAndRecordId(final Context context, final String id){

        final SharedPreferences prefs=getPrefs(context);

        // The default -1 tells an absent id apart from a stored day number, which is non-negative
        // for any clock after the epoch.
        if(prefs.getInt(id,-1)==-1){
            prefs.edit().putInt(id,todayDays()).apply();
            return false;
        }else{
            return true;
        }
    }
    /**
     * Any exception raised inside is logged and swallowed, so the caller never receives one from
     * here.
     */
    public void handleMessage(Context context, Map<String,String> msg) {

        try {

            if (passesFilter(context, msg)) {

                // The default passed for a missing type is "notif". Other unrecognised types show
                // nothing but still reach the upcnt check.
                String type=StringUtils.orDefault(msg.get("type"),"notif");

                if("notif".equals(type) || "notif2".equals(type)) {
                    String title = msg.get("title");
                    String message = msg.get("message");
                    String url = msg.get("url");

                    // A notification needs both a title and a message, and url is passed through
                    // even when absent.
                    if(!StringUtils.isEmpty(title) && !StringUtils.isEmpty(message)) {
                        ContribSync.showNotification(context,
                                title, message, url);
                    }
                }else if("ack".equals(type)){
                    String url = msg.get("url");

                    ContribSync.pingUrl(url);
                }

                // Any non-zero upcnt, negative included, resets the sync timestamp, and a
                // non-numeric value counts as 0.
                final int upCount=getIntParam(msg,"upcnt",0);

                if(upCount!=0) {
                    ContribSync.resetSyncTimestamp(context);
                }
            }

            // Runs whether or not the message passed the filter, but is skipped when an earlier
            // step in the try throws.
            purgeStaleEntries(context);

        }catch(final Exception ex){
            android.util.Log.d("ACME_DICO","gcmb",ex);
        }
    }


}
