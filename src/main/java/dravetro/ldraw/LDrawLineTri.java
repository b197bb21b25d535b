/*
 * Holds one type-3 triangle: its colour and three corners in the owning part's coordinates. work
 * maps each corner through the caller's matrix before calling handleTri with colId and the parent
 * colour; copy keeps the untransformed corners with a new owner and line number.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

/**
 * type 3: triangle
 */
public class LDrawLineTri extends LDrawLine
{
    public final int colId;
    public final LDrawPoint p1;
    public final LDrawPoint p2;
    public final LDrawPoint p3;

    public LDrawLineTri(
                LDrawPart iowner, int ilineNr, String isource,
                int icolId, LDrawPoint ip1, LDrawPoint ip2, LDrawPoint ip3)
    {
        super(iowner, ilineNr, isource);
        colId = icolId;
        p1 = ip1;
        p2 = ip2;
        p3 = ip3;
    }

    @Override
    public void work(LDIWorker w, LDrawMatrix m, int pcol)
    {
        w.handleTri(this, m.apply(p1), m.apply(p2), m.apply(p3), colId, pcol);
    }

    @Override
    public LDrawLine copy(LDrawPart newOwner, int newLineNr)
    {
        return new LDrawLineTri(newOwner, newLineNr, source, colId, p1, p2, p3);
    }
}
