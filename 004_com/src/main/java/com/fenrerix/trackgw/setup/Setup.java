package com.fenrerix.trackgw.setup;

import com.fenrerix.common.ImageLoader;
import com.fenrerix.common.Utilities;
import com.fenrerix.trackgw.MainApplet;
import com.fenrerix.trackgw.TrackGW;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.CodeSigner;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;
import javax.swing.filechooser.FileSystemView;

import mslinks.ShellLink;

/**
 * Handles installation 
 * 
 * Provides MacOS/Windows/Linux compatibility
 * Resolved installation paths on different OS
 * Verifies the jar signature
 * Sets up proxy settings
 * Creates desktop shortcuts
 * 
 **/

public class Setup {

	private static Path installDir;		//installation dir for the 'public' part of the NeoTrack interface components 
	private static String jarName;		//jar name (if applet/desktop packaging used)

	private static String osName;
	
	private static boolean isWindows;
	private static boolean isMac;
	private static boolean isLinux;

	private static String originalJarName;

	/**
	 * Set up environment, resolve proxy settings
	 * 
	 * @param properties
	 */
	static public void preStartup(Properties properties) {
		
		//get platform type
		osName = System.getProperty("os.name");
		isWindows = osName.startsWith("Windows");
		isMac = osName.startsWith("Mac");
		isLinux = osName.startsWith("Linux");
		
		if (!isWindows && !isMac && !isLinux)
			return;

		if (properties.containsKey("noinstall")) return;
		
		//get current JAR location
		Path jarFullName;
	
		try {

			jarFullName = Paths.get(Setup.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		
			System.out.println("JAR:" + jarFullName);

			//check if a .jar
			if (!jarFullName.toString().toLowerCase().endsWith(".jar"))
				return;

			//extract JAR name
			originalJarName = jarName = jarFullName.getFileName().toString();
			
			//drop the Alt_ prefix
			if (jarName.startsWith("Alt_")) 
				jarName=jarName.substring(4);
			
			
			//remove (1) style components
			int j;
			if ((j=jarName.indexOf('('))>0) 
				jarName = jarName.substring(0,j)+".jar";

			//remove - style components
			if ((j=jarName.indexOf('-'))>0) 
				jarName = jarName.substring(0,j)+".jar";

			//remove space style components
			if ((j=jarName.indexOf(' '))>0) 
				jarName = jarName.substring(0,j)+".jar";

			//Windows paths
			String programFiles = null;
			
			if (isWindows) {
				if (((programFiles=System.getenv("LOCALAPPDATA"))==null)||(programFiles.length()==0)||(new File(programFiles).exists()==false))
					programFiles=System.getenv("APPDATA");
			} else if (isMac)
				programFiles=System.getProperty("user.home")+"/Library/Application Support";
		
			//if not found in the typical place, set it to user home
			if (programFiles==null||programFiles.length()==0||new File(programFiles).exists()==false)
				programFiles=System.getProperty("user.home");
			
			//create the NeoTrackGW dir
			Path newDir = Paths.get(programFiles).resolve(isWindows||isMac?"NeoTrackGW":".NeoTrackGW");
			if (Files.exists(newDir)==false)
				Files.createDirectory(newDir);

			//check for health
			if (Files.exists(newDir)==false ||
					Files.isDirectory(newDir)==false ||
					Files.isWritable(newDir)==false) 
						return;
			
			//yes, it is our new install dir
			installDir = newDir;
			
			//install the jar
			installJar(jarFullName);
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	
		try {
			if (jarName==null) return;
			
			//lets scan for Proxy possibilities
			SetupProxy.setupProxy(properties);
			
		} catch (Exception e) {
			System.out.println("Proxy check EXC");
			e.printStackTrace();
		} catch (Error e) {
			System.out.println("Proxy check ERR");
			e.printStackTrace();
		}
	}

	/**
	 * Check JAR for the expected Subject signature
	 * @param jarFullName
	 * @return true, if the JAR passes the test
	 */
	private static boolean checkJar(Path jarFullName) {
		
		try (JarFile jf = new JarFile(jarFullName.toString(),true)) {

			// STEP 1: read every entry to trigger the signature verification
		    Enumeration en = jf.entries();
		    while (en.hasMoreElements()) {
			      JarEntry e = (JarEntry) en.nextElement();
			      InputStream is = jf.getInputStream(e);
			      byte[] buffer = new byte[4096];
			      //read the whole file/resource to trigger sig checks
			      while (is.read(buffer) > 0) ;
			      is.close();
		    }
		    // END OF STEP 1
		    
		    // STEP 2: Check files to obtain all the used CNs
			Set<String> CNList = new HashSet<String>();
		     
		    // traverse the entries
		    Enumeration e = jf.entries();
		    while (e.hasMoreElements()) {
		    	JarEntry je = (JarEntry) e.nextElement();
		    	
		    	//skip signature files
		    	String name = je.getName().toUpperCase();		    	
		    	if (name.endsWith(".SF") || name.endsWith(".DSA") || name.endsWith(".EC") || name.endsWith(".RSA"))
		    		continue;
		    	
		        CodeSigner[] codeSigners = je.getCodeSigners();
		        if (codeSigners == null && (je.isDirectory() || name.startsWith("META-INF/")))
		        	continue;

		        // we check all the signees
		        for (CodeSigner signer : codeSigners) {
		        	
		        	//extract Common Name
		        	X509Certificate cert =  (X509Certificate) signer.getSignerCertPath().getCertificates().get(0);	        	
		        	X500Principal xPrincipal = cert.getSubjectX500Principal();
		        	
		        	// take the CN value from the subject name
		        	Pattern p = Pattern.compile("(?:^|,\\s?)(?:CN=(?<val>\"(?:[^\"]|\"\")+\"|[^,]+))");
		        	Matcher m = p.matcher(xPrincipal.getName());
		        	
		        	// add found common name to the set
		        	if (m.find())
		        		CNList.add(m.group(1));
		        }
		        
		    }
		    jf.close();
		    
			for (String CN : CNList)
				System.out.println("CN:"+CN);
		    
		    // STEP 3: Just one CN is allowed and it must be the expected one
		    return (CNList.size()==1 && CNList.contains("Point Core"));
		    // END OF STEP 3
			
		} catch (Exception e) {
			return false;
		}
	}

	
	/**
	 * Get first non-empty output line from provided command
	 * 
	 * @param cmdline
	 * @return first non-empty line of output
	 */
	private static String getCommandOut(String cmdline) {
		
		try {
			Process p = Runtime.getRuntime().exec(cmdline);
		    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    String l = "";
		    while ((l = in.readLine()) != null) {
		    	l = l.trim();
		    	if (l.length()>0) {
		    		in.close();
		    		p.destroy();
		    		p.waitFor();
		    		return l;
		    	}
		    }
		    in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	
	/**
	 * Install JAR
	 * check signature, determine platform, resolve paths
	 * create the desktop shortcut
	 * 
	 * @param jar
	 */
	private static void installJar(Path jar) {
		
		if (installDir==null)
			return;
		
		System.out.println("IDIR:"+installDir);
		
		//make sure the jar is signed by the expected signer
		if (checkJar(jar)==false)
				return;

		//get current JAR
		Path targetJar;

		try {

			//determine current JAR in the install dir
			targetJar = installDir.resolve(jarName);
			if (Files.exists(targetJar)) {
				
				//we have cached jar with the same name in the install dir
				
				//is it the same as we run currently
				if (Files.isSameFile(jar,targetJar))
					//yes, we are in the cache
					return;
				else {
				
					//the install dir has some other jar with the same name, 
					//try to replace it
					try {
						(targetJar).toFile().setWritable(true);
						Files.delete(targetJar);
					} catch (IOException e) {
						//we can't delete it, use an alternative name
						targetJar = installDir.resolve("Alt_"+jarName);
					}					
				}					
			}			
			
			//install it to our cache
			if (Files.exists(targetJar) && Files.isSameFile(jar,targetJar))
				return;

			targetJar.toFile().setWritable(true);
			Files.deleteIfExists(targetJar);
			Files.copy(jar, targetJar);

		} catch (Exception e) {
			// we failed caching
			e.printStackTrace();
			return;
		}


		//everything next is extra
		//icon may be unavailable - just check for error
		//desktop shortcut is also optional - IO errors here end the installation

		try {

			//extract the icon
			Path icoFile = installDir.resolve("icon.ico");			
			if (Files.exists(icoFile)) {
				//overwriting an existing is a bit complicated
				icoFile.toFile().setWritable(true);
				Files.delete(icoFile);
			}
			Files.copy(ImageLoader.getImageIconStream("geopisteur.ico"), icoFile);

			//create shortcuts
			if (isWindows) {

				//get Users desktop dir
				File desktopDir = FileSystemView.getFileSystemView().getHomeDirectory();	
				System.out.println("DESKTOP:"+desktopDir);

				//create the desktop icon
				ShellLink sl = ShellLink.createLink(targetJar.toString()).setIconLocation(icoFile.toString());
				sl.saveTo((new File(desktopDir,jarName+".lnk")).toString());

			} else if (isMac) {

				//get Users desktop dir
				Path desktopDir = Paths.get(System.getProperty("user.home")+"/Desktop");
				System.out.println("DESKTOP:"+desktopDir);

				//create the desktop link
				Path linkPath = desktopDir.resolve(jarName);
				Files.deleteIfExists(linkPath);
				Files.createSymbolicLink(linkPath, targetJar);

			} else if (isLinux) {

				//get users desktop dir
				String desktop = getCommandOut("xdg-user-dir DESKTOP");
				if (desktop==null) return;

				Path desktopDir = Paths.get(desktop);
				System.out.println("DESKTOP:"+desktopDir);
					
				Path linkPath = desktopDir.resolve(jarName+".desktop");
				Files.deleteIfExists(linkPath);					

				//desktop entry has to be executable on Unix
				Set  permSet = PosixFilePermissions.fromString("rwxr--r--");
				
			    OutputStream out = Files.newOutputStream(linkPath);
			    Writer ds = new OutputStreamWriter(out);

			    ds.write(""+
			    		"[Desktop Entry]\n"+
			    		"Type=Application\n"+
			    		"Name=NeoTrackGW\n"+
			    		"GenericName=NeoTrackGW\n"+
			    		"Comment=Example NeoTrack Interface\n"+
			    		"Icon="+icoFile.toString()+"\n"+
			    		"Exec=java -jar "+targetJar.toString()+"\n"+
			    		"Terminal=false\n"+
			    		"StartupNotify=false\n"+
			    		"Categories=Application\n"+
			    		"Path="+"\n"
			    );
			    
			    ds.close();
			    out.close();
			    
				Files.setPosixFilePermissions(linkPath, permSet);		
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Check for updates on the TrackGW server
	 * installs it, if required
	 * 
	 */
	public static void checkUpdate() {

		//needs jar name and install dir
		if (jarName==null || installDir==null)
			return;
	
		String u = "https://" + TrackGW.Request.Server +"/";
		System.out.println("UPD: Server:" + u);
		
		//get version info from the server
		URLContent res = readFromURL(u+"NeoTrackGW.info", 0, 0, null);
					
		if (res==null) {
			System.out.println("UPD: No manifest");
			return;
		}

		//parse server VARIANT
		Properties vProp = new Properties();
		try {
			vProp.
		    load(new ByteArrayInputStream(res.data));
		} catch (IOException e1) {
			System.out.println("UPD: Invalid manifest");
			return;
		}
		
		//parse server VARIANT
		int serv_version = Utilities.parseInt(vProp.getProperty("Version","0").replaceAll("\\D",""), 0);
		long serv_size = Utilities.parseLong(vProp.getProperty("Size","0"), 0L);

		System.out.println("UPD: Server version:"+serv_version+" Size:"+serv_size);

		//get local version
		int local_version = Utilities.parseInt(MainApplet.versionProps.getProperty("version").replaceAll("\\D",""), 0);

		//check if cache exists
		Path currentJar = installDir.resolve(originalJarName);
		if (!Files.exists(currentJar))
			currentJar = installDir.resolve(jarName);
		if (!Files.exists(currentJar)) {
			System.out.println("UPD: No cached jar");
			return;
		}
		
		long current_size = 0;
		try {
			current_size = Files.size(currentJar);
		} catch (IOException e) 	{
			System.out.println("UPD: Can't get current jar size");
		}
		
		System.out.println("UPD: Local version:"+local_version+" Size:"+current_size);

		//do we have this version?
		if (!
				(serv_version>local_version ||
				serv_version==local_version && current_size!=serv_size)
			) {
				System.out.println("UPD: Up to date");
				return;
		} 			

		System.out.println("UPD: Fetching new version");
		
		//fetch new version
		res = readFromURL(u+"NeoTrackGW.jar", 0, 0, null);
					
		if (res==null) {
			System.out.println("UPD: No JAR update");
			return;
		}

		//create temp dir
		Path dir;
		Path dwFile;
		try {
			dir = Files.createTempDirectory("neotrackUpd");
			dwFile = dir.resolve(jarName);
		} catch (IOException e1) {
			System.out.println("UPD: Can't create temp dir");
			return;
		}

		//create temp file
		try {
			Files.copy(new ByteArrayInputStream(res.data),dwFile);
		} catch (IOException e1) {
			System.out.println("UPD: Can't create temp file");
			return;
		}

		//install temp JAR		
		installJar(dwFile);
		
		//clean up
		try { Files.deleteIfExists(dwFile); } catch (IOException e1) {}
		try { Files.deleteIfExists(dir); } catch (IOException e1) {}

		System.out.println("UPD: Updated");
	}

	/**
	 * Fetch data from provided URL, optionally padding the beginning and the end with bytes of the read buffer
	 * 
	 * @param urlString 
	 * @param startcut number of read buffer bytes written before the data
	 * @param endcut number of read buffer bytes written after the data
	 * @param reqProps optional request properties
	 * @return data structure
	 */
	static URLContent readFromURL(String urlString, int startcut, int endcut, Hashtable<String,String> reqProps) {

		URL url;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		InputStream is = null;

		//parse provided URL
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			System.err.println("Malformed URL:"+urlString);
			return null;
		}

		try {
		
			URLConnection uc = url.openConnection();
			if (reqProps!=null) {
				for (String key : reqProps.keySet()) {
					uc.setRequestProperty(key,reqProps.get(key));
				}
			}
			long modified =	uc.getLastModified();
			is = uc.getInputStream();
			
			byte[] buffer = new byte[4096];
			
			//leading padding
			if (startcut>0) baos.write(buffer,0,startcut);
			int read;
			while ((read = is.read(buffer))>0)
				baos.write(buffer,0,read);

			//trailing padding
			if (endcut>0) baos.write(buffer,0,endcut);
			
			URLContent r = new URLContent();
			r.data = baos.toByteArray();
			r.date = modified;

			return r;  
			
		} catch (IOException e) {
			System.err.println("Failed while reading bytes from " + url.toExternalForm());
			return null;
		}
		
	    finally {
			if(is != null) { try { is.close(); } catch (IOException e) { } }
	    }
	}

	/**
	 * URL object data
	 * 
	 **/
	static class URLContent {
		public byte[] data;	// content data
		public long date;	// last modified date of the http object 
	}
}
