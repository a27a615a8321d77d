/*
 * Holds the application's notification entries keyed by integer id, together with a bit mask of
 * global notification settings, behind a shared instance that is created on first use. The
 * constructor seeds ids 1 to 6 with NotificationDataResource entries. parse() rebuilds the table
 * from a MessageNode tree whose root is named "e", choosing a NotificationData class for each
 * child from its sound type, and then adds back any of ids 1 to 6 the tree lacked. serialize()
 * writes the current entries under a new "e" node, and getItemByPlayer finds the entry that owns a
 * given Media player.
 */
package com.garmeza.selrivel;

import com.codename1.media.Media;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NotificationDataList
{
    public static final int ENABLED                             = 0x0001;
    public static final int ENABLED_SOUND                       = 0x0002;
    public static final int ENABLED_VIBRATION                   = 0x0004;
    public static final int ENABLED_BACKLIGHT                   = 0x0008;
    /**
     * Combines all four flags: 0x1 | 0x2 | 0x4 | 0x8 = 0xF, which is 15.
     */
    public static final int SETTINGS_STANDARD = 0
                                              | NotificationDataList.ENABLED
                                              | NotificationDataList.ENABLED_SOUND
                                              | NotificationDataList.ENABLED_VIBRATION
                                              | NotificationDataList.ENABLED_BACKLIGHT
                                              ;

    protected static NotificationDataList instance;

    protected int settings = NotificationDataList.SETTINGS_STANDARD;
    /**
     * Hashtable enumeration order is not insertion order, so serialize() and getItemByPlayer visit
     * entries in no order set by addItem.
     */
    protected Hashtable<Integer, NotificationData> hashtable = null;

    public NotificationDataList()
    {
      hashtable = new Hashtable();

      // Each item is stored under its own getId(), because the single-argument addItem passes that
      // id on.
      addItem(new NotificationDataResource(1));
      addItem(new NotificationDataResource(2));
      addItem(new NotificationDataResource(3));
      addItem(new NotificationDataResource(4));
      addItem(new NotificationDataResource(5));
      addItem(new NotificationDataResource(6));
    }

    public NotificationData getItem(int id)
    {
        Integer key = new Integer(id);
        return hashtable.get(key);
    }

    public NotificationData addItem(NotificationData item)
    {
        if(item == null)
            return null;
        return addItem(item.getId(), item);
    }

    /**
     * A non-positive id falls back to the item's own id, and an existing entry with the same key
     * is replaced. The method returns null for a null item or when the put fails.
     */
    public NotificationData addItem(int id, NotificationData item)
    {
        if(item == null)
            return null;

        if(!Utilities.isIntegerPositive(id))
          id = item.getId();

        Integer key = new Integer(id);
        try
        {
            hashtable.put(key, item);
        }
        catch(Exception exception)
        {
            // Returning null instead of the item tells the caller that nothing was stored.
            item = null;
        }

        return item;
    }

    public NotificationData removeItem(int id)
    {
        Integer key = new Integer(id);
        return hashtable.remove(key);
    }

    public void clear()
    {
        hashtable.clear();
    }

    public boolean isEmpty()
    {
        return hashtable.isEmpty();
    }

    public int getCount()
    {
        return hashtable.size();
    }

    public NotificationData getItemByPlayer(Media player)
    {
        // Linear scan that returns the first entry whose player matches, or null if none does.
        Enumeration<NotificationData> enumeration = hashtable.elements();
        while(enumeration.hasMoreElements())
        {
            NotificationData item = enumeration.nextElement();
            if(item == null)
                continue;
            if(item.isPlayerEqual(player))
                return item;
        }

        return null;
    }

    public static NotificationDataList getInstance()
    {
        if(instance == null)
          instance = new NotificationDataList();
        return instance;
    }

    public MessageNode serialize()
    {
        MessageNode root = new MessageNode();
          root.setName("e");

        if(hashtable != null)
        {
            Enumeration<NotificationData> enumeration = hashtable.elements();
            while(enumeration.hasMoreElements())
            {
                NotificationData item = enumeration.nextElement();
                if(item == null)
                    continue;

                root.addChild(item.serialize());
            }
        }

        return root;
    }

    public boolean parse(MessageNode root)
    {
        // The table is emptied before the root is checked, so a null or wrongly named root leaves
        // the list empty and returns false.
        clear();
        if(root == null)
            return false;
        String name = root.getName().trim();
        if(Comparator.compare(name, "e") != 1)
            return false;

        int count = root.getChildCount();
        for(int index = 0; index < count; index++)
        {
            MessageNode node = root.getChild(index);
            if(node == null)
                continue;
            name = node.getName().trim();
            if(Utilities.isStringEmpty(name, false))
                continue;

            // This temporary object is parsed only to read the id and sound type; the node is then
            // parsed a second time into the class chosen below.
            NotificationData dataInfo = new NotificationData();
            if(dataInfo.parse(node) == false)
                continue;

            NotificationData dataParsed = null;
            int soundType = dataInfo.getSoundType();
            // Sound types 1 and 3 produce no object, so those nodes are skipped; if one of them
            // had an id from 1 to 6, the loop further down replaces it with the default resource.
            // Type 2 gives a NotificationDataResource, and any other type gives a plain
            // NotificationData.
            switch(soundType)
            {
                case 1:
                    dataParsed = null;
                    break;
                case 2:
                    dataParsed = new NotificationDataResource();
                    break;
                case 3:
                    dataParsed = null;
                    break;
                default:
                    dataParsed = new NotificationData();
                    break;
            }

            if(dataParsed != null)
                dataParsed.setId(dataInfo.getId());

            if((dataParsed == null) || (dataParsed.parse(node) == false))
                continue;

            addItem(dataParsed);
        }

        // Restore the standard items that were missing from the parsed data
        Vector vector = new Vector();
          vector.addElement(new Integer(1));
          vector.addElement(new Integer(2));
          vector.addElement(new Integer(3));
          vector.addElement(new Integer(4));
          vector.addElement(new Integer(5));
          vector.addElement(new Integer(6));

        Enumeration enumeration = vector.elements();
        while(enumeration.hasMoreElements())
        {
            // Auto-unboxing turns the stored Integer back into an int key for getItem.
            int id = (Integer)enumeration.nextElement();
            NotificationData item = getItem(id);
            if(item != null)
              continue;
            // The id is passed to the constructor, as in the constructor's seeding, so the
            // restored entry matches the default for that slot.
            addItem(new NotificationDataResource(id));
        }

        return true;
    }

    public int getSettings()
    {
        return settings;
    }

    public void setSettings(int settings)
    {
        // Negative values reset the mask to standard while 0 is kept, so -1 becomes 15 and 0 turns
        // every flag off.
        this.settings = settings < 0 ? SETTINGS_STANDARD : settings;
    }

    public void setSettings(String settings)
    {
        // SETTINGS_STANDARD is the fallback passed to stringToInteger, so text that does not parse
        // is meant to leave the standard value of 15.
        setSettings(Utilities.stringToInteger(settings, SETTINGS_STANDARD));
    }
}
