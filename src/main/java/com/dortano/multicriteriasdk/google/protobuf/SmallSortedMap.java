package com.dortano.multicriteriasdk.google.protobuf;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A sorted map that keeps up to a fixed number of entries in a sorted array,
 * looked up by binary search, and stores any further entries in an overflow map.
 */
class SmallSortedMap<K extends Comparable<K>, V> extends AbstractMap<K, V> {

  /**
   * Creates a field descriptor to Object SmallSortedMap whose repeated values are
   * wrapped in unmodifiable lists when the map is made immutable.
   */
  @SuppressWarnings("unchecked")
  static <FieldDescriptorType extends
      FieldSet.FieldDescriptorLite<FieldDescriptorType>> SmallSortedMap<FieldDescriptorType, Object> newFieldMap(int arraySize) {
    return new SmallSortedMap<FieldDescriptorType, Object>(arraySize) {
      @Override
      @SuppressWarnings({"unchecked", "rawtypes"})
      public void makeImmutable() {
        if (!isImmutable()) {
          for (int i = 0; i < getArraySize(); i++) {
            final Map.Entry<FieldDescriptorType, Object> entry = getArrayEntry(i);
            if (entry.getKey().isRepeated()) {
              entry.setValue(Collections.unmodifiableList((List) entry.getValue()));
            }
          }
          for (final Map.Entry<FieldDescriptorType, Object> entry : getOverflowEntries()) {
            if (entry.getKey().isRepeated()) {
              entry.setValue(Collections.unmodifiableList((List) entry.getValue()));
            }
          }
        }
        super.makeImmutable();
      }
    };
  }

  /**
   * Construct an empty instance with the given array size.
   */
  private SmallSortedMap(final int arraySize) {
    maxArraySize = arraySize;
    arrayEntries = Collections.emptyList();
    overflowEntries = Collections.emptyMap();
  }

  private final int maxArraySize;
  private List<ArrayEntry> arrayEntries;
  private Map<K, V> overflowEntries;
  private boolean isImmutable;

  /**
   * Caches the entry set of the map to save allocations.
   */
  private volatile EntrySet lazyEntrySet;

  /**
   * Make this map immutable from this point forward.
   */
  public void makeImmutable() {
    if (!isImmutable) {
      // Array entries reject setValue() once the map is immutable, so only the
      // overflow map needs wrapping.
      overflowEntries =
          overflowEntries.isEmpty()
              ? Collections.<K, V>emptyMap()
              : Collections.unmodifiableMap(overflowEntries);
      isImmutable = true;
    }
  }

  /**
   * @return Whether {@link #makeImmutable()} has been called.
   */
  public boolean isImmutable() {
    return isImmutable;
  }

  /**
   * @return The number of entries currently held in the array.
   */
  public int getArraySize() {
    return arrayEntries.size();
  }

  /**
   * Keys are ordered through their Comparable implementation.
   */
  @SuppressWarnings("unchecked")
  @Override
  public V put(K key, V value) {
    return putEntry(key, value);
  }

  /**
   * @param index the array position of the entry
   * @return the nth array position in the map
   */
  public java.util.Map.Entry<K, V> getArrayEntry(int index) {
    return arrayEntries.get(index);
  }

  /**
   * @return the list of overflow entries which may take a couple different forms,
   *         depending on the state of the map
   */
  public Iterable<Map.Entry<K, V>> getOverflowEntries() {
    return overflowEntries.isEmpty() ? EmptyIterables.<Map.Entry<K, V>>getEmptyIterable()
        : overflowEntries.entrySet();
  }

