package dravetro.ldraw;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * one LDraw file or MPD sub-file, as LDrawFiles.parseDef fills it
 */
public class LDrawPart
{
    /** the main part of the file; the main part is its own owner */
    public LDrawPart owner;
    public ArrayList<LDrawLine> content = new ArrayList<LDrawLine>();
    public ArrayList<LDrawLineStep> steps = new ArrayList<LDrawLineStep>();
    /** sub-files of an MPD (main part only), null when none */
    public ArrayList<LDrawPart> subParts;

    /** name from "0 FILE" */
    public String givenFilename;
    /** name from "0 Name:" */
    public String givenName;
    public String loadedFromFilename;
    public String description;
    public String author;
    public String license;
    public LDrawPartOrigin origin;
    /** BFC winding of this file is clockwise */
    public boolean isCw;

    /** OMR file name: "set-optqual - name.ext" */
    private static final Pattern validFilenamePattern = Pattern.compile("([^\\s-]+)(-[^\\s-]*)? - (.+)\\.[^.\\s]+");

    /** @return the "0 FILE" name, else the name loaded from, else the "0 Name:" name, else ""
     */
    public String getBestFilename()
    {
        if (givenFilename != null) return givenFilename;
        if (loadedFromFilename != null) return loadedFromFilename;
        if (givenName != null) return givenName;
        return "";
    }

    /** @return a sub-file copy of this part (without its sub-files) named name, whose lines are
     *  numbered from firstLineNr on
     */
    public LDrawPart copyWithoutSubs(LDrawPart newOwner, String name, int firstLineNr)
    {
        LDrawPart res = new LDrawPart();
        res.owner = newOwner;
        res.origin = LDrawPartOrigin.SELF;
        res.givenFilename = name;
        res.givenName = givenName;
        res.loadedFromFilename = loadedFromFilename;
        res.description = description;
        res.author = author;
        res.license = license;
        res.isCw = isCw;

        int lineNr = firstLineNr;
        res.content.add(new LDrawLineFile(newOwner, lineNr++, "0 FILE " + name, name));
        for (LDrawLine line : content)
        {
            if (line instanceof LDrawLineFile) continue;
            LDrawLine copy = line.copy(newOwner, lineNr++);
            res.content.add(copy);
            if (copy instanceof LDrawLineStep) res.steps.add((LDrawLineStep) copy);
        }
        return res;
    }

    /** @return the text that LDrawFiles.writePart writes for this part
     */
    public String getSource()
    {
        StringWriter sw = new StringWriter();
        try (PrintWriter pw = new PrintWriter(sw))
        {
            LDrawFiles.writePart(this, pw);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        return sw.toString();
    }

    /** @return matcher of the OMR name form: group 1 the set id, group 2 the optional qualifier
     *  with its leading separator, group 3 the name
     */
    public static Matcher getValidFilenameMatcher(String filename)
    {
        return validFilenamePattern.matcher(filename);
    }
}
