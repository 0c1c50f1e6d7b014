package org.fenrenex.ai.expert;

import java.util.HashMap;
import java.util.Map;

public class FactSet<K>
{
	/**
	 * Starts empty, so get returns null for any key until the map holds it.
	 */
	private Map<K,Fact> facts = new HashMap<K,Fact>();
	
	public Fact get(K key)
	{
		return facts.get(key);
	}
}
