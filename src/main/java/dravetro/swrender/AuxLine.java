/*
 * Immutable record of four LDraw points, an ARGB color and a size; the five-argument constructor
 * passes size 1 on to the full constructor.
 */
package dravetro.swrender;

import dravetro.ldraw.LDrawPoint;

/**
 * Simple line structure with size.
 */
public class AuxLine {
    public final LDrawPoint p1, p2, p3, p4;
    public final int argb;
    public final int size;
    
    public AuxLine(LDrawPoint ip1, LDrawPoint ip2, LDrawPoint ip3, LDrawPoint ip4, int iargb) {
        this(ip1, ip2, ip3, ip4, iargb, 1);
    }
    
    public AuxLine(LDrawPoint ip1, LDrawPoint ip2, LDrawPoint ip3, LDrawPoint ip4, int iargb, int isize) {
        p1 = ip1;
        p2 = ip2;
        p3 = ip3;
        p4 = ip4;
        argb = iargb;
        size = isize;
    }
}
