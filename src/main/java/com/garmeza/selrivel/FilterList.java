/*
 * Gives the one shared filter object for the order list, created on first request; isVisible
 * always answers true.
 */
package com.garmeza.selrivel;

/**
 * The filters of the order list.
 */
public class FilterList {

    protected static FilterList instance;

    public static FilterList getInstance() {
        if (instance == null) {
            instance = new FilterList();
        }

        return instance;
    }

    public boolean isVisible() {
        return true;
    }
}
