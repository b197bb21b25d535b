/*
 * Gathers colour hint lines into a pending list and, on each !COLOUR line, parses its VALUE, EDGE
 * and ALPHA values and finish keyword into an LDICColor passed to handleWorkedColor. The pending
 * hints go with that colour and a new list starts afterwards, so hints attach only to the next
 * colour line. A malformed number logs the line and drops both the colour and its hints.
 */
package dravetro.base;

import java.util.ArrayList;

import dravetro.context.LDICColor;
import dravetro.context.LDICColorHint;
import dravetro.context.LDICColorHintSource;
import dravetro.context.LDICColorProp;
import dravetro.ldraw.LDrawLineColor;
import dravetro.ldraw.LDrawLineColorHint;

/**
 * walker that turns each !COLOUR line, with the colour hint lines just before it, into an
 * LDICColor (the form that LDICColor.save writes)
 */
public abstract class LDIWorkerColor extends LDIWorker
{
    private final LDILogger logger;
    private ArrayList<LDICColorHint> hints = new ArrayList<LDICColorHint>();

    public LDIWorkerColor(LDILogger ilogger)
    {
        logger = ilogger;
    }

    public abstract void handleWorkedColor(LDICColor c);

    @Override
    public void handleColorHint(LDrawLineColorHint hint)
    {
        LDICColorHintSource source = LDICColorHint.getHintSource(hint.comp);
        // A hint with an unknown source is logged and leaves the pending hints unchanged.
        if (source != null) LDICColorHint.addHintsFromIdNameString(hints, source, hint.idsNames);
        else if (logger != null) logger.log("unknown colour hint in line " + hint.lineNr + ": " + hint.source);
    }

    @Override
    public void handleColor(LDrawLineColor color)
    {
        // Defaults when a keyword is missing: black face and edge, fully opaque, SOLID finish.
        int face = 0, edge = 0, alpha = 255;
        LDICColorProp prop = LDICColorProp.SOLID;
        try
        {
            String last = null;
            for (String def : color.defs)
            {
                if (def.length() == 0) continue;
                // A token is read as a value when the token before it was VALUE, EDGE or ALPHA, so
                // "VALUE #FF0000" sets face to 0xFF0000; any other token is matched against the
                // finish names, and the last match wins.
                if ("VALUE".equalsIgnoreCase(last)) face = parseRgb(def);
                else if ("EDGE".equalsIgnoreCase(last)) edge = parseRgb(def);
                else if ("ALPHA".equalsIgnoreCase(last)) alpha = Integer.parseInt(def);
                else for (LDICColorProp p : LDICColorProp.values())
                    if (p.name().equalsIgnoreCase(def)) prop = p;
                last = def;
            }
        }
        catch (NumberFormatException e)
        {
            if (logger != null) logger.log("bad colour definition in line " + color.lineNr + ": " + color.source);
            // The hints are dropped so they do not attach to the next colour line.
            hints = new ArrayList<LDICColorHint>();
            return;
        }
        // The low byte of alpha goes to the top byte: alpha 128 gives 0x80000000, which with face
        // 0xFF0000 makes ARGB 0x80FF0000.
        alpha = (alpha & 0xFF) << 24;
        handleWorkedColor(new LDICColor(color.id, alpha | face, alpha | edge, prop, color.name, hints));
        // A fresh list is made because the old list object was handed to the constructor above.
        hints = new ArrayList<LDICColorHint>();
    }

    private static int parseRgb(String def)
    {
        // The NumberFormatException thrown here is caught in handleColor and reported as a bad
        // definition.
        if (!def.startsWith("#")) throw new NumberFormatException(def);
        return Integer.parseInt(def.substring(1), 16) & 0xFFFFFF;
    }
}
