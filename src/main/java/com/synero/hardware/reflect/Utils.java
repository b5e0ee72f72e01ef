/*
 * Reads and writes Android system properties and fetches binder services. Reads run the getprop
 * command. Writes either run setprop or invoke android.os.SystemProperties.set through
 * ClassReflect, and both write paths report success only when a getprop read-back equals the
 * requested value.
 */
package com.synero.hardware.reflect;

import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class Utils {	
	public Utils() {
	}
	
	// read a sysprop from system
    public static String getSystemProperty(final String propertyName) {
        try {
            final Process process = Runtime.getRuntime().exec("getprop " + propertyName);
            final InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());            

			final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);            
			// Only the first output line is used, and an empty line is returned as null, the same
			// as an IO failure.
			String result = bufferedReader.readLine();
			bufferedReader.close();            
            return (result.length() == 0) ? null : result;            
        } catch (IOException ioe) {
            Log.e("HSL", "Unable to read sysprop " + propertyName);
            return null;
        }
    }

    // write a sysprop to system	
    public static boolean setSystemProperty(String prop, String val) {
    	try {
    		// pass key and value as separate arguments so spaces in them are not split
    		String[] toRun = {"/system/bin/setprop", prop, val};
    		Runtime.getRuntime().exec(toRun);
    		String ret = getSystemProperty(prop);
    		if (ret != null && ret.equals(val))    			
    			return true;
    		else
    			Log.e("HSL", "setprop-shell:" + prop + " readback=" + ret);
    	} catch (IOException ioe) {
    		Log.e("HSL", "Unable to set sysprop " + prop);
    	}
    	return false;
    }

    /**
     * Returns false, after logging, when the set method cannot be found or the value reads back
     * differently.
     */
    public static boolean setSystemPropertyReflect(String prop, String val) {
    	String ret = null;
    	Method setMethod = ClassReflect.GetClassPublicMethod("android.os.SystemProperties", "set");
    	if(setMethod != null){
    		// invokeMethodArgs prints and swallows any exception, so the getprop read-back is the
    		// only success check.
    		ClassReflect.invokeMethodArgs(setMethod, prop, val);

        	ret = getSystemProperty(prop);
        	if (ret != null && ret.equals(val))    			
        		return true;
        	else
        		Log.e("HSL", "setprop-java:" + prop + " readback=" + ret);
    	}else{
    		Log.d("HSL", "Got SystemProperties.set Method Failed!");
    	}
    	return false;
    }
    
	public static IBinder getSystemServiceReflect(String service) {
		IBinder binder = null;
		// Found through the public-method walk, which uses the first public method named
		// getService.
		Method method = ClassReflect.GetClassPublicMethod("android.os.ServiceManager", "getService");
		if(method != null){
			Object ret = ClassReflect.invokeMethodArgs(method,service);
        	Log.e("HSL","android.os.ServiceManager.getService return:"+ret+", service = " + service);
        	// Null when getService returned null or the invoke failed.
        	binder = (IBinder) ret;
        }else{
        	Log.d("HSL","android.os.ServiceManager.getService--getMethod Failed, service = " + service);
        }
		return binder;
	}	
}
