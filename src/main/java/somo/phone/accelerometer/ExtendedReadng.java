package somo.phone.accelerometer;

/**
 * A Reading with two extra absolute acceleration values, aV and aA.
 */
public class ExtendedReadng extends Reading {

	/**
	 * Absolute acceleration by X ax.
	 */
	public float	aV;

	/**
	 * Absolute acceleration by Y and Z axes.
	 */
	public float	aA;

	public ExtendedReadng(float x, float y, float z, float t, float aV, float aA) {
		super(x, y, z, t);
		this.aV = aV;
		this.aA = aA;
	}

}
