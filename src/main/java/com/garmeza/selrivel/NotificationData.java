/*
 * Stores one notification's id and sound type, writes them as an i node and reads them back with
 * parse. The player is not serialized; isPlayerEqual matches it by reference and never matches
 * null.
 */
package com.garmeza.selrivel;

import com.codename1.media.Media;

/**
 * A notification setting: its id, the type of its sound and the player that plays it. It is kept
 * as &lt;i&gt;&lt;ni&gt;id&lt;/ni&gt;&lt;ns&gt;sound type&lt;/ns&gt;&lt;/i&gt;.
 */
public class NotificationData
{
    protected int id = 0;
    protected int soundType = 0;
    protected Media player = null;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getSoundType()
    {
        return soundType;
    }

    public void setPlayer(Media player)
    {
        this.player = player;
    }

    public boolean isPlayerEqual(Media player)
    {
        return (player != null) && (this.player == player);
    }

    public MessageNode serialize()
    {
        MessageNode node = new MessageNode();
          node.setName("i");
          node.addChild("ni", Integer.toString(getId()));
          node.addChild("ns", Integer.toString(getSoundType()));
        return node;
    }

    /**
     * Reads the id and the sound type; false without a positive id.
     */
    public boolean parse(MessageNode node)
    {
        // Without a node nothing changes and the result is false.
        if(node == null)
            return false;

        // Fields are not reset first, so a node without ns keeps the earlier sound type.
        int count = node.getChildCount();
        for(int index = 0; index < count; index++)
        {
            MessageNode child = node.getChild(index);
            // Names are trimmed and unknown children are skipped; a repeated ni or ns overwrites
            // the earlier value.
            String name = child.getName().trim();
            if(Comparator.compare(name, "ni") == 1)
                setId(Utilities.stringToInteger(child.getText(), 0));
            else if(Comparator.compare(name, "ns") == 1)
                soundType = Utilities.stringToInteger(child.getText(), 0);
        }

        return Utilities.isIntegerPositive(getId());
    }
}
