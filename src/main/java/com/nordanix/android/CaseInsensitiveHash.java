/*
 * Lowercases String keys before they are stored, looked up, tested or removed, so "Title" and
 * "TITLE" share one entry and stored keys read back lowercase; keys of other types pass through
 * unchanged.
 */
package com.nordanix.android;

import java.util.Hashtable;
import java.util.Locale;

/** A Hashtable whose String keys are compared without regard to case. */
public class CaseInsensitiveHash<K, V> extends Hashtable<K, V> {

    @SuppressWarnings("unchecked")
    private K fold(Object key) {
        // Locale.US keeps the folding the same on every device; under a Turkish default locale
        // "TITLE" would not fold to "title".
        return (K) (key instanceof String ? ((String) key).toLowerCase(Locale.US) : key);
    }

    @Override
    public synchronized V put(K key, V value) {
        return super.put(fold(key), value);
    }

    @Override
    public synchronized V get(Object key) {
        return super.get(fold(key));
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return super.containsKey(fold(key));
    }

    @Override
    public synchronized V remove(Object key) {
        return super.remove(fold(key));
    }
}
