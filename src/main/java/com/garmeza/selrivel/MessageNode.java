/*
 * A simple XML element tree used both for building messages and for holding parsed replies.
 * Children keep their insertion order, which is also the order in which they are written.
 */
package com.garmeza.selrivel;

import java.util.Vector;

/**
 * An XML element: a name, its text and its child elements.
 */
public class MessageNode {

    protected String name = "";
    /**
     * Null means no text, and serializeXML then writes nothing for it.
     */
    protected String text = null;
    protected Vector<MessageNode> children = new Vector<MessageNode>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void addChild(MessageNode child) {
        children.addElement(child);
    }

    public void addChild(String name, String text) {
        MessageNode child = new MessageNode();
        child.setName(name);
        child.setText(text);
        addChild(child);
    }

    public int getChildCount() {
        return children.size();
    }

    public MessageNode getChild(int index) {
        // An out-of-range index gives null instead of throwing.
        if ((index < 0) || (index >= children.size())) {
            return null;
        }

        return children.elementAt(index);
    }
}
