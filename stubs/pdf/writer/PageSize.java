// Stand-in for the pdf.writer library (outside code): the page size of PDFjet's A4 portrait.
package pdf.writer;

import com.pdfjet.A4;

public class PageSize {

	public static final float[] DIMENSIONS = A4.PORTRAIT;
}
