/*
 * Tree node for a credit item; it keeps the item in a typed field so equals and updateFrom can use
 * its unit counts.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.neotrack.dto.TCredit;
import com.fenrerix.neotrack.dto.TItemInfo;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public class ArboNodeCredit extends ArboNode
{
    public TCredit credit;
    private static final long serialVersionUID = 1L;

    public ArboNodeCredit(TCredit i,  boolean checkbox, TItemInfo info) {
        super(i, checkbox, info);
        credit = i;
    }

    /**
     * Beyond the base identity, the nodes differ when either the total or the used units differ,
     * so a change in usage counts as a change.
     */
    public boolean equals(Object node)
    {
        if (!(node instanceof ArboNodeCredit)) return false;
        if (!super.equals(node)) return false;
        ArboNodeCredit n = (ArboNodeCredit)node;
        return (
                credit.totalUnits==n.credit.totalUnits &&
                credit.usedUnits==n.credit.usedUnits
                );
    }

    /**
     * The argument must be an ArboNodeCredit.
     */
    public void updateFrom(ArboNode node)
    {
        credit = ((ArboNodeCredit)node).credit;
        super.updateFrom(node);
    }
}
