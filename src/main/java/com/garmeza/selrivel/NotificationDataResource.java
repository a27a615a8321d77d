/*
 * Sets sound type 2 at construction; a later parse with an ns child can still overwrite it.
 */
package com.garmeza.selrivel;

/**
 * A notification that plays the app's own sound for its id (sound type 2).
 */
public class NotificationDataResource extends NotificationData
{
    public NotificationDataResource()
    {
        soundType = 2;
    }

    public NotificationDataResource(int id)
    {
        this();
        setId(id);
    }
}
