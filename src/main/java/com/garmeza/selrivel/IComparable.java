/*
 * An item with a position that can be read and set, and fields that are looked up by name.
 */
package com.garmeza.selrivel;

public interface IComparable {

    int getPosition();

    void setPosition(int value);

    Object getField(String fieldName);
}
