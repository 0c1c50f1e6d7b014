/*
 * Records, for each concluded fact, a tree explaining which rule set it and from which premises.
 * trackOrigin turns the rule's premise expression into records by walking its premises down to
 * facts. It links in the stored record of any fact concluded earlier and stores the result keyed
 * by fact, and getOrigin reads it back for tracing.
 */
package org.fenrenex.ai.expert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OriginTracker {

    public class OriginRecord {
        private final String name;
        private final String rule;
        /**
         * A snapshot of the belief when the record was built; later changes to the fact do not
         * show here.
         */
        private final float believe;
        private final List<OriginRecord> origins;

        public OriginRecord(String name, String rule, float believe, List<OriginRecord> origins) {
            this.name = name;
            this.rule = rule;
            this.believe = believe;
            this.origins = origins;
        }

        public String getName() {
            return name;
        }

        public String getRule() {
            return rule;
        }

        public float getBelieve() {
            return believe;
        }

        public List<OriginRecord> getOrigins() {
            return origins;
        }

    }

    private final Map<Fact, OriginRecord> originTable = new HashMap<>();

    public void trackOrigin(String rule, FactExpression fact, Fact result) {
        final OriginRecord origin = findOrigin(rule, fact);

        final OriginRecord resultRecord = new OriginRecord(result.toString(), rule, result.getBelieve(), Collections.singletonList(origin));

        // Replaces any earlier record for this fact, while records already linking to the old one
        // keep it.
        originTable.put(result, resultRecord);
    }

    private OriginRecord findOrigin(String rule, FactExpression fact) {
        if (fact instanceof Fact) {
            final Fact f = (Fact) fact;
            final OriginRecord originRecord = originTable.get(f);
            if (originRecord != null)
                return originRecord;
            else
                return new OriginRecord(fact.toString(), rule, f.getBelieve(), null);
        } else {
            final String name = fact.toString();
            final List<FactExpression> premises = fact.getPremises();
            List<OriginRecord> origins = new ArrayList<>();
            for (FactExpression p : premises) {
                origins.add(findOrigin(rule, p));
            }
            return new OriginRecord(name, rule, fact.getBelieve(), origins);
        }
    }

    public OriginRecord getOrigin(Fact factToTrace) {
        return originTable.get(factToTrace);
    }

}
