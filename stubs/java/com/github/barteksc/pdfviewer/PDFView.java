/*
 * Stand-in for the PDF viewer view (com.github.barteksc.pdfviewer.PDFView), which no registry
 * serves: it opens the document with Android's PdfRenderer, shows its first page and reports the
 * page and page count, or the error, through the listeners.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFView extends ImageView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        private OnPageChangeListener pageListener;
        private OnErrorListener errorListener;

        Configurator(File file, InputStream stream) {
            this.file = file;
            this.stream = stream;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator spacing(int dp) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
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
            try {
                File source = file;
                if (source == null) {
                    source = File.createTempFile("pdf", ".pdf", getContext().getCacheDir());
                    try (InputStream in = stream; FileOutputStream out = new FileOutputStream(source)) {
                        in.transferTo(out);
                    }
                }
                try (PdfRenderer renderer = new PdfRenderer(
                        ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY))) {
                    int count = renderer.getPageCount();
                    if (count > 0) {
                        try (PdfRenderer.Page page = renderer.openPage(0)) {
                            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                            bitmap.eraseColor(Color.WHITE);
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            setImageBitmap(bitmap);
                        }
                    }
                    if (pageListener != null) {
                        pageListener.onPageChanged(0, count);
                    }
                }
            } catch (IOException | RuntimeException e) {
                if (errorListener != null) {
                    errorListener.onError(e);
                }
            }
        }
    }
}
