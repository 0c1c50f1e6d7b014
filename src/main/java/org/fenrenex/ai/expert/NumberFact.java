/*
 * A fact carrying an integer, fully believed from construction, so comparisons between such facts
 * depend only on their numbers.
 */
package org.fenrenex.ai.expert;

public class NumberFact extends Fact implements NumberFactExpression {
    private final int number;

    public NumberFact(String name, int number) {
        super(name);
        this.number = number;
        setBelieve(true);
    }

    @Override
    public int getNumber() {
        return number;
    }
}
