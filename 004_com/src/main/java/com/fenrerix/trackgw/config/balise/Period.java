/*
 * Holds a duration in seconds, parsed from "HH:MM" or "HH:MM:SS" text and printed back in the same
 * short or long form. A null string gives 0 seconds in the long form, and any field count other
 * than two or three raises a ParseException.
 */
package com.fenrerix.trackgw.config.balise;

import java.text.ParseException;

class Period {
	private boolean shortForm;
	private int seconds;

	public int value() {
		return seconds;
	}
	public Period(int value,boolean shortForm) {
		seconds = value;
		this.shortForm =  shortForm;
	}

	public Period(String val) throws ParseException {

		String[] tab;

		if (val == null) {
			seconds = 0;
			return;
		}

		tab = val.split(":");
		if (tab.length > 3 || tab.length < 2)
			throw new ParseException("Bad number of elements", 0);

		shortForm = (tab.length == 2);

		int hh = Integer.parseInt(tab[0]);
		int mm = Integer.parseInt(tab[1]);
		int ss = shortForm ? 0 : Integer.parseInt(tab[2]);
		seconds = ss + mm * 60 + hh * 3600;
	}

	@Override
	public String toString() {

		int ss = seconds % 60;
		int mm = (seconds / 60) % 60;
		// Hours wrap at 24, so 90000 s prints as 01:00 or 01:00:00; a non-numeric field in the
		// parser fails in Integer.parseInt instead.
		int hh = (seconds / 3600) % 24;
		return String.format(shortForm ? "%02d:%02d" : "%02d:%02d:%02d", hh, mm, ss);
	}
}
