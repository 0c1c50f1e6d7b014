package org.fenrenex.event;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for listener management - synchronized for listener add/remove.
 * <p>
 * For common use cases the {@link #getDelegate()} should be used to dispatch
 * events.
 * <p>
 * Alternatively the helper presents its managed listeners so these can be
 * notified in a block.
 * <p>
 * Listeners are kept ordered by ascending priority; listeners of equal
 * priority are invoked in the order in which they were added.
 */
public class EventHelper<L>
{

    private final Class<L> listenerInterface;

    private final List<L> listeners;

    /**
     * Lower priority values sort first; PrioritizedListener takes precedence over the
     * ListenerPriority annotation, and the default is 0.
     */
    private Comparator<L> comparator;

    // we keep an instance of a dispatcher
    // basically if you want fast event dispatching
    // you can use it
    // if you don't - simply this remains null
    private L delegate;

    public EventHelper(Class<L> c)
    {
        super();
        this.listenerInterface = c;

        this.comparator = new Comparator<L>()
        {
            @Override
            public int compare(L listener1, L listener2)
            {
                // The difference can overflow for priorities of extreme size.
                return Integer.signum(getPriority(listener1) - getPriority(listener2));
            }

            private int getPriority(L listener)
            {
                if (listener instanceof PrioritizedListener)
                {
                    return ((PrioritizedListener) listener).getListenerPriority();
                }

                Class<?> clazz = listener.getClass();

                ListenerPriority priority = clazz.getAnnotation(ListenerPriority.class);
                if (priority != null)
                {
                    return priority.value();
                }

                return 0;
            }
        };

        this.listeners = new ArrayList<L>();

    }

    /**
     * Scans from the end and inserts after the last listener whose priority is not greater, so
     * equal priorities keep the order they were added in.
     */
    public synchronized void addListener(L listener)
    {
        for (int i = listeners.size() - 1; i >= 0; i--)
        {
            if (comparator.compare(listeners.get(i), listener) <= 0)
            {
                listeners.add(i + 1, listener);
                return;
            }
        }
        listeners.add(0, listener);
    }

    /**
     * This locks the helper, like addListener, so the two exclude each other.
     */
    public void removeListener(L listener)
    {
        synchronized (this)
        {
            Iterator<L> iterator = listeners.iterator();
            while (iterator.hasNext())
            {
                L i = iterator.next();
                // Matches by identity, not equals, and removes only the first occurrence.
                if (i == listener)
                {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    /**
     * Add a listener and get back a subscription you can cancel
     */
    public Subscription subscribe(final L listener)
    {
        addListener(listener);
        return new Subscription()
        {
            @Override
            public void cancel()
            {
                removeListener(listener);
            }
        };
    }

    /**
     * Returns a copy, so dispatch loops see a snapshot even if listeners change meanwhile.
     */
    protected L[] getListeners()
    {
        synchronized (this)
        {
            @SuppressWarnings("unchecked")
            L[] ret = (L[]) Array.newInstance(listenerInterface, listeners.size());
            return listeners.toArray(ret);
        }
    }

    // getters
    Class<L> getListenerInterface()
    {
        return listenerInterface;
    }

    // dispatcher
    private L createDelegate()
    {

        try
        {
            InvocationHandler ih = new HelperDelegateInvocationHandler();
            // The proxy sends every method of the listener interface to all listeners in priority
            // order.
            return (L) Proxy.newProxyInstance(EventHelper.class.getClassLoader(),
                    new Class[] { listenerInterface }, ih);
        }
        catch (IllegalArgumentException e)
        {
            throw new RuntimeException(e);
        }
    }

    public L getDelegate()
    {
        if (delegate == null)
        {
            synchronized (this)
            {
                if (delegate == null)
                {
                    delegate = createDelegate();
                }
            }
        }
        return delegate;
    }

    class HelperDelegateInvocationHandler implements InvocationHandler
    {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {

            // Other methods, such as those of Object, are invoked on the handler itself rather
            // than on listeners.
            if (method.getDeclaringClass() == getListenerInterface())
            {
                L[] myListeners = getListeners();

                for (L listener : myListeners)
                {
                    method.invoke(listener, args);
                }
            }
            else
            {
                return method.invoke(this, args);
            }

            // Every call returns null, so listener methods with a primitive return type would fail
            // when called through the proxy.
            return null;
        }
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        boolean first = true;
        for (L listener : listeners)
        {
            if (first)
            {
                first = false;
            }
            else
            {
                sb.append(',');
            }

            sb.append(listener.getClass());
        }

        return sb.toString();
    }
}
