/*
 * Stand-in for the host platform: a business rule failure.
 */
package kd.bos.exception;

public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }
}
