/*
 * Checks a small rule set on InferenceEngine in which a conclusion of one rule (canRuff) becomes a
 * premise of another (lead_trump). The test sets beliefs on the premise facts, calls infer() and
 * reads back each conclusion's belief. It also reads the trace, which names the rule behind every
 * step. It then calls reset() and runs the rules again with other premises, so the else branch of
 * lead_trump is taken.
 */
package org.fenrenex.ai.expert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InferenceEngineTest {

    /** The caller's rules for a card lead; lead_trump needs what can_ruff concludes. */
    public static class LeadRules extends InferenceEngine {
        final Fact voidInSuit = new Fact("voidInSuit");
        final NumberFact trumps;
        final Fact partnerBid = new Fact("partnerBid");
        final Fact canRuff = new Fact("canRuff");
        final Fact leadTrump = new Fact("leadTrump");
        final Fact leadPartnerSuit = new Fact("leadPartnerSuit");

        /**
         * trumps is built per instance from the count, so greater and equal compare that count
         * with their constant.
         */
        LeadRules(int trumpCount) {
            trumps = new NumberFact("trumps", trumpCount);
        }

        public void rule_can_ruff() {
            // With voidInSuit believed and 2 trumps, greater(trumps, 0) holds, the AND is 1.0, and
            // canRuff is concluded at 1.0.
            if (fact(and(voidInSuit, greater(trumps, 0)))) {
                conclude(canRuff);
            }
            end();
        }

        public void rule_lead_trump() {
            // For 2 trumps equal(trumps, 5) is 0.0, but canRuff at 1.0 lifts the OR to 1.0;
            // leadTrump then takes 0.8, the weight given to conclude.
            if (fact(or(canRuff, equal(trumps, 5)))) {
                conclude(leadTrump, 0.8f);
            } else if (fact(is(partnerBid))) {
                conclude(leadPartnerSuit);
                end();
            }
            end();
        }
    }

    @Test
    public void rulesChainToConclusionsAndTraceTheirOrigins() {
        LeadRules rules = new LeadRules(2);
        rules.voidInSuit.setBelieve(true);
        rules.infer();
        assertTrue(rules.canRuff.isBelieve());
        assertEquals(0.8f, rules.leadTrump.getBelieve(), 0.0001f);
        assertFalse(rules.leadPartnerSuit.isBelieve());
        // Each trace line is the rule name, then the fact indented two spaces per level below the
        // conclusion, then its belief.
        assertEquals("lead_trump                    leadTrump -> 0.8\n"
                + "lead_trump                      OR -> 1.0\n"
                + "can_ruff                          canRuff -> 1.0\n"
                + "can_ruff                            AND -> 1.0\n"
                + "can_ruff                              voidInSuit -> 1.0\n"
                + "can_ruff                              GREATER -> 1.0\n"
                + "can_ruff                                trumps -> 1.0\n"
                + "can_ruff                                number -> 1.0\n"
                + "lead_trump                        EQUAL -> 0.0\n"
                + "lead_trump                          trumps -> 1.0\n"
                + "lead_trump                          number -> 1.0\n", rules.traceToString(rules.leadTrump));

        // no void: the else branch rests on the negated premise
        rules.reset();
        rules.voidInSuit.setBelieve(false);
        rules.partnerBid.setBelieve(true);
        // Without a void canRuff stays unbelieved, so the OR fails and partnerBid leads to
        // leadPartnerSuit.
        rules.infer();
        assertFalse(rules.canRuff.isBelieve());
        assertEquals(0.0f, rules.leadTrump.getBelieve(), 0.0f);
        assertTrue(rules.leadPartnerSuit.isBelieve());
        // The else branch's trace holds the failed if premise negated, as a NOT at 1.0.
        assertTrue(rules.traceToString(rules.leadPartnerSuit).contains("  NOT -> 1.0\n"));
    }
}
