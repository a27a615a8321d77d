/*
 * Keeps the known orders in one shared table keyed by order id.
 */
package com.garmeza.selrivel;

import java.util.Enumeration;
import java.util.Hashtable;

public class OrderDataList {

    protected static OrderDataList instance;
    protected Hashtable<Integer, OrderData> hashtable = new Hashtable<Integer, OrderData>();

    public static OrderDataList getInstance() {
        if (instance == null) {
            instance = new OrderDataList();
        }

        return instance;
    }

    public OrderData addItem(OrderData item) {
        if (item == null) {
            return null;
        }

        // An item whose id is already present replaces the older one.
        hashtable.put(new Integer(item.getId()), item);
        return item;
    }

    public OrderData removeItem(int id) {
        // Returns the removed order, or null when the id was not present.
        return hashtable.remove(new Integer(id));
    }

    /**
     * The running order, or null when no order runs.
     */
    public OrderData getRunningItem() {
        // Hashtable order is unspecified, so when several orders are running, any one of them may
        // be returned.
        Enumeration<OrderData> enumeration = hashtable.elements();
        while (enumeration.hasMoreElements()) {
            OrderData item = enumeration.nextElement();
            if (item.isRunning()) {
                return item;
            }
        }

        return null;
    }
}
