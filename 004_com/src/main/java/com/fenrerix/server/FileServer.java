/*
 * Serves HTTP requests as a JDK HttpServer handler. handle first forwards any path matching a
 * registered proxy prefix through proxyTo. For GET it then tries, in order, an in-memory virtual
 * file, virtual folder providers, a /json/ service lookup, and finally a file under the root
 * folder; anything left unresolved, including every non-GET request, gets 404. Service URLs come
 * from the publishJSON tables or, when server checking is on, from the first configured server
 * that answers a probe in getActiveServer. The publish and addProxy methods fill the Hashtables
 * that handle reads on every request.
 */
package com.fenrerix.server;

import com.fenrerix.common.Base64;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsExchange;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileServer implements HttpHandler {
    
	/**
	 * Stays null when the constructor gets a null root, and then the disk-file branch of handle is
	 * skipped.
	 */
	private File rootFolder;
	private static Logger log=LoggerFactory.getLogger(FileServer.class);
	
    /**
     * servers and useServers decide whether service URLs come from live servers or from the
     * publishJSON tables.
     */
    public FileServer(String root, String[] servers,boolean useServers)
    {
    	if (root!=null) rootFolder = new File(root);
    	this.servers=servers;
    	this.checkServers=useServers;    	
    }
    /**
     * The English locale keeps day and month names in English for the Last-Modified header,
     * whatever the default locale is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss zzz", Locale.ENGLISH );
    
    /**
     * Maps a service name to its non-secure URL with the endpoint already appended.
     */
    private Hashtable<String,String> jsonServices=new Hashtable<String,String>();
    /**
     * Same as jsonServices, but holds the secure URLs.
     */
    private Hashtable<String,String> jsonSecureServices=new Hashtable<String,String>();
    /**
     * Maps a path prefix to the target base URL; the request's query is added by proxyTo.
     */
    private Hashtable<String,String> proxies=new Hashtable<String,String>();
    /**
     * Maps an exact request path to in-memory text.
     */
    private Hashtable<String,String> virtualFiles=new Hashtable<String,String>();
    /**
     * Maps a path prefix to a provider that may render files below it.
     */
    private Hashtable<String,DynamicFileProvider> virtualFolders=new Hashtable<String,DynamicFileProvider>();
    /**
     * When true, service URLs come only from servers that answer a probe, and the tables are not
     * consulted.
     */
    private boolean checkServers;
    
    /**
     * Publish non secure endpoint and secure endpoint for a json service
     */
    public void publishJSON(String name, String nonSecureURL, String secureURL,String endPoint)
    {
        if (nonSecureURL!=null) jsonServices.put(name, nonSecureURL+endPoint);
        if (secureURL!=null) jsonSecureServices.put(name, secureURL+endPoint);
    }
    
    /**
     * Publish a virtual file kept in memory.
     * @param path of the file on the server
     * @param content to exchange with remote partners
     */
    public void publishVirtualFile(String path,String content)
    {    	
    	virtualFiles.put(path, content);
    }
    
    /**
     * Publish a folder where call back are provided to render selective files.
     * @param path of the folder on the server
     * @param provider rendering the files of the folder
     */
    public void publishVirtualFolder(String path,DynamicFileProvider provider)
    {    	
    	virtualFolders.put(path, provider);
    }
    
    private String servers[]=null;
    /**
     * Call a given page on the servers in turn, return the first server answering with a url line and that line.
     */
    private String[] getActiveServer(String urlFile,boolean isSecure)
    {
    	if (servers==null) return null;
    	String results[]=null;
    	int count=servers.length;
    	// The start index rotates with the clock to spread load; e.g. with 3 servers and a time
    	// ending in 7, 7 % 3 = 1, so the order is servers[1], servers[2], servers[0]. count allows
    	// each server exactly one try.
    	int pos = (int)(System.currentTimeMillis() % servers.length);
    	while(count-- > 0) {
        	String server=servers[pos++];
    		// Wraps back to the first server after the last one.
    		if (pos==servers.length) pos=0;
    		BufferedReader in = null;
    		try {
            	URL query = new URL("http"+(isSecure?"s":"")+"://" + server+urlFile);
            	URLConnection conn = query.openConnection();
            	// 3-second limits keep a dead server from stalling the probe loop.
            	conn.setConnectTimeout(3000);
            	conn.setReadTimeout(3000);
            	in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
             	String inputLine;
             	// The whole response is read. Later lines that start with "http" overwrite earlier
             	// ones, so the last such line is the one kept.
             	while ((inputLine = in.readLine()) != null) {
             		if (inputLine.length()>0) {
             			if (inputLine.startsWith("http")) {
             				results =new String[2];
             				results[0]=server;
             				results[1]=inputLine;
             			}
             		}
             	}
                in.close();
                // The first server that yields such a line ends the search; otherwise the loop
                // moves on to the next server.
                if (results!=null) return results;
                // this case should not happen - a server on the list does not answer properly
            } catch (Exception e) {
            	// this case is normal if one server does not answer on time
            	log.info("Server "+server+" unreachable",e);
            } finally {
            	if (in!=null) try { in.close(); } catch (IOException ce) { }
            }
    	}
    	// Null when no server produced a line starting with "http".
    	return results;
    }
    
    /**
     * Replaces every literal "[Host]" with the probed server's host entry (no scheme), or else the
     * local IP address, or an empty string if that lookup fails.
     */
    private String replaceHost(String content,boolean isSecure) {
    	String host=null;
    	if (checkServers) {
    		// Always probes the TrackWS service path to find a live server.
    		String results[]=getActiveServer("/json/TrackWS", isSecure);
    		if (results!=null) host=results[0];
    	}
    	if (host==null) {
        	try {
    	    	host = InetAddress.getLocalHost().getHostAddress();
    	    } catch (UnknownHostException e) {
    	    	host="";
    	    }
    	}
	    return content.replace("[Host]", host);
    }
 
    /**
     * Check if a file is within the server root folder (maybe a hack attempt)
     */
    public boolean isSubDirectory(File base, File child) throws IOException {
        base = base.getCanonicalFile();
        child = child.getCanonicalFile();
        
        File parentFile = child;
        while (parentFile != null) {
            if (base.equals(parentFile)) {
                return true;
            }
            parentFile = parentFile.getParentFile();
        }
        return false;
    }
 
    @Override
    public void handle(HttpExchange httpExchange) throws IOException {
        String requestMethod = httpExchange.getRequestMethod();
        String file=httpExchange.getRequestURI().getPath();

        // detect proxy before json request to avoid confusion
        Enumeration<String> p = proxies.keys();
        while(p.hasMoreElements()) {
        	String re=p.nextElement();
        	if (file.startsWith(re)) {
        		int status=proxyTo(proxies.get(re),httpExchange);
        		// proxyTo returns 0 after it has sent the whole response itself. Any other value
        		// means nothing was sent yet, so an empty response with that status goes out here;
        		// a length of 0 means a chunked body.
        		if (status!=0) {
        			try {
        				httpExchange.sendResponseHeaders(status,0);
        			} finally {
        				httpExchange.close();
        			}
        		}
        		return;
        	}
        }
     
        
        boolean isSecure=(httpExchange instanceof HttpsExchange);
        long start = System.currentTimeMillis();

        // The request body is closed unread; only GET is served below.
        InputStream in = httpExchange.getRequestBody();
        in.close();
        InputStream file2send=null;

        Headers responseHeaders = httpExchange.getResponseHeaders();
        if(requestMethod.equalsIgnoreCase("GET")) 
        {
        	// An exact virtual-file match wins over folders, JSON and disk.
        	String virtualFile=virtualFiles.get(file);
        	String type="text/plain";
        	boolean encoded=false;
        	String filename=null;
        	if (virtualFile==null)
        	{ 
        		// The loop does not stop at the first hit. Every matching prefix is asked, and a
        		// later provider returning non-null overwrites an earlier result.
        		Iterator<Map.Entry<String,DynamicFileProvider>> vf=virtualFolders.entrySet().iterator();
        		while(vf.hasNext()) 
        		{
        			Map.Entry<String,DynamicFileProvider> an=vf.next();
        			if (file.startsWith(an.getKey())) 
        			{
        				// E.g. with folder "/dl/" and a request for "/dl/a.txt", the provider
        				// receives "a.txt".
        				String subPath=file.substring(an.getKey().length());
        				DynamicFile newFile;
        				if ((newFile=an.getValue().getFileAt(an.getKey(),subPath))!=null)
        				{
        					virtualFile=newFile.content;
        	            	type=newFile.type;
        	            	encoded=newFile.encoded;
        	            	filename=newFile.filename;
        				}
        			}
        		}
        	}
        	if (virtualFile!=null)
        	{
        		// Encoded content is Base64 text decoded to raw bytes; otherwise the string is
        		// sent as UTF-8.
        		byte virtualBytes[]=encoded?Base64.decode(virtualFile):virtualFile.getBytes("UTF-8");
        		file2send=new ByteArrayInputStream(virtualBytes);
        		long length = virtualBytes.length;	
        		responseHeaders.set("Access-Control-Allow-Origin","*");
    			responseHeaders.set("Content-Type",type);
            	// Only set when the provider supplied a filename.
            	if (filename!=null) responseHeaders.set("Content-Disposition", "attachement; filename=\""+filename+"\"");
    			httpExchange.sendResponseHeaders(200, length);
        	}
            else
        	if (file.startsWith("/json/")) {
        		String contentResponse=null;
        		boolean callServerSecure=false;
        		String param=httpExchange.getRequestURI().getQuery();
        		// Any query text containing "secure" makes the secure table be tried first.
        		if (param!=null && param.contains("secure")) callServerSecure=true;
        		// The raw query is passed on when probing live servers, so encoded characters
        		// survive.
        		String settings=param!=null?("?"+httpExchange.getRequestURI().getRawQuery()):"";
        		// Skips the six characters of "/json/".
        		String service=file.substring(6);
            	// An empty name lists every service from both tables, one "name url" line each;
            	// names that resolve to null are left out.
            	if (service.length()<=0) { 
            		HashSet<String> servicesAll=new HashSet<String>();
            		servicesAll.addAll(jsonServices.keySet());
            		servicesAll.addAll(jsonSecureServices.keySet());
            		contentResponse="";
            		for(String nameService:servicesAll) { 	
            			String jsonTarget=getServiceUrl(nameService,settings,isSecure,callServerSecure);
            			if (jsonTarget!=null) contentResponse=contentResponse+nameService+" "+jsonTarget+"\n";
            		}
            	} else {
            		contentResponse=getServiceUrl(service,settings,isSecure,callServerSecure);
            	}
            	// A null lookup leaves file2send null, which leads to a 404 below.
            	if (contentResponse!=null) {
                   	byte[] data = contentResponse.getBytes("UTF-8");
        			file2send=new ByteArrayInputStream(data);
        			long length = data.length;	
        			responseHeaders.set("Access-Control-Allow-Origin","*");
        			responseHeaders.set("Content-Type","text/plain");
        			// Stops caching, since the answer can change as servers come and go.
        			responseHeaders.set("Cache-Control", "no-store, must-revalidate"); 
        			responseHeaders.set("Expires", "0");
        			httpExchange.sendResponseHeaders(200, length);
           		}
        	} else 
        		if (rootFolder!=null) {
	        		// Host substitution happens only when the path ended in "/".
	        		boolean needHostSwap=false;
	                if (file.endsWith("/")) {
	                    // E.g. "/app/" becomes "/app/index.html".
	                    file+="index.html";
	                    needHostSwap=true;
	                }
	                // Drops the leading "/" so the path resolves under rootFolder.
	                File targetFile=new File(rootFolder,file.substring(1));
	                // A directory requested without a trailing slash is served its index.html, but
	                // without host substitution.
	                if (targetFile.isDirectory()) targetFile=new File(targetFile,"index.html");
	                if (targetFile.exists()) {
	                    // A file that resolves outside the root is not sent, which leads to a 404.
	                    if (isSubDirectory(rootFolder,targetFile)) {
	                    	file2send=new FileInputStream(targetFile);
	        				long lastModified=targetFile.lastModified();
	        				responseHeaders.set("Last-Modified",dateFormat.format(new Date(lastModified)));
                            // The type comes from the request path, so extensions not listed here
                            // get no Content-Type.
                            if (file.endsWith(".html")) responseHeaders.set("Content-Type", "text/html");
	                        if (file.endsWith(".txt") || file.endsWith(".info")) responseHeaders.set("Content-Type", "text/plain");
	                        if (file.endsWith(".png")) responseHeaders.set("Content-Type", "image/png");
	                        if (file.endsWith(".gif")) responseHeaders.set("Content-Type", "image/gif");
	                        if (file.endsWith(".css")) responseHeaders.set("Content-Type", "text/css");
	                        if (file.endsWith(".wasm")) responseHeaders.set("Content-Type", "application/wasm");
	                        if (file.endsWith(".jnlp")) {
	        					responseHeaders.set("Content-Type", "application/x-java-jnlp-file");
	        					responseHeaders.set("Cache-Control", "no-store, must-revalidate"); 
	        					responseHeaders.set("Expires", "0");
	        				}
	                        if (file.endsWith(".jar")) {
	        					responseHeaders.set("Content-Type", "application/java-archive");
	        					responseHeaders.set("Cache-Control", "public, max-age=3600"); 
	        				}
	                        
	                        long fileLength=targetFile.length();
	    					if (needHostSwap) {
	    			        	// Buffers the whole page so the "[Host]" text can be replaced
	    			        	// before sending.
	    			        	byte[] datac=new byte[(int)targetFile.length()];
	    			        	file2send.read(datac);
	    			        	file2send.close();
	    			        	String contents = new String(datac,"UTF-8");
	    						
	    			        	// The length is recomputed because the substitution changes the
	    			        	// byte count.
	    			        	byte mb[]=replaceHost(contents, isSecure).getBytes("UTF-8");
	    			        	file2send=new ByteArrayInputStream(mb);
	    						fileLength=mb.length;
	    					}
	    	    			httpExchange.sendResponseHeaders(200, fileLength);
	                    }
	                }
            }
        }
                
        // This covers every unresolved case, including non-GET methods.
        if (file2send==null) {
        	httpExchange.sendResponseHeaders(404, 0);
        }
        
      	// Copies the body in 4 KB chunks and closes the source even if writing fails.
      	OutputStream out = httpExchange.getResponseBody();
       	if (file2send!=null) {
       		byte[] datax = new byte[4096];
           int n;
            try {
            while ( (n = file2send.read(datax)) > 0 ) {
            	out.write(datax,0,n);
            }
            } finally {
            file2send.close();
            }
        }
        out.close();
        log.info("File done:"+file+" in "+(System.currentTimeMillis()-start)+"ms");
    }
    
	/**
	 * With checkServers set, only a live server's answer counts, and null comes back if none
	 * answers. Otherwise the secure table is tried first when asked, then the non-secure one, then
	 * the secure one as a fallback; e.g. with callServerSecure false and only a secure URL
	 * registered, the third lookup returns it.
	 */
	private String getServiceUrl(String service, String settings,boolean isSecure,boolean callServerSecure) {
		// Todo : cache results in a timeout hashtable
		String jsonTarget=null;
		if (checkServers && (jsonTarget=activeServiceUrl(service,settings,isSecure))!=null) {
			return jsonTarget;
		}
		if (!checkServers) {
			if (callServerSecure) jsonTarget=jsonSecureServices.get(service);
        	if (jsonTarget==null) jsonTarget=jsonServices.get(service);
        	if (jsonTarget==null) jsonTarget=jsonSecureServices.get(service);
		}
		return jsonTarget;
	}

	private String activeServiceUrl(String service, String settings,boolean isSecure) {
		// E.g. service "X" with settings "?a=1" probes "/json/X?a=1", and the server's "http" line
		// becomes the URL.
		String results[]=getActiveServer("/json/"+service+settings,isSecure);
		return results!=null?results[1]:null;
	}
    
	/**
	 * Registers a prefix that handle checks before any other routing.
	 */
	public void addProxy(String path,String proxy) {
		proxies.put(path,proxy);
	}
	
	/**
	 * @return error code or 0 if done.
	 */
	public static int proxyTo(String url,HttpExchange exchange) {
		try {
			URI uri=exchange.getRequestURI();
			String req=uri.getRawQuery();
			// Forwards the raw query unchanged.
			if (req!=null) url+="?"+req;
			log.info("Proxy Request:"+url);
			URL query;
			URLConnection conn;
			try {
				byte data[]=new byte[4096];
				query = new URL(url);
				conn = query.openConnection();
				// Waits up to 60 s to connect.
				conn.setConnectTimeout(60000);
		
	            Headers headers = exchange.getRequestHeaders();
	            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
	            	String header=entry.getKey();
	                // The Host header is dropped so the connection sends the target's own host.
	                if (!header.equalsIgnoreCase("host") && header!=null) {
	        			List<String> values =headers.get(header);
	        			for (String value : values) {
	        				conn.addRequestProperty(header, value);
	        			}
	                }
	            }

	            
	            String method=exchange.getRequestMethod();
	            // Only PUT and POST bodies are streamed upstream; other methods send none.
	            if (method.equalsIgnoreCase("put") || method.equalsIgnoreCase("post")) {
	            	conn.setDoOutput(true);
	            	OutputStream out=conn.getOutputStream();
	            	InputStream in=exchange.getRequestBody();
	            	int n;
	            	try {
	                while ( (n = in.read(data)) > 0 ) {
	                	out.write(data,0,n);
	                }
	            	} finally {
	                try { in.close(); } finally {
	                out.close();
	                }
	            	}
	            }
	            
				// Upstream headers are copied onto the client response before the status is
				// checked.
				Map<String,List<String>> map=conn.getHeaderFields();
				Headers responseHeaders = exchange.getResponseHeaders();
				
				for(String nextHeader:map.keySet()) {
					if (nextHeader!=null) {	// the status line (HTTP/1.1 200 OK) comes with a null header name
						List<String> values =map.get(nextHeader);
						for (String value : values) {
							responseHeaders.add(nextHeader, value);
						}
					}
				}
				// The length is -1 when unknown; it is then sent as 0, which means a chunked body.
				int length=conn.getContentLength();
				// The upstream status is passed on; an error one is sent by the caller.
				int status = conn instanceof HttpURLConnection ? ((HttpURLConnection) conn).getResponseCode() : 200;
				if (status >= 400)
					return status;
		    	InputStream in=conn.getInputStream();
		    	try {
		    	// TODO: check size and compress if needed
		    	exchange.sendResponseHeaders(status, length<0?0:length);

		    	OutputStream out = exchange.getResponseBody();
		    	int n;
		    	try {
		        while ( (n = in.read(data)) > 0 ) {
		        	out.write(data,0,n);
		        }
		    	} finally {
		        out.close();
		    	}
		    	} finally {
		        in.close();
		    	}
			} catch (MalformedURLException ex) {
				ex.printStackTrace();
				return 500;
			} catch (IOException ex)
			{
				ex.printStackTrace();
				return 404;
			}
			
		} catch (Exception e)
		{ e.printStackTrace();
			return 500;
		}
		// Reached only after the body has been fully streamed to the client.
		return 0;
	}

	/**
	 * Content made on the server and sent to a client as a file.
	 * The content can be encoded with Base64 for binary data.
	 */
	public static class DynamicFile {
		
		/**
		 * Plain text, or Base64 text when encoded is true.
		 */
		public String content;
		public String type;
		public boolean encoded;
		/**
		 * When non-null, handle adds a Content-Disposition header with this name.
		 */
		public String filename;
		
	}

	public interface DynamicFileProvider {
		/**
		 * Receives the registered folder prefix and the rest of the path. Returning null leaves
		 * the request to other providers, the JSON lookup or disk.
		 */
		public DynamicFile getFileAt(String folder,String fileName);
	}
}
