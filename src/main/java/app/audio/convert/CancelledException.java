/*
 * Unchecked exception signalling that a conversion was cancelled or failed.
 */
package app.audio.convert;

public class CancelledException extends RuntimeException {

}
