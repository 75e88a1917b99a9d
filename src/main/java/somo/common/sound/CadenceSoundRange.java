package somo.common.sound;

import somo.common.ApplConfig;

public class CadenceSoundRange extends RangedValue<Integer>{
	public CadenceSoundRange(String bStr) throws Exception{
		super(bStr, Integer.class);
	}

	public CadenceSoundRange() {
		super(Integer.class);
		// Defaults are stored as they are, already in internal units, and skip the ascending-order
		// check done by the string constructor.
		bounds = new Integer[]{80, 180};	// default bounds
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
