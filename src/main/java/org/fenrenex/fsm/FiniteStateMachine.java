package org.fenrenex.fsm;

import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.fenrenex.event.EventHelper;
import org.fenrenex.event.Subscription;
import org.fenrenex.reflect.MethodUtil;
import org.fenrenex.util.EnumUtils;

/**
 * A finite state machines consists of rules to switch from one state to another on an event.
 *
 * The two methods onEnter<i>state</i> and onExit<i>state</i> in the object given on creation are automatically
 * called when entering/leaving a state.
 * The method onEvent<i>event</i> is called during processing of an event.
 *
 * annotations can be used instead of the on(Enter|EXit) naming convention.
 *
 * @param <S> the state enum
 * @param <E> the event enum
 *
 */
public class FiniteStateMachine<S extends Enum<S>, E extends Enum<E>> {

	private S currentState;

	private final Object object;

	private final Class<S> stateEnum;

	private final Class<E> eventEnum;

	private final Map<S, List<TransitionRule<S, E>>> rules;

	private final Map<S, Method> onEnterMethods;

	private final Map<S, Method> onExitMethods;

	private final Map<E, Method> onEventMethods;

	private final EventHelper<StateTransitionListener<S, E>> helper;

	public FiniteStateMachine(Object object, final Class<S> stateEnum, final Class<E> eventEnum,
			final Class<? extends Annotation> onEnter, final Class<? extends Annotation> onExit,
			final Class<? extends Annotation> onEvent) {
		// With no handler object, this machine's own class is scanned for handler methods.
		if (object == null)
			object = this;
		this.object = object;
		this.stateEnum = stateEnum;
		this.eventEnum = eventEnum;
		this.rules = new HashMap<S, List<TransitionRule<S, E>>>();
		// The three handler maps hold at most one method per state or event.
		this.onEnterMethods = new EnumMap<S, Method>(this.stateEnum);
		this.onExitMethods = new EnumMap<S, Method>(this.stateEnum);
		this.onEventMethods = new EnumMap<E, Method>(this.eventEnum);
		// Scanning happens once here, so handlers added later are never seen.
		addMethods(object.getClass(), onEnter, "onEnter", onEnterMethods);
		addMethods(object.getClass(), onExit, "onExit", onExitMethods);
		addEventMethods(object.getClass(), onEvent, "onEvent", onEventMethods);
		helper = createHelper();
	}

	private EventHelper<StateTransitionListener<S, E>> createHelper() {
		return new EventHelper<StateTransitionListener<S, E>>(
				(Class<StateTransitionListener<S, E>>) ((Class<?>) StateTransitionListener.class));
	}

	public Subscription subscribeStateTransitionListener(final StateTransitionListener<S, E> listener) {
		return helper.subscribe(listener);
	}

	/**
	 * Collects handlers from the class and its superclasses, stopping at Object. A method with an
	 * annotation is keyed by the enum returned from the annotation's value(), and a duplicate
	 * throws. A method without one is matched by name, so onEnterIdle maps to Idle. Subclasses are
	 * scanned first, so a superclass handler overwrites a same-named entry.
	 */
	private void addMethods(final Class<?> classs, final Class<? extends Annotation> annotationClass, final String prefix,
			final Map<S, Method> methodMap) {
		for (final Method m : classs.getDeclaredMethods()) {
			final Annotation annotation = annotationClass == null ? null : m.getAnnotation(annotationClass);
			if (annotation != null) {
				Method value;
				try {
					value = annotation.getClass().getMethod("value");
				} catch (final SecurityException ex) {
					throw new RuntimeException(ex);
				} catch (final NoSuchMethodException ex) {
					throw new RuntimeException(ex);
				}
				Enum<?> state = (Enum<?>) MethodUtil.invoke(value, annotation);
				if (methodMap.get(state) != null) {
					throw new RuntimeException("duplicate enter/exit method: " + m + " and " + methodMap.get(state));
				}
				m.setAccessible(true);
				methodMap.put((S) state, m);
			} else {
				final String name = m.getName();
				if (name.startsWith(prefix)) {
					final String suffix = name.substring(prefix.length());
					// Whatever EnumUtils.parse gives for a name that does not match a constant is
					// stored as the key.
					final S state = EnumUtils.parse(stateEnum, suffix);
					m.setAccessible(true);
					methodMap.put(state, m);
				}
			}
		}
		final Class<?> superclass = classs.getSuperclass();
		if (superclass != null) {
			if (superclass != Object.class) {
				addMethods(superclass, annotationClass, prefix, methodMap);
			}
		}
	}

