/*
 * Stores the two captured parts of a hint line unchanged: the word ending in ID in comp and the
 * rest in idsNames. work ignores the matrix and the inherited colour and passes the line to the
 * worker's colour-hint handler. copy keeps both strings.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

/**
 * comment-style meta line hinting colour components ("0 // ...ID ...").
 */
public class LDrawLineColorHint extends LDrawLine
{
    public final String comp;
    public final String idsNames;

    public LDrawLineColorHint(
                LDrawPart iowner, int ilineNr, String isource,
                String icomp, String ihint)
    {
        super(iowner, ilineNr, isource);
        comp = icomp;
        idsNames = ihint;
    }

    @Override
    public void work(LDIWorker w, LDrawMatrix m, int pcol)
    {
        w.handleColorHint(this);
    }

    @Override
    public LDrawLine copy(LDrawPart newOwner, int newLineNr)
    {
        return new LDrawLineColorHint(newOwner, newLineNr, source, comp, idsNames);
    }
}
