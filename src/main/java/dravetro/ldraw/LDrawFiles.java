/*
 * Reads LDraw text into a tree of LDrawPart objects and writes such a tree back as text. parseDef
 * trims each line and tries the compiled patterns in a fixed order: lines starting with "0" go
 * through the meta patterns and otherwise stay as plain comment lines, and lines starting with 1
 * to 5 go through the geometry pattern for that digit. Each match becomes an LDrawLine subtype,
 * built from the captured groups by the getLDraw* helpers and appended to the content of the part
 * currently being filled. A "0 FILE" line after the first one starts a new sub part under the main
 * part. The header flag controls whether name, author, license and description comments are still
 * collected. writePart emits each stored line's source text in order and then recurses into the
 * sub parts.
 */
package dravetro.ldraw;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dravetro.base.LDILogger;

/**
 * Has only static members; the patterns below are compiled once when the class loads and are
 * shared by every parse call.
 */
public class LDrawFiles
{
    /** TEXT : strict separator
     */
    private static final String PAT_SEP = "\\s+";
    /** TEXT : number for a color ID (decimal or hexdecimal with leading "0x")
     */
    private static final String PAT_COLOR = "([0-9a-fx]+)";
    /** TEXT : number for a float value
     */
    private static final String PAT_FLOAT = "([-.0-9e]+)";
    /** TEXT : phrase for some non-space, no delimits
     */
    private static final String PAT_NAME = "(\\S+)";
    /** TEXT : rest of the line
     */
    private static final String PAT_STRING = "(.*)";
    /** TEXT : color id hint identifiers
     */
    private static final String PAT_COLHINT = "(\\S+ID)";
    /** TEXT : name of an option parameter value type
     */
    private static final String PAT_PARMTYPE = "([^\\[\\]]+)";
    /** TEXT : option parameter values
     */
    private static final String PAT_PARMOPTS = "((?:\\s*\\[[^\\[\\]]*\\])*)";
    /** TEXT : individual option parameter value
     */
    private static final String PAT_POPTSINT = "\\[([^\\[\\]=]*)(?:=([^\\[\\]]*))?\\]";
    /** TEXT : line end (whitespace, optional comment, end of input)
     */
    private static final String PAT_LINEEND = "\\s*(//.*)?\\Z";

    /** <p>write LDraw part to text file; does not close file.
     *
     * @param part the part to write
     * @param pw text stream to write to
     * @throws java.io.IOException
     */
    public static void writePart(
                LDrawPart part, PrintWriter pw)
                throws IOException
    {
        // A null part writes nothing, so callers can pass an unset part without checking it first.
        if (part == null) return;

        for (LDrawLine ln : part.content)
        {
            // Writes the stored source text, which parseDef keeps trimmed, so leading and trailing
            // whitespace of the input is not reproduced.
            pw.print(ln.source);
            // Every line ends in CR LF, whatever the platform or the line endings that were read.
            pw.print("\r\n");
        }

        // Sub parts follow the whole main content. parseDef puts each sub part's own "0 FILE" line
        // first in its content, so the output splits into the same sections again.
        if (part.subParts != null)
            for (LDrawPart sb : part.subParts)
                writePart(sb, pw);
    }

    /**
     * Full parse: same as the five-argument form with onlyMainHeader false, so every line is read
     * and kept.
     */
    public static LDrawPart parseDef(
                String filename, BufferedReader br,
                LDrawPartOrigin origin,
                LDILogger logger)
                throws IOException
    {
        return parseDef(filename, br, origin, logger, false);
    }

