/*
 * Encrypts JSON-RPC bodies over HTTP with AES/CBC, on both the server and the client. On the
 * server, handleRequest either resumes a session named in a header or authenticates credential
 * headers through a JsonRpcCipherAuth callback. A new session is registered in a shared static
 * table, and the request stream is wrapped for decryption. handleResponse then encrypts the reply
 * with the matching cipher and rewrites its headers. On the client, clientRequest sends
 * credentials or the session name and encrypts the body, and clientResponse adopts any new session
 * name and decrypts the reply. Both ends derive the IV as the MD5 digest of the per-request salt
 * header, so the salt must reach the peer unchanged.
 */
package com.fenrerix.jsonrpc;

import com.sun.net.httpserver.Headers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonRpcCipher {
   public static Cipher cipher;
   public static Random rnd = new SecureRandom();
   
   /**
    * Builds a 32-character string of upper-case letters, each picked as 'A' plus a random int
    * modulo 26. For example, a draw of 27 gives 27 % 26 = 1, so 'B'. It is used both for session
    * names and for per-request salts.
    */
   static String genKey() {
      char key[] = new char[32];
      for (int kk = 0; kk < 32; kk++) {
         key[kk] = (char)('A' + (Math.abs(rnd.nextInt()) % 26));
      }
      return new String(key);
   }
   
   /**
    * Server-side session table keyed by generated session name. It is static, so every caller in
    * the JVM shares it. handleRequest adds entries, and its idle sweep removes them.
    */
   private static Hashtable <String,CipherSession>sessions = new Hashtable<>();
   /**
    * Time of the last idle sweep in epoch milliseconds; the initial zero makes the first
    * credential request sweep.
    */
   private static long lastCleanup = 0;
   
   /**
    * Returns null when the name is unknown or its session has been swept.
    */
   public static CipherSession getSession(String session) {
      return sessions.get(session);
   }
   
   private static Logger log = LoggerFactory.getLogger(JsonRpcCipher.class);
   
   /**
    * The returned code tells the caller how to proceed. It is 200 with the plain stream for
    * OPTIONS or when no credential headers are present, and 401 for an unknown session or rejected
    * credentials. It is 412 when the salt is missing and 500 when cipher setup throws. On success
    * it is 200 with a decrypting stream and a response cipher.
    */
   public static CipherStatus handleRequest(String method, Headers reqHeaders, InputStream is, JsonRpcCipherAuth auth) {
      CipherStatus rc = new CipherStatus();
      // Preset so every early return hands back the undecrypted stream.
      rc.stream = is;
      
      if (method.equalsIgnoreCase("options")) {
         rc.code = HttpURLConnection.HTTP_OK;
         return rc;
      }
      
      // Default for the rejection paths below; the success path overwrites it.
      rc.code = HttpURLConnection.HTTP_UNAUTHORIZED;
      String sessionName;
      CipherSession session;
      if ((sessionName = reqHeaders.getFirst("X-PC-Cypher-Session")) != null) {
         if ((session = sessions.get(sessionName)) == null) {
            log.info("Invalid session");
            return rc;
         }
         // Refreshes the idle timer so the sweep keeps this session.
         session.lastCall = System.currentTimeMillis();
      } else {
         // Cleanup...
         if (lastCleanup < System.currentTimeMillis() - 60000) {
            // The sweep runs at most once per 60,000 ms and only on requests without a session
            // header. It drops sessions whose last call is more than 3,600,000 ms (one hour) old.
            synchronized (sessions) {
               // Keys are collected first and removed afterwards, so the entry set is not modified
               // while it is being iterated.
               Set <String> delSess = new HashSet<String>();
               
               for (Map.Entry<String, CipherSession> entry : sessions.entrySet()) {
                  CipherSession sess = entry.getValue();
                  if (sess.lastCall < System.currentTimeMillis() - 3600000)
                     delSess.add(entry.getKey());
               }
               
               for (String key : delSess) {
                  sessions.remove(key);
               }
               
               lastCleanup = System.currentTimeMillis();
            }
         }
         
         String authName = reqHeaders.getFirst("X-PC-Cypher-AuthName");
         String authHash = reqHeaders.getFirst("X-PC-Cypher-AuthPass");
         String authRealm = reqHeaders.getFirst("X-PC-Cypher-AuthRealm");
         String authSalt = reqHeaders.getFirst("X-PC-Cypher-Salt");
         
         // Realm may be absent. Without name, hash and salt there is nothing to authenticate, so
         // the request passes with code 200 and no cipher.
         if (authName ==  null || authHash == null || authSalt == null) {
            rc.code = HttpURLConnection.HTTP_OK;
            return rc;
         }

         // A null key rejects the credentials. A non-null key becomes the session's AES key, so
         // its length must be a valid AES key size or cipher init below fails with 500.
         byte[] authKey = auth.getCipherKey(authName, authSalt, authHash, authRealm);
         if (authKey == null) {
            log.info("Bad credentials");
            return rc;
         }
         
         session = new CipherSession();
         session.key = authKey;
         session.lastCall = System.currentTimeMillis();
         session.name = authName;
         session.realm = authRealm;
                  
         // Redraws until the name is not already in the table.
         do {
            sessionName = genKey();
         } while (sessions.containsKey(sessionName));
         sessions.put(sessionName, session);
         
         // Set only for a newly created session; handleResponse sends it back so the client can
         // resume with it.
         rc.session = sessionName;
      }
      
      
      // Re-read because every request, including resumed sessions, must carry its own salt; the
      // credential path already checked it above.
      String authSalt = reqHeaders.getFirst("X-PC-Cypher-Salt");
      if (authSalt == null) {
         rc.code = HttpURLConnection.HTTP_PRECON_FAILED;
         return rc;
      }
      
      try {
         // The IV is the 16-byte MD5 digest of the salt, which matches the AES block size;
         // clientRequest derives it the same way.
         MessageDigest md = MessageDigest.getInstance("MD5");
         md.update(authSalt.getBytes());
         byte[] iv = md.digest();

         Cipher deciph = Cipher.getInstance("AES/CBC/PKCS5PADDING");
         SecretKeySpec desKeySpec;
         deciph.init(Cipher.DECRYPT_MODE, desKeySpec = new SecretKeySpec(session.key, "AES"),  new IvParameterSpec(iv));
         
         CipherInputStream cis = new CipherInputStream(is, deciph);
         
         rc.stream = cis;
         rc.code = HttpURLConnection.HTTP_OK;
         
         // The response encrypter reuses the key and IV, so the client's responseCipher, built
         // from the same salt and key, can decrypt it.
         Cipher ciph = Cipher.getInstance("AES/CBC/PKCS5PADDING");
         ciph.init(Cipher.ENCRYPT_MODE, desKeySpec,  new IvParameterSpec(iv));
                  
         rc.responseCipher = ciph;
   
         String encoding;
         // The client hides the real encoding and type in these headers because the visible ones
         // describe ciphertext. Restoring them lets downstream handlers decode the decrypted body
         // as usual.
         if ((encoding = reqHeaders.getFirst("X-PC-Cypher-Content-Encoding")) != null) {
            reqHeaders.set("Content-Encoding", encoding);
            reqHeaders.remove("X-PC-Cypher-Content-Encoding");
         }
         
         String contentType;
         if ((contentType = reqHeaders.getFirst("X-PC-Cypher-Content-Type")) != null) {
            reqHeaders.set("Content-Type", contentType);
            reqHeaders.remove("X-PC-Cypher-Content-Type");
         }
         
      } catch (Exception e) {
         // Any setup failure, such as an unknown algorithm or a bad key length, yields 500. By
         // then rc.stream may already be the decrypting stream.
         rc.code = HttpURLConnection.HTTP_INTERNAL_ERROR;
         e.printStackTrace();
      }
      
      return rc;
   }
   
   /**
    * Encrypts the whole reply in one doFinal when handleRequest set up a response cipher, then
    * rewrites headers so the client can recover the real metadata. If encryption throws, the
    * original bytes are returned and the headers are left as they were. The session header is
    * added whenever a new session was created, whether or not the body was encrypted.
    */
   public static byte[] handleResponse(CipherStatus status, byte[] responseBytes, Headers respHeaders) {
      
      if (status.responseCipher != null) {
         
         try {
            responseBytes = status.responseCipher.doFinal(responseBytes);
            
            String encoding;
            
            // The encoding header is moved rather than copied, because the body is now ciphertext
            // and the HTTP layer must not decode it; the client reads it back after decrypting.
            if ((encoding = respHeaders.getFirst("Content-Encoding")) != null) {
               respHeaders.set("X-PC-Cypher-Content-Encoding", encoding);
               respHeaders.remove("Content-Encoding");
            }
            
            String contentType;
            if ((contentType = respHeaders.getFirst("Content-Type")) != null) {
               respHeaders.set("X-PC-Cypher-Content-Type", contentType);
            }
            
            // Overwrites the type that the client's doRequest checks to decide whether to decrypt.
            respHeaders.set("Content-Type", "application/vnd.fenrerix.rpcciphered");
            String addCorsHeader;
            // Browser clients on another origin can read only the headers listed here. The cipher
            // headers go first, and any existing list is appended after a comma.
            if ((addCorsHeader = respHeaders.getFirst("Access-Control-Expose-Headers")) != null)
               addCorsHeader = ", " + addCorsHeader;
            else addCorsHeader = "";
            
            respHeaders.set("Access-Control-Expose-Headers", "X-PC-Cypher-Session, X-PC-Cypher-Content-Encoding, X-PC-Cypher-Content-Type" + addCorsHeader);
         } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
         } catch (BadPaddingException e) {
            e.printStackTrace();
         }
      }
      
      if (status.session != null) {
         respHeaders.set("X-PC-Cypher-Session", status.session);
      }
      
      return responseBytes;
   }
   
   /**
    * Renders len bytes starting at off as lower-case hex, two digits per byte. OR-ing with 0x100
    * forces three digits and the first is dropped, so byte 0x0a becomes 0x10a, then "10a", then
    * "0a".
    */
   static String from_hex(byte[] bb, int off, int len) {
      StringBuffer sb = new StringBuffer();
      for (int ii = 0; ii < len; ii++) {
         sb.append(Integer.toHexString(0x100 | (bb[ii + off] & 0xff)).substring(1, 3));
      }
      return sb.toString();
   }
   
   /**
    * Creates credentials from a password. The salt is a random 32-letter string, the hash is the
    * hex MD5 of salt plus password, and the key is the MD5 of "Key"+salt+password+"Key", giving 16
    * bytes for AES-128. Name and realm are empty. Returns null for a null password or on any
    * exception.
    */
   public static CipherCredentials genDefaultCredentials(String pass) {
      try {
         if (pass == null) return null;
         
         String salt = genKey();
         
         MessageDigest md5 = MessageDigest.getInstance("MD5");
         byte[] hasa = md5.digest((salt + pass).getBytes("UTF-8"));
         String hash = from_hex(hasa, 0, 16);
         
         CipherCredentials rc = new CipherCredentials();
         
         rc.salt = salt;
         rc.hash = hash;
         // digest(byte[]) resets the digest after finishing, so this second hash does not include
         // the first input.
         rc.key = md5.digest((("Key" + salt + pass + "Key")).getBytes("UTF-8"));
         rc.name = "";
         rc.realm = "";
         
         return rc;
      } catch (Exception e) {
         e.printStackTrace();
      }   
      return null;
   }
   
   /**
    * Server-side counterpart of genDefaultCredentials. It recomputes the hex MD5 of salt plus
    * password and compares it with the supplied hash, ignoring case. On a match it derives the
    * same key the client holds. Returns null for a null password, a mismatch or an exception.
    */
   public static byte[] getDefaultCipherKey(String salt, String hash, String passw) {
      try {
         if (passw == null) {
            log.info("No user password not provided!");
            return null;
         }
         
         MessageDigest md5 = MessageDigest.getInstance("MD5");
         byte[] hasa = md5.digest((salt + passw).getBytes("UTF-8"));
         String userhash = from_hex(hasa, 0, 16);
         if (userhash.equalsIgnoreCase(hash)) {
            return md5.digest((("Key" + salt + passw + "Key")).getBytes("UTF-8"));
         }
         log.info("Hash mismatch: Supplied hash={} Computed hash={} Salt={}", hash, userhash, salt);
      } catch (Exception e) {
         e.printStackTrace();
         log.info("Exception while generating key", e);
      }   
      return null;
   }

   // Client side
   public static byte[] clientRequest(URLConnection urlConn, byte[] bytes, JsonRpcCipherClient cCred, CipherClientContext clientContext) {
      
      // Sets the cipher headers on the connection and returns the encrypted body, or null if
      // cipher setup fails. The decrypting cipher for the reply is left in clientContext for
      // clientResponse.
      String salt = null;
      
      // A resumed session sends a fresh random salt on each call, so each request gets its own IV.
      // Without a session, the credentials' own salt is sent, because the server recomputes the
      // hash from it.
      if (clientContext.session != null) {
         salt = genKey();
         urlConn.setRequestProperty("x-pc-cypher-session", clientContext.session);
      } else {
         CipherCredentials creds = cCred.getCipherCredentials();

         urlConn.setRequestProperty("x-pc-cypher-authname", creds.name);
         urlConn.setRequestProperty("x-pc-cypher-authpass", creds.hash);
         urlConn.setRequestProperty("x-pc-cypher-authrealm", creds.realm);
         // Kept in the context so later calls on the same session can encrypt without credentials.
         clientContext.sessionKey = creds.key;
         salt = creds.salt;
      }
      urlConn.setRequestProperty("x-pc-cypher-salt", salt);

      // Moves the caller's content type into the cipher header, where handleRequest restores it,
      // and replaces the visible one with the ciphered type.
      String contentType = urlConn.getRequestProperty("content-type");
      urlConn.setRequestProperty("x-pc-cypher-content-type", contentType);
      urlConn.setRequestProperty("content-type", "application/vnd.fenrerix.rpcciphered");
      
      try {
         MessageDigest md = MessageDigest.getInstance("MD5");
         md.update(salt.getBytes());
         byte[] iv = md.digest();

         Cipher deciph = Cipher.getInstance("AES/CBC/PKCS5PADDING");
         SecretKeySpec desKeySpec;
         deciph.init(Cipher.DECRYPT_MODE, desKeySpec = new SecretKeySpec(clientContext.sessionKey, "AES"),  new IvParameterSpec(iv));
         
         // Built before the request is sent, with the same key and IV the server uses for its
         // reply.
         clientContext.responseCipher = deciph;
         
         Cipher ciph = Cipher.getInstance("AES/CBC/PKCS5PADDING");
         ciph.init(Cipher.ENCRYPT_MODE, desKeySpec,  new IvParameterSpec(iv));
                  
         return ciph.doFinal(bytes);
         
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * A status of 400 or more, or a failure to read the status, clears the session so the next call
    * authenticates with credentials again; the body is then returned undecrypted. Non-HTTP
    * connections count as 200. Otherwise a session name sent by the server replaces the stored
    * one, and the body is wrapped for decryption.
    */
   public static InputStream clientResponse(URLConnection urlConn, CipherClientContext clientContext, InputStream is) {
      
      int rc = HttpURLConnection.HTTP_OK;
      if (urlConn instanceof HttpURLConnection) {
         try {
            rc = ((HttpURLConnection)urlConn).getResponseCode();
         } catch (IOException e) {
            rc = HttpURLConnection.HTTP_BAD_REQUEST;
         }
      }
      
      if (rc >= 400) {
         // Clear session
         clientContext.session = null;
         return is;
      } 
      
      String newSession = urlConn.getHeaderField("x-pc-cypher-session");
      if (newSession != null)
         clientContext.session = newSession;
      
      return new CipherInputStream(is, clientContext.responseCipher);
   }

   /**
    * Per-call state shared by clientRequest and clientResponse. JsonRpcClient copies session and
    * sessionKey in before the call and back out after it, so they persist between calls.
    */
   public static class CipherClientContext {
      public String session;
      public Cipher responseCipher;
      public byte[] sessionKey;
   }

   /**
    * Fields are package-private; genDefaultCredentials fills them, with the salt being the one the
    * hash was computed from.
    */
   public static class CipherCredentials {
      String name, salt, hash, realm;
      byte[] key;
   }

   /**
    * Server record for one session; lastCall is refreshed on each use and drives the one-hour
    * expiry.
    */
   public static class CipherSession {
      public String name, realm;
      public long lastCall;
      public byte[] key;
   }

   /**
    * Result of handleRequest. session is set only for a newly created session, and responseCipher
    * only when decryption was set up.
    */
   public static class CipherStatus {
      public int code;
      public InputStream stream;
      public String session;
      public Cipher responseCipher;
   }

   /**
    * Server callback that checks the credential headers and returns the AES key, or null to reject
    * them.
    */
   public interface JsonRpcCipherAuth {
      byte[] getCipherKey(String user, String salt, String hash, String realm);
   }

   /**
    * Client callback that supplies the credentials sent whenever no session is held.
    */
   public interface JsonRpcCipherClient {
      public CipherCredentials getCipherCredentials();
   }

}
