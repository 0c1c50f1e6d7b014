/*
 * Base for rule sets: subclasses declare public no-argument rule_ methods that test premises with
 * fact() and set conclusions with conclude(). infer() runs every rule in passes until beliefs
 * settle, each change is logged with its premises in an OriginTracker, and traceToString renders
 * that log.
 */
package org.fenrenex.ai.expert;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class InferenceEngine {

    public static final float TRUE = 0.999f;

    private boolean changed;

    /**
     * Every fact ever set, kept so reset() can clear them all.
     */
    private final Set<Fact> facts = new HashSet<>();

    private String currentRule;
    private final OriginTracker originTracker = new OriginTracker();

    /**
     * Premises tested by the current rule, cleared before each method is considered.
     */
    private final List<FactExpression> origins = new ArrayList<>();

    protected void setBelieve(Fact fact, float believe, FactExpression origin) {
        facts.add(fact);
        // Only a real change records an origin and forces another pass; setting the same value
        // again does neither.
        if (fact.getBelieve() != believe) {
            fact.setBelieve(believe);
            originTracker.trackOrigin(currentRule, origin, fact);
            changed = true;
        }
    }

    public void reset() {
        for (Fact f : facts) {
            f.setBelieve(false);
        }
    }

    public void infer() {
        int count = 0;
        do {
            // Stops at the first pass without a change or after four passes, so rules that keep
            // changing each other cannot loop forever.
            changed = false;
            evaluateRules();
            count++;
        } while (changed && count < 4);
    }

    // Invokes every public method whose name starts with "rule_".
    private void evaluateRules() {
        // getMethods includes inherited public methods and returns them in no fixed order, so the
        // order rules run in within a pass is not defined.
        for (Method method : this.getClass().getMethods()) {
            origins.clear();
            final String name = method.getName();
            if (name.startsWith("rule_")) {
                currentRule = name.substring(5);
                try {
                    // Invoked with no arguments, so a rule_ method that takes parameters fails and
                    // the error is rethrown unchecked.
                    method.invoke(this);
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException(e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    protected And and(FactExpression... args) {
        return new And(args);
    }

    protected Or or(FactExpression... args) {
        return new Or(args);
    }

    protected Not not(FactExpression arg) {
        return new Not(arg);
    }

    protected Is is(FactExpression arg) {
        return new Is(arg);
    }

    protected Greater greater(NumberFactExpression l, NumberFactExpression r) {
        return new Greater(l, r);
    }

    protected Greater greater(NumberFactExpression l, int r) {
        return new Greater(l, number(r));
    }

    protected Equal equal(NumberFactExpression l, int r) {
        return new Equal(l, number(r));
    }

    protected NumberFact number(int r) {
        return new NumberFact("number", r);
    }

    protected void conclude(Fact resultFact) {
        conclude(resultFact, 1.0f);
    }

    protected void conclude(Fact resultFact, float believeFactor) {
        FactExpression factExpression;
        // One premise is used directly and several are joined by And, so premises 0.9 and 0.5 with
        // factor 0.5 give 0.225; with no premises the belief is the factor alone.
        if (origins.size() == 1)
            factExpression = origins.get(0);
        else
            factExpression = new And(origins.toArray(new FactExpression[origins.size()]));

        setBelieve(resultFact, factExpression.getBelieve() * believeFactor, factExpression);
    }

    protected void end() {
        // Drops the most recently added premise from the current rule's origins.
        origins.remove(origins.size() -1);
    }

    protected boolean fact(FactExpression l) {
        if (l.getBelieve() >= TRUE) {
            origins.add(l);
            return true;
        } else {
            // A failed test is recorded as its negation, so the origin's belief reflects the
            // premise being false.
            origins.add(new Not(l));
            return false;
        }
    }

    private void traceToString(OriginTracker.OriginRecord r, StringBuilder str, int level)
    {
        String rule = r.getRule();
        str.append(rule);
        // Pads the rule name to 30 columns, then indents two spaces per nesting level.
        for (int i = rule.length(); i < 30; i++)
            str.append(' ');
        for (int i = 0; i < level; i++)
            str.append("  ");
        str.append(r.getName());
        str.append(" -> ");
        str.append(r.getBelieve());
        str.append("\n");
        
        List<OriginTracker.OriginRecord> o = r.getOrigins();
        if(o != null) {
            for(OriginTracker.OriginRecord k : o) {
                traceToString(k, str, level + 1);
            }
        }
    }
    
    public String traceToString(Fact factToTrace) {
        // Expects a fact whose belief some rule has changed; other facts have no stored record.
        final OriginTracker.OriginRecord originRecord = originTracker.getOrigin(factToTrace);
        StringBuilder str  = new StringBuilder();
        traceToString(originRecord, str, 0);
        return str.toString();
    }
}
