// Stand-in for the pdf.writer library (outside code): hands on to PDFjet's PDF.
package pdf.writer;

import com.pdfjet.PDF;

import java.io.OutputStream;

public class PdfDocument {

	final PDF pdf;

	public PdfDocument(OutputStream out) throws Exception {
		pdf = new PDF(out);
	}

	public void close() throws Exception {
		pdf.close();
	}
}
