// Stands in for zxing's FormatException as the QR reader library's decode throws it.
package barcode;

/**
 * Thrown by {@link QrReader#decode} when the code was found but could not be read.
 */
public class ReaderFormatException extends Exception {
    public ReaderFormatException(Throwable cause) {
        super(cause);
    }
}
