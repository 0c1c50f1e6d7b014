/*
 * Base game options holding the seat count and a lazily created map of extras; concrete subclasses
 * must supply the variant id and storage id. equals and hashCode compare only these two fields,
 * and persistence and verification always answer true.
 */
package org.fenrenex.game.option;

import java.util.HashMap;
import java.util.Map;

public abstract class GameOptionsImpl extends OptionsImpl implements
        GameOptions, Cloneable {

    private static final long serialVersionUID = 7398306462679098582L;

    /**
     * Stays null until the first setExtra, so options that never set an extra carry no map and
     * never equal ones that did.
     */
    private Map<String, Object> extras;

    private int seatCount;

    public int getSeatCount() {
        return seatCount;
    }

    public void setSeatCount(int seatCount) {
        this.seatCount = seatCount;
    }

    @Override
    public GameOptions clone() {
        try {
            // Cloneable is implemented, so Object.clone copies all fields and does not throw; the
            // catch only satisfies the checked exception.
            GameOptionsImpl result = (GameOptionsImpl) super.clone();
            if (extras != null) {
                // Gives the copy its own map so setExtra on either object does not affect the
                // other; the values themselves are shared.
                result.extras = new HashMap<String, Object>();
                result.extras.putAll(extras);
            }
            return result;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public void setExtra(String key, Object object) {
        if (extras == null) {
            extras = new HashMap<String, Object>();
        }
        extras.put(key, object);
    }

    public Object getExtra(String key) {
        if (extras == null) {
            return null;
        }
        // A null return means either that the key was never set or that null was stored under it.
        return extras.get(key);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((this.extras == null) ? 0 : this.extras.hashCode());
        result = prime * result + this.seatCount;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GameOptionsImpl other = (GameOptionsImpl) obj;
        if (extras == null) {
            if (other.extras != null)
                return false;
        } else if (!extras.equals(other.extras))
            return false;
        if (seatCount != other.seatCount)
            return false;
        return true;
    }

    public boolean isPersistent() {
        return true;
    }
    
    public boolean verify() {
        return true;
    }

}
