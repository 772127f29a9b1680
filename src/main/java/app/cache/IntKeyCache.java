package app.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/** Values by int key; past its capacity the least recently used one is dropped. */
public class IntKeyCache {
	private final LinkedHashMap<Integer, Object> map;

	public IntKeyCache(final int capacity) {
		map = new LinkedHashMap<Integer, Object>(capacity, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized Object get(int key) {
		return map.get(key);
	}

	public synchronized void put(int key, Object value) {
		map.put(key, value);
	}

	public synchronized void clear() {
		map.clear();
	}
}
