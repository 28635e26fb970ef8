/* Stand-in for AndroidPdfViewer's PDFView (not served by any registry): only the members this app calls. */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

/**
 * A plain view that keeps a PDF's page count and the current page (pages are 0-based).
 * load() reads the page count with PDFBox and reports synchronously: the first page through
 * onPageChanged, then loadComplete, so a jumpTo made in loadComplete is the page that stays.
 */
public class PDFView extends View {
    private static final String TAG = "PDFView";

    private int pageCount;
    private int currentPage;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Moves to the page (kept within the document) and reports it if it changed. */
    public void jumpTo(int page, boolean withAnimation) {
        if (pageCount == 0) return;
        page = Math.max(0, Math.min(page, pageCount - 1));
        if (page == currentPage) return;
        currentPage = page;
        invalidate();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.onPageChangeListener = onPageChangeListener;
            pageCount = 0;
            currentPage = 0;
            int pages;
            try (PDDocument document = PDDocument.load(file)) {
                pages = document.getNumberOfPages();
            } catch (IOException e) {
                Log.e(TAG, "load error " + file, e);
                invalidate();
                return;
            }
            pageCount = pages;
            invalidate();
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageChanged(currentPage, pageCount);
            }
            if (onLoadCompleteListener != null) {
                onLoadCompleteListener.loadComplete(pageCount);
            }
        }
    }
}