	/**
	 * Same as addMethods, but keyed by the event enum.
	 */
	private void addEventMethods(final Class<?> classs, final Class<? extends Annotation> annotationClass, final String prefix,
			final Map<E, Method> methodMap) {
		for (final Method m : classs.getDeclaredMethods()) {
			final Annotation annotation = annotationClass == null ? null : m.getAnnotation(annotationClass);
			if (annotation != null) {
				Method value;
				try {
					value = annotation.getClass().getMethod("value");
				} catch (final SecurityException ex) {
					throw new RuntimeException(ex);
				} catch (final NoSuchMethodException ex) {
					throw new RuntimeException(ex);
				}
				Enum<?> state = (Enum<?>) MethodUtil.invoke(value, annotation);
				if (methodMap.get(state) != null) {
					// The message says enter/exit even though these are event handlers.
					throw new RuntimeException("duplicate enter/exit method: " + m + " and " + methodMap.get(state));
				}
				m.setAccessible(true);
				methodMap.put((E) state, m);
			} else {
				final String name = m.getName();
				if (name.startsWith(prefix)) {
					final String suffix = name.substring(prefix.length());
					final E state = EnumUtils.parse(eventEnum, suffix);
					m.setAccessible(true);
					methodMap.put(state, m);
				}
			}
		}
		final Class<?> superclass = classs.getSuperclass();
		if (superclass != null) {
			if (superclass != Object.class) {
				addEventMethods(superclass, annotationClass, prefix, methodMap);
			}
		}
	}

	/**
	 * Start the FSM in specified state and performs the onEnter method for that
	 * state.
	 *
	 * @param start
	 */
	public void start(final S start) {
		// Any earlier state is replaced without calling its exit handler.
		this.currentState = start;
		fire(currentState, onEnterMethods);
	}

	private void fireEvent(final E event) {
		final Method method = onEventMethods.get(event);
		if (method != null) {
			MethodUtil.invoke(method, object);
		}
	}

	/**
	 * Handlers take no arguments and are invoked on the handler object.
	 */
	private void fire(final S state, final Map<S, Method> map) {
		final Method method = map.get(state);
		if (method != null) {
			MethodUtil.invoke(method, object);
		}
	}

	/**
	 * Add a transition rule.
	 *
	 * <p>
	 * When the FSM is in state <code>from</code> when the event <code>event</code> is emitted, the FSM
	 * will transit to the state <code>to</code>.
	 * </p>
	 *
	 * @param from
	 * @param event
	 * @param to
	 */
	public void addRule(final S from, final E event, final S to) {
		// Rules are kept in insertion order. An earlier rule for the same event wins, so later
		// duplicates are never reached.
		final TransitionRule<S, E> rule = new TransitionRule<S, E>(event, to);
		List<TransitionRule<S, E>> list = rules.get(from);
		if (list == null) {
			list = new ArrayList<TransitionRule<S, E>>();
			rules.put(from, list);
		}
		list.add(rule);
	}

	/**
	 * Utility method to add a rule for a single event that has the same
	 * destination from several origins.
	 *
	 * <p>
	 * Similar to calling several times {@link #addRule(Enum, Enum, Enum)}.
	 * </p>
	 *
	 * @param set
	 * @param event
	 * @param to
	 */
	public void addRules(final EnumSet<S> set, final E event, final S to) {
		for (final S from : set) {
			addRule(from, event, to);
		}
	}

	/**
	 * event the FSM when it is in the given state.
	 *
	 * <p>
	 * Similar to calling {@link #event(Enum)} if the current state of the FSM is the given state. Does nothing if
	 * not.
	 * </p>
	 *
	 * @param state
	 * @param event
	 */
	public void event(final S state, final E event) {
		// Compared by identity, which is valid for enum constants.
		if (currentState == state) {
			event(event);
		}
	}

