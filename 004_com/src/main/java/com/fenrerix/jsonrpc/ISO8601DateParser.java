/*
 * Converts between ISO 8601 text and Date by rewriting the zone suffix into the GMT-prefixed form
 * that the z letter of SimpleDateFormat reads and writes.
 */
package com.fenrerix.jsonrpc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ISO8601DateParser {
	
	public static Date parse(String d) throws ParseException {
		SimpleDateFormat m_ISO8601Local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
		String dz;
		// A trailing Z becomes GMT-00:00; any other input must end in a six-character offset, so a
		// text ending .000+02:00 is parsed as .000GMT+02:00.
		if (d.endsWith("Z")) {
			dz = d.substring(0, d.length()-1) +"GMT-00:00";
		} else {
			String d1 = d.substring(0, d.length()-6);
			String sLastEleven = d.substring(d.length()-6, d.length());
			dz = d1 +"GMT"+ sLastEleven;
		}
		return m_ISO8601Local.parse(dz);
	}

	
	public static String toString(Date d) {
		SimpleDateFormat m_ISO8601Local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
		// "GMT+00:00" makes z print the 9 characters that are cut off below.
		m_ISO8601Local.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String f = m_ISO8601Local.format(d);		
        // This keeps everything before the zone and then appends its last six characters, +00:00.
        String sLastEleven = f.substring(0, f.length() - 9);
        String result = sLastEleven + f.substring( f.length() - 6, f.length() );
        result = result.replaceAll("UTC", "+00:00");
        return result;
	}
}
