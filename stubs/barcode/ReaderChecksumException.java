// Stands in for zxing's ChecksumException as the QR reader library's decode throws it.
package barcode;

/**
 * Thrown by {@link QrReader#decode} when the code was found but its checksum failed.
 */
public class ReaderChecksumException extends Exception {
    public ReaderChecksumException(Throwable cause) {
        super(cause);
    }
}
