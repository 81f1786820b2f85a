/*
 * Stand-in for the host platform: an unchecked platform exception.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }
}
