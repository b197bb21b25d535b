/*
 * Immutable two-point line with an ARGB color and a size, which is 1 when the three-argument
 * constructor is used.
 */
package dravetro.swrender;

import dravetro.ldraw.LDrawPoint;

/**
 * Simple line structure with color and size.
 */
public class Line {
    public final LDrawPoint p1, p2;
    public final int argb;
    public final int size;
    
    public Line(LDrawPoint ip1, LDrawPoint ip2, int iargb) {
        this(ip1, ip2, iargb, 1);
    }
    
    public Line(LDrawPoint ip1, LDrawPoint ip2, int iargb, int isize) {
        p1 = ip1;
        p2 = ip2;
        argb = iargb;
        size = isize;
    }
}