    /** <p>read LDraw part from text file; does not close file.
     *
     * @param filename file name the part is loaded from
     * @param br text stream to read from
     * @param origin part's origin
     * @param logger logger for parse messages
     * @param onlyMainHeader stop after the main header and drop the content
     * @return fully processed part
     * @throws java.io.IOException
     */
    public static LDrawPart parseDef(
                String filename, BufferedReader br, 
                LDrawPartOrigin origin,
                LDILogger logger, boolean onlyMainHeader)
                throws IOException
    {
        LDrawPart me = new LDrawPart();
        // The main part owns itself; sub parts created below get main as their owner.
        me.owner = me;
        // main is the part that is returned; me is the part currently receiving lines and switches
        // to each new sub part.
        LDrawPart main = me;

        // Keeps only the last path element after mapping backslashes to slashes, e.g.
        // "C:\models\car.ldr" becomes "C:/models/car.ldr" and then "car.ldr"; a name without any
        // slash stays unchanged.
        filename = filename.replace('\\', '/');
        int lastSlash = filename.lastIndexOf('/');
        if (lastSlash >= 0) filename = filename.substring(lastSlash + 1);
        me.loadedFromFilename = filename;
        // The origin argument applies to main only; sub parts get SELF below.
        main.origin = origin;
        
        // lineNr counts read lines starting at 1 and is the number stored in each created line.
        int lineNr = 0;
        String line;
        // first stays true until the first "0 FILE" line is seen. header is true while comment
        // lines may still set name, author, license and description of me.
        boolean first = true;
        boolean header = true;
        while((line = br.readLine()) != null)
        {
            // With onlyMainHeader, the line that clears header is still parsed and stored, and the
            // loop breaks on the next line read. Without it, every line is processed.
            if (header || (!onlyMainHeader)) 
            {
                lineNr++;
                // After trimming, both the stored source and every pattern match see no leading or
                // trailing whitespace.
                line = line.trim();
                // Blank lines and a bare "0" are kept as plain lines so writePart reproduces them;
                // they leave the header state unchanged.
                if (line.length() == 0 || line.equals("0")) {
                    // Every line in this method is created with main as owner, even when it goes
                    // into a sub part's content.
                    LDrawLineOther action = new LDrawLineOther(main, lineNr, line);
                    me.content.add(action);
                    continue;
                }
                Matcher matcher;
                try
                {
                    // Meta lines: patterns are tried in this order and the first match wins. A "0"
                    // line that matches none becomes a plain line and may still feed header
                    // fields.
                    if (line.charAt(0) == '0')
                    {
                        matcher = filePattern.matcher(line);
                        if (matcher.matches())
                        {
                            // The first FILE line names main itself. Each later one starts a new
                            // sub part of origin SELF, appends it to main.subParts, and sets
                            // header true again so that part's own name, author and description
                            // are picked up.
                            if (first) {
                                first = false;
                            } else {
                                me = new LDrawPart();
                                me.owner = main;
                                me.origin = LDrawPartOrigin.SELF;
                                if (main.subParts == null) main.subParts = new ArrayList<LDrawPart>();
                                main.subParts.add(me);
                                header = true;
                            }

                            // Takes the whole rest after "FILE", e.g. "0 FILE wheel.ldr" gives
                            // "wheel.ldr". The rest group is greedy, so any trailing "//" text
                            // becomes part of the name.
                            me.givenFilename = getLDrawString(matcher, 1);
                            LDrawLineFile lineFile = new LDrawLineFile(main, lineNr, line, me.givenFilename);
                            // The FILE key marks this line as the start of its part's section.
                            lineFile.headerKey = LDrawLineHeaderKey.FILE;
                            me.content.add(lineFile);
                            continue;
                        }
                        matcher = bfcPattern.matcher(line);
                        if (matcher.matches())
                        {
                            // The arguments are split on single whitespace characters, e.g. "0 BFC
                            // CERTIFY CCW" gives CERTIFY and CCW.
                            LDrawLineBfcCmd action = new LDrawLineBfcCmd(main, lineNr, line, getLDrawTrimmedStrings(matcher, 1));
                            
                            // A winding command (CW or CCW anywhere in the list) keeps the header
                            // open, so "0 BFC CERTIFY CCW" may come before the name and author
                            // lines. Any other BFC line, such as "0 BFC INVERTNEXT", ends the
                            // header. This method only ever sets isCw to true.
                            if (action.isCw() || action.isCcw()) {
                                if (action.isCw()) me.isCw = true;
                                me.content.add(action);
                            } else {
                                header = false;
                                me.content.add(action);
                            }
                            
                            continue;
                        }
                        // Tried before the fallback, so a "0 // ...ID ..." line is stored as a
                        // colour hint and never taken as the description, e.g. "0 // MainID 16"
                        // gives "MainID" and "16".
                        matcher = colHintPattern.matcher(line);
                        if (matcher.matches())
                        {
                            header = false;
                            LDrawLineColorHint action = new LDrawLineColorHint(main, lineNr, line, getLDrawString(matcher, 1), getLDrawString(matcher, 2));
                            me.content.add(action);
                            continue;
                        }
                        matcher = colPattern.matcher(line);
                        if (matcher.matches())
                        {
                            header = false;
                            // Group 1 is the name, group 2 the code parsed by getLDrawColor, and
                            // group 3 the remaining words. For example, "0 !COLOUR Light_Gray CODE
                            // 7 EDGE 8" gives the name "Light_Gray", id 7 and the words EDGE and
                            // 8.
                            LDrawLineColor action = new LDrawLineColor(main, lineNr, line, getLDrawString(matcher, 1), getLDrawColor(matcher, 2), getLDrawTrimmedStrings(matcher, 3));
                            me.content.add(action);
                            continue;
                        }
                        matcher = stepNormPattern.matcher(line);
                        if (matcher.matches())
                        {
                            header = false;
                            // Each step line goes into content and also into steps, which holds
                            // the part's step lines in file order.
                            LDrawLineStep step = new LDrawLineStep(main, lineNr, line, LDrawLineStep.StepType.NORMAL, null);
                            me.content.add(step);
                            me.steps.add(step);
                            continue;
                        }
                        matcher = stepRotWCoordPattern.matcher(line);
                        if (matcher.matches())
                        {
                            header = false;
                            LDrawLineStep.StepType type;
                            // Group 4 is the mode word. The pattern admits abs, rel or add in any
                            // letter case, and upper-casing maps it onto one of the three cases.
                            // The default throws, and the catch below logs it.
                            String typeStr = getLDrawString(matcher, 4).toUpperCase();
                            switch(typeStr)
                            {
                                case "ABS": type = LDrawLineStep.StepType.ROT_ABS; break;
                                case "REL": type = LDrawLineStep.StepType.ROT_REL; break;
                                case "ADD": type = LDrawLineStep.StepType.ROT_ADD; break;
                                default:
                                    throw new LDrawConvertException("unknown rotation step type: " + typeStr);
                            }
                            // The rotation point comes from groups 1 to 3, e.g. "0 ROTSTEP 0 90 0
                            // ABS" gives the point (0, 90, 0) with type ROT_ABS.
                            LDrawLineStep step = new LDrawLineStep(main, lineNr, line, type, getLDrawPoint(matcher, 1));
                            me.content.add(step);
                            me.steps.add(step);
                            continue;
                        }
                        matcher = stepRotEndPattern.matcher(line);
                        if (matcher.matches())
                        {
                            header = false;
                            LDrawLineStep step = new LDrawLineStep(main, lineNr, line, LDrawLineStep.StepType.ROT_END, null);
                            me.content.add(step);
                            me.steps.add(step);
                            continue;
                        }
                        matcher = parMetaPattern.matcher(line);
                        if (matcher.matches())
                        {
                            header = false;
                            // Keyword and type name are upper-cased, but option keys and values
                            // keep their case.
                            LDrawLineParMeta action = new LDrawLineParMeta(main, lineNr, line, getLDrawString(matcher, 1).toUpperCase(), getLDrawString(matcher, 2).toUpperCase(), getLDrawParOptions(getLDrawString(matcher, 3)));
                            me.content.add(action);
                            continue;
                        }
                        // Fallback for any other meta or comment line; it is always stored,
                        // whether or not it fills a header field.
                        LDrawLineOther meta = new LDrawLineOther(main, lineNr, line);
                        me.content.add(meta);
                        if (header)
                        {
                            String loli = line.toLowerCase(Locale.ROOT);
                            // The prefixes need exactly one space as written, and the substring
                            // offsets 8, 10 and 11 are the prefix lengths. For example, "0 Name:
                            // 3001.dat" gives givenName "3001.dat". Each field is filled only by
                            // its first occurrence.
                            if (loli.startsWith("0 name: "))
                            {
                                if (me.givenName == null)
                                    me.givenName = line.substring(8).trim();
                                // NAME is marked on every matching header line, AUTHOR only on the
                                // line that filled the field; license lines get no key.
                                meta.headerKey = LDrawLineHeaderKey.NAME;
                            }
                            else if (loli.startsWith("0 author: "))
                            {
                                if (me.author == null)
                                {
                                    me.author = line.substring(10).trim();
                                    meta.headerKey = LDrawLineHeaderKey.AUTHOR;
                                }
                            }
                            else if (loli.startsWith("0 !license "))
                            {
                                if (me.license == null)
                                    me.license = line.substring(11).trim();
                            }
                            else if (me.description == null && !loli.startsWith("0 !"))
                            {
                                // The first other comment not starting with "0 !" becomes the
                                // description, e.g. "0 Brick 2 x 4" gives "Brick 2 x 4".
                                me.description = line.substring(2).trim();
                                meta.headerKey = LDrawLineHeaderKey.DESCRIPTION;
                            }
                        }
                        continue;
                    }
                    // Any line not starting with "0" ends the header, even one that then fails to
                    // match.
                    header = false;
                    // Dispatch on the type digit. In every geometry pattern, group 1 is the colour
                    // and the coordinates follow, so points start at groups 2, 5, 8 and 11.
                    switch (line.charAt(0))
                    {
                        case '1':
                            matcher = partrefPattern.matcher(line);
                            if (matcher.matches())
                            {
                                // Groups 2 to 13 are the twelve numbers, and group 14 is the rest
                                // of the line, used as the referenced name. The raw text of the
                                // twelve numbers is kept next to the parsed matrix.
                                LDrawLinePartRef action = new LDrawLinePartRef(main, lineNr, line, getLDrawColor(matcher, 1), getLDrawMatrix(matcher, 2), getLDrawMatrixSource(matcher, 2), getLDrawString(matcher, 14));
                                me.content.add(action);
                                continue;
                            }
                            // An unmatched geometry line, or a line starting with any other
                            // character, leaves the switch and is only logged below. It is not
                            // added to content, so writePart will not emit it.
                            break;
                        case '2':
                            matcher = linePattern.matcher(line);
                            if (matcher.matches())
                            {
                                LDrawLineLine action = new LDrawLineLine(main, lineNr, line, getLDrawColor(matcher, 1), getLDrawPoint(matcher, 2), getLDrawPoint(matcher, 5));
                                me.content.add(action);
                                continue;
                            }
                            break;
                        case '3':
                            matcher = triPattern.matcher(line);
                            if (matcher.matches())
                            {
                                LDrawLineTri action = new LDrawLineTri(main, lineNr, line, getLDrawColor(matcher, 1), getLDrawPoint(matcher, 2), getLDrawPoint(matcher, 5), getLDrawPoint(matcher, 8));
                                me.content.add(action);
                                continue;
                            }
                            break;
                        case '4':
                            matcher = quadPattern.matcher(line);
                            if (matcher.matches())
                            {
                                LDrawLineQuad action = new LDrawLineQuad(main, lineNr, line, getLDrawColor(matcher, 1), getLDrawPoint(matcher, 2), getLDrawPoint(matcher, 5), getLDrawPoint(matcher, 8), getLDrawPoint(matcher, 11));
                                me.content.add(action);
                                continue;
                            }
                            break;
                        case '5':
                            matcher = auxLinePattern.matcher(line);
                            if (matcher.matches())
                            {
                                LDrawLineAuxLine action = new LDrawLineAuxLine(main, lineNr, line, getLDrawColor(matcher, 1), getLDrawPoint(matcher, 2), getLDrawPoint(matcher, 5), getLDrawPoint(matcher, 8), getLDrawPoint(matcher, 11));
                                me.content.add(action);
                                continue;
                            }
                            break;
                    }
                }
                catch(LDrawConvertException e)
                {
                    // Conversion errors, such as an unparsable number or an unknown rotation mode,
                    // skip the line. After this message the line is also reported by the general
                    // message below.
                    if (logger != null) logger.log("internal exception: " + e.getClass().getName() + ": " + e.getMessage() + " in line " + lineNr + ": " + line);
                    e.printStackTrace();
                }
                // Reached by every line that was not stored in content.
                if (logger != null) logger.log("non-matching / failed line "+lineNr+": "+line);
            }
            else break;
        }
        
        // Content and steps of the current part are dropped so that only header fields remain. me
        // is main unless a later FILE line started a sub part while the header was still open.
        if (onlyMainHeader) { me.content = null; me.steps = null; }
        // Always returns main; sub parts are reachable through main.subParts.
        return main;
    }

