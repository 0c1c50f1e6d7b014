package org.fenrenex.expression;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ExpressionTest {

    @Test
    public void treeEvaluatesInTheCallersEnvironmentAndYieldsItsText() {
        Map<String, Object> values = new HashMap<>();
        // Variables are looked up in the map on each evaluation, so changing it changes the
        // result.
        Environment environment = values::get;
        Expression rule = new And(
                new Equals(new Var("suit"), new Constant("H")),
                new Not(new Less(new Var("count"), new Constant(3))),
                new In(new Constant("QS"), new Var("hand")),
                new Match("[2-9TJQKA][SHCD]", new Var("lead")),
                new Or(new Expression[] { new False(), new In(new Var("suit"), new ListExpression(
                        Arrays.<Expression>asList(new Constant("S"), new Constant("H")))) }),
                new Intersect("intersect", new Expression[] { new Var("hand"), new Constant("AH;QS") }));
        // Constants print in double quotes, variable names in single quotes and lists in brackets.
        assertEquals("and(equals(var('suit'),\"H\"),not(less(var('count'),3)),in(\"QS\",var('hand')),"
                + "match(\"[2-9TJQKA][SHCD]\",var('lead')),or(false,in(var('suit'),[\"S\",\"H\"])),"
                + "intersect(var('hand'),\"AH;QS\"))", rule.yield());

        values.put("suit", "H");
        values.put("count", 3);
        // The hand is a ";"-separated string here, which In and Intersect split into cards.
        values.put("hand", "2C;QS;7D");
        values.put("lead", "TD");
        // A count of 3 is not less than 3, so every part holds.
        assertEquals(Boolean.TRUE, rule.evaluate(environment));

        // A Long is compared by value too: 2 is less than 3, so the rule fails.
        values.put("count", 2L);
        assertEquals(Boolean.FALSE, rule.evaluate(environment));
        values.put("count", 4);
        // "10D" fails the pattern, which takes one face character.
        values.put("lead", "10D");
        assertEquals(Boolean.FALSE, rule.evaluate(environment));
        values.put("lead", "TD");
        // As a list without QS, the hand fails the In check.
        values.put("hand", Arrays.asList("2C", "7D"));
        assertEquals(Boolean.FALSE, rule.evaluate(environment));

        // Duplicates in the first operand are kept: "a;b;a" against "a" gives a, a.
        assertEquals(Arrays.asList("a", "a"), new Intersection("inter", new Expression[] { new Constant("a;b;a"),
                new Constant("a") }).evaluate(environment));
    }
}
