/*
 * Maps keys to values that each carry an expiration time in epoch milliseconds. A HashMap gives
 * lookup by key, and a priority queue holds the same nodes, earliest expiration at the head, so
 * expired entries can be dropped from the front. The public mutating and reading methods are
 * synchronized on the cache. With autoExpire set, put, get and refresh first purge expired
 * entries; otherwise entries stay until removeExpired is called.
 */
package org.fenrenex.collection;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Simple implementation for expiring map structure.
 */
public class ExpiringCache<K, V>
{

    private final Map<K, ExpireNode> map;

    private final PriorityQueue<ExpireNode> expirationQueue;

    private boolean autoExpire;

    public ExpiringCache()
    {
        map = new HashMap<K, ExpireNode>();
        // 1000 is only the queue's starting capacity; it still grows past that.
        expirationQueue = new PriorityQueue<ExpireNode>(1000, new ExpireComparator());
    }

    public void put(K key, V value, Date runDate)
    {
        put(key, value, runDate.getTime());
    }

    public synchronized void put(K key, V value, long runDate)
    {
        ExpireNode node = new ExpireNode(key, value, runDate);
        ExpireNode existing = map.put(key, node);
        if (existing != null)
        {
            // Removing the replaced node keeps just one queue node per key, so an old expiration
            // time cannot later evict the new value.
            expirationQueue.remove(existing);
        }
        expirationQueue.add(node);

        if (autoExpire)
        {
            removeExpired();
        }
    }

    public synchronized V get(K key)
    {
        if (autoExpire)
        {
            removeExpired();
        }

        ExpireNode node = map.get(key);

        if (node == null)
        {
            return null;
        }

        // With autoExpire off, an entry is returned even after its expiration time has passed.
        return node.value;
    }

    public synchronized void refresh(K key, long runDate)
    {
        ExpireNode node = map.get(key);
        if (node != null)
        {
            // The node leaves the queue before its expiration changes, because a PriorityQueue
            // does not reorder an element whose key changes while it is inside.
            expirationQueue.remove(node);
            node.expiration = runDate;
            expirationQueue.add(node);
        }

        if (autoExpire)
        {
            removeExpired();
        }
    }

    public synchronized void removeExpired()
    {
        long time = System.currentTimeMillis();

        while (!expirationQueue.isEmpty())
        {
            ExpireNode node = expirationQueue.peek();
            // Strictly earlier than now: an entry whose expiration equals the current millisecond
            // is kept.
            if (node.expiration < time)
            {
                expirationQueue.remove();
                map.remove(node.key);
            }
            else
            {
                // The head holds the earliest expiration, so once it is still live, every later
                // node is too.
                return;
            }
        }
    }

    class ExpireNode
    {
        public K key;

        public V value;

        public long expiration;

        public ExpireNode(K key1, V value1, long runDate1)
        {
            super();
            key = key1;
            value = value1;
            expiration = runDate1;
        }

    }

    class ExpireComparator implements Comparator<ExpireNode>
    {
        @Override
        public int compare(ExpireNode left, ExpireNode right)
        {
            // Orders nodes by ascending expiration time.
            return Long.signum(left.expiration - right.expiration);
        }

    }

    public boolean isAutoExpire()
    {
        return autoExpire;
    }

    public void setAutoExpire(boolean autoExpire)
    {
        this.autoExpire = autoExpire;
    }

}
