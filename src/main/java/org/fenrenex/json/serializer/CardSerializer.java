/*
 * Writes a Card as its toString text and rebuilds it with Card.stringToCard. Null is the default.
 */
package org.fenrenex.json.serializer;

import org.fenrenex.card.Card;
import org.fenrenex.json.AtomicSerializer;
import org.fenrenex.json.jsonorg.JSONException;

public class CardSerializer implements AtomicSerializer
{

	@Override
	public String serialize(Object value) throws JSONException
	{
		// Reading back works only if Card.stringToCard accepts exactly what toString produces.
		return ((Card) value).toString();
	}

	@Override
	public Object deserialize(String in, Class<?> cls) throws JSONException
	{
		return Card.stringToCard(in);
	}

	@Override
	public Object getDefaultValue()
	{
		return null;
	}
}
