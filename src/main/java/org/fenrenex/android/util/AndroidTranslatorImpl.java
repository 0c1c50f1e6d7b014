package org.fenrenex.android.util;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.fenrenex.translate.TranslatorInterface;

/**
 * Translator proxy on string resources. Each call appends the method name and its arguments to
 * the key, joined by "_": a method returning a translator gives a nested translator with that
 * key as prefix, and any other method returns the string resource named by the key. For example
 * listEditor("cardCount").item("20") reads listEditor_cardCount_item_20.
 */
public class AndroidTranslatorImpl implements InvocationHandler {

    private final Context context;

    private final String prefix;

    private AndroidTranslatorImpl(Context context, String prefix) {
        this.context = context;
        this.prefix = prefix;
    }

    public static <T extends TranslatorInterface> T createTranslator(Class<T> type, Context context) {
        return create(type, context, null);
    }

    private static <T> T create(Class<T> type, Context context, String prefix) {
        // The proxy implements only the given interface, and every call on it goes to invoke.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                new AndroidTranslatorImpl(context, prefix)));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        StringBuilder key = new StringBuilder();
        if (prefix != null) {
            // A top-level translator has no prefix, so its keys start with the method name.
            key.append(prefix).append('_');
        }
        key.append(method.getName());
        if (args != null) {
            for (Object arg : args) {
                // Arguments are appended through their string form, so a null argument adds the
                // text null.
                key.append('_').append(arg);
            }
        }
        if (TranslatorInterface.class.isAssignableFrom(method.getReturnType())) {
            return create(method.getReturnType(), context, key.toString());
        }
        // A key with no string resource makes ResourceLoader.getString throw.
        return new ResourceLoader(context).getString(key.toString());
    }
}
