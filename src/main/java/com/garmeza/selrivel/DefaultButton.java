/*
 * A Button whose icon comes from a material font glyph and which carries an arbitrary value for
 * its listeners to read back.
 */
package com.garmeza.selrivel;

import com.codename1.ui.Button;
import com.codename1.ui.FontImage;

/**
 * A button with a material icon and a value that its form keeps on it.
 */
public class DefaultButton extends Button {

    protected Object value = null;

    public DefaultButton(String text) {
        super(text);
    }

    public DefaultButton(String text, char icon) {
        super(text);
        setIcon(icon);
    }

    public void setIcon(char icon) {
        // The icon is drawn with the unselected style as it stands at this call.
        setIcon(FontImage.createMaterial(icon, getUnselectedStyle()));
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
