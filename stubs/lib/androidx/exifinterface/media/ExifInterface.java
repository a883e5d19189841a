// Stand-in for androidx.exifinterface's ExifInterface, which Glide reads orientation with: the registry here refuses androidx.exifinterface, and the served support library names its own package; the platform's does the same work.
package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface extends android.media.ExifInterface {
    public ExifInterface(InputStream in) throws IOException {
        super(in);
    }
}
