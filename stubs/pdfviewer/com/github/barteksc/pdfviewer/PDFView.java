// Stand-in for the PDF viewer library, which no registry here serves and whose renderer is native:
// only the members that the app calls. It reads and counts the pages of a PDF file and tells the
// listeners as a viewer would, but draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private int pageCount;
    private int currentPage;
    private OnPageChangeListener pageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Shows the given page, when the document has it. */
    public void fitToWidth(int page) {
        if (page < 0 || page >= pageCount) {
            return;
        }
        currentPage = page;
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(page, pageCount);
        }
    }

    public class Configurator {

        private final File file;
        private OnLoadCompleteListener loadListener;
        private OnErrorListener errorListener;
        private OnRenderListener renderListener;

        private Configurator(File file) {
            this.file = file;
        }

        /**
         * The handle is ignored in this stub, unlike the library, which attaches it to the view.
         */
        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            loadListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            errorListener = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            renderListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            pageChangeListener = listener;
            return this;
        }

        /**
         * Reads the file and calls the listeners synchronously inside load in this stub, unlike
         * the library, which decodes in the background and calls them later.
         */
        public void load() {
            int pages = 0;
            try {
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                if (!content.startsWith("%PDF-")) {
                    throw new IllegalArgumentException("not a PDF file: " + file);
                }
                for (Matcher matcher = PAGE_OBJECT.matcher(content); matcher.find(); ) {
                    pages++;
                }
            } catch (Exception e) {
                if (errorListener != null) {
                    errorListener.onError(e);
                }
                return;
            }
            pageCount = pages;
            fitToWidth(0);
            if (loadListener != null) {
                loadListener.loadComplete(pages);
            }
            if (renderListener != null) {
                renderListener.onInitiallyRendered(currentPage, getWidth(), getHeight());
            }
        }
    }
}
