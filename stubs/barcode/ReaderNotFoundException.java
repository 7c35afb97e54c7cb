// Stands in for zxing's NotFoundException as the QR reader library's decode throws it.
package barcode;

/**
 * Thrown by {@link QrReader#decode} when no code was found in the image.
 */
public class ReaderNotFoundException extends Exception {
    public ReaderNotFoundException(Throwable cause) {
        super(cause);
    }
}
