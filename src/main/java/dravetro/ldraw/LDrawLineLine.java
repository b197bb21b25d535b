/*
 * Holds one type-2 edge line: its colour and two end points in the owning part's coordinates. work
 * maps both points through the caller's matrix and passes them, with colId and the parent colour,
 * to handleLine; copy keeps the untransformed points.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

/**
 * type 2: edge line
 */
public class LDrawLineLine extends LDrawLine
{
    public final int colId;
    public final LDrawPoint p1;
    public final LDrawPoint p2;

    public LDrawLineLine(
                LDrawPart iowner, int ilineNr, String isource,
                int icolId, LDrawPoint ip1, LDrawPoint ip2)
    {
        super(iowner, ilineNr, isource);
        colId = icolId;
        p1 = ip1;
        p2 = ip2;
    }

    @Override
    public void work(LDIWorker w, LDrawMatrix m, int pcol)
    {
        w.handleLine(this, m.apply(p1), m.apply(p2), colId, pcol);
    }

    @Override
    public LDrawLine copy(LDrawPart newOwner, int newLineNr)
    {
        return new LDrawLineLine(newOwner, newLineNr, source, colId, p1, p2);
    }
}
