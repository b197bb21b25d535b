package dravetro.ldraw;

import dravetro.base.LDIWorker;

/**
 * any line without a meaning for the walk: comments, headers, empty lines
 */
public class LDrawLineOther extends LDrawLine
{
    public LDrawLineOther(LDrawPart iowner, int ilineNr, String isource)
    {
        super(iowner, ilineNr, isource);
    }

    @Override
    public void work(LDIWorker w, LDrawMatrix m, int pcol)
    {
    }

    @Override
    public LDrawLine copy(LDrawPart newOwner, int newLineNr)
    {
        LDrawLineOther res = new LDrawLineOther(newOwner, newLineNr, source);
        res.headerKey = headerKey;
        return res;
    }
}
