// Stands in for the QR reader library's zxing QRCodeReader field (QRCodeReaderView.qrCodeReader); hands on to zxing core.
package barcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Map;

public final class QrReader {
    private final QRCodeReader reader = new QRCodeReader();

    /**
     * Decodes one QR code from the bitmap. The hints may be null.
     */
    public Result decode(BinaryBitmap bitmap, Map<DecodeHintType, ?> hints)
            throws ReaderChecksumException, ReaderNotFoundException, ReaderFormatException {
        try {
            return reader.decode(bitmap, hints);
        } catch (ChecksumException e) {
            throw new ReaderChecksumException(e);
        } catch (NotFoundException e) {
            throw new ReaderNotFoundException(e);
        } catch (FormatException e) {
            throw new ReaderFormatException(e);
        } finally {
            reader.reset();
        }
    }
}
