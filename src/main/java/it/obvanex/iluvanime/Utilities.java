/*
 * Static helpers that write and read whole text files in the app's internal files directory, plus
 * a scan of the system hosts file for the text "admob". Failures are logged rather than thrown, so
 * callers learn of them only through the return values.
 */
package it.obvanex.iluvanime;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class Utilities {
	public static boolean writeStringToFile(Context context, String fileName, String dataToWrite) {
	    // Stays false if opening or writing the file throws, so the caller can tell that the write
	    // failed.
	    Boolean wasWritten = false;
		// The file name resolves under getFilesDir(), and FileWriter replaces any previous
		// content.
		try (FileWriter out = new FileWriter(new File(context.getFilesDir(), fileName))) {
		    out.write(dataToWrite);
		    out.close();
		    
		    wasWritten = true;
		} catch (IOException e) {
			Log.e("writeStringToFile", e.toString());
		}
		return wasWritten;
	}
	
	public static String readFileAsString(Context context, String fileName) {
		String dataRead = null;
		StringBuilder stringBuilder = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new FileReader(new File(context.getFilesDir(), fileName)))) {
		    String line;
		    while ((line = in.readLine()) != null) {
		        // readLine drops line terminators, so a file holding "a\nb" reads back as "ab".
		        stringBuilder.append(line);
		    }
			dataRead = stringBuilder.toString();
		}
		catch(FileNotFoundException fnfe){
			Log.e("readFileAsString", fnfe.toString());
		}
		catch(IOException ioe){
			Log.e("readFileAsString", ioe.toString());
		}
		// Null means the read failed; an empty existing file gives "" instead.
		return dataRead;
	}
	
	public static boolean isAdBlockInstalled() {
		boolean isInstalled = false;
		try {
		    BufferedReader in = new BufferedReader(
		    	      new InputStreamReader(
		    	            new FileInputStream("/etc/hosts")));
		    
		    String line;
		    while ((line = in.readLine()) != null) {
		    	// A case-sensitive substring match on any line; the first hit ends the scan, and
		    	// an unreadable file leaves the result false.
		    	if (line.contains("admob")) {
		    		isInstalled = true;
		    		break;
		    	}
		    }
		    
		    in.close();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return isInstalled;
	}
}
