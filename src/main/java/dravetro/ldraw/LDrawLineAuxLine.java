/*
 * Holds a parsed type-5 line: a colour and four points, all fixed at construction. work transforms
 * each point by the given matrix and hands all four to the worker, together with the own colour
 * and the inherited colour. copy reuses the same point objects under a new owner and line number.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

public class LDrawLineAuxLine extends LDrawLine
{
    public final int colId;
    public final LDrawPoint p1;
    public final LDrawPoint p2;
    public final LDrawPoint p3;
    public final LDrawPoint p4;

    public LDrawLineAuxLine(
                LDrawPart iowner, int ilineNr, String isource,
                int icolId, LDrawPoint ip1, LDrawPoint ip2, LDrawPoint ip3, LDrawPoint ip4)
    {
        super(iowner, ilineNr, isource);
        colId = icolId;
        p1 = ip1;
        p2 = ip2;
        p3 = ip3;
        p4 = ip4;
    }

    @Override
    public void work(LDIWorker w, LDrawMatrix m, int pcol)
    {
        w.handleAuxLine(this, m.apply(p1), m.apply(p2), m.apply(p3), m.apply(p4), colId, pcol);
    }

    @Override
    public LDrawLine copy(LDrawPart newOwner, int newLineNr)
    {
        return new LDrawLineAuxLine(newOwner, newLineNr, source, colId, p1, p2, p3, p4);
    }
}
