package dravetro.base;

import dravetro.ldraw.LDrawLine;
import dravetro.ldraw.LDrawLineAuxLine;
import dravetro.ldraw.LDrawLineBfcCmd;
import dravetro.ldraw.LDrawLineColor;
import dravetro.ldraw.LDrawLineColorHint;
import dravetro.ldraw.LDrawLineLine;
import dravetro.ldraw.LDrawLineParMeta;
import dravetro.ldraw.LDrawLinePartRef;
import dravetro.ldraw.LDrawLineQuad;
import dravetro.ldraw.LDrawLineStep;
import dravetro.ldraw.LDrawLineTri;
import dravetro.ldraw.LDrawMatrix;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPoint;

/**
 * <p>walks through a part: every line calls the hook of its type, with its points already
 * transformed. A part reference descends into the part that handlePartRef returns.</p>
 *
 * <p>Colours: colId is the colour written in a line, pcol the colour inherited from the
 * reference above (-1 at the top). A reference in colour 16 hands its own inherited colour on.</p>
 *
 * <p>BFC: getFaceInvertion() tells whether the winding of a face must be reversed, following
 * INVERTNEXT, mirroring reference matrices and the CW winding of the current file.</p>
 */
public abstract class LDIWorker
{
    /** INVERTNEXT seen, not yet used by a reference */
    private boolean invertNext;
    /** winding of the current file is CW */
    private boolean invertExtra;
    /** inversion collected along the references down to the current file */
    private boolean invertAll;

    /** walk the given part from the top, with no inherited colour
     */
    public void work(LDrawPart part)
    {
        work(part, LDrawMatrix.ID, -1);
    }

    /** walk the lines of the part; subclasses may override to follow the nesting
     *
     * @param part part to walk
     * @param matrix transformation of the part
     * @param colId colour inherited by the part's lines
     */
    public void work(LDrawPart part, LDrawMatrix matrix, int colId)
    {
        if (part == null || part.content == null) return;

        boolean oldExtra = invertExtra;
        invertExtra = part.isCw;
        for (LDrawLine line : part.content)
        {
            line.work(this, matrix, colId);
        }
        invertExtra = oldExtra;
        invertNext = false;
    }

    /** handles a reference line: asks handlePartRef, then descends into the answer
     */
    public void workPartRef(LDrawLinePartRef ref, LDrawMatrix matrix, int pcol)
    {
        boolean inverted = invertNext;
        invertNext = false;
        LDrawPart sub = handlePartRef(ref, ref.refname, ref.colId, pcol);
        if (sub == null) return;

        boolean oldAll = invertAll;
        invertAll = oldAll ^ inverted ^ (ref.trans.det < 0);
        work(sub, matrix.multiply(ref.trans), ref.colId == 16 ? pcol : ref.colId);
        invertAll = oldAll;
    }

    /** true when the winding of faces at this point of the walk must be reversed
     */
    public boolean getFaceInvertion()
    {
        return invertAll ^ invertExtra;
    }

    public void setInvertNext(boolean value)
    {
        invertNext = value;
    }

    public void setInvertExtra(boolean value)
    {
        invertExtra = value;
    }

    public void setInvertAll(boolean value)
    {
        invertAll = value;
    }

    //--------------------------------------------------------------------------------

    /** @return the part to descend into, null for none
     */
    public LDrawPart handlePartRef(LDrawLinePartRef ref, String partName, int colId, int pcol)
    {
        return null;
    }

    public void handleLine(LDrawLineLine line, LDrawPoint t1, LDrawPoint t2, int colId, int pcol)
    {
    }

    public void handleTri(LDrawLineTri tri, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, int colId, int pcol)
    {
    }

    public void handleQuad(LDrawLineQuad quad, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol)
    {
    }

    public void handleAuxLine(LDrawLineAuxLine line, LDrawPoint t1, LDrawPoint t2, LDrawPoint t3, LDrawPoint t4, int colId, int pcol)
    {
    }

    public void handleStep(LDrawLineStep step)
    {
    }

    public void handleColor(LDrawLineColor color)
    {
    }

    public void handleColorHint(LDrawLineColorHint hint)
    {
    }

    public void handleParMeta(LDrawLineParMeta meta)
    {
    }

    /** a BFC INVERTNEXT line: the next reference is inverted
     */
    public void handleInvertNext(LDrawLineBfcCmd cmd)
    {
        invertNext = true;
    }
}
