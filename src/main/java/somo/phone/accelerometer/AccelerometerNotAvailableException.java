/*
 * Checked exception with no fields or methods of its own, so callers must catch or declare it.
 */
package somo.phone.accelerometer;

public class AccelerometerNotAvailableException extends Exception {

   
}
