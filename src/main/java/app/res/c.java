/*
 * Opens a PdfDocument through PdfiumCore from the stream given at construction, passing it through
 * d.a and using the supplied password.
 */
package app.res;

import android.content.Context;

import com.github.barteksc.pdfviewer.l.d;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.IOException;
import java.io.InputStream;

public class c  implements a_2 {
    /**
     * Held from construction until a is called, where it is handed to d.a.
     */
    private InputStream a;
    public c(InputStream inputStream) {
        this.a = inputStream;
    }

    @Override
    public PdfDocument a(Context context, PdfiumCore core, String password) throws IOException {
        return core.newDocument(
                d.a(a), password);
    }
}
