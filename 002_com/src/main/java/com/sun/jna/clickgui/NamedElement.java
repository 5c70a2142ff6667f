package com.sun.jna.clickgui;

import com.sun.jna.clickgui.widget.impl.Element;

class NamedElement extends Element
{
    final ClickGui host;
    
    NamedElement(final ClickGui host, final String name) {
        super(name);
        this.host = host;
    }
}
