package com.mivorio.dev86290.app218177;

import java.util.List;

/**
 * Notified when the items of a list change.
 */
public interface ItemsChangedListener
{
    /**
     * Receives both the previous and the new item lists in one call.
     */
    public void onItemsChanged(List oldItems, List newItems);
}
