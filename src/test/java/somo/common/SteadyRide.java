package somo.common;

/**
 * Test helper: fills Protocol's averaging window so that the averaged speed and acceleration
 * equal the given ones.
 */
public final class SteadyRide {

    private SteadyRide() {
    }

    public static void at(float velocity, float acceleration) {
        Protocol.setVelocity(velocity);
        Protocol.setAcceleration(acceleration);
        for (int i = 0; i < 50; i++) {
            Protocol.updateAveragedSpeedAcceleration();
        }
    }
}
