/*
 * Picks a folder through the system document-tree picker and turns the returned tree URI into a
 * filesystem path. parseResult accepts only a writable directory, keeps read and write access to
 * it, and calls resolveTreePath. resolveTreePath splits the tree document ID at ':' into a volume
 * ID and a relative path, collects candidate volume mount paths by reflection on StorageManager,
 * and returns the first root plus path that is an existing directory.
 */
package app.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Vector;

public class SafPathResolver implements PathPicker {
    /**
     * Returns the part after the first ':' without a trailing separator, so "X:Books/" gives
     * "Books". An ID with nothing after the colon gives "".
     */
    private static String getTreeDocumentPath(final Uri uri)
    {
        final String[] split = DocumentsContract.getTreeDocumentId(uri).split(":");
        if (split.length >= 2)
        {
            final String path = split[1];
            if (path != null)
            {
                return stripTrailingSeparator(path);
            }
        }
        return "";
    }

    /**
     * The relative path gets a leading separator and is appended to each root in turn. With root
     * /storage/X and ID "X:Books", /storage/X/Books is returned if it is an existing directory. A
     * null uri gives null, and when no candidate exists the result is the separator alone.
     */
    public static String resolveTreePath(final Uri uri, final Context context)
    {
        if (uri == null)
        {
            return null;
        }
        String treeDocumentPath = getTreeDocumentPath(uri);
        if (!treeDocumentPath.isEmpty() && !treeDocumentPath.startsWith(File.separator))
        {
            treeDocumentPath = File.separator + treeDocumentPath;
        }
        final Vector<String> volumeRoots = findVolumeRoots(getTreeVolumeId(uri), context);
        for (final String root : volumeRoots)
        {
            final String candidate = root + treeDocumentPath;
            final File file = new File(candidate);
            if (file.exists() && file.isDirectory())
            {
                return candidate;
            }
        }
        return File.separator;
    }

    /**
     * Returns the text before the first ':', e.g. "X" from "X:Books". It is null only when
     * splitting leaves no parts, as with ":".
     */
    private static String getTreeVolumeId(final Uri uri)
    {
        final String[] split = DocumentsContract.getTreeDocumentId(uri).split(":");
        if (split.length > 0)
        {
            return split[0];
        }
        return null;
    }

    // Returns the mount path of the volume with the given UUID, or else the paths of all volumes without a UUID.
    private static Vector<String> findVolumeRoots(final String volumeId, final Context context)
    {
        final Vector<String> roots = new Vector<>();
        try
        {
            final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // The volume list and its getUuid and getPath methods are reached by reflection. Any
            // failure is logged, and whatever roots were collected so far are returned.
            final Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");
            final Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            final Method getUuid = volumeClass.getMethod("getUuid");
            final Method getPath = volumeClass.getMethod("getPath");
            final Object volumes = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(volumes);
            for (int i = 0; i < length; ++i) {
                final Object volume = Array.get(volumes, i);
                final String uuid = (String) getUuid.invoke(volume);
                final String path = (String) getPath.invoke(volume);
                // A UUID match returns at once with that single root. A null volumeId never
                // matches, so it falls through to the volumes without a UUID.
                if (uuid != null && uuid.equals(volumeId) && path != null) {
                    roots.add(stripTrailingSeparator(path));
                    return roots;
                }
            }
            for (int j = 0; j < length; ++j) {
                final Object volume = Array.get(volumes, j);
                final String uuid = (String) getUuid.invoke(volume);
                final String path = (String) getPath.invoke(volume);
                if (uuid == null && path != null) {
                    roots.add(stripTrailingSeparator(path));
                }
            }
        }
        catch (Exception ex)
        {
            Log.d("ACME_DICO", "rvol", ex);
        }
        return roots;
    }

    /**
     * Drops at most one trailing separator, so "/storage/X/" becomes "/storage/X".
     */
    private static String stripTrailingSeparator(final String s)
    {
        if (s.endsWith(File.separator))
        {
            return s.substring(0, s.length() - 1);
        }
        return s;
    }

    @Override
    public String parseResult(final Activity activity, final Intent intent)
    {
        final Uri data = intent.getData();
        final DocumentFile document = DocumentFile.fromTreeUri(activity, data);
        // Anything other than a writable directory yields null, which the settings screen treats
        // as no choice.
        if (document.isDirectory() && document.canWrite()) {
            // Both read and write grants are kept across restarts.
            activity.getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            final String treePath = resolveTreePath(data, activity);
            Log.d("ACME_DICO", "resolve " + data.getPath() + " to " + treePath);
            return treePath;
        }
        return null;
    }

    @Override
    public Intent createIntent(final Activity activity, final String startDir) {
        // startDir is ignored; the system picker opens at its own starting location.
        return new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    }
}
