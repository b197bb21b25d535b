/*
 * Holds a parsed meta line with options: the system and type words and a key-to-value map in which
 * a bare flag maps to null. work hands the line to handleParMeta without using the matrix or
 * colour, and copy gives the new line the same map object.
 */
package dravetro.ldraw;

import java.util.HashMap;

import dravetro.base.LDIWorker;

/**
 * meta line with options: "0 !SYSTEM TYPE [key=value] [flag]"; a flag maps to null
 */
public class LDrawLineParMeta extends LDrawLine
{
    public final String system;
    public final String type;
    public final HashMap<String, String> options;

    public LDrawLineParMeta(
                LDrawPart iowner, int ilineNr, String isource,
                String isystem, String itype, HashMap<String, String> ioptions)
    {
        super(iowner, ilineNr, isource);
        system = isystem;
        type = itype;
        options = ioptions;
    }

    @Override
    public void work(LDIWorker w, LDrawMatrix m, int pcol)
    {
        w.handleParMeta(this);
    }

    @Override
    public LDrawLine copy(LDrawPart newOwner, int newLineNr)
    {
        return new LDrawLineParMeta(newOwner, newLineNr, source, system, type, options);
    }
}
