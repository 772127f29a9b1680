/*
 * Keeps string values with integer weights in insertion order and draws them at random in
 * proportion to weight. totalWeight is kept equal to the sum of weights by every path that adds or
 * removes entries: addWeighted, removeAt, clear and the iterator's remove. pickIndex chooses an
 * index, and pollRandom removes and returns that entry, giving null once the queue is empty.
 */
package app.dictionary2;

import app.text.RandomUtils;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Vector;

public class WeightedQueue extends AbstractCollection {
	private final Vector entries;
	private int	 totalWeight;
	
	private static class WeightedEntry {
		int weight;
		String value;
		
		@Override
		public String toString() {
			return "|P(\"" + value + "\") = " + weight;
		}
	}
	
	public WeightedQueue() {
		entries = new Vector(2);
		totalWeight = 0;
	}
	
	public boolean add(Object value) {
		return addItem((String) value);
	}
	
	public void clear() {
		entries.clear();
		totalWeight = 0;
	}
	
	public boolean addItem(String value) {
		return addWeighted(value, 1);
	}
	
	public boolean addWeighted(String value, int weight) {
		WeightedEntry entry = new WeightedEntry();

		entry.weight = weight;
		entry.value = value;
		
		totalWeight += weight;
		
		return entries.add(entry);
	}
	
	public String getItem(int index) {
		return ((WeightedEntry) entries.elementAt(index)).value;
	}
	
	public Iterator iterator() {
		return new Iterator() {
			private final Iterator delegate = entries.iterator();
			private WeightedEntry current = null;
			
			@Override
			public boolean hasNext() {
				return delegate.hasNext();
			}

			@Override
			public Object next() {
				current = (WeightedEntry) delegate.next();
				return current.value;
			}

			@Override
			public void remove() {
				totalWeight -= current.weight;
				delegate.remove();
			}
		};
	}
	
	/**
	 * Picks a random index weighted by the entries' weights.
	 * 
	 * @return   -1 if the queue is empty. On 0 totalWeight, an even
	 * 	 distribution lottery applies. 
	 */
	public final int pickIndex() {
		int count = entries.size();

		if (totalWeight > 0) {
			/* The probability to win is contributed from all of the
			 * options, though in a different ratio, see added weights.
			 */
			int winTicketNo = RandomUtils.nextBounded(totalWeight), 
				ticketNoLimit = 0;
	
			/* This way each entry wins with p = weight(this_entry) / 
			 * total_weight.
			 */
			for (int i = 0; i < count; i++) {
				// With weights 1 and 3 (total 4), ticket 0 is below limit 1 and picks index 0,
				// while tickets 1 to 3 are below limit 4 and pick index 1.
				ticketNoLimit += ((WeightedEntry) entries.elementAt(i)).weight;
				if (winTicketNo < ticketNoLimit) {
					return i;
				}
			}
			
			// Fallback used when no running sum exceeded the ticket.
			return count - 1;
		}
		else {
			if (count == 0)
				return -1;
			
			return RandomUtils.nextBounded(count);
		}
	}
	
	public String pollRandom() {
		int index = pickIndex();
		
		return index < 0 ? null : removeAt(index);
	}

	public String removeAt(int index) {
		WeightedEntry entry = (WeightedEntry) entries.elementAt(index);
		totalWeight -= entry.weight;
		entries.remove(index);
		return entry.value;
	}

	public int size() {
		return entries.size();
	}
	
	/**
	 * Copies the entry references and the weight total into a new list, so later adds or removes
	 * on either queue leave the other's list unchanged.
	 */
	public WeightedQueue(WeightedQueue queue) {
		entries = new Vector(queue.entries.size());
		entries.addAll(queue.entries);
		totalWeight = queue.totalWeight;
	}
	
}
