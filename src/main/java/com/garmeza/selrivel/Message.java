/*
 * Builds outgoing server messages and turns them into a MessageNode tree, which
 * PlatformUtilities.serializeXML can write as text.
 */
package com.garmeza.selrivel;

/**
 * A message for the dispatch server: a type, an optional text and an optional data node. It is
 * serialized as &lt;m&gt;&lt;t&gt;type&lt;/t&gt;&lt;x&gt;text&lt;/x&gt;&lt;d&gt;data&lt;/d&gt;&lt;/m&gt;.
 */
public class Message {

    protected int type = 0;
    protected String text = null;
    protected MessageNode dataNode = null;

    public static Message createMessage(int type) {
        Message message = new Message();
        message.type = type;
        return message;
    }

    public void setText(String text) {
        this.text = text;
    }

    public MessageNode getDataNode() {
        return dataNode;
    }

    public void setDataNode(MessageNode dataNode) {
        this.dataNode = dataNode;
    }

    /**
     * A new root is built on each call, but the data node itself is attached and may be renamed,
     * so the same node ends up shared with the returned tree.
     */
    public MessageNode serialize() {
        MessageNode root = new MessageNode();
        root.setName("m");
        root.addChild("t", Integer.toString(type));
        // A null text adds no x child, so a type 7 message with nothing else gives
        // <m><t>7</t></m>.
        if (text != null) {
            root.addChild("x", text);
        }
        if (dataNode != null) {
            // A data node without a name of its own is written as "d".
            if (Utilities.isStringEmpty(dataNode.getName(), true)) {
                dataNode.setName("d");
            }
            root.addChild(dataNode);
        }

        return root;
    }
}
