package dravetro.ldraw;

import dravetro.base.LDIWorker;

/**
 * type 1: reference to another part or sub-file
 */
public class LDrawLinePartRef extends LDrawLine
{
    public final int colId;
    public final LDrawMatrix trans;
    /** the twelve numbers of the transformation as written */
    public final String transSource;
    public final String refname;

    public LDrawLinePartRef(
                LDrawPart iowner, int ilineNr, String isource,
                int icolId, LDrawMatrix itrans, String itransSource, String irefname)
    {
        super(iowner, ilineNr, isource);
        colId = icolId;
        trans = itrans;
        transSource = itransSource;
        refname = irefname;
    }

    @Override
    public void work(LDIWorker w, LDrawMatrix m, int pcol)
    {
        w.workPartRef(this, m, pcol);
    }

    @Override
    public LDrawLine copy(LDrawPart newOwner, int newLineNr)
    {
        return new LDrawLinePartRef(newOwner, newLineNr, source, colId, trans, transSource, refname);
    }

    /** @param newCol new colour, -1 keeps the colour
     *  @param newName new part name, null keeps the name
     *  @return the line's text with colour and name replaced
     */
    public String getSourceForReplacedColRef(int newCol, String newName)
    {
        String col = newCol != -1 ? Integer.toString(newCol) : source.split("\\s+")[1];
        return "1 " + col + " " + transSource + " " + (newName != null ? newName : refname);
    }
}
