/*
 * Holds a STEP or ROTSTEP line: its StepType and, for a ROTSTEP with coordinates, the rotation
 * angles. work ignores matrix and colour and only calls handleStep, which is how a worker such as
 * SizeWorker counts steps; copy keeps type and rotation.
 */
package dravetro.ldraw;

import dravetro.base.LDIWorker;

/**
 * STEP and ROTSTEP lines
 */
public class LDrawLineStep extends LDrawLine
{
    public enum StepType { NORMAL, ROT_ABS, ROT_REL, ROT_ADD, ROT_END }

    public final StepType type;
    /** rotation angles of a ROTSTEP with coordinates, else null */
    public final LDrawPoint rotation;

    public LDrawLineStep(
                LDrawPart iowner, int ilineNr, String isource,
                StepType itype, LDrawPoint irotation)
    {
        super(iowner, ilineNr, isource);
        type = itype;
        rotation = irotation;
    }

    @Override
    public void work(LDIWorker w, LDrawMatrix m, int pcol)
    {
        w.handleStep(this);
    }

    @Override
    public LDrawLine copy(LDrawPart newOwner, int newLineNr)
    {
        return new LDrawLineStep(newOwner, newLineNr, source, type, rotation);
    }
}
