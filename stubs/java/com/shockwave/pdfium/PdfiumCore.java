// Stand-in for pdfium-android (com.github.mhiew:pdfium-android), the native PDF renderer under the served
// android-pdf-viewer: its library is built for a device and does not load under Robolectric. Only the
// members that the viewer calls. It opens the document from the file or the bytes that the viewer hands
// it, reads the page count and each page's size from the PDF's own page tree (/Pages /Kids, /Type /Page,
// /MediaBox, inherited from the parent), and renders every page as a plain white page of that size with a
// light grey edge: no text, images, outline or links are drawn or read. A file without a PDF header or
// pages fails to open with an IOException, as the renderer's does.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)\\bendobj", Pattern.DOTALL);
    private static final Pattern CATALOG = Pattern.compile("/Type\\s*/Catalog\\b");
    private static final Pattern PAGES = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R");
    private static final Pattern KIDS = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]");
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*(\\S+)\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)\\s*\\]");
    /** US Letter, in points: the size of a page whose tree gives no MediaBox. */
    private static final float[] LETTER = {612, 792};

    private final int dpi;

    public PdfiumCore(Context context) {
        dpi = context.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        // The stream is left open: closing it would close fd, which closeDocument closes.
        return new PdfDocument(readPages(new FileInputStream(fd.getFileDescriptor()).readAllBytes()), fd);
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        return new PdfDocument(readPages(data), null);
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.length;
    }

    /** The page's size in pixels at the screen's density (72 points to the inch). */
    public Size getPageSize(PdfDocument doc, int index) {
        float[] page = doc.pageSizes[index];
        return new Size(Math.round(page[0] * dpi / 72), Math.round(page[1] * dpi / 72));
    }

    /** The page's handle: its index, since the stand-in loads nothing per page. */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
        // The page's edge in light grey, so that the page shows on the viewer's white background.
        Paint edge = new Paint();
        edge.setStyle(Paint.Style.STROKE);
        edge.setColor(Color.LTGRAY);
        edge.setStrokeWidth(2);
        new Canvas(bitmap).drawRect(startX + 1, startY + 1, startX + drawSizeX - 1, startY + drawSizeY - 1, edge);
    }

    public void closeDocument(PdfDocument doc) {
        if (doc.parcelFileDescriptor != null) {
            try {
                doc.parcelFileDescriptor.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return Collections.emptyList();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    /** Maps a rectangle in page points (origin bottom left) to the page drawn at startX, startY. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY,
                                 int rotate, RectF coords) {
        float[] page = doc.pageSizes[pageIndex];
        float scaleX = sizeX / page[0];
        float scaleY = sizeY / page[1];
        return new RectF(startX + coords.left * scaleX, startY + (page[1] - coords.top) * scaleY,
                startX + coords.right * scaleX, startY + (page[1] - coords.bottom) * scaleY);
    }

    /** Each page's width and height in points, in the page tree's order. */
    private static float[][] readPages(byte[] data) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("File not in PDF format or corrupted.");
        }
        // Each object's dictionary (a stream's data cut off); a later object of one number replaces the earlier.
        Map<Integer, String> objects = new HashMap<>();
        Matcher object = OBJECT.matcher(text);
        while (object.find()) {
            String body = object.group(2);
            int stream = body.indexOf("stream");
            objects.put(Integer.valueOf(object.group(1)), stream < 0 ? body : body.substring(0, stream));
        }
        List<float[]> pages = new ArrayList<>();
        for (String body : objects.values()) {
            Matcher root = PAGES.matcher(body);
            if (CATALOG.matcher(body).find() && root.find()) {
                addPages(objects, Integer.parseInt(root.group(1)), LETTER, pages);
                break;
            }
        }
        if (pages.isEmpty()) {
            throw new IOException("File not in PDF format or corrupted.");
        }
        return pages.toArray(new float[0][]);
    }

    private static void addPages(Map<Integer, String> objects, int number, float[] inherited, List<float[]> pages) {
        String body = objects.get(number);
        if (body == null) {
            return;
        }
        float[] size = inherited;
        Matcher box = MEDIA_BOX.matcher(body);
        if (box.find()) {
            size = new float[]{Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                    Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))};
        }
        Matcher kids = KIDS.matcher(body);
        if (kids.find()) {
            Matcher ref = REF.matcher(kids.group(1));
            while (ref.find()) {
                addPages(objects, Integer.parseInt(ref.group(1)), size, pages);
            }
        } else if (PAGE.matcher(body).find()) {
            pages.add(size);
        }
    }
}
