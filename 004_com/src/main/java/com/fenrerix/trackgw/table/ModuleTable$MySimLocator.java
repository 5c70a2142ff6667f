package com.fenrerix.trackgw.table;

import com.fenrerix.neotrack.dto.TModule;
import com.fenrerix.trackgw.map.MapObjectSet;
import com.fenrerix.trackgw.simcard.SimLocator;

class ModuleTable$MySimLocator extends SimLocator
{
	private ModuleTable owner;
	ModuleTable$MySimLocator(ModuleTable owner, TModule mlist[], MapObjectSet mapSet, String mapText)
	{
		super(mlist, mapSet, mapText);
		this.owner = owner;
	}
	
	@Override
	protected void done()
	{
		// After the base work finishes, the toolbar's sim position action is enabled again.
		super.done();
		owner.toolbar.simPosEnabled(true);
	}
}
