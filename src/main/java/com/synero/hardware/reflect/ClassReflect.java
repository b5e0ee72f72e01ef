/*
 * Gathers Method objects for a class and its superclasses below java.lang.Object, finds one by
 * name and invokes it. GetClassPublicMethodsClass reads each level with getMethods or
 * getDeclaredMethods and merges it through concatNoDup. The name lookups scan that merged array,
 * and the String overloads resolve the class with Class.forName first. Failures are printed and
 * turned into null.
 */
package com.synero.hardware.reflect;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.Arrays;

public class ClassReflect {
	public static final String TAG = "ClassReflect";
	public static final int MAX_SUPER_LEVEL = 100;
	private static boolean DEBUG = false;
	
	/**
	 * The result keeps first's runtime array type, with second's elements placed after first's.
	 */
	public static<T> T[] concat(T[] first, T[] second) {  
		T[] result = Arrays.copyOf(first, first.length + second.length);  
		System.arraycopy(second, 0, result, first.length, second.length);  
		return result;  
	}  	
	
	/**
	 * Appends the methods of second that equal none in first, keeping their order. Method.equals
	 * compares declaring class, name and signature, so an inherited method listed again at a
	 * superclass level is skipped. Example: 3 in first and 5 in second with 2 matches gives 6. cls
	 * only feeds debug logging.
	 */
	public static Method[] concatNoDup(Class<?> cls, Method[] first, Method[] second) {  
		Method[] result = new Method[second.length];
		boolean Dup;
		int i, j, num = 0;
		String name = cls.getName();
		for(i=0; i<second.length; i++) {
			Method m = second[i];
			Dup = false;
			for(j=0; j<first.length; j++) {
				if (first[j].equals(m)) {
					Dup = true;
					if(DEBUG)
						Log.d(TAG,"DUP Method:"+m.getName());
					break;
				}
			}
			if(!Dup){  //no same mthod in other father class
				result[num++] = m;
				if(DEBUG)
					Log.d(TAG, name+":"+m.getName());
			}
		}
		first = Arrays.copyOf(first, first.length + num);  
		System.arraycopy(result, 0, first, first.length-num, num);  
		return first;  
	}  	
	
	public static Method[] GetClassPublicMethodsClass(Class<?> clazz, boolean allTree, boolean PublicOnly, int MaxSuperLevel){		
		Method[] allMethods = null;
		Method[] methods = null;
		int count = MaxSuperLevel;
		
		while(clazz != null && !clazz.getName().equals("java.lang.Object")) {
			if(PublicOnly)
				methods = clazz.getMethods();  //public methods, inherited ones included
			else
				methods = clazz.getDeclaredMethods(); //any Methos,but current Class...
			
			if(methods!=null){
				if(allMethods == null)
					allMethods = methods;
				else
					allMethods = concatNoDup(clazz, allMethods, methods);
			}
		
			// get method from superclass;
			clazz = clazz.getSuperclass();
			// count drops before the test, so MaxSuperLevel 2 reads clazz and its direct
			// superclass, and 1 or less reads clazz alone. Null is returned when clazz starts as
			// null or as Object.
			if(!allTree || --count <=0)  //top of the tree
				break;
		}	
		
		if(DEBUG && allMethods!=null) {
			int temp = 0;
			for(Method m: allMethods) {
				Log.d(TAG,temp++ +":"+m.getName());
			}
		}

		return allMethods;
	}

	/**
	 * Among overloads the first match wins, and the order getMethods returns is unspecified.
	 */
	public static Method GetClassPublicMethodClass(Class<?> clazz,String MethodName)
	{
		if(clazz == null)
			return null;
		
		Method[] methods = GetClassPublicMethodsClass(clazz, true, true, MAX_SUPER_LEVEL);
		if(methods == null)
			return null;
		
		Method MethodRet = null;
		for(Method m: methods){
			if(m.getName().equals(MethodName)){
				MethodRet = m;
				break;
			}
		}
		return MethodRet;
	}
	
	public static Method GetClassAllMethodClass(Class<?> clazz,String MethodName)
	{
		if(clazz == null)
			return null;
		
		// Subclasses are merged first, so an overriding declaration is found before the superclass
		// one.
		Method[] methods = GetClassPublicMethodsClass(clazz, true, false, MAX_SUPER_LEVEL);
		if(methods == null)
			return null;
		
		Method MethodRet = null;
		for(Method m: methods){
			if(m.getName().equals(MethodName)){
				MethodRet = m;
				break;
			}
		}
		if(MethodRet!=null) {
			MethodRet.setAccessible(true);
		}
		return MethodRet;
	}

	public static Method GetClassPublicMethod(String ClassName, String MethodName) {
		Class<?> clazz;
		Method method = null;
		try {
			clazz = Class.forName(ClassName);
			method =  GetClassPublicMethodClass(clazz,MethodName);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		return method;		
	}
	
	public static Method GetClassAllMethod(String ClassName, String MethodName) {
		Class<?> clazz;
		Method method = null;
		try {
			clazz = Class.forName(ClassName);
			method =  GetClassAllMethodClass(clazz,MethodName);
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}
		return method;		
	}
	
	public static Object invokeMethod(Method m,Object obj, Object...MethodArgs){
		Object value = null; 
		try {
			// A null result can mean a failure, a null return value or a void method.
			value = m.invoke(obj, MethodArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static Object invokeMethodArgs(Method m,Object...MethodArgs){
		Object value=null; 
		try {
			value=m.invoke(null, MethodArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

}
