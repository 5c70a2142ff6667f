package com.sun.jna.clickgui;

import com.sun.jna.clickgui.widget.impl.Element;

class ConstructedElement extends Element
{
    final ClickGui host;
    
    private ConstructedElement(final ClickGui host) {
        super();
        this.host = host;
    }
    
    private ConstructedElement(final ClickGui host, final String name) {
        super(name);
        this.host = host;
    }
    
    ConstructedElement(final ClickGui host, final String name, final ColorStatusElement tag) {
        this(host, name);
    }
}
