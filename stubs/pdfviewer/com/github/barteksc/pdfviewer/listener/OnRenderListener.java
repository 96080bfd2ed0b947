// Stand-in for the PDF viewer library (see PDFView): told when the first page is shown.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int page, float pageWidth, float pageHeight);
}
