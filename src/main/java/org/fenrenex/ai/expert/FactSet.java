package org.fenrenex.ai.expert;

import java.util.Map;

public class FactSet<K>
{
	/**
	 * Never assigned here, so get fails until the map is set.
	 */
	private Map<K,Fact> facts;
	
	public Fact get(K key)
	{
		return facts.get(key);
	}
}
