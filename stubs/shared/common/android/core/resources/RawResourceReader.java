// Stand-in for the maker's in-house raw-resource reader (not published): reads a res/raw file as UTF-8 text.
package shared.common.android.core.resources;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class RawResourceReader {
    private RawResourceReader() {
    }

    public static String readRawText(Context context, int rawResId) throws IOException {
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
