package org.fenrenex.translate;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Implements a translator interface from a resource bundle. The key of a call is the method name,
 * followed by "_" and each argument not marked {@link Arg}: an enum by its name, anything else by
 * toString (faceName(Face.ACE) reads faceName_ACE). The {@link Arg} arguments fill the slots of
 * the text found.
 */
public class TranslatorImpl implements InvocationHandler {

	private final ResourceBundle bundle;

	private TranslatorImpl(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * A resource starting with "." is relative to the interface's package: ".card" for
	 * org.fenrenex.card.Card.Trans names the bundle org.fenrenex.card.card.
	 */
	public static <T extends TranslatorInterface> T createTranslator(Class<T> translatorClass, String resource) {
		if (resource.startsWith("."))
			resource = translatorClass.getPackage().getName() + resource;
		ClassLoader loader = translatorClass.getClassLoader();
		// The locale is fixed at creation, so a later default change is not seen. A missing bundle
		// throws MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle(resource, Locale.getDefault(), loader);
		return translatorClass.cast(Proxy.newProxyInstance(loader, new Class<?>[] { translatorClass },
				new TranslatorImpl(bundle)));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		StringBuilder key = new StringBuilder(method.getName());
		List<Object> slots = new ArrayList<Object>();
		Parameter[] parameters = method.getParameters();
		// args is null for a method without parameters, and the loop then never reads it. A null
		// key argument adds "_null".
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i].isAnnotationPresent(Arg.class))
				slots.add(args[i]);
			else
				key.append('_').append(args[i] instanceof Enum ? ((Enum<?>) args[i]).name() : String.valueOf(args[i]));
		}
		// A missing key throws MissingResourceException.
		String text = bundle.getString(key.toString());
		// Without slots the text is returned untouched, so its apostrophes and braces need no
		// MessageFormat quoting.
		return slots.isEmpty() ? text : MessageFormat.format(text, slots.toArray());
	}
}
