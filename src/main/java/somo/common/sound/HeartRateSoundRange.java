package somo.common.sound;

import somo.common.ApplConfig;

public class HeartRateSoundRange extends RangedValue<Integer>{
	public HeartRateSoundRange(String bStr) throws Exception{
		super(bStr, Integer.class);
	}

	public HeartRateSoundRange() {
		super(Integer.class);
		// Defaults are stored as they are, in internal units, without the ascending-order check.
		bounds = new Integer[]{80, 100};	// default bounds
	}

	@Override
	public Integer userUnitToInternal(Integer value) {
		return Math.round(ApplConfig.userUnitToKm(value)); // convert to km/h and round to Integer
	}

	@Override
	public Integer internalToUserUnit(Integer value) {
		return Math.round(ApplConfig.kmToUserUnit(value));	// convert and round
	}	
}
