/*
 * Writes a Cards list as one string from its toString() and reads such a string back through the
 * Cards string constructor; any other input falls back to ListSerializer.
 */
package org.fenrenex.json;

import java.lang.reflect.Type;
import java.util.List;

import org.fenrenex.card.Cards;
import org.fenrenex.json.jsonorg.JSONException;

/**
 * A class that converts a list of cards to a single string and back.
 */
public class CardListSerializer extends ListSerializer
{

    public CardListSerializer(JSonMapper mapper)
    {
        super(mapper);
    }

    @Override
    protected Object serializeElements(List<?> list, Type declaredType) throws JSONException
    {
        // The list must be a Cards instance, or the cast throws ClassCastException.
        return ((Cards) list).toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void deserializeElements(Object elem, List target, Type declaredType)
            throws JSONException
    {
        if (elem instanceof String && target instanceof Cards) {
            target.addAll(new Cards((String) elem));
        }
        else {
            super.deserializeElements(elem, target, declaredType);
        }
    }

}
