package dravetro.swrender;

import dravetro.ldraw.LDrawPoint;

/**
 * Simple triangle structure with color, direct vertex access.
 */
public class Triangle {
    public final LDrawPoint p1, p2, p3;
    public final int argb;
    
    public Triangle(LDrawPoint ip1, LDrawPoint ip2, LDrawPoint ip3, int iargb) {
        p1 = ip1;
        p2 = ip2;
        p3 = ip3;
        argb = iargb;
    }
}
