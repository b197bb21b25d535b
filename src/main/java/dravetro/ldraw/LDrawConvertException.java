/*
 * Checked exception for LDraw part conversion failures, built from either a message or a wrapped
 * exception.
 */
package dravetro.ldraw;

/**
 * Thrown by some LDraw parts transformers.
 */
public class LDrawConvertException extends Exception {
    private static final long serialVersionUID = 1L;

    public LDrawConvertException(String msg) {
        super(msg);
    }

    public LDrawConvertException(Exception ex) {
        super(ex);
    }
}
