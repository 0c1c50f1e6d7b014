/*
 * Identifies a table by its lobby and an index within that lobby; instances are immutable and
 * serializable, and equality compares both fields.
 */
package org.fenrenex.game.table;

import java.io.Serializable;

import org.fenrenex.game.lobby.LobbyId;

public class TableId implements Serializable {

	private static final long serialVersionUID = 4154818950792106576L;

	private final LobbyId lobbyId;
	private final int index;
	private final int hashCode;
	
	public TableId(LobbyId lobbyId, int index) {
		this.lobbyId = lobbyId;
		this.index = index;
		// The hash is computed once, which holds because both fields are final. Example: index 2
		// with a null lobby gives 31*(31*1+2) = 1023.
		this.hashCode = calcHashCode();
	}

	private int calcHashCode() {
		int prime = 31;
		int result = 1;
				
		result = prime * result + index;
		result = prime * result + ((lobbyId == null) ? 0 : lobbyId.hashCode());
		return result;
	}

	public LobbyId getLobbyId() {
		return lobbyId;
	}

	public int getIndex() {
		return index;
	}


	@Override
	public int hashCode() {
		return this.hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null) {
			return false;
		}
		
		// Exact class match, so an instance of a subclass never equals a TableId.
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		TableId other = (TableId) obj;
		if (index != other.index) {
			return false;
		}
		
		if (lobbyId == null) {
			if (other.lobbyId != null) {
				return false;
			}
		} else if (!lobbyId.equals(other.lobbyId)) {
			return false;
		}
		
		return true;
	}

	@Override
	public String toString() {
		return "TableId[lobby=" + lobbyId + ",index=" + index + "]";
	}
	
	

}