  @Override
  public int size() {
    return arrayEntries.size() + overflowEntries.size();
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean containsKey(Object o) {
    final K key = (K) o;
    return binarySearchInArray(key) >= 0 || overflowEntries.containsKey(key);
  }

  @SuppressWarnings("unchecked")
  @Override
  public V get(Object o) {
    final K key = (K) o;
    final int index = binarySearchInArray(key);
    if (index >= 0) {
      return arrayEntries.get(index).getValue();
    }
    return overflowEntries.get(key);
  }

  public V putEntry(final K key, final V value) {
    throwIfImmutable();

    final int index = binarySearchInArray(key);
    if (index >= 0) {
      return arrayEntries.get(index).setValue(value);
    }
    ensureArrayStorage();

    final int insertionPoint = -(index + 1);
    if (insertionPoint >= maxArraySize) {
      return getOverflowEntriesMutable().put(key, value);
    }

    // Insert the new entry in the array.
    if (arrayEntries.size() == maxArraySize) {
      final ArrayEntry lastEntryInArray = arrayEntries.remove(maxArraySize - 1);
      getOverflowEntriesMutable().put(lastEntryInArray.getComparableKey(), lastEntryInArray.getValue());
    }
    arrayEntries.add(insertionPoint, new ArrayEntry(key, value));
    return null;
  }

  @Override
  public void clear() {
    throwIfImmutable();
    if (!arrayEntries.isEmpty()) {
      arrayEntries.clear();
    }
    if (!overflowEntries.isEmpty()) {
      overflowEntries.clear();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public V remove(Object o) {
    throwIfImmutable();

    final K key = (K) o;
    final int index = binarySearchInArray(key);
    if (index >= 0) {
      return removeArrayEntryAt(index);
    }
    if (overflowEntries.isEmpty()) {
      return null;
    } else {
      return overflowEntries.remove(key);
    }
  }

  private V removeArrayEntryAt(final int index) {
    throwIfImmutable();

    final V removed = arrayEntries.remove(index).getValue();
    if (!overflowEntries.isEmpty()) {
      // Shift the first entry in the overflow to be the last entry in the array.
      final Iterator<Map.Entry<K, V>> iterator = getOverflowEntriesMutable().entrySet().iterator();
      arrayEntries.add(new ArrayEntry(iterator.next()));
      iterator.remove();
    }
    return removed;
  }

  /**
   * If key is in the array, this returns the array index of the key. Otherwise, it returns
   * -(insertion_point + 1).
   */
  private int binarySearchInArray(final K key) {
    int left = 0;
    int right = arrayEntries.size() - 1;

    // For entries added in ascending key order, check the largest element in
    // the array before doing a full binary search.
    if (right >= 0) {
      int cmp = key.compareTo(arrayEntries.get(right).getComparableKey());
      if (cmp > 0) {
        return -(right + 2); // Insert point = right + 1
      } else if (cmp == 0) {
        return right;
      }
    }

    while (left <= right) {
      final int mid = (left + right) / 2;
      final int cmp = key.compareTo(arrayEntries.get(mid).getComparableKey());
      if (cmp < 0) {
        right = mid - 1;
      } else if (cmp > 0) {
        left = mid + 1;
      } else {
        return mid;
      }
    }
    return -(left + 1);
  }

  /** Shared empty iterable used when there are no overflow entries. */
  private static class EmptyIterables {
    private static final Iterator<Object> ITERATOR =
        new Iterator<Object>() {
          @Override
          public boolean hasNext() {
            return false;
          }

          @Override
          public Object next() {
            throw new NoSuchElementException();
          }

          @Override
          public void remove() {
            throw new UnsupportedOperationException();
          }
        };

    private static final Iterable<Object> ITERABLE =
        new Iterable<Object>() {
          @Override
          public Iterator<Object> iterator() {
            return EmptyIterables.ITERATOR;
          }
        };

    @SuppressWarnings("unchecked")
    static <T> Iterable<T> getEmptyIterable() {
      return (Iterable<T>) ITERABLE;
    }
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    if (lazyEntrySet == null) {
      lazyEntrySet = new EntrySet();
    }
    return lazyEntrySet;
  }

  /** Helper method to throw if the map is immutable. */
  private void throwIfImmutable() {
    if (isImmutable) {
      throw new UnsupportedOperationException();
    }
  }

  /** Lazily creates the overflow entries map. */
  private SortedMap<K, V> getOverflowEntriesMutable() {
    throwIfImmutable();
    if (overflowEntries.isEmpty() && !(overflowEntries instanceof TreeMap)) {
      overflowEntries = new TreeMap<K, V>();
    }
    return (SortedMap<K, V>) overflowEntries;
  }

  /** Lazily creates the array list in preparation for adding new entries. */
  private void ensureArrayStorage() {
    throwIfImmutable();
    if (arrayEntries.isEmpty() && !(arrayEntries instanceof ArrayList)) {
      arrayEntries = new ArrayList<ArrayEntry>(maxArraySize);
    }
  }

  private class EntryIterator implements Iterator<Map.Entry<K, V>> {
    private int pos = -1;
    private boolean nextCalledBeforeRemove;
    private Iterator<Map.Entry<K, V>> lazyOverflowIterator;

    @Override
    public boolean hasNext() {
      return (pos + 1) < arrayEntries.size() || getOverflowIterator().hasNext();
    }

    @Override
    public Map.Entry<K, V> next() {
      nextCalledBeforeRemove = true;
      // Always increment pos so that we know whether the last returned value was from
      // the array or from overflow.
      if (++pos < arrayEntries.size()) {
        return arrayEntries.get(pos);
      }
      return getOverflowIterator().next();
    }

    @Override
    public void remove() {
      if (!nextCalledBeforeRemove) {
        throw new IllegalStateException("remove() was called before next()");
      }
      nextCalledBeforeRemove = false;
      throwIfImmutable();

      if (pos < arrayEntries.size()) {
        removeArrayEntryAt(pos--);
      } else {
        getOverflowIterator().remove();
      }
    }

    private Iterator<Map.Entry<K, V>> getOverflowIterator() {
      if (lazyOverflowIterator == null) {
        lazyOverflowIterator = overflowEntries.entrySet().iterator();
      }
      return lazyOverflowIterator;
    }
  }

  private class EntrySet extends AbstractSet<Map.Entry<K, V>> {
    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
      return new EntryIterator();
    }

    @Override
    public int size() {
      return SmallSortedMap.this.size();
    }

    @SuppressWarnings("unchecked") // Casting a raw Object to Map.Entry.
    @Override
    public boolean contains(Object o) {
      final Map.Entry<K, V> entry = (Map.Entry<K, V>) o;
      final Object existing = get(entry.getKey());
      final Object value = entry.getValue();
      return existing == value || (existing != null && existing.equals(value));
    }

    @Override
    public boolean add(Map.Entry<K, V> entry) {
      if (!contains(entry)) {
        SmallSortedMap.this.putEntry(entry.getKey(), entry.getValue());
        return true;
      }
      return false;
    }

    @SuppressWarnings("unchecked") // Casting a raw Object to Map.Entry.
    @Override
    public boolean remove(Object o) {
      final Map.Entry<K, V> entry = (Map.Entry<K, V>) o;
      if (contains(entry)) {
        SmallSortedMap.this.remove(entry.getKey());
        return true;
      }
      return false;
    }

    @Override
    public void clear() {
      SmallSortedMap.this.clear();
    }
  }

  /**
   * An entry stored in the sorted array.
   */
  private class ArrayEntry implements Comparable<ArrayEntry>, Map.Entry<K, V> {
    private final K key;
    private V value;

    ArrayEntry(final Map.Entry<K, V> entry) {
      this(entry.getKey(), entry.getValue());
    }

    ArrayEntry(K key, V value) {
      this.key = key;
      this.value = value;
    }

    @Override
    public K getKey() {
      return key;
    }

    public K getComparableKey() {
      return key;
    }

    @Override
    public V getValue() {
      return value;
    }

    @Override
    public int compareTo(ArrayEntry other) {
      return getComparableKey().compareTo(other.getComparableKey());
    }

    @Override
    public V setValue(V newValue) {
      throwIfImmutable();
      final V oldValue = value;
      value = newValue;
      return oldValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (!(o instanceof Map.Entry)) {
        return false;
      }
      final Map.Entry<K, V> other = (Map.Entry<K, V>) o;
      return equals(key, other.getKey()) && equals(value, other.getValue());
    }

    @Override
    public int hashCode() {
      return ((key == null) ? 0 : key.hashCode()) ^ ((value == null) ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
      return key + "=" + value;
    }

    /** equals() that handles null values. */
    private boolean equals(Object o1, Object o2) {
      return (o1 == null) ? (o2 == null) : o1.equals(o2);
    }
  }
}
