/*
 * Keeps one device identifier in an encrypted file on shared external storage and keeps it in step
 * with the device's advertising ID. getSavedUDID reads the file at once and starts a background
 * advertising-ID lookup. getBDUniqueIdentifier runs the same lookup but reports through a
 * callback. When no file exists, the advertising ID is saved. When the saved ID differs, it is
 * kept in advID and BDArenaConnectorCore is notified. A later saveNewUDID posts the old and new
 * IDs to a web service and rewrites the file on success. If no advertising ID can be read and a
 * callback was given, the REST API is asked to generate an ID instead.
 */
package com.calrolin.bdarenaconnector.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.calrolin.bdarenaconnector.core.BDArenaConnectorCore;
import com.calrolin.bdarenaconnector.core.BDArenaSettings;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class BDUniqueIdentifierUtils {

	private static BDUniqueIdentifierUtils instance;
	
	private static final String EXTERNAL_STORAGE_PATH = "/BDArenaConnector/.arena_udid";
	private static final String EXTERNAL_FILE_KEY = "bdarenaconnector";
	private static final String EXTERNAL_FILE_PREFIX = "arenadaemon|";
	
	private String advID = null;
	
	private BDUniqueIdentifierUtils() {}
	
	/**
	 * Lazy singleton with no synchronization, so the first call and later ones are expected to
	 * come from one thread.
	 */
	public static BDUniqueIdentifierUtils getInstance() {
		if (instance == null)
			instance = new BDUniqueIdentifierUtils();
		
		return instance;
	}
	
	/**
	 * Returns what is on disk at the moment of the call, or null, and not the result of the lookup
	 * it starts. That lookup has no callback, so it can only set advID and notify the core.
	 */
	public String getSavedUDID(Context context) {
		if (context != null)
			new GetAdvertisingID(context).execute();
		
		return getInternalUDID();
	}

	/**
	 * The callback hears back only when no ID is saved yet. It gets the advertising ID or a
	 * server-generated one, or onError. If a file already exists, the callback is never invoked,
	 * whether or not the IDs match.
	 */
	public void getBDUniqueIdentifier(Context context, UDIDGeneratorCallback callback) {
		new GetAdvertisingID(callback, context).execute();
	}
	
	/**
	 * Does nothing unless an earlier lookup found an advertising ID different from the saved one
	 * and stored it in advID.
	 */
	public void saveNewUDID() {
		new AdvIDSaver().execute();
	}
	
	/**
	 * Lines are joined without separators before decrypting. Any failure, whether reading, Base64,
	 * cipher or a missing prefix, leaves the result null.
	 */
	private String getInternalUDID() {
		String result = null;

		if (isExternalStorageReadable()) {
			File udidFile = new File(Environment.getExternalStorageDirectory() + EXTERNAL_STORAGE_PATH);

			if (udidFile.exists()) {
				try {
					FileInputStream in = new FileInputStream(udidFile);
					InputStreamReader inputStreamReader = new InputStreamReader(in);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		            StringBuilder sb = new StringBuilder();
		            String line;
		            while ((line = bufferedReader.readLine()) != null) {
		                sb.append(line);
		            }
		            bufferedReader.close();

					result = decryptUDID(sb.toString());
				} catch (Exception e) {
					// nothing to do here
				}
			}
		}

		return result;
	}
	
    /**
     * Only MEDIA_MOUNTED counts as writable; read-only media is readable but not writable.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED.equals(state))
            return true;

        return false;
    }
    
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED.equals(state) || 
        		Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            return true;

        return false;
    }
	
	/**
	 * Both failure paths call onError before returning false, so callers must not report the error
	 * again.
	 */
	private boolean saveUDIDOnDevice(UDIDGeneratorCallback callback, String udid) {
		if (!isExternalStorageWritable()) {
			if (callback != null)
				callback.onError();
			return false;
		}

		File udidFile = new File(Environment.getExternalStorageDirectory() + EXTERNAL_STORAGE_PATH);

		try {

			// mkdirs on the file's own path also creates a directory with that name. The
			// exists/delete step that follows removes it, or an old file, so createNewFile can
			// make a plain file.
			udidFile.mkdirs();

			if (udidFile.exists())
				udidFile.delete();

			udidFile.createNewFile();

			if (udidFile.exists()) {

				FileOutputStream fOut = new FileOutputStream(udidFile);
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

				myOutWriter.write(encryptUDID(udid));

				myOutWriter.flush();
				myOutWriter.close();
			}

		} catch (Exception e) {
			if (callback != null)
				callback.onError();
			return false;
		}
		return true;
	}

	/**
	 * The prefix lets decryptUDID tell a correctly decrypted value from garbage. The ciphertext is
	 * Base64-encoded so it can be stored as text.
	 */
	private String encryptUDID(String udid) throws Exception {
		String privateString = EXTERNAL_FILE_PREFIX + udid;

		DESKeySpec keySpec = new DESKeySpec(EXTERNAL_FILE_KEY.getBytes("UTF8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(keySpec);

		byte[] cleartext = privateString.getBytes("UTF8");

		Cipher cipher = Cipher.getInstance("DES"); // cipher is not thread safe
		cipher.init(Cipher.ENCRYPT_MODE, key);

		return BDBase64.encodeBytes((cipher.doFinal(cleartext)));
	}

	/**
	 * Mirrors encryptUDID with the same key. It returns null when the plaintext lacks the prefix
	 * and throws when Base64 or padding checks fail.
	 */
	private String decryptUDID(String value) throws Exception {

		DESKeySpec keySpec = new DESKeySpec(EXTERNAL_FILE_KEY.getBytes("UTF8"));
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		SecretKey key = keyFactory.generateSecret(keySpec);

		byte[] encrypedPwdBytes = BDBase64.decode(value);
		Cipher cipher = Cipher.getInstance("DES");// cipher is not thread safe
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] plainTextPwdBytes = (cipher.doFinal(encrypedPwdBytes));
		String decrypted = new String(plainTextPwdBytes);

		// For example, the plaintext "arenadaemon|abc" yields "abc".
		if (decrypted.startsWith(EXTERNAL_FILE_PREFIX))
			return decrypted.substring(EXTERNAL_FILE_PREFIX.length());

		return null;
	}
	
	public interface AdvertisingIDCallback {
		public void onAdvIDReceived();
		public void onError();
	}
	
	private class AdvIDSaver extends AsyncTask<Void, Void, Void> {

	    @Override
	    protected Void doInBackground(Void... arg0) {
	    	
	    	// advID is set only in GetAdvertisingID.onPostExecute, so without a prior differing
	    	// lookup nothing is sent.
	    	if (advID != null) {
	    		try {
    			     	
					DefaultHttpClient client = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost("https://ws.udid-service.example/ws/android_udid_replacer.php");
					httpPost.setHeader("Content-type", "application/json");			

					// The old ID is read before the file is overwritten. Both IDs are sent
					// together with a hash of the pair.
					String oldUDID = getInternalUDID();
					String newUDID = advID;

					String hash = BDHashing.hashForUDID(oldUDID, newUDID);

					JSONObject jsonObj = new JSONObject();
					jsonObj.put("old_udid", oldUDID);
					jsonObj.put("new_udid", newUDID);
					jsonObj.put("hash", hash);

					String postBody = jsonObj.toString();

					httpPost.setEntity(new StringEntity(postBody));
					 
					HttpResponse response = client.execute(httpPost);
					StatusLine statusLine = response.getStatusLine();
					// The file is rewritten only on HTTP 200. Any other status leaves the old file
					// and advID unchanged, so a later saveNewUDID can try again.
					if(statusLine.getStatusCode() == 200) {
				        saveUDIDOnDevice(null, newUDID);
					}
					client.getConnectionManager().shutdown();

    		    } catch (Exception e) { 
    		    	// nothing to do here
    		    }
	    	}
			
	        return null;
	    }
	}
	
	private class GetAdvertisingID extends AsyncTask<Void, Void, String> {

		private UDIDGeneratorCallback callback;
		private Context context;
		
		public GetAdvertisingID(Context context) {
			this.context = context;
		}
		
		public GetAdvertisingID(UDIDGeneratorCallback callback, Context context) {
			this.callback = callback;
			this.context = context;
		}

	    /**
	     * Every failure, whether Play services being unavailable, I/O or any other exception,
	     * collapses to null. onPostExecute treats null as "no advertising ID".
	     */
	    @Override
	    protected String doInBackground(Void... params) {
	    	AdvertisingIdClient.Info idInfo = null;
	    	try {
				idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			} catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException io) {
			} catch (Exception e) {
			}

	        String advertId = null;
	        try{
	            advertId = idInfo==null ? null : idInfo.getId();
	        }catch (NullPointerException e){
	        }

	        return advertId;
	    }
	    
	    /**
	     * Runs on the main thread. With an ID there are three cases: no file saves it and reports
	     * it; a different saved ID records it and notifies the core; an equal one does nothing.
	     * Without an ID, the server generator runs only if a callback exists.
	     */
	    @Override
	    protected void onPostExecute(String advertId) {
	        if (advertId != null) {
				String udid = getInternalUDID();

				if (udid == null) {
					if (saveUDIDOnDevice(callback, advertId) && callback != null)
						callback.onUDIDReceived(advertId);
				} else if (!udid.equalsIgnoreCase(advertId)){
					advID = advertId;
					BDArenaConnectorCore.getInstance().newUDIDAvailable();
				}

	        }else
				if (callback != null)
					new UDIDGenerator(callback).execute();
	    }
	}

	public interface UDIDGeneratorCallback {
		public void onUDIDReceived(String udid);
		public void onError();
	}
	
	/**
	 * Unlike the advertising-ID path, this task calls the callback from its background thread. It
	 * is only created when a callback exists, so callback is non-null here.
	 */
	private class UDIDGenerator extends AsyncTask<Object, Void, Void> {
		
		private UDIDGeneratorCallback callback;
		
		protected UDIDGenerator(UDIDGeneratorCallback callback) {
			this.callback = callback;
		}
		
	    @Override
	    protected Void doInBackground(Object... params) {

	        try {
	     
				DefaultHttpClient client = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(BDArenaSettings.getArenaRestApiURL() + "generate_udid.php");
				
			    HttpResponse response = client.execute(httpPost);
			    HttpEntity entityres = response.getEntity();    
	    	    InputStream instream = entityres.getContent();
	    	    
	    	    String result = stream2String(instream);
	    	    
	        	JSONObject obj = new JSONObject(result);
	        	 
	        	// Expects JSON with "result" and "udid". If saving fails, saveUDIDOnDevice has
	        	// already called onError, so onUDIDReceived is skipped.
	        	if(obj.getString("result").equalsIgnoreCase("success")) {
	        		String udid = obj.getString("udid");
	        		
	        		if (saveUDIDOnDevice(callback, udid))
	        			callback.onUDIDReceived(udid);
	        	}else{
	        		callback.onError();
	        	}
	 
	        } catch(Exception e) {
	        	// Network, JSON and stream failures, including the RuntimeException from
	        	// stream2String, all end here as onError.
	        	callback.onError();
	        }

	        return null;
	    }
	    
	    /**
	     * Appends "\n" after every line, including the last. The JSON parser ignores that trailing
	     * whitespace.
	     */
	    private String stream2String(InputStream instream) {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(instream));
	        StringBuilder sb = new StringBuilder();

	        String line = null;
	        try {
	            while ((line = reader.readLine()) != null) {
	                sb.append(line + "\n");
	            }
	        } catch (IOException e) {
	        	throw new RuntimeException(e);
	        } finally {
	            try {
					instream.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				} 
	        }
	        return sb.toString();
	    }
	}
}
