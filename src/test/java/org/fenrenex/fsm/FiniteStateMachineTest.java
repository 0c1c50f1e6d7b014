package org.fenrenex.fsm;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

public class FiniteStateMachineTest {

    enum State { IDLE, RUNNING, DONE }

    enum Event { GO, STOP, RESET }

    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD) @interface Enter { State value(); }

    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD) @interface Exit { State value(); }

    @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD) @interface On { Event value(); }

    static class Machine extends FiniteStateMachine<State, Event> {
        final List<String> calls = new ArrayList<>();

        Machine() {
            // The three annotation types mark which methods run on entering a state, on leaving
            // one and on an event.
            super(null, State.class, Event.class, Enter.class, Exit.class, On.class);
            addRule(State.IDLE, Event.GO, State.RUNNING);
            addRule(State.RUNNING, Event.STOP, State.DONE);
            addRules(EnumSet.of(State.RUNNING, State.DONE), Event.RESET, State.IDLE);
            subscribeStateTransitionListener((from, event, to) -> calls.add(from + "-" + event + "->" + to));
            // start runs IDLE's enter handler but reports no transition to the listener, so the
            // calls begin with "enter IDLE".
            start(State.IDLE);
        }

        @Enter(State.IDLE) void enterIdle() { calls.add("enter IDLE"); }
        /**
         * Private handlers are called too; the test expects "enter RUNNING".
         */
        @Enter(State.RUNNING) private void enterRunning() { calls.add("enter RUNNING"); }
        @Exit(State.RUNNING) void exitRunning() { calls.add("exit RUNNING"); }
        @On(Event.STOP) void stop() { calls.add("on STOP"); }
    }

    @Test
    public void rulesMoveStatesAndCallAnnotatedHandlersInOrder() {
        Machine m = new Machine();
        m.event(Event.GO);
        m.event(State.IDLE, Event.RESET);   // not in IDLE: ignored
        m.event(Event.STOP);
        assertTrue(m.isInState(State.DONE));
        // Per event the order is: the old state's exit handler, then the event's handler, then the
        // listener, then the new state's enter handler.
        assertEquals(List.of("enter IDLE", "IDLE-GO->RUNNING", "enter RUNNING",
                "exit RUNNING", "on STOP", "RUNNING-STOP->DONE"), m.calls);
        // A missing rule throws and leaves the state as it was.
        try {
            m.event(Event.STOP);
            fail("no rule for STOP in DONE");
        } catch (RuntimeException expected) {
            assertTrue(m.isInState(State.DONE));
        }
        m.event(Event.RESET);
        assertTrue(m.isInState(State.IDLE));

        StringWriter dot = new StringWriter();
        m.toDot(new PrintWriter(dot));
        // Edges follow the order the rules were added, and addRules gives one edge per state; the
        // last edge has no semicolon.
        assertEquals(String.join(System.lineSeparator(), "digraph Machine {",
                "IDLE [label=\"enterIdle\\nIDLE\"];",
                "RUNNING [label=\"enterRunning\\nRUNNING\\nexitRunning\"];",
                "DONE [label=\"DONE\"];",
                "IDLE -> RUNNING [label=\"GO\"];",
                "RUNNING -> DONE [label=\"STOP\\nstop\"];",
                "RUNNING -> IDLE [label=\"RESET\"];",
                "DONE -> IDLE [label=\"RESET\"]",
                "}", ""), dot.toString());
    }
}
