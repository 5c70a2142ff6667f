/*
 * Collects key/value properties and turns throwables into an XML report, which it prints to stderr
 * and POSTs over HTTPS. The static instance, set by registerExceptionHandler or createReporter, is
 * the shared target: setInfo, reportCrash and every other reporter's handle go through it. Until
 * an instance exists, setInfo only prints and reportCrash does nothing.
 */
package com.fenrerix.common;

import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class CrashReporter implements Thread.UncaughtExceptionHandler
{
	private Hashtable<String, String> properties = new Hashtable<String, String>();
	private static CrashReporter instance = null;
	private String appName;
	
	public static void setInfo(String key, String value)
	{
		if (instance != null)
			instance.properties.put(key, value);

		System.out.println("REPORT-INFO:" + key + ":" + value);
	}

	public void setProperty(String key, String value)
	{
		properties.put(key, value);
	}
	
	public void uncaughtException(Thread thread, Throwable t)
	{
		handle(t);
	}

	public void handle(Throwable t)
	{
		// A reporter that is not the shared instance hands the throwable to the instance, so
		// properties added through setInfo appear in every report.
		if (instance != null && this != instance) {
			instance.handle(t);
			return;
		}
		// Ignore definitively
		if (t instanceof ThreadDeath)
			return;

		try {
			StringWriter sw = new StringWriter();
			// The report holds the app name, then each property as an escaped attribute pair, then
			// the stack trace inside an unescaped CDATA block.
			sw.write("<xml><app>"+escapeXml(appName)+"</app>\r\n<properties>");
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				sw.write("<property name=\""+escapeXml(entry.getKey())+"\" value=\""+escapeXml(entry.getValue())+"\" />");
			}
			sw.write("</properties>\r\n<trace><![CDATA[\r\n");
			t.printStackTrace(new PrintWriter(sw, true));
			sw.write("]]></trace>\r\n</xml>\r\n");
			sendReport(sw.toString());
		} catch (Throwable e) {
			// Errors while building or sending a report are printed here rather than propagated
			// out of the handler.
			e.printStackTrace();
		}
	}

	// Escape text for use in XML content and attribute values
	private static String escapeXml(String s)
	{
		// String.valueOf turns a null appName into the text null. The & is replaced first so the
		// entities added afterwards are not escaped again.
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static void reportCrash(Throwable e)
	{
		if (instance != null)
			instance.handle(e);
	}

	void sendReport(String xml)
	{
		try {
			System.err.println(xml);
			URL url = new URL("https://crash-reports.example/JavaCrash.php");
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type","text/xml");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 1 second connect and read timeouts.
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(1000);
			conn.connect();
	
			DataOutputStream os = new DataOutputStream(conn.getOutputStream());	
			if (xml != null)
				os.writeBytes(xml);
	
			os.flush();
			os.close();
			
			try {
				// Reading the response completes the exchange. If that fails, the status code and
				// message are printed instead.
				conn.getInputStream().close();
			} catch (Exception e) {
				System.err.print("Code:" + conn.getResponseCode() + " Mes:" + conn.getResponseMessage());
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void registerExceptionHandler(String appName)
	{
		// The new reporter becomes both the JVM-wide default uncaught-exception handler and the
		// shared instance.
		Thread.setDefaultUncaughtExceptionHandler(instance = new CrashReporter());
		instance.appName = appName;
		System.setProperty("sun.awt.exception.handler", CrashReporter.class.getName());
	}
	
	public static CrashReporter createReporter(String appName)
	{
		CrashReporter r = new CrashReporter();
		r.appName = appName;
		instance = r;
		return r;
	}
}
