// Stand-in for the pdf.writer library (outside code): hands on to PDFjet's Page.
package pdf.writer;

import com.pdfjet.Page;

public class PdfPage {

	final Page page;

	public PdfPage(PdfDocument doc, float[] dimensions) throws Exception {
		page = new Page(doc.pdf, dimensions);
	}
}
