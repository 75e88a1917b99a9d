/*
 * Base for a list of ascending numeric bounds that split a measured value into bounds.length + 1
 * zones. Bounds are stored in internal units: the string constructor converts each user-unit token
 * through the subclass's userUnitToInternal, and toUserUnitString converts them back for display.
 * Subclasses using the class-only constructor must assign bounds themselves before getIndex,
 * getSize or the string methods are called.
 */
package somo.common.sound;

import java.lang.reflect.Array;
import java.util.ArrayList;

import somo.common.ApplConfig;

public abstract class RangedValue<T extends Number> {	
	protected T[] bounds;
	protected final Class<T> clazz;
	
	public RangedValue(Class<T> clazz){
		this.clazz = clazz;
	}
	
	@SuppressWarnings("unchecked")
	public RangedValue(String bStr, Class<T> clazz) throws Exception {
		this.clazz = clazz;
		ArrayList<T> values = new ArrayList<T>();
		String vs = bStr.trim();
		// Tokens are split on single spaces. Two spaces in a row yield an empty token, which
		// valueOf rejects, so the constructor throws.
		while(vs.indexOf(" ") > -1){
			String val = vs.substring(0, vs.indexOf(" "));
			values.add(parseStringValue(val));
			vs = vs.substring(vs.indexOf(" ") + 1);
		}
		if(vs.length() > 0)
			values.add(parseStringValue(vs));
		if(ApplConfig.DEBUG)
			System.out.println("RangedValue(" + clazz.getName() + "):" + values);
		T[] b = (T[]) Array.newInstance(clazz, values.size());
		this.bounds = (T[]) values.toArray(b);
		// The checks run on converted values. The first bound must be positive and each later one
		// strictly greater: "80 180" passes, while "80 80" or "0 50" throws. An empty string
		// leaves no values, so bounds[0] throws an index exception.
		if((bounds[0]).floatValue() > 0){		
			for(int j = 1; j < bounds.length; j++){
				if(bounds[j - 1].floatValue() >= bounds[j].floatValue()){
					throw new Exception("Cadence zone values should be positive and put in ascending order.");	
				}
			}
		}
		else{
			throw new Exception("Cadence zone values should be positive and put in ascending order.");
		}
	}
	
	@SuppressWarnings("unchecked")
	private T parseStringValue(String value) throws Exception {
		// Calls the boxed type's static valueOf(String) by reflection, such as Integer.valueOf or
		// Float.valueOf, then converts the result to internal units.
		return userUnitToInternal((T)clazz.getMethod("valueOf", String.class).invoke(null, value));
	}
	
	public abstract T userUnitToInternal(T value);
	public abstract T internalToUserUnit(T value);
	
	/**
	 * One-based: with bounds 80 and 100, value 70 gives 1, 90 gives 2, and 100 or more gives 3. A
	 * value equal to a bound falls into the upper zone.
	 */
	public int getIndex(double value){
		for(int i = 0; i < bounds.length; i++){
			if(bounds[i].doubleValue() > value)
				return i + 1;
		}
		return bounds.length + 1;
	}
			
	@Override
	public String toString(){		
		String result = "";
		for(int i = 0; i < bounds.length; i++){		
			result += " " + ApplConfig.formatFloat(bounds[i].floatValue(), 1, false);
		}				
		return result.trim();
	}
	
	public String toUserUnitString(){
		String result = "";
		for(int i = 0; i < bounds.length; i++){		
			result += " " + ApplConfig.formatFloat(internalToUserUnit(bounds[i]).floatValue(), 1, false);
		}		
		return result.trim();
	}
	
	public String toInternalUnitString(){
		String result = "";
		for(int i = 0; i < bounds.length; i++){		
			result += " " + ApplConfig.formatFloat(bounds[i].floatValue(), 1, false);
		}
		return result.trim();
	}

	public int getSize(){
		return bounds.length + 1;
	}
	
}
