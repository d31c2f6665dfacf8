// Stand-in for the pdf.writer library (outside code): hands on to PDFjet's Image.
package pdf.writer;

import com.pdfjet.Image;

import java.io.InputStream;

public class PdfImage {

	private final Image image;

	public PdfImage(PdfDocument doc, InputStream in, int imageType) throws Exception {
		image = new Image(doc.pdf, in, imageType);
	}

	public float getWidth() {
		return image.getWidth();
	}

	public float getHeight() {
		return image.getHeight();
	}

	public void scale(float factor) {
		image.scaleBy(factor);
	}

	public void setPosition(float x, float y) {
		image.setPosition(x, y);
	}

	public void addToPage(PdfPage page) throws Exception {
		image.drawOn(page.page);
	}
}
