/*
 * Public model carrying one arbitrary data object; get and set synchronize on the instance, so
 * threads see the latest value.
 */
package org.fenrenex.gamestore.client;

import org.fenrenex.game.model.PublicModelImpl;

/**
 * Public model that holds a single data object.
 */
public class StrippedPublicModel extends PublicModelImpl
{
    private static final long serialVersionUID = 3648395311642425698L;

    private Object data;

    public synchronized void setData(Object data)
    {
        this.data = data;
    }

    public synchronized Object getData()
    {
        return data;
    }
}
