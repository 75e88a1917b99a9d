/*
 * Heart rate zone bounds, parsed from a space-separated string or defaulting to 80 and 100 (three
 * zones). Unit conversions return values unchanged.
 */
package somo.common.sound;

public class HeartRateSoundRange extends RangedValue<Integer>{
	public HeartRateSoundRange(String bStr) throws Exception{
		super(bStr, Integer.class);
	}

	public HeartRateSoundRange() {
		super(Integer.class);
		bounds = new Integer[]{80, 100};	// default bounds
	}

	@Override
	public Integer userUnitToInternal(Integer value) {
		return value; // bpm have no distance unit
	}

	@Override
	public Integer internalToUserUnit(Integer value) {
		return value;
	}	
}
