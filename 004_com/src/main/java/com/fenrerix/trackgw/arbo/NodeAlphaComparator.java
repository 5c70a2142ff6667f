/*
 * Orders nodes by name ignoring case; searchNodes uses it to sort its results.
 */
package com.fenrerix.trackgw.arbo;

import java.util.Comparator;

class NodeAlphaComparator implements Comparator<ArboNode> {
    NodeAlphaComparator(ArboTreeModel model) {
    }

    public int compare(ArboNode node1, ArboNode node2) {
        return node1.name.compareToIgnoreCase(node2.name);
    }
}
