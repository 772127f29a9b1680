/*
 * Holds the catalog metadata of one dictionary (names, languages, size, version, download URLs,
 * warnings, install state) and fills it from an XML catalog element. readFromXml first calls
 * reset, then sets fields from the element's attributes and child elements. It feeds url children
 * into the weighted URL queue and passes warn children through resolveWarningId. A cat child
 * registers this same object in the DictionaryCatalog. Install state and directory path are not
 * read from XML; setInstalledStatus or setStatus and setDirPath set them afterwards.
 */
package app.dictionary2;

import android.os.Build;
import android.util.Log;

import app.text.StringUtils;
import app.text.XmlNodes;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DictionaryInfo {
	public enum InstallState {
		NOT_INSTALLED, INSTALLED, UPDATE_AVAILABLE};

	public enum ContentFormat { NOT_SET, HTML, TEXT	};
	
	/**
	 * Set to 3 by reset and replaced by the byte parsed from a note element.
	 */
	private byte			note;
	private String			name;
	private String			copyright;
	private String			langFrom;
	private String			langTo;
	private int				id;
	private int				version;
	private int				size;
	private int				entryCount;
	/**
	 * Final and emptied in reset rather than replaced, so the object returned by getUrls stays the
	 * same across reloads.
	 */
	private final WeightedQueue	urls = new WeightedQueue();
	private String			overrideUrl;
	private String			contribCookie;
	private String			dirPath;
	private InstallState	status;
	private String			cookie;
	private ContentFormat	format;
	private String			warnings;
	private String			warnIds;
	private boolean			obsolete;
	private long			timestamp;
	
	public DictionaryInfo() {
		reset();
	}
	
	/**
	 * Restores every field to its default except dirPath, which keeps its value. The id becomes
	 * -1, so isSystemId is false until an id is set.
	 */
	public final void reset() {
		name = "";
		copyright = "";
		langFrom = "";
		langTo = "";
		size = 0;
		entryCount = 0;
		status = InstallState.NOT_INSTALLED;
		format = ContentFormat.NOT_SET;
		note = 3;
		version = 0;
		cookie = null;
		warnings = null;
		warnIds = null;
		id = -1;
		urls.clear();
		overrideUrl = null;
		timestamp = 0;
		contribCookie = null;
		obsolete = false;
	}

	public final void setContribCookie(String contribCookie) {
		this.contribCookie = contribCookie;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public final void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public final void setCopyright(String value) {
		copyright = value;
	}
	
	/**
	 * Only the exact lowercase strings "text" and "html" select a format; anything else, null
	 * included, gives NOT_SET.
	 */
	public final void setFormat(String value) {
		if ("text".equals(value))
			format = ContentFormat.TEXT;
		else if ("html".equals(value))
			format = ContentFormat.HTML;
		else
			format = ContentFormat.NOT_SET;
	}
	
	public final void setOverrideUrl(String value) {
		overrideUrl = value;
	}
	
	public final void setEntryCount(int value) {
		entryCount = value;
	}

	public final void setId(int value) {
		id = value;
	}
	
	public final void setStatus(InstallState value) {
		status = value;
	}
	
	public final void setDirPath(String value) {
		dirPath = value;
	}

	/** 
	 *  Resolves a warning ID of the form "all_ID", "and_all_ID" or
	 *  "and_[+-=]SDK_ID" against the running Android SDK level; returns
	 *  null when it does not apply.
	 */
	public static String resolveWarningId(String conditionalId) {
		try {
			// For example, "and_+20_x" yields "x" only when SDK_INT is above 20, "and_-20_x" only
			// below 20 and "and_=20_x" only at exactly 20. An unknown operator character or too
			// few parts falls through to null.
			String[] parts = conditionalId.split("_");
	
			if (parts.length >= 2  &&  "all".equals(parts[0]))
				/* Regardless of the Android version */
				return parts[1];
			
			if (parts.length >= 3  &&  "and".equals(parts[0])) {
				if ("all".equals(parts[1]))
					/* Regardless of the Android version */
					return parts[2];
				
				// An empty or non-numeric level, as in "and__x" or "and_+ab_x", throws here. The
				// catch logs it and the method returns null, as it also does for a null ID.
				int sdkLevel = Integer.parseInt(parts[1].substring(1));
				switch (parts[1].charAt(0)) {
				case '+':
					if (Build.VERSION.SDK_INT > sdkLevel)
						return parts[2];
					break;
	
				case '-':
					if (Build.VERSION.SDK_INT < sdkLevel)
						return parts[2];
					break;
				
				case '=':
					if (Build.VERSION.SDK_INT == sdkLevel)
						return parts[2];
					break;
				}
			}
		}
		catch (Exception e) {
			Log.w("NGHS_DICO", "Bad warning ID", e);
		}
		
		return null;
	}
	
	private static boolean isHifont(String warnId) {
		return "hifont".equals(warnId);
	}

	public void readFromXml(DictionaryCatalog catalog, Element element) {
		// reset runs first so values from an earlier read do not survive in fields the new element
		// lacks.
		reset();
		// The id attribute is required: DOM gives an empty string for a missing attribute, and
		// parseInt then throws NumberFormatException to the caller.
		id = Integer.parseInt(element.getAttribute("id"));
		String temp = element.getAttribute("version");
		// A missing or empty version attribute leaves the version at 0 from reset.
		if (!StringUtils.isEmpty(temp)) {
			version = Integer.parseInt(temp);
		}
		
		for (Node node = element.getFirstChild(); node != null; 
				node = XmlNodes.nextSibling(node)) {
			
			// Text, comment and other non-element children are skipped.
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String childValue = XmlNodes.getText(node);
			if (node.getNodeName().equals("name"))
				name = childValue;
			else if (node.getNodeName().equals("copyright"))
				copyright = childValue;
			else if (node.getNodeName().equals("size"))
				size = Integer.parseInt(childValue);
			else if (node.getNodeName().equals("entryCount"))
				entryCount = Integer.parseInt(childValue);
			else if (node.getNodeName().equals("url")) {
				// A url without a prb weight counts with weight 1, so unweighted URLs are drawn
				// evenly.
				temp = ((Element) node).getAttribute("prb");
				if (temp == null  ||  temp.length() == 0)
					temp = "1";
				urls.addWeighted(childValue, Integer.parseInt(temp));
			}
			else if (node.getNodeName().equals("note")) {
				note = Byte.parseByte(childValue);
			}
			else if (node.getNodeName().equals("langFrom"))
				langFrom = childValue;
			else if (node.getNodeName().equals("langTo"))
				langTo = childValue;
			else if (node.getNodeName().equals("warn")) {
				temp = ((Element) node).getAttribute("id");
				if (temp != null  &&  temp.length() > 0) {
					temp = resolveWarningId(temp);
					// Only warnings that apply to the running SDK and are not "hifont" are kept.
					// Each accepted warn element adds one text, newline-joined, and one ID,
					// semicolon-joined.
					if (temp != null  &&  !isHifont(temp)) {
						if (warnings == null)
							warnings = childValue;
						else
							warnings += "\n" + childValue;
						if (warnIds == null)
							warnIds = temp;
						else
							warnIds += ";" + temp;
					}
				}
			}
			
			// This check stands outside the else-if chain. Each cat element adds this same object
			// at the parsed position, so one dictionary can fill several catalog slots.
			if (node.getNodeName().equals("cat"))
				catalog.addEntryAt(Integer.parseInt(childValue), this);
		}
	}

	public final String getContribCookie() {
		return contribCookie;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public final String getCookie() {
		return cookie;
	}

	public final String getCopyright() {
		return copyright;
	}
	
	public final ContentFormat getFormat() {
		return format;
	}
	
	/**
	 * overrideUrl wins whenever it is set. Otherwise the first URL in insertion order is returned,
	 * not a weighted pick, or "" when the queue is empty.
	 */
	public final String getUrl() {
		String result;
		if (overrideUrl != null)
			result = overrideUrl;
		else if (urls.size() > 0) 
			result = urls.getItem(0);
		else
			result = "";
		return result;
	}
	
	public final int getEntryCount() {
		return entryCount;
	}

	public final int getId() {
		return id;
	}
	
	public final String getDirPath() {
		return dirPath;
	}
	
	public final String getLangFrom() {
		return langFrom;
	}
	
	public final String getLangTo() {
		return langTo;
	}

	public final WeightedQueue getUrls() {
		return urls;
	}
	
	public final String getName() {
		return name;
	}

	public final byte getNote() {
		return note;
	}
	
	public final int getSize() {
		return size;
	}
	
	public final String getSizeText() {
		return StringUtils.formatSize(size);
	}
	
	public final int getVersion() {
		return version;
	}

	/**
	 * Null until an applicable warning is read; reset sets it back to null.
	 */
	public final /*@Nullable*/ String getWarnings() {
		return warnings;
	}
	
	public final /*@Nullable*/ String getWarnIds() {
		return warnIds;
	}
	
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Both INSTALLED and UPDATE_AVAILABLE count as installed.
	 */
	public final boolean isInstalled() {
		return status != InstallState.NOT_INSTALLED;
	}
	
	/**
	 * True for ids 0 to 999; the default -1 is outside that range.
	 */
	public final boolean isSystemId() {
		return id >= 0  &&  id < 1000;
	}
	
	public final boolean isUpdateAvailable() {
		return status == InstallState.UPDATE_AVAILABLE;
	}

	public final void setInstalledStatus(InstallState status) {
		this.status = status;
	}

	public final void setLangFrom(String langFrom) {
		this.langFrom = langFrom;
	}

	public final void setLangTo(String langTo) {
		this.langTo = langTo;
	}
	
	public final void setName(String name) {
		this.name = name;
	}

	public boolean isObsolete() {
		return obsolete;
	}

	public void setObsolete(boolean v) {
		obsolete = v;
	}
	
	public final void setSize(int size) {
		this.size = size;
	}
	
	public final void setVersion(int version) {
		this.version = version;
	}
		
}
