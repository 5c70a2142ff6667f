/*
 * Tree node for a SIM card. The constructor turns the maintenance end attribute into a warning
 * bit, and getBaseIcon and getTags derive the icon and its tags from the billing plan, the status
 * attributes and the SIM state code. equals compares the SIM's identifiers, unit arrays and last
 * check time, so a change in any of them makes two nodes differ, and updateFrom takes over the
 * other node's SIM object.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.neotrack.dto.TItemInfo;
import com.fenrerix.neotrack.dto.TSimCard;
import com.fenrerix.trackgw.TrackGW;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public class ArboNodeSimcard extends ArboNode implements TaggedIcon.TaggableIcon {

	private static final long serialVersionUID = 1L;
	public TSimCard sim;
	private transient Icon icon = null;
	/**
	 * Holds at most ArboNodeModule.FLAG_WARNING30, set once in the constructor.
	 */
	private int flags;
	
	/**
	 * Shared images loaded once with the class and chosen by getBaseIcon.
	 */
	private static ImageIcon sim2016Icon = ImageLoader.createImageIcon("simcard-lc.png");
	private static ImageIcon sim2019Icon = ImageLoader.createImageIcon("simcard-eu.png");
	private static ImageIcon sim2017SaelsiIcon = ImageLoader.createImageIcon("simcard-saelsi.png");

	public ArboNodeSimcard(TSimCard c, boolean check, TItemInfo ii) {
		super(c, check, ii);
		sim = c;
		flags = 0;
		Map<String,String> attr = item.attributes;
		if (attr==null)
			attr = TrackGW.Request.Service.getItemAttributes(id);
		String mstext = attr.get("sa.subscription.maintenanceEnd");
		long ms = 0;

		// Warn 30 days before the maintenance end
		if (mstext!=null && (ms=Long.parseLong(mstext)) != 0) {
			// Example: for an end date of 20 May checked on 25 April, 20 April is past, so the
			// warning bit is set.
			Date now = new Date();
			Calendar c1 = Calendar.getInstance();
			c1.setTimeInMillis(ms);
			c1.add(Calendar.DAY_OF_MONTH, -30);
			if (c1.getTime().before(now)) {
				flags |= ArboNodeModule.FLAG_WARNING30;
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ArboNodeSimcard)) return false;
		if (!super.equals(o))                return false;
		ArboNodeSimcard ne = (ArboNodeSimcard)o;
		if (!stringEquals(sim.ccid,      ne.sim.ccid))      return false;
		if (!stringEquals(sim.imsi,      ne.sim.imsi))      return false;
		if (!stringEquals(sim.creditId,  ne.sim.creditId))  return false;
		// Unit arrays are compared element by element, not by reference.
		if (!Arrays.equals(sim.limitUnits,  ne.sim.limitUnits)) return false;
		if (!Arrays.equals(sim.usedUnits,   ne.sim.usedUnits))  return false;
		if (!Arrays.equals(sim.reportUnits, ne.sim.reportUnits))return false;
		if (!stringEquals(sim.pukCode,   ne.sim.pukCode))   return false;
		if (!Objects.equals(sim.lastChecked, ne.sim.lastChecked)) return false;
		return true;
	}

	@Override
	public void updateFrom(ArboNode n) {
		// The SIM is replaced before the base update; n must be an ArboNodeSimcard, or the cast
		// throws.
		sim = ((ArboNodeSimcard)n).sim;
		super.updateFrom(n);
	}

	@Override
	public Icon getBaseIcon() { 
		String billingplan = null;
		if (item.attributes != null) {
			billingplan = item.attributes.get("sa.simcard.billplan");
		}
		// The status profile is tested before the billing plan, so it wins when both match.
		if (item.attributes != null && "M2017-SAELSI".equals(item.attributes.get("sa.status.profile")))
			return sim2017SaelsiIcon;
		if (billingplan != null && billingplan.equals("sfr-2019"))
			return sim2019Icon;
		if (billingplan != null && billingplan.equals("sfr-2016"))
			return sim2016Icon;
		return super.getBaseIcon();
	}

	@Override
	public Icon getIcon() {
		if (icon==null)
			icon = new TaggedIcon(this);
		return icon;
	}
	@Override
	public int getTags() {
		String status = null;
		if (item.attributes != null)
			status = item.attributes.get("sa.status.status");

		// Only the first letter of the status counts: 'H' sets the red alert, and a missing or
		// empty status becomes '-', which sets no tag.
		char blocop = ((status!=null) && (status.length()>0)) ? status.charAt(0) : '-';
		int tags = (blocop=='H') ? TaggedIcon.TAG_RED_ALERT : 0;
		tags = tags | ((flags & ArboNodeModule.FLAG_WARNING30)!=0 ? TaggedIcon.TAG_ALERT : 0);

		// The no-SMS tag also needs a billing plan; for example simState 0x103 with a plan gives
		// TAG_NO_SMS and TAG_PARKING, and 0x100 gives TAG_NO_SMS and TAG_SIMCLOSED because its low
		// byte is 0.
		String billingplan = null;
		if (item.attributes != null)
			billingplan = item.attributes.get("sa.simcard.billplan");
		
		// High bits of simState hold the SMS state, the low byte the line state
		if (((sim.simState & ~0xff )==0x100) && billingplan != null) tags = tags | TaggedIcon.TAG_NO_SMS;
		if (((sim.simState & 0xff) ==0x3)    ) tags = tags | TaggedIcon.TAG_PARKING;
		if (((sim.simState & 0xff) ==0  )    ) tags = tags | TaggedIcon.TAG_SIMCLOSED;
		
		return tags;
	}

}
