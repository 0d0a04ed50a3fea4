/*
 * Creates every ink stroke as an InkStrokeJNI built from the given drawing attributes.
 */
package biz.welvatra.Ink;

public class InkStrokeFactory {


    public static int mode = 2;

    public static InkStroke createInkStroke (InkDrawingAttributes inkDrawingAttributes) {
        return new InkStrokeJNI(inkDrawingAttributes);
    }
}
