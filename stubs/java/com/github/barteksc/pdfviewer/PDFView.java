/*
 * Stand-in for android-pdf-viewer's PDFView (com.github.barteksc.pdfviewer), which no registry
 * serves. A view that opens the file with android.graphics.pdf.PdfRenderer and shows one page at a
 * time (a swipe turns the page), reporting the page and count or the error through the listeners.
 * Where PdfRenderer can't run (a JVM host has no pdfium), it counts the document's page objects
 * and shows blank pages.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Paint paint = new Paint();
    private final GestureDetector gestures;
    private Configurator config;
    private ParcelFileDescriptor fd;
    private PdfRenderer renderer;
    private int pageCount;
    private int page;
    private Bitmap shown;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (config == null || !config.swipe || e1 == null) {
                    return false;
                }
                // A fling turns exactly one page and only one page is shown at a time, where the
                // library scrolls through all pages laid out in a row or column.
                float d = config.horizontal ? e2.getX() - e1.getX() : e2.getY() - e1.getY();
                showPage(page + (d < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file, null);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(null, stream);
    }

    public class Configurator {
        private final File file;
        private final InputStream stream;
        private int defaultPage;
        private boolean swipe = true, horizontal, antialiasing = true;
        private int spacing;
        private OnPageChangeListener pageListener;
        private OnErrorListener errorListener;

        Configurator(File file, InputStream stream) {
            this.file = file;
            this.stream = stream;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /**
         * Ignored here; the library draws annotations such as form fields when this is enabled.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        public Configurator spacing(int dp) {
            spacing = dp;
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            antialiasing = enable;
            return this;
        }

        /**
         * Ignored here, so a double tap never zooms, unlike the library, where double-tap zoom is
         * on unless turned off.
         */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            errorListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    private void load(Configurator c) {
        close();
        config = c;
        paint.setFilterBitmap(c.antialiasing);
        try {
            File file = c.file;
            if (file == null) {
                if (c.stream == null) {
                    throw new IOException("no document");
                }
                file = File.createTempFile("pdfview", ".pdf", getContext().getCacheDir());
                file.deleteOnExit();
                try (InputStream in = c.stream; OutputStream out = new FileOutputStream(file)) {
                    in.transferTo(out);
                }
            }
            open(file);
        } catch (IOException | RuntimeException e) {
            close();
            if (c.errorListener != null) {
                c.errorListener.onError(e);
            }
            return;
        }
        showPage(c.defaultPage);
    }

    private void open(File file) throws IOException {
        byte[] head = new byte[5];
        try (InputStream in = Files.newInputStream(file.toPath())) {
            if (in.read(head) != 5 || !"%PDF-".equals(new String(head, StandardCharsets.ISO_8859_1))) {
                throw new IOException("not a PDF document: " + file);
            }
        }
        try {
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
            pageCount = renderer.getPageCount();
        } catch (LinkageError | RuntimeException e) {
            renderer = null;
        }
        if (renderer == null || pageCount == 0) {
            close();
            Matcher m = PAGE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            while (m.find()) {
                pageCount++;
            }
            if (pageCount == 0) {
                throw new IOException("no pages in " + file);
            }
        }
    }

    private void showPage(int index) {
        if (pageCount == 0) {
            return;
        }
        page = Math.max(0, Math.min(pageCount - 1, index));
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        shown = null;
        if (renderer != null) {
            try (PdfRenderer.Page p = renderer.openPage(page)) {
                shown = Bitmap.createBitmap(width, Math.max(1, width * p.getHeight() / Math.max(1, p.getWidth())),
                        Bitmap.Config.ARGB_8888);
                shown.eraseColor(Color.WHITE);
                p.render(shown, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
        }
        invalidate();
        if (config.pageListener != null) {
            config.pageListener.onPageChanged(page, pageCount);
        }
    }

    private void close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (fd != null) {
            try {
                fd.close();
            } catch (IOException ignored) {
            }
            fd = null;
        }
        pageCount = 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (config == null || pageCount == 0) {
            return;
        }
        // spacing becomes a margin around the single page here; in the library it is the gap
        // between pages.
        int gap = (int) (config.spacing * getResources().getDisplayMetrics().density);
        Rect page = new Rect(gap, gap, getWidth() - gap, getHeight() - gap);
        if (shown == null) {
            paint.setColor(Color.WHITE);
            canvas.drawRect(page, paint);
        } else {
            int h = page.width() * shown.getHeight() / shown.getWidth();
            page.bottom = Math.min(page.bottom, page.top + h);
            canvas.drawBitmap(shown, null, page, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        close();
        super.onDetachedFromWindow();
    }
}
