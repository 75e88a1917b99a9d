/*
 * Cadence zone bounds, parsed from a space-separated string or defaulting to 80 and 180 (three
 * zones). Unit conversions return values unchanged.
 */
package somo.common.sound;

public class CadenceSoundRange extends RangedValue<Integer>{
	public CadenceSoundRange(String bStr) throws Exception{
		super(bStr, Integer.class);
	}

	public CadenceSoundRange() {
		super(Integer.class);
		bounds = new Integer[]{80, 180};	// default bounds
	}

	@Override
	public Integer userUnitToInternal(Integer value) {
		return value; // rpm have no distance unit
	}

	@Override
	public Integer internalToUserUnit(Integer value) {
		return value;
	}
}
