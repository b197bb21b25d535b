/*
 * Holds a colour definition line: its name, numeric code and remaining definition words. The
 * constructor turns underscores in the name into spaces, e.g. "Light_Gray" becomes "Light Gray".
 * work passes the line to the worker's colour handler and ignores the matrix and the inherited
 * colour.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

public class LDrawLineColor extends LDrawLine
{
    public final int id;
    public final String name;
    public final String[] defs;

    public LDrawLineColor(
                LDrawPart iowner, int ilineNr, String isource,
                String iname, int iid, String[] idefs)
    {
        super(iowner, ilineNr, isource);
        name = iname.replace('_', ' '); // spaces are usually represented as underscores .. 
        id = iid;
        defs = idefs;
    }

    @Override
    public void work(LDIWorker w, LDrawMatrix m, int pcol)
    {
        w.handleColor(this);
    }

    @Override
    public LDrawLine copy(LDrawPart newOwner, int newLineNr)
    {
        return new LDrawLineColor(newOwner, newLineNr, source, name, id, defs);
    }
}
