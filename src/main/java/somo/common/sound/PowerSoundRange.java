package somo.common.sound;

import somo.common.ApplConfig;

public class PowerSoundRange extends RangedValue<Integer>{
	public PowerSoundRange(String bStr) throws Exception{
		super(bStr, Integer.class);
	}

	public PowerSoundRange() {
		super(Integer.class);
		// Defaults are stored as they are, in internal units, without the ascending-order check.
		bounds = new Integer[]{200, 300};	// default bounds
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
