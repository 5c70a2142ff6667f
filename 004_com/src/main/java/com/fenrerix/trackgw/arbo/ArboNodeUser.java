/*
 * Tree node for a user account. The constructor copies the user's level, lock state, map,
 * language, mail, source IP, codes and flag bits into plain fields and turns null strings into
 * empty ones. equals compares these copies, updateFrom copies them from another node before the
 * base update, and getIcon lazily builds a UserIcon.
 */
package com.fenrerix.trackgw.arbo;

import com.fenrerix.neotrack.dto.TItemInfo;
import com.fenrerix.neotrack.dto.TUser;

import java.util.Date;

import javax.swing.Icon;

import proguard.annotation.Keep;
import proguard.annotation.KeepPublicProtectedClassMembers;

@Keep
@KeepPublicProtectedClassMembers
public class ArboNodeUser extends ArboNode {

	private static final long serialVersionUID = 1L;

	public int		level;
	public boolean	noDel = false;
	public boolean	noSupport = false;
	public boolean	noExport = false;
	public String	usermap;
	public String	userlang;
	public String	mail;
	public String	fromip = "";
	public String	passcode;
	public String   password;
	public boolean locked;
	private transient Icon icon = null;

	public ArboNodeUser(TUser u, boolean check, TItemInfo ii) {
		super(u, check, ii);
		level   = u.level;
		// Locked only while blockDate lies in the future; a past or null date leaves the account
		// unlocked.
		locked  = (u.blockDate!=null && u.blockDate.after(new Date()));
		usermap = ""+u.map;
		userlang= (u.lang==null)? "" : u.lang;
		mail    = (u.email==null) ? "" : u.email;
		fromip  = (u.fromip==null)? "":u.fromip;
		// Bits 1, 2 and 4 of u.flags map to noDel, noSupport and noExport; for example flags 5
		// sets noDel and noExport.
		noDel = (u.flags & 1)!= 0;
		noSupport= (u.flags & 2)!= 0;
		noExport= (u.flags & 4)!= 0;
		passcode= u.passcode;
		password= u.password;
	}

	@Override
	public boolean equals(Object o) {
		// password is not compared.
		if (!(o instanceof ArboNodeUser)) return false;
		if (!super.equals(o))                return false;
		ArboNodeUser ne = (ArboNodeUser)o;
		if (!stringEquals(passcode, ne.passcode))          return false;
		if (level!=ne.level) 			 return false;
		if (!stringEquals(usermap, ne.usermap))            return false;
		if (!stringEquals(userlang, ne.userlang))          return false;
		if (!stringEquals(mail, ne.mail))                  return false;
		if (locked!=ne.locked)           return false;
		if (!stringEquals(fromip, ne.fromip))              return false;
		if (noDel!=ne.noDel || noSupport!=ne.noSupport || noExport!=ne.noExport) return false;
		return true;
	}

	@Override
	public void updateFrom(ArboNode n) {
		// n must be an ArboNodeUser.
		ArboNodeUser u = (ArboNodeUser)n;
		// Every field is copied before the base update, including password, which equals does not
		// compare.
		this.passcode = u.passcode;
		this.password = u.password;
		this.level = u.level;
		this.usermap = u.usermap;
		this.userlang = u.userlang;
		this.mail = u.mail;
		this.locked = u.locked;
		this.fromip = u.fromip;
		this.noDel = u.noDel;
		this.noSupport = u.noSupport;
		this.noExport = u.noExport;
		super.updateFrom(n);
	}
	@Override
	public Icon getIcon() {
		// Built on first use and reused; as a transient field it is rebuilt after deserialization.
		if (icon==null)
			icon = new UserIcon(this);
			return icon;
	}

}
