/*
 * Power zone bounds, parsed from a space-separated string or defaulting to 200 and 300 (three
 * zones). Unit conversions return values unchanged.
 */
package somo.common.sound;

public class PowerSoundRange extends RangedValue<Integer>{
	public PowerSoundRange(String bStr) throws Exception{
		super(bStr, Integer.class);
	}

	public PowerSoundRange() {
		super(Integer.class);
		bounds = new Integer[]{200, 300};	// default bounds
	}

	@Override
	public Integer userUnitToInternal(Integer value) {
		return value; // watts have no distance unit
	}

	@Override
	public Integer internalToUserUnit(Integer value) {
		return value;
	}
}
