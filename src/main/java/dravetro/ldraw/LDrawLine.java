package dravetro.ldraw;

import dravetro.base.LDIWorker;

public abstract class LDrawLine
{
    /** parent part */
    public final LDrawPart owner;
    /** the line's text */
    public final String source;
    /** current source line number */
    public int lineNr;
    /** header meta key, if the line is a recognized header line */
    public LDrawLineHeaderKey headerKey;

    /** for processing with LDIWorker subclasses.
     */
    public abstract void work(LDIWorker w, LDrawMatrix m, int pcol);

    /** MUST create a correctly subtyped copy of the object
     *
     * @param newOwner new owner for the copy
     * @param newLineNr new line number for the copy
     */
    public abstract LDrawLine copy(LDrawPart newOwner, int newLineNr);

    public LDrawLine(LDrawPart iowner, int ilineNr, String isource)
    {
        owner = iowner;
        lineNr = ilineNr;
        source = isource;
    }
}
