/*
 * Tracks a coasting velocity against speed bounds held internally in km/h and picks which of
 * bounds.length + 1 sound zones it falls in. The two-argument setCurrentVelocity switches zone
 * only when the jump exceeds a delta, so jitter near a boundary does not flip sound files back and
 * forth.
 */
package somo.common.sound;

import somo.common.ApplConfig;

public class CoastingSoundRange extends RangedValue<Float> {
										
	private float velocity = 0;
	private int currentIndex = 0;
	

	public CoastingSoundRange() {
		super(Float.class);
		bounds = new Float[]{10f, 18f, 25f};		
	}

	public CoastingSoundRange(String velocities) throws Exception {
		super(velocities, Float.class);		
	}
	
	@Override
	public int getSize(){
		return bounds.length + 1;
	}

	/**
	 * Returns a zero-based zone, unlike RangedValue.getIndex, which is one-based: with the
	 * defaults 10, 18, 25, velocity 15 gives 1 and 30 gives 3.
	 */
	public int getIndex(float v){
		for(int i = 0; i < bounds.length; i++){
			if(bounds[i] > v)
				return i;
		}
		return bounds.length;
	}
	
	public void setCurrentVelocity(float v){
		velocity = v;
		currentIndex = getIndex(v);		
	}
	
	public boolean setCurrentVelocity(float v, float delta){				
		boolean soundFileChanged = true;
		if(v == velocity)
			soundFileChanged = false;
		else{			
			int newIndex = getIndex(v);
			if(currentIndex == newIndex){
				// same sound file, no change needed, just change value
				velocity = v;
				soundFileChanged = false;
			}
			else{
				// Example with delta 2 and velocity 17 (zone 1): 18.5 lands in zone 2 but differs
				// by only 1.5, so neither zone nor velocity changes; 19.5 differs by 2.5 and
				// switches.
				if(Math.abs(v - velocity) > delta){
					// new sound file needed, changed
					currentIndex = newIndex;
					velocity = v;
				}
				else{
					soundFileChanged = false;
				}
			}				
		}		 		
		return soundFileChanged;
	}
		
	public int getCurrentIndex() {
		return currentIndex;
	}
		
	@Override
	public Float userUnitToInternal(Float value) {
		return ApplConfig.userUnitToKm(value); // convert to km/h
	}

	@Override
	public Float internalToUserUnit(Float value) {
		return ApplConfig.kmToUserUnit(value);	// convert
	}

}