    /**
     * Group 1 is everything after "FILE". All patterns are case-insensitive, and matches()
     * requires them to cover the whole trimmed line.
     */
    private static Pattern filePattern = 
                Pattern.compile("0" + PAT_SEP +
                                "file" + PAT_SEP +
                                PAT_STRING + 
                                PAT_LINEEND, Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 holds all BFC arguments as one string, which is split later.
     */
    private static Pattern bfcPattern = 
                Pattern.compile("0" + PAT_SEP +
                                "bfc" + PAT_SEP +
                                PAT_STRING + 
                                PAT_LINEEND, Pattern.CASE_INSENSITIVE);
    /**
     * Needs exactly "// " with one space after the slashes. Group 1 is a word ending in ID and
     * group 2 is the rest.
     */
    private static Pattern colHintPattern = 
                Pattern.compile("0" + PAT_SEP +
                                "// " + // comment-only syntax, used for colour hints
                                PAT_COLHINT + PAT_SEP +
                                PAT_STRING +
                                PAT_LINEEND, Pattern.CASE_INSENSITIVE);
    /**
     * Groups: 1 name, 2 code, 3 the rest. Whitespace and at least one more character must follow
     * the code; otherwise the line falls back to a plain line.
     */
    private static Pattern colPattern = 
                Pattern.compile("0" + PAT_SEP +
                                "!colour" + PAT_SEP +
                                PAT_NAME + PAT_SEP +
                                "code" + PAT_SEP +
                                PAT_COLOR + PAT_SEP +
                                PAT_STRING +
                                PAT_LINEEND, Pattern.CASE_INSENSITIVE);
    /**
     * Matches STEP with nothing after it except an optional "//" comment.
     */
    private static Pattern stepNormPattern = 
                Pattern.compile("0" + PAT_SEP +
                                "step" +
                                PAT_LINEEND, Pattern.CASE_INSENSITIVE);
    /**
     * Groups 1 to 3 are the three numbers and group 4 is the mode word.
     */
    private static Pattern stepRotWCoordPattern = 
              Pattern.compile("0" + PAT_SEP +
                              "rotstep" + PAT_SEP +
                               PAT_FLOAT + PAT_SEP +
                               PAT_FLOAT + PAT_SEP +
                               PAT_FLOAT + PAT_SEP +
                              "(abs|rel|add)" + 
                               PAT_LINEEND, Pattern.CASE_INSENSITIVE);
    /**
     * ROTSTEP END without arguments; it has no groups.
     */
    private static Pattern stepRotEndPattern = 
                Pattern.compile("0" + PAT_SEP +
                                "rotstep" + PAT_SEP +
                                "end" + 
                                PAT_LINEEND, Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is one of the three keywords, group 2 the type name (brackets excluded, spaces
     * allowed), and group 3 zero or more bracketed options. For example, "0 !LDCAD PATH_CAP
     * [color=16] [type=round]" gives "!LDCAD", "PATH_CAP" and "[color=16] [type=round]".
     */
    private static Pattern parMetaPattern = 
                Pattern.compile("0" + PAT_SEP +
                               "(!LDCAD|!LDINSP|!DRAVETRO)" + PAT_SEP +
                                PAT_PARMTYPE + PAT_SEP +
                                PAT_PARMOPTS +
                                PAT_LINEEND, Pattern.CASE_INSENSITIVE);
    /**
     * Applied with find() to the options text. Group 1 is the key up to "=", and group 2 is the
     * value, which is absent when the bracket holds no "=".
     */
    private static Pattern parMetaOptions = 
                Pattern.compile(PAT_POPTSINT);
    /**
     * Group 1 is the colour, groups 2 to 13 the twelve numbers, and group 14 the rest of the line.
     */
    private static Pattern partrefPattern = 
                Pattern.compile("1" + PAT_SEP +
                                PAT_COLOR + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_STRING +
                                PAT_LINEEND, Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the colour; groups 2 to 4 and 5 to 7 are the two points.
     */
    private static Pattern linePattern = 
                Pattern.compile("2" + PAT_SEP +
                                PAT_COLOR + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT +
                                PAT_LINEEND, Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the colour; groups 2 to 10 are three points of three numbers each.
     */
    private static Pattern triPattern = 
                Pattern.compile("3" + PAT_SEP +
                                PAT_COLOR + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT +
                                PAT_LINEEND, Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the colour; groups 2 to 13 are four points of three numbers each.
     */
    private static Pattern quadPattern = 
                Pattern.compile("4" + PAT_SEP +
                                PAT_COLOR + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT +
                                PAT_LINEEND, Pattern.CASE_INSENSITIVE);
    /**
     * Same group layout as the quad pattern.
     */
    private static Pattern auxLinePattern = 
                Pattern.compile("5" + PAT_SEP +
                                PAT_COLOR + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT + PAT_SEP +
                                PAT_FLOAT +
                                PAT_LINEEND, Pattern.CASE_INSENSITIVE);

    /**
     * A "0x" prefix selects base 16, otherwise base 10, e.g. "0x2ff" gives 767 and "16" gives 16.
     * Text that the pattern admits but parseInt rejects, such as "x" or a bare "0x", raises
     * LDrawConvertException.
     */
    private static int getLDrawColor(Matcher m, int offset)
                throws LDrawConvertException
    {
        int result = 0;
        try
        {
            String v = m.group(offset);
            if (v.startsWith("0x"))
                result = Integer.parseInt(v.substring(2, v.length()), 16);
            else
                result = Integer.parseInt(v);
        }
        catch(NumberFormatException e) { throw new LDrawConvertException(e); }
        catch(IndexOutOfBoundsException e) { throw new LDrawConvertException(e); }
        return result;
    }

    /**
     * Returns null for an optional group that did not take part. A group index past the pattern's
     * count becomes LDrawConvertException.
     */
    private static String getLDrawString(Matcher m, int offset)
                throws LDrawConvertException
    {
        try { return m.group(offset); }
        catch(IndexOutOfBoundsException e) { throw new LDrawConvertException(e); }
    }

    /**
     * Splits on single whitespace characters, so two adjacent spaces yield an empty word between
     * them.
     */
    private static String[] getLDrawTrimmedStrings(Matcher m, int offset)
                throws LDrawConvertException
    {
        try { return m.group(offset).split("\\s"); }
        catch(IndexOutOfBoundsException e) { throw new LDrawConvertException(e); }
    }

    /**
     * Builds a key-to-value map from the bracketed options, e.g. "[color=16] [flag]" gives color
     * to "16" and flag to null. A repeated key keeps its last value, and empty text gives an empty
     * map.
     */
    private static HashMap<String, String> getLDrawParOptions(String opts)
                throws LDrawConvertException
    {
        try
        {
            HashMap<String, String> res = new HashMap<String, String>();
            Matcher m = parMetaOptions.matcher(opts);
            while(m.find())
            {
                String key = m.group(1);
                String value = m.group(2);
                res.put(key, value);
            }
            return res;
        }
        catch(IndexOutOfBoundsException e) { throw new LDrawConvertException(e); }
    }

    /**
     * Reads three consecutive groups as x, y and z; exponent forms such as "1e3" parse to 1000.
     * The pattern admits texts such as "--", which parseDouble rejects, and those raise
     * LDrawConvertException.
     */
    private static LDrawPoint getLDrawPoint(Matcher m, int startOffset)
                throws LDrawConvertException
    {
        try
        {
            return new LDrawPoint(
                        Double.parseDouble(m.group(startOffset)),
                        Double.parseDouble(m.group(startOffset + 1)),
                        Double.parseDouble(m.group(startOffset + 2)));
        }
        catch(NumberFormatException e) { throw new LDrawConvertException(e); }
        catch(IndexOutOfBoundsException e) { throw new LDrawConvertException(e); }
    }

    /**
     * Groups offset to offset+11 hold x y z a b c d e f g h i. The arguments are passed as a b c
     * x, d e f y, g h i z. For example, "1 16 10 20 30 1 0 0 0 1 0 0 0 1 3001.dat" with offset 2
     * gives (1,0,0,10, 0,1,0,20, 0,0,1,30).
     */
    private static LDrawMatrix getLDrawMatrix(Matcher m, int startOffset)
                throws LDrawConvertException
    {
        try
        {
            return new LDrawMatrix(
                        Double.parseDouble(m.group(startOffset + 3)),
                        Double.parseDouble(m.group(startOffset + 4)),
                        Double.parseDouble(m.group(startOffset + 5)),
                        Double.parseDouble(m.group(startOffset)),
                        Double.parseDouble(m.group(startOffset + 6)),
                        Double.parseDouble(m.group(startOffset + 7)),
                        Double.parseDouble(m.group(startOffset + 8)),
                        Double.parseDouble(m.group(startOffset + 1)),
                        Double.parseDouble(m.group(startOffset + 9)),
                        Double.parseDouble(m.group(startOffset + 10)),
                        Double.parseDouble(m.group(startOffset + 11)),
                        Double.parseDouble(m.group(startOffset + 2)));
        }
        catch(NumberFormatException e) { throw new LDrawConvertException(e); }
        catch(IndexOutOfBoundsException e) { throw new LDrawConvertException(e); }
    }
    
    /**
     * Cuts from the start of the first number group to the end of the twelfth, keeping the
     * original spacing, e.g. "10 20 30 1 0 0 0 1 0 0 0 1". Group 0 spans the whole input after
     * matches(), so input indices also index into it.
     */
    private static String getLDrawMatrixSource(Matcher m, int startOffset)
                throws LDrawConvertException
    {
        try
        { return m.group(0).substring(m.start(startOffset), m.end(startOffset + 11)); }
        catch(NumberFormatException e) { throw new LDrawConvertException(e); }
        catch(IndexOutOfBoundsException e) { throw new LDrawConvertException(e); }
    }
}