	/**
	 * emit an event to the FSM in the current state.
	 *
	 * @param event
	 */
	public void event(final E event) {
		// Throws if the current state has no rules or no rule for the event, including before
		// start.
		final List<TransitionRule<S, E>> list = rules.get(currentState);
		if (list == null) {
			throw new RuntimeException("No transitions for this state: " + currentState);
		}
		for (final TransitionRule<S, E> rule : list) {
			if (rule.getEvent() == event) {
				// Order: exit the old state, run the event handler, switch state, notify
				// listeners, then enter the new state. Listeners therefore see the new state
				// already current. A self-transition runs both the exit and enter handlers.
				final S from = currentState;
				fire(from, onExitMethods);
				fireEvent(event);
				currentState = rule.getTo();
				helper.getDelegate().stateTransition(from, event, currentState);
				fire(currentState, onEnterMethods);
				return;
			}
		}
		throw new RuntimeException("No transitions for event " + event + " in state " + currentState);
	}

	/**
	 * Check to see if the FSM is in the given state.
	 *
	 * @param state
	 * @return <code>true</code> if the FSM is in state <code>state</code>
	 */
	public boolean isInState(final S state) {
		return this.currentState == state;
	}

	/**
	 * Generate the dot representation of the FSM rules.
	 *
	 * @param pw
	 */
	public void toDot(final PrintWriter pw) {
		// States are listed first, then edges. Semicolons separate them, so no statement is left
		// empty.
		pw.print("digraph ");
		pw.print(getClass().getSimpleName());
		pw.println(" {");
		boolean first = true;
		for (final S from : stateEnum.getEnumConstants()) {
			List<String> attrs = getDotStateAttributes(from);
			String label = getDotStateLabel(from);
			if (first) {
				first = false;
			} else {
				pw.println(";");
			}
			pw.print(from.name());
			pw.print(" [");
			pw.print("label=");
			pw.print(label);
			for (String s : attrs) {
				pw.print(',');
				pw.print(s);
			}
			pw.print("]");
		}
		for (final S from : stateEnum.getEnumConstants()) {
			List<TransitionRule<S, E>> list = rules.get(from);
			if (list != null) {
				for (final TransitionRule<S, E> rule : list) {
					E event = rule.getEvent();
					String eventLabel = getDotEventLabel(event);
					List<String> eventAttrs = getDotEventAttributes(event);
					pw.println(";");
					pw.print(from.name());
					pw.print(" -> ");
					pw.print(rule.getTo().name());
					pw.print(" [");
					pw.print("label=");
					pw.print(eventLabel);
					for (String attr : eventAttrs) {
						// Event attributes are separated by spaces, while state attributes use
						// commas.
						pw.print(' ');
						pw.print(attr);
					}
					pw.print("]");
				}
			}
		}
		pw.println();
		pw.println("}");
		pw.flush();
	}

	protected String getDotStateLabel(final S state) {
		// The label shows the enter handler, the state name and the exit handler on separate
		// lines. The \n is escaped for dot.
		StringBuilder sb = new StringBuilder("\"");
		Method method = onEnterMethods.get(state);
		if (method != null) {
			String n = method.getName();
			sb.append(n).append("\\n");
		}
		sb.append(state.name());
		method = onExitMethods.get(state);
		if (method != null) {
			String n = method.getName();
			sb.append("\\n").append(n);
		}
		sb.append('"');
		return sb.toString();
	}

	/**
	 * Override to add dot attributes for a state. Each entry is written as is.
	 */
	protected List<String> getDotStateAttributes(final S state) {
		return Collections.emptyList();
	}

	protected String getDotEventLabel(final E event) {
		StringBuilder sb = new StringBuilder("\"");
		sb.append(event);
		Method method = onEventMethods.get(event);
		if (method != null) {
			String n = method.getName();
			sb.append("\\n").append(n);
		}
		sb.append('"');
		return sb.toString();
	}

	protected List<String> getDotEventAttributes(final E event) {
		return Collections.emptyList();
	}

}
