/*
 * Marks the "0 FILE" line that starts a part and keeps the given file name. work does nothing, so
 * processing passes over it; copy keeps the name under the new owner.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

public class LDrawLineFile extends LDrawLine
{
    public final String name;

    public LDrawLineFile(
                LDrawPart iowner, int ilineNr, String isource,
                String iname)
    {
        super(iowner, ilineNr, isource);
        name = iname;
    }

    @Override
    public void work(LDIWorker w, LDrawMatrix m, int pcol)
    {
    }

    @Override
    public LDrawLine copy(LDrawPart newOwner, int newLineNr)
    {
        return new LDrawLineFile(newOwner, newLineNr, source, name);
    }
}
