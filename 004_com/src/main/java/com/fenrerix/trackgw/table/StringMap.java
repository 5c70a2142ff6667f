/*
 * Pairs a name with an index so that toString shows the localized text for key
 * StringMap.<name>.<index>, or the bare index number if the lookup throws.
 */
package com.fenrerix.trackgw.table;

import java.util.ResourceBundle;

public class StringMap {
    public StringMap(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String toString() {
        try {
            return bundle.getString("StringMap." + name + "." + index);
        } catch (Exception e) {
            return String.valueOf(index);
        }
    }

    private String name;
    private int index;
    private static ResourceBundle bundle = ResourceBundle.getBundle("com.fenrerix.trackgw.lang.default");
}
