/*
 * Tree node for a geofence item; it builds a Geofence from the item's definition and uses it for
 * the node's icon and for equality.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.neotrack.dto.TGeofence;
import com.fenrerix.neotrack.dto.TItemInfo;
import com.fenrerix.trackgw.Geofence;

import javax.swing.Icon;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public class ArboNodeGeofence extends ArboNode
{
    private static final long serialVersionUID = 1L;
    protected Geofence geofence;
    
    public ArboNodeGeofence(TGeofence i,  boolean checkbox, TItemInfo info)
    {
        super(i, checkbox, info);
        // The Geofence is built once here; later item changes reach it only through updateFrom or
        // setGeofence.
        geofence = new Geofence(i.definition);
    }

    /**
     * Uses the Geofence's own icon and bypasses the cached TaggedIcon of the base class.
     */
    public Icon getIcon()
    {
        return geofence.getIcon();
    }
    
    public Geofence getGeofence()
    {
        return geofence;
    }
    
    public void setGeofence(Geofence g)
    {
        geofence = g;
    }

    public boolean equals(Object node)
    {
        if (!(node instanceof ArboNodeGeofence)) return false;
        if (!super.equals(node)) return false;
        ArboNodeGeofence n = (ArboNodeGeofence)node;
        // Equality also depends on the Geofence objects comparing equal.
        return geofence.equals(n.getGeofence());
    }

    /**
     * The argument must be an ArboNodeGeofence; its Geofence instance is shared, not rebuilt.
     */
    public void updateFrom(ArboNode node)
    {
        geofence = ((ArboNodeGeofence)node).getGeofence();
        super.updateFrom(node);
    }
}
