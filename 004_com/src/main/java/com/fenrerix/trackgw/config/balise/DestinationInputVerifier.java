/*
 * Swing input verifier for destination fields that passes the check to the owning SheetSms and its
 * contact syntax rules.
 */
package com.fenrerix.trackgw.config.balise;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

class DestinationInputVerifier extends InputVerifier
{
	private SheetSms sms;

	DestinationInputVerifier(SheetSms sms)
	{
		this.sms = sms;
	}

	@Override
	public boolean verify(JComponent comp)
	{
		return sms.checkContactSyntax((JTextField) comp);
	}

}
