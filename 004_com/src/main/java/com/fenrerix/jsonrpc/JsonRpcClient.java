/*
 * Implements a JSON-RPC client as a dynamic-proxy handler. Each call on the proxy's interface
 * becomes a request object holding the method name, the serialized parameters and an id, which
 * doRequest posts over HTTP. The reply's result is deserialized to the method's generic return
 * type, or its error is turned into a thrown exception. doRequest can gzip the body and, when an
 * auth callback is set, encrypts it through JsonRpcCipher. The session name and key stay on the
 * handler so later calls reuse them. Each instance holds mutable state, namely the next id, the
 * session and the last-failure flag, and every call updates it.
 */
package com.fenrerix.jsonrpc;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonRpcClient implements InvocationHandler {

    /**
     * Incremented for each call and for check(); the value is sent as the request id.
     */
    private int nextId = 1;
    protected String serviceUrl;
    private ClassMapper mapper = null;
    /**
     * When true, the request body is gzipped and marked with Content-Encoding; gzipped replies are
     * accepted either way.
     */
    private boolean supportGzip = false;
    /**
     * Both timeouts are in milliseconds; doRequest applies only positive values, so zero keeps the
     * connection's default.
     */
    private int connectTimeout = 0;
    private int readTimeout = 0; 
    /**
     * Set by every doRequest: true after any failure and false after a parsed JSON reply.
     * serviceRequestFailure reads it.
     */
    private boolean requestFailed;
    private JsonRpcCipher.JsonRpcCipherClient auth = null;
    /**
     * Cipher session name and key carried from one call to the next; both stay null until the
     * first authenticated call.
     */
    private String session;
    private byte[] sessionKey;
    private boolean logRequests;
    
    private static Logger log = LoggerFactory.getLogger(JsonRpcClient.class);

    public void setReadTimeout(int readTimeout) {
       this.readTimeout = readTimeout;
    }
    
    public void setTimeout(int timeout) {
	this.connectTimeout = timeout;
    }

    public void setSupportGzip(boolean supportGzip) {
	this.supportGzip = supportGzip;
    }

    public JsonRpcClient(String serviceUrl) {
	super();
	this.serviceUrl = serviceUrl;
    }

    public void setMapper(ClassMapper mapper) {
	this.mapper = mapper;
    }
    
    public static <T> T create(String serviceUrl, Class<T> serviceType) {
       return create(serviceUrl, serviceType, false);
    }
    
    /**
     * Wraps a new handler in a proxy implementing serviceType, so every interface method call goes
     * to invoke.
     */
    @SuppressWarnings("unchecked")
    public static <T> T create(String serviceUrl, Class<T> serviceType, 
          boolean supportGzip, int timeout, int readTimeout, boolean logRequests) {
       JsonRpcClient client = new JsonRpcClient(serviceUrl);
       client.setSupportGzip(supportGzip);
       client.setTimeout(timeout);
       client.setReadTimeout(readTimeout);
       client.setLogRequests(logRequests);
       return (T) (Proxy.newProxyInstance(serviceType.getClassLoader(), new Class[] { serviceType }, client));
    }

    private void setLogRequests(boolean logRequests) {
       this.logRequests = logRequests;
    }

    public static <T> T create(String serviceUrl, Class<T> serviceType,
	    boolean supportGzip, int timeout) {
       return create(serviceUrl, serviceType, supportGzip, timeout, 0, false);
    }
    
    public static <T> T create(String serviceUrl, Class<T> serviceType,
	    boolean supportGzip) {
       return create(serviceUrl, serviceType, supportGzip, 0, 0, false);
    }
    
    /**
     * Probes the service with a request that carries only an id. Returns true when doRequest
     * returns any JSON object, whatever its contents, and false on any failure.
     */
    public static boolean checkService(String serviceUrl, int timeout) {
       JsonRpcClient client = new JsonRpcClient(serviceUrl);
       client.setSupportGzip(false);
       client.setTimeout(timeout);
       client.setReadTimeout(0);
       return client.check();
   }

    /**
     * A string error, or any error that is not an object, becomes JsonRpcException, and an object
     * error must have a numeric code. Code -1 means the server sent an exception to rethrow; any
     * other code throws JsonRpcException with the error message.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
	    throws JsonRpcException, Throwable {

	int id = nextId++;

	JSONObject request = new JSONObject();
	request.put("method", method.getName());

	JSONArray params = new JSONArray();
	// Generic parameter types let the serializer handle parameterized arguments. A null args
	// array, from a no-parameter method, yields an empty params list.
	Type[] typeArgs = method.getGenericParameterTypes();
	if (args != null) {

	    for (int ii = 0; ii < args.length; ii++) {
		params.add(JsonRpcSerdes.serializeType(args[ii], typeArgs[ii],
			mapper, ClassMapper.MapMode.MINIMAL));
	    }
	}
	request.put("params", params);
	request.put("id", id);

	long t0 = System.currentTimeMillis();
	JSONObject response = doRequest(request);
	long td = System.currentTimeMillis() - t0;
	
	if (logRequests) {
	   log.info("Call to {} at [{}] in {} ms", method.getName(), serviceUrl, td);
	}
	
	Object errObj;
	if ((errObj = response.get("error")) != null) {
	   if (errObj instanceof String) throw new JsonRpcException((String)errObj);
	   if (!(errObj instanceof JSONObject)) throw new JsonRpcException("Unspecified error");
	   
	   JSONObject error = (JSONObject)errObj;
	   
	   int errCode;
	   try {
		   // JSON integers parse as Long; a missing or non-numeric code ends up in the catch.
		   errCode = ((Long) error.get("code")).intValue();
	   } catch (Exception e) {
           throw new JsonRpcException("Invalid error code");
       }
	   
           if (errCode == -1) {
               Throwable ee = null;
               try {
                  // A fully serialized exception under data.exception is preferred. Otherwise the
                  // class named in data.class is loaded without running its static initializer. It
                  // is built with a String constructor taking the message if one exists, and with
                  // the no-argument constructor if not. Any failure here falls back to
                  // JsonRpcException with the message.
                  JSONObject data = (JSONObject) error.get("data");
                  JSONObject jexp = (JSONObject) data.get("exception");
                  if (jexp != null) {
                     Object eo = JsonRpcSerdes.deserializeObject(Throwable.class, jexp);
                     ee = (Throwable) eo;
                  }
                  if (ee == null) {
                      Class<? extends Throwable> eClass = Class.forName((String) data.get("class"), false,
                              JsonRpcClient.class.getClassLoader()).asSubclass(Throwable.class);
                      Constructor<?> ctor;
                      try {
                          ctor = eClass.getConstructor(String.class);
                      } catch (NoSuchMethodException nsme) {
                          ctor = null;
                      }
                      if (ctor != null)
                          ee = (Throwable) ctor.newInstance(((String) error.get("message")));
                      else
                          ee = (Throwable) eClass.newInstance();
                  }
               } catch (Exception e) {
                   throw new JsonRpcException((String) error.get("message"));
               }
               throw ee;
           }
           throw new JsonRpcException((String) error.get("message"));
	}

	Object respObj = response.get("result");
	
	try {
	    // Instantiation and access failures in deserialization become JsonRpcException; other
	    // exceptions propagate unchanged.
	    return JsonRpcSerdes.deserializeType(method.getGenericReturnType(), respObj, mapper);
	} catch (InstantiationException ex) {
	    throw new JsonRpcException("Class not found");
	} catch (IllegalAccessException ex) {
	    throw new JsonRpcException("Class mismatch not found");
	}
    }
    
    @SuppressWarnings("unchecked")
    public boolean check() {
        int id = nextId++;
        JSONObject request = new JSONObject();
        request.put("id", id);
        try {
           doRequest(request);
           return true;
        } catch (Exception e) {
           log.warn("Connectivity check failed for service: " + serviceUrl, e);
           return false;
        }
    }

    /**
     * Posts one request and returns the parsed reply object. Every failure, including a non-JSON
     * reply, is wrapped in a JsonRpcException whose cause carries the detail, and requestFailed is
     * set.
     */
    protected JSONObject doRequest(JSONObject request) throws JsonRpcException {
	OutputStream os = null;
	InputStream is = null;
	try {
	       
	    URL url = new URL(serviceUrl);
	    URLConnection urlConn = url.openConnection();
	    
	    if (connectTimeout > 0)
		urlConn.setConnectTimeout(connectTimeout);
	    if (readTimeout > 0)
	       urlConn.setReadTimeout(readTimeout);

	    // Asks for a connection that closes after this call and advertises gzip support. The
	    // Content-Type adds shortClass when a ClassMapper is set.
	    urlConn.setRequestProperty("Connection", "close");
	    urlConn.addRequestProperty("Accept-Encoding", "gzip");
	    urlConn.addRequestProperty("Content-Type", mapper == null ? "application/json"
		    : "application/json; shortClass=true");

	    if (supportGzip)
		urlConn.addRequestProperty("Content-Encoding", "gzip");
	    // Hook for subclasses to add headers or settings before the body is written; the base
	    // version does nothing.
	    setupConnection(urlConn);

	    urlConn.setDoOutput(true);

	    byte[] bytes = request.toJSONString().getBytes("UTF-8");
	    // Compression happens before encryption, so the server must decrypt first and then gunzip.
	    if (supportGzip) {
		ByteArrayOutputStream bbos = new ByteArrayOutputStream();
		GZIPOutputStream gzos = new GZIPOutputStream(bbos, bytes.length);
		gzos.write(bytes, 0, bytes.length);
		gzos.close();
		bbos.close();
		bytes = bbos.toByteArray();
	    }

	    JsonRpcCipher.CipherClientContext ccc = null;
	    // Session name and key pass through the context so a session obtained on one call is
	    // reused on the next. clientRequest fills the key when it falls back to credentials.
	    if (auth != null) {
	       ccc = new JsonRpcCipher.CipherClientContext();
	       ccc.session = session;
	       ccc.sessionKey = sessionKey;
	       bytes = JsonRpcCipher.clientRequest(urlConn, bytes, auth, ccc);
	       session = ccc.session;
	       sessionKey = ccc.sessionKey;
	    }
	    
	    os = urlConn.getOutputStream();
	    os.write(bytes);
	    os.flush();

	    is = urlConn.getInputStream();
	    
	    String contentEncoding = urlConn.getContentEncoding();
	    String contentType = urlConn.getContentType();

	    // Only a reply typed as ciphered is decrypted. The real encoding and type then come from
	    // the cipher headers, where handleResponse moved them.
	    if (auth != null && contentType.equalsIgnoreCase("application/vnd.fenrerix.rpcciphered")) {
	       is = JsonRpcCipher.clientResponse(urlConn, ccc, is);
	       // Picks up the new session name from the server, or null if clientResponse cleared it.
	       session = ccc.session;
	       
	       contentEncoding = urlConn.getHeaderField("x-pc-cypher-content-encoding");
	       contentType = urlConn.getHeaderField("x-pc-cypher-content-type");
	    }

	    // Gunzips after decryption because the server encrypted the already-encoded body.
	    if (contentEncoding != null && contentEncoding.contains("gzip"))
		is = new GZIPInputStream(is);

	    // A reply not typed as JSON, such as an HTML error page, is read whole and put in the
	    // message. The catch below rewraps this exception, so that text surfaces as the cause.
	    if (contentType == null || !contentType.toLowerCase().startsWith("application/json")) {
	       BufferedInputStream bis = new BufferedInputStream(is);
	       ByteArrayOutputStream ber = new ByteArrayOutputStream();
	       for (int bb = bis.read(); bb != -1; bb = bis.read()) {
	          ber.write((byte)bb);
	       }
	       String erresp = ber.toString("UTF-8");

	       requestFailed = true;
	       throw new JsonRpcException("Request failure: Unexpected response for [" + url + "]: " + erresp);
	    }
	    
	    InputStreamReader isr = new InputStreamReader(is,
		    Charset.forName("UTF-8"));
	    JSONParser parser = new JSONParser();

	    // The reply must be a JSON object; an array or any other value fails the cast and is
	    // reported as a request failure.
	    JSONObject response = (JSONObject) parser.parse(isr);
	    isr.close();
	    os.close();
	    requestFailed = false;

	    return response;

	} catch (Exception e) {
	    requestFailed = true;
	    JsonRpcException ex = new JsonRpcException("Request failure");
	    ex.initCause(e);
	    throw ex;
	} finally {
	    // Also closes the streams on failure paths; any close errors are swallowed.
	    closeQuietly(is);
	    closeQuietly(os);
	}
    }

    private static void closeQuietly(Closeable c) {
	if (c == null)
	    return;
	try {
	    c.close();
	} catch (IOException e) {
	}
    }

    protected void setupConnection(URLConnection urlConn) {
    }

    /**
     * Works only on proxies returned by create, and reports whether the latest request on that
     * proxy failed.
     */
    public static boolean serviceRequestFailure(Object proxy) {
	return ((JsonRpcClient) Proxy.getInvocationHandler(proxy)).hadRequestFailure();
    }
    
    /**
     * Turns on encryption for the calls that follow through the given proxy.
     */
    public static void setAuth(Object proxy, JsonRpcCipher.JsonRpcCipherClient auth) {
       ((JsonRpcClient) Proxy.getInvocationHandler(proxy)).setAuth(auth);
    }
    
    private void setAuth(JsonRpcCipher.JsonRpcCipherClient auth) {
      this.auth = auth;
    }

    private boolean hadRequestFailure() {
	return requestFailed;
    }

}
