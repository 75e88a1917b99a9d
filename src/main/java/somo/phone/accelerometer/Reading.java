package somo.phone.accelerometer;

/**
 * One accelerometer sample: the three axes and the time it was taken, in ms.
 */
public class Reading {

	public float	x;

	public float	y;

	public float	z;

	public long		t;

	public Reading(float x, float y, float z, long t) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.t = t;
	}

	public Reading(float x, float y, float z, float t) {
		this(x, y, z, (long) t);
	}

}
