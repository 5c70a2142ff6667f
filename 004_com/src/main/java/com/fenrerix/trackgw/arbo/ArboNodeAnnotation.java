/*
 * Tree node for a map annotation; it keeps the annotation item in a typed field and adds its
 * position and parent to the base identity checks.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.neotrack.dto.TItemInfo;
import com.fenrerix.neotrack.dto.TMapAnnotation;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public class ArboNodeAnnotation extends ArboNode 
{
    private static final long serialVersionUID = 1L;
    public TMapAnnotation annot;
    
    public ArboNodeAnnotation(TMapAnnotation i, boolean checkbox, TItemInfo info)
    {
        super(i, checkbox, info);
        annot = i;
    }

    public TMapAnnotation getAnnotation()
    {
        return annot;
    }
    
    /**
     * Also requires exact latitude and longitude equality and equal parent ids, and annot.parentId
     * must be non-null.
     */
    public boolean equals(Object node)
    {
        if (!(node instanceof ArboNodeAnnotation)) return false;
        if (!super.equals(node)) return false;
        ArboNodeAnnotation n = (ArboNodeAnnotation)node;
        return (
                (annot.latitude==n.annot.latitude) &&
                (annot.longitude==n.annot.longitude) &&
                (annot.parentId.equals(n.annot.parentId))
                );
    }

    /**
     * The argument must be an ArboNodeAnnotation; the annotation reference is swapped before the
     * base fields are copied.
     */
    public void updateFrom(ArboNode node)
    {
        annot = ((ArboNodeAnnotation)node).annot;
        super.updateFrom(node);
    }
}
