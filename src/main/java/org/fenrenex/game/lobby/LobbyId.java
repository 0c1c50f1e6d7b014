/*
 * Immutable, serializable key for a lobby, made of a game, a name and an index. equals and
 * hashCode both use all three fields, and null strings are allowed, so two ids with the same
 * values match as map or set keys.
 */
package org.fenrenex.game.lobby;

import java.io.Serializable;

public class LobbyId implements Serializable {
    private static final long serialVersionUID = -2124040204733357197L;
    private final String game;
    private final String name;
    private final int index;

    public LobbyId(String game, String name, int index) {
        this.game = game;

        this.name = name;
        this.index = index;
    }

    public String getGame() {
        return game;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }
    
	@Override
	public int hashCode() {
		// Each field is folded in with the 31 multiplier. A null string adds 0, which agrees with
		// equals treating two null fields as equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((game == null) ? 0 : game.hashCode());
		result = prime * result + index;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the classes must match exactly, an instance of a subclass never equals a
		// LobbyId, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		LobbyId other = (LobbyId) obj;
		if (game == null) {
			if (other.game != null)
				return false;
		} else if (!game.equals(other.game))
			return false;
		if (index != other.index)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

    @Override
    public String toString() {
        return "TableId[game=" + game + ",name=" + name + ",index=" + index + "]";
    }
}
