/*
 * Finds dictionary database files (.ddb) on device storage, keeps them open in a name-sorted list
 * and chooses dicPath, the directory for new dictionary files. refresh drives the work:
 * getStorageDirs lists candidates, and selectDicPath creates or accepts each one and calls
 * scanDirectory, which loads each .ddb file found. Each accepted directory overwrites dicPath, so
 * the last one wins, and userDir, handled after the list, wins when usable. The dictionaries
 * vector is the lock for refresh, clear, addDictionary and removeDictionary. dicPath stays null
 * until refresh sets it, which getDictionaryPath depends on.
 */
package app.dictionary2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.cache.IntKeyCache;
import app.storage.FreeSpace;
import app.storage.StorageUtils;
import app.text.FileUtils;
import app.text.ObjectUtils;
import app.text.StringUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class DictionaryManager {

	private WeakReference<Context>		contextRef;
	private String						dicPath;
	/**
	 * Directories scanned since the last clear, compared by canonical path, so one refresh never
	 * loads a directory twice.
	 */
	private final Vector<File>			scannedDirs;
	private final Vector<Dictionary>	dictionaries = new Vector<Dictionary>();
	private final File					cacheFile;
	/**
	 * Maps dictionary id to display name for getDictionaryName; refresh empties it because names
	 * are reloaded.
	 */
	private final IntKeyCache			nameCache = new IntKeyCache(10); 
	
	/**
	 * Extra directory that is always scanned (and created if missing).
	 */
	private File						userDir;
	
	public static enum StorageKind {
		INTERNAL,
		INTERNAL_SHARED,  
		EXTERNAL, 
		EXTERNAL_SHARED
	};
	
	public static class StorageDir {
		public StorageKind	kind;
		public File			dir;
		public long			freeSpace;
		
		public StorageDir(StorageKind kind, File dir, long freeSpace) {
			this.kind = kind;
			this.dir = dir;
			this.freeSpace = freeSpace;
		}
	}
	
	public DictionaryManager(Context context) {
		scannedDirs = new Vector<File>(8);
		setContext(context);
		cacheFile = new File(context.getCacheDir(), "diclstcache.xml");
	}
	
	/**
	 * Canonicalizes dir, keeping the given file if that fails. It reads free space before the
	 * DictionariesNGHS subfolder is appended, so the figure is for the volume itself. It then
	 * appends a StorageDir unless one with the same resulting path exists, returning the new index
	 * or -1 for a duplicate. Free space stays 0 when not requested or when StatFs fails.
	 */
	private static int addStorageDir(Vector<StorageDir> dirs, StorageKind kind, File dir, 
			boolean withDicSubfolder, boolean doGetFreeSpace) {
		
		long freeSpace = 0;
		String dirPath;
		
		try {
			dir = dir.getCanonicalFile();
		} catch (IOException e) {
			Log.d("NGHS_DICO", "", e);
		}
		if (doGetFreeSpace) {
			try {
				freeSpace = FreeSpace.availableBytes(new StatFs(dir.getAbsolutePath()));
			} catch (Exception e) {
				Log.d("NGHS_DICO", "", e);
			}
		}
		if (withDicSubfolder)
			dir = new File(dir, "DictionariesNGHS");
		dirPath = dir.getAbsolutePath();
		
		for (StorageDir rec: dirs)
			if (ObjectUtils.equalsNullSafe(rec.dir.getAbsolutePath(), dirPath))
				/* already exists */
				return -1;
		
		dirs.add(new StorageDir(kind, dir, freeSpace));
		return dirs.size() - 1;
	}

	/**
	 * Compares by canonical path, falling back to the absolute path when canonicalization fails;
	 * two null directories compare equal.
	 */
	private static boolean isSameDirectory(File dirA, File dirB) {
		String canonicalA = "", canonicalB = "";
		
		try {
			if (dirA != null)
				canonicalA = dirA.getCanonicalPath();
		} catch (IOException e) {
			if (dirA != null)
				canonicalA = dirA.getAbsolutePath();
		}

		try {
			if (dirB != null)
				canonicalB = dirB.getCanonicalPath();
		} catch (IOException e) {
			if (dirB != null)
				canonicalB = dirB.getAbsolutePath();
		}
		
		return ObjectUtils.equalsNullSafe(canonicalA, canonicalB);
	}
	
	private static String getCanonicalPathOrAbsolute(File dir) {
		try {
			return dir.getCanonicalPath();
		} catch (IOException e) {
			return dir.getAbsolutePath();
		}
	}
	
	/**
	 * Builds candidates in this order: the app's internal databases directory (parent of a
	 * database path), then the DictionariesNGHS folder on primary external storage if mounted and
	 * writable, then that folder inside each app external files directory. addStorageDir drops
	 * duplicates.
	 */
	public static Vector<StorageDir> getStorageDirs(Context context, 
			boolean calculatesFreeSpaces) {
		Vector<StorageDir> result = new Vector<StorageDir>(4);
		
		addStorageDir(result, StorageKind.INTERNAL, 
				context.getDatabasePath("foo").getParentFile(), 
				false, calculatesFreeSpaces);
		
		int extPrioritizedIndex = -1;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		File extStorageDir = Environment.getExternalStorageDirectory();
		    // Primary external storage counts as EXTERNAL_SHARED when removable or not emulated,
		    // otherwise as INTERNAL_SHARED.
		    StorageKind dirKind = Environment.isExternalStorageRemovable() || 
					!Environment.isExternalStorageEmulated() ? 
							StorageKind.EXTERNAL_SHARED : StorageKind.INTERNAL_SHARED; 
    		if (extStorageDir != null  &&  extStorageDir.canWrite()) {    		
    			extPrioritizedIndex = addStorageDir(result, dirKind,
    					extStorageDir, true, calculatesFreeSpaces);
    		}
    	}	    		

		File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
		for(File dir: dirs) {
			// Null entries stand for volumes that are not available. Each other entry is EXTERNAL
			// when removable, else INTERNAL.
			if (dir == null)
				continue; // <no external>
			
		    StorageKind dirKind = StorageUtils.isRemovable(dir) ? 
		    		StorageKind.EXTERNAL : StorageKind.INTERNAL; 
		    
			addStorageDir(result, dirKind, dir, true, calculatesFreeSpaces);
    	}
		// A swap, not a shift: the former last entry takes the old slot, so [int, shared, appA,
		// appB] becomes [int, appB, appA, shared], making the shared folder the final candidate
		// refresh tries. Skipped when the shared folder was a duplicate (-1).
		if (extPrioritizedIndex > -1) {
			/* Move the shared external storage dir to the end of the list */
			Collections.swap(result, extPrioritizedIndex, result.size() - 1);
		}
		return result;
	}
	
	/* Marks the directory with a per-SDK control folder; true if it exists or could be created. */
	private static boolean prepareDirectory(File file) {
		
		if (file == null)
			return false;

		// The folder name carries the SDK level, so after an SDK change an existing directory must
		// pass a new mkdirs before it is accepted as dicPath.
		File controlFile = new File(file, ".ok4" + Build.VERSION.SDK_INT);
		
		return controlFile.exists() || controlFile.mkdirs();
	}
	
	/**
	 * A missing directory is created only when doCreate is set, and a newly created one becomes
	 * dicPath without the control folder check. An existing directory is always scanned but
	 * becomes dicPath only if prepareDirectory succeeds. A missing one without doCreate is neither
	 * scanned nor chosen.
	 */
	private void selectDicPath(File dirFile, boolean doCreate) {
		if (!dirFile.exists()) {
			if (doCreate) {
				Log.d("NGHS_DICO", dirFile.toString() + " does not exist, try to create it.");
				if (dirFile.mkdirs()) {
					Log.d("NGHS_DICO", dirFile.toString() + " created, use it as dicPath.");
					dicPath = dirFile.getAbsolutePath();
					scanDirectory(dirFile);
				}
				else
					Log.d("NGHS_DICO", dirFile.toString() + " creation failed.");
			}
		}
		else {
			Log.d("NGHS_DICO", dirFile.toString() + " exists, use it as dicPath.");
			if (prepareDirectory(dirFile))
				dicPath = dirFile.getAbsolutePath();
			scanDirectory(dirFile);
		}
	}

	public void setUserDir(File dir) {
		this.userDir = dir;
	}
	
	private void scanDirectory(File dir) {
		for (File scanned: scannedDirs)
			if (isSameDirectory(scanned, dir)) {
				Log.d("NGHS_DICO", "Already scanned " + dir.getAbsolutePath());
				return;
			}
		
		scannedDirs.add(dir);
		
		Log.d("NGHS_DICO", "Scanning " + dir.getAbsolutePath());
		// listFiles is used only for its filter callback. accept opens each .ddb file as a
		// Dictionary, marks it installed with this directory as its path and adds it to the list.
		// It then returns false, so the returned array is empty and ignored. A file that fails to
		// open is logged and skipped.
		dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith(".ddb")) {
					try {
						Dictionary dictionary = 
								new Dictionary(dir + File.separator + name);
						dictionary.getInfo()
								.setInstalledStatus(DictionaryInfo.InstallState.INSTALLED);
						dictionary.getInfo().setDirPath(dir.getAbsolutePath());
						dictionaries.add(dictionary);
						Log.d("NGHS_DICO", "Found dic '" + 
								dictionary.getName() + 
								"' in " + dir.getAbsolutePath() + ": " + name);
					} catch (Exception e) {
						Log.d("NGHS_DICO", "Found invalid file in " + 
								dir.getAbsolutePath() + ": " + name, e);
					}
				}
				return false;
			}
		});
	}
	
	public void refresh() {
		// Nothing happens when the context has been collected or was set to null.
		Context context = contextRef.get();
		
		if (context == null)
			return;
		
		Vector<StorageDir> storageDirs = DictionaryManager.
						getStorageDirs(context, false);
		
		nameCache.clear();
		synchronized (dictionaries) {
			// dicPath is cleared and every open dictionary closed before rescanning, so a
			// directory that is no longer usable cannot stay selected.
			dicPath = null;
			clear();
			boolean doCreate;
			for (StorageDir storageDir: storageDirs) {
				
				// Shared storage kinds are created only when there is no userDir; with a userDir
				// they are used only if they already exist.
				doCreate = storageDir.kind == StorageKind.EXTERNAL  ||  
						storageDir.kind == StorageKind.INTERNAL  ||  
						userDir == null;

				selectDicPath(storageDir.dir, doCreate);
			}
			
			// Handled last so that, when it exists with its control folder or can be created, it
			// overrides the dicPath chosen from storage.
			if (userDir != null)
				selectDicPath(userDir, true);
			
			// Sorted by getName with String.compareTo, so the order is case-sensitive.
			Collections.sort(dictionaries, new Comparator() {
				public int compareByName(Dictionary o1, Dictionary o2) {
					return o1.getName().compareTo(o2.getName());
				}
				@Override
				public int compare(Object o1, Object o2) {
					return compareByName((Dictionary) o1, (Dictionary) o2);
				}
			});
		}
		
		Log.d("NGHS_DICO", "dicPath will be " + dicPath);
		
		/* Delete the list cache file from the dictionary directory: */
		try {
			new File(dicPath, "diclstcache.xml").delete();
		} catch (Exception e) {
		}
		
		/* Move pending.db from the dictionary directory to the internal
		 * database path, unless one is already there: */
		try {
			File internalPendingDicDbFile = context.getDatabasePath("pending.db");
			if (!internalPendingDicDbFile.exists()
					&& FileUtils.moveFile(new File(dicPath, "pending.db"), 
							internalPendingDicDbFile)) {
				// The -wal file is moved only after the main file moved, and the -shm file is
				// deleted rather than moved; any failure here is ignored.
				FileUtils.moveFile(new File(dicPath, "pending.db-wal"), 
						new File(internalPendingDicDbFile.getPath() + "-wal"));
				new File(dicPath, "pending.db-shm").delete();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Appends without sorting, so the new entry stays last until the next refresh; its directory
	 * path is the canonical parent of the data file.
	 */
	public void addDictionary(DictionaryInfo info, String dataFilePath) {
		info.setInstalledStatus(DictionaryInfo.InstallState.INSTALLED);
		info.setDirPath(getCanonicalPathOrAbsolute(new File(dataFilePath).getParentFile()));
		Dictionary dictionary = new Dictionary(dataFilePath, info);
		synchronized (dictionaries) {
			dictionaries.add(dictionary);
		}
	}
	
	public void clear() {
		synchronized (dictionaries) {
			for (Dictionary dictionary: dictionaries)
				dictionary.close();
			dictionaries.clear();
			scannedDirs.clear();
		}
	}

	/**
	 * Closes the dictionary before deleting its file; the -shm, -wal and -journal side files are
	 * removed only if the main file was deleted. The entry leaves the list in any case, shifting
	 * later indices down by one.
	 */
	public void removeDictionary(int index) {
		Dictionary dictionary = dictionaries.elementAt(index);
		dictionary.close();
		if (new File(dictionary.getPath()).delete()) {
			/* Remove the SQLite side files as well */
			new File(dictionary.getPath() + "-shm").delete();
			new File(dictionary.getPath() + "-wal").delete();
			new File(dictionary.getPath() + "-journal").delete();
		}
		synchronized (dictionaries) {
			dictionaries.remove(index);
		}
	}
	
	public File getCacheFile() {
		return cacheFile;
	}
	
	public File getUserDir() {
		return userDir;
	}
	
	final public Dictionary getDictionary(int index) {
		return dictionaries.elementAt(index);
	}
	
	final public int getCount() {
		return dictionaries.size();
	}

	final public Dictionary getDictionaryById(int id) {
		int index = indexOfDictionaryId(id);
		return index > -1 ? 
				getDictionary(index) : 
					null;
	}

	/**
	 * Linear scan returning the first index whose info id matches, or -1.
	 */
	final public int indexOfDictionaryId(int id) {
		int count = dictionaries.size();
		for (int i = 0; i < count; i++) {
			if (getDictionary(i).getInfo().getId() == id)
				return i;
		}
		return -1;
	}
	
	/**
	 * Cached lookup of a dictionary name by id; "?" if no such dictionary.
	 */
	public String getDictionaryName(int id) {
		// A missing id is cached as "?" too, so it stays "?" until refresh clears the cache.
		String result = (String) nameCache.get(id);
		if (result == null) {
			Dictionary dictionary = getDictionaryById(id);
			result = StringUtils.nonNull(dictionary == null ? 
					"?" : 
						dictionary.getName()
			);
			nameCache.put(id, result);
		}
		return result;
	}
	
	public String getDictionaryPath(DictionaryInfo info) {
		// For id 42 this gives dicPath/dic_42.ddb, using the dicPath chosen by the last refresh.
		return dicPath + File.separator + "dic_" + info.getId() + ".ddb";
	}
	
	/*@Nullable*/
	public Dictionary findMatchingDictionary(Dictionary dic) {
		// Looks for the reverse-direction dictionary: for en to fr it returns the first one in
		// list order going fr to en. Empty languages, or equal source and target, give null, so
		// dic itself is never returned.
		String from = StringUtils.nonNull(dic.getInfo().getLangFrom());
		String to = StringUtils.nonNull(dic.getInfo().getLangTo());
		
		if (from.isEmpty() || to.isEmpty() || from.equals(to))
			return null;
		
		int count = dictionaries.size();
		for (int i = 0; i < count; i++) {
			Dictionary dictRef = 
					dictionaries.elementAt(i);
			DictionaryInfo info = dictRef.getInfo();
			if (to.equals(info.getLangFrom())  &&
					from.equals(info.getLangTo()))
				return dictRef;
		}
		
		return null;
	}
	
	public void setContext(Context context) {
		// Keeps only the application context, held weakly, so an Activity passed in is not
		// retained; null is stored as an empty reference.
		if (context != null)
			context = context.getApplicationContext();
		contextRef = new WeakReference<Context>(context);
	}
}
