/*
 * Maps an engine type to a PDF writer: SIMPLE and PDFBOX both give a PdfSimpleImpl, and a null
 * type throws NullPointerException.
 */
package biz.welvatra.easyboard.Sharing;

public class PdfImplFactory {
    public enum EngineType {PDFBOX, SIMPLE}

    public static PdfInterface create(EngineType engineType) {
        PdfInterface pdf = null;
        switch (engineType) {
            case SIMPLE:
            case PDFBOX: {
                pdf = new PdfSimpleImpl();
                break;
            }
        }
        return pdf;
    }


}
