/*
 * Edits LDraw parts in memory and reports how many lines were changed, added or removed. An
 * LDrawPart holds its lines in an ordered content list, and an MPD part also holds its sub-files
 * in subParts. The recursive operations run a private worker on the given part and, on request, on
 * each entry of that part's subParts, one level deep. Header slots are found by prefix tests on
 * each line's source text (FILE, description, Name, Author and "0 !" meta lines), so new lines
 * land after the header lines already present. Methods that insert or remove lines end with
 * renumberLines, which numbers the whole owner tree from 1. The exchange and resolve methods
 * replace lines in place, keeping their numbers.
 */
package dravetro.ldraw;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import dravetro.context.LDIContext;

/**
 * Provides methods for editing LDraw parts.
 */
public class LDrawEdit {

    public static final String OMR_LICENSE = "Redistributable under CCAL version 2.0 : see CAreadme.txt";

    /** Adds a FILE command line at the top of given part if it has none */
    public static int addGivenFilename(LDrawPart part, String newName) {
        if (part != null && !isFile(part, 0)) {
            part.content.add(0, new LDrawLineFile(part, 0, "0 FILE " + newName, newName));
            part.givenFilename = newName;
            renumberLines(part);
            return 1;
        }
        return 0;
    }

    /** Adds or changes "0 Name:" given part plus update internal variables */
    public static int setGivenName(LDrawPart part, String newName) {
        if (part == null) {
            return 0;
        }
        // dest walks past the header in order: an optional FILE line, any "0 !" meta lines, one
        // description line, then more meta lines. Example: [0 FILE a.ldr, 0 Brick, 0 !LDRAW_ORG
        // Part, 1 ...] gives dest 1, then 2, then 3, so the Name line is inserted at index 3.
        int dest = 0;
        if (isFile(part, dest)) {
            dest++;
        }
        dest += skipAdditionalDescriptionMeta(part, dest);
        if (isDescriptionMeta(part, dest)) {
            dest++;
        }
        dest += skipAdditionalDescriptionMeta(part, dest);
        LDrawLine name = new LDrawLineOther(part.owner, dest, "0 Name: " + newName);
        // Only an insertion shifts later lines, so only this branch renumbers. Replacing keeps the
        // line count. The method returns 1 for any non-null part.
        if (!isName(part, dest)) {
            part.content.add(dest, name);
            renumberLines(part);
        } else {
            part.content.set(dest, name);
        }
        part.givenName = newName;
        return 1;
    }

    /**
     * Adds or changes a author line in given part.
     * 
     * @param overwriteExisting if false, an author line is only added if there is no author line
     * @param removeMultiple if existing author lines are kept, keep only the first and remove the others
     */
    public static int setAuthor(LDrawPart part, String newAuthor, boolean recursive, boolean overwriteExisting,
            boolean removeMultiple) {
        if (part == null) {
            return 0;
        }
        // The worker runs on the part, then on each direct sub-part when recursive. Renumbering
        // happens once at the end, because the workers insert and remove lines without renumbering
        // the rest.
        int cnt = doSetAuthor(part, newAuthor, overwriteExisting, removeMultiple);
        if (recursive && part.subParts != null) {
            for (LDrawPart sb : part.subParts) {
                cnt += doSetAuthor(sb, newAuthor, overwriteExisting, removeMultiple);
            }
        }
        renumberLines(part);
        return cnt;
    }

    /** Adds or changes the description line (line following filename) and fixes internal variables */
    public static int setDescription(LDrawPart part, String newDescription) {
        if (part == null) {
            return 0;
        }
        // The description slot is the first line after an optional FILE line and any "0 !" meta
        // lines. A plain "0 " line there is replaced; otherwise the new line is inserted before
        // whatever sits at that index.
        int dest = 0;
        if (isFile(part, dest)) {
            dest++;
        }
        dest += skipAdditionalDescriptionMeta(part, dest);
        LDrawLine description = new LDrawLineOther(part.owner, dest, "0 " + newDescription);
        if (!isDescriptionMeta(part, dest)) {
            part.content.add(dest, description);
            renumberLines(part);
        } else {
            part.content.set(dest, description);
        }
        part.description = newDescription;
        return 1;
    }

    /**
     * Adds or changes a 0 !LICENSE line in given part.
     * 
     * @param overwriteExisting if false, a line is only added if there is no license line
     * @param removeMultiple if existing license lines are kept, keep only the first and remove the others
     */
    public static int setLicense(LDrawPart part, String newLicense, boolean recursive, boolean overwriteExisting,
            boolean removeMultiple) {
        if (part == null) {
            return 0;
        }
        // Same flow as setAuthor: the license worker runs on the part and its direct sub-parts,
        // followed by one renumbering of the whole owner tree.
        int cnt = doSetLicense(part, newLicense, overwriteExisting, removeMultiple);
        if (recursive && part.subParts != null) {
            for (LDrawPart sb : part.subParts) {
                cnt += doSetLicense(sb, newLicense, overwriteExisting, removeMultiple);
            }
        }
        renumberLines(part);
        return cnt;
    }

    /**
     * Sets the Name line from the part's filename.
     * 
     * @param recursive descend to sub-parts
     * @return number of corrections
     */
    public static int syncName(LDrawPart part, boolean recursive) {
        if (part == null) {
            return 0;
        }
        // No renumbering follows here. A Name line inserted by doSyncName carries the fixed number
        // 2, and the numbers of the lines after it stay unchanged.
        int cnt = doSyncName(part);
        if (recursive && part.subParts != null) {
            for (LDrawPart sb : part.subParts) {
                cnt += doSyncName(sb);
            }
        }
        return cnt;
    }

    /**
     * Replaces part refs to moved parts by refs to their move targets.
     * 
     * @param recursive descend to sub-parts
     * @return number of corrections
     */
    public static int resolveMoved(LDrawPart part, LDIContext ctx, boolean recursive) {
        if (part == null) {
            return 0;
        }
        // ctx looks up each reference and maps it to its move target. Lines are replaced in place
        // with their old numbers, so no renumbering is needed.
        int cnt = doResolveMoved(part, ctx);
        if (recursive && part.subParts != null) {
            for (LDrawPart sb : part.subParts) {
                cnt += doResolveMoved(sb, ctx);
            }
        }
        return cnt;
    }

    /**
     * Embeds selected parts (or primitives) in given MPD or sub-file inside other sub-file.
     * 
     * @param ensureNamePrefix make sure the given prefix is part of the subfilename
     * @return number of lines copied over
     */
    public static int embed(LDrawPart part, List<LDrawPart> toEmbed, String ensureNamePrefix, LDIContext ctx) {
        if (part == null || toEmbed == null || toEmbed.size() == 0) {
            return 0;
        }
        // Sub-files always attach to the top-level MPD part, so a sub-part passed in is replaced
        // by its owner.
        if (part.owner != null) {
            part = part.owner;
        }
        if (part.subParts == null) {
            part.subParts = new ArrayList<LDrawPart>();
        }
        int cnt = 0;
        // New lines are numbered after the last line of the last sub-part, or of the part itself
        // when it has none. lineNr advances by each copy's size, so numbers continue without a
        // renumbering pass.
        int lineNr = getLastLineNumber(part) + 1;
        for (LDrawPart p : toEmbed) {
            String leadingPath = "";
            // Backslash is the separator here: slashes are converted first, and only the last path
            // segment gets the prefix. Example: "s/3001s01.dat" with prefix "x" gives leadingPath
            // "s\" and filename "x3001s01.dat", so fullname is "s\x3001s01.dat".
            String filename = p.getBestFilename().replace('/', '\\');
            int leadingPathEnd = filename.lastIndexOf('\\');
            if (leadingPathEnd >= 0) {
                leadingPath = filename.substring(0, leadingPathEnd + 1);
                filename = filename.substring(leadingPathEnd + 1);
            }
            // A name ending in a separator leaves an empty last segment and is skipped.
            if (filename == null || filename.length() == 0) {
                continue;
            }
            if (ensureNamePrefix != null && ensureNamePrefix.length() > 0
                    && !filename.startsWith(ensureNamePrefix)) {
                filename = ensureNamePrefix + filename;
            }
            String fullname = leadingPath + filename;
            // An existing sub-file with the same name, compared case-insensitively, is kept and
            // the new one is skipped. This also stops the same name in toEmbed from being added
            // twice.
            if (hasSubPartName(part, fullname)) {
                continue;
            }
            LDrawPart copy = p.copyWithoutSubs(part, fullname, lineNr);
            part.subParts.add(copy);
            // The result counts copied lines, not embedded parts.
            cnt += copy.content.size();
            lineNr += copy.content.size();
        }
        return cnt;
    }

    /**
     * Removes selected sub-parts from given MPD part.
     * 
     * @return number of lines removed
     */
    public static int remove(LDrawPart part, List<LDrawPart> toRemove) {
        // Sub-parts are matched through the list's contains and remove, which use equals. Entries
        // not found among the direct sub-parts are ignored.
        if (part == null || part.subParts == null || toRemove == null || toRemove.size() == 0) {
            return 0;
        }
        int cnt = 0;
        for (LDrawPart r : toRemove) {
            if (part.subParts.contains(r)) {
                part.subParts.remove(r);
                cnt += r.content.size();
            }
        }
        renumberLines(part);
        return cnt;
    }

    /**
     * Removes references to subfiles (via filename) from given and possibly other parts.
     * 
     * @param recursive if true, also fixes parts refs in sub-parts
     * @return number of lines removed
     */
    public static int removeRefs(LDrawPart part, List<String> toRemove, boolean recursive) {
        if (part == null || toRemove == null || toRemove.size() == 0) {
            return 0;
        }
        // Names in toRemove are compared with each reference's refname through List.contains,
        // which is case-sensitive.
        int cnt = doRemoveRefs(part, toRemove);
        if (recursive && part.subParts != null) {
            for (LDrawPart sb : part.subParts) {
                cnt += doRemoveRefs(sb, toRemove);
            }
        }
        renumberLines(part);
        return cnt;
    }

    /**
     * Removes part references that cannot be resolved in the given context.
     * 
     * @param recursive if true, also fixes parts refs in sub-parts
     * @return number of lines removed
     */
    public static int removeUnresolvableRefs(LDrawPart part, LDIContext ctx, boolean recursive) {
        if (part == null) {
            return 0;
        }
        // A reference counts as unresolvable when ctx.getPart, given the reference's owner and
        // refname, returns null.
        int cnt = doRemoveUnresolvable(part, ctx);
        if (recursive && part.subParts != null) {
            for (LDrawPart sb : part.subParts) {
                cnt += doRemoveUnresolvable(sb, ctx);
            }
        }
        renumberLines(part);
        return cnt;
    }

    /**
     * Replaces part references with the given name in given and possibly other parts.
     * 
     * @param recursive if true, also fixes parts refs in sub-parts
     * @return number of lines exchanged
     */
    public static int exchangePartRef(LDrawPart part, String oldRefname, String newRefname, boolean recursive) {
        // Null or empty names are rejected up front. The matching in doExchangeRef ignores case.
        if (part == null || oldRefname == null || oldRefname.length() == 0 || newRefname == null
                || newRefname.length() == 0) {
            return 0;
        }
        int cnt = doExchangeRef(part, oldRefname, newRefname);
        if (recursive && part.subParts != null) {
            for (LDrawPart sb : part.subParts) {
                cnt += doExchangeRef(sb, oldRefname, newRefname);
            }
        }
        return cnt;
    }

    /**
     * Replaces colors of part references in given part.
     * 
     * @param recursive if true, also fixes parts refs in sub-parts
     * @return number of lines exchanged
     */
    public static int exchangeColor(LDrawPart part, int oldCol, int newCol, boolean recursive) {
        if (part == null) {
            return 0;
        }
        // Only references whose colId equals oldCol change. Unlike in exchangePartRefAndColor, -1
        // is not a wildcard here.
        int cnt = doExchangeColor(part, oldCol, newCol);
        if (recursive && part.subParts != null) {
            for (LDrawPart sb : part.subParts) {
                cnt += doExchangeColor(sb, oldCol, newCol);
            }
        }
        return cnt;
    }

    /**
     * Replaces part refs and colors of part references in given part.
     * 
     * @param recursive if true, also fixes parts refs in sub-parts
     */
    public static int exchangePartRefAndColor(LDrawPart part, String oldRefname, String newRefname, int oldCol,
            int newCol, boolean recursive) {
        if (part == null) {
            return 0;
        }
        // A null oldRefname or an oldCol of -1 matches any value. A null newRefname or a newCol of
        // -1 keeps the existing value; see doExchangePartRefAndColor.
        int cnt = doExchangePartRefAndColor(part, oldRefname, newRefname, oldCol, newCol);
        if (recursive && part.subParts != null) {
            for (LDrawPart sb : part.subParts) {
                cnt += doExchangePartRefAndColor(sb, oldRefname, newRefname, oldCol, newCol);
            }
        }
        return cnt;
    }

    /**
     * Changes MPD subfile filename in 0 FILE line.
     * 
     * @param fixRefs if true, fixes all references within other MPD parts that point to sub.
     * @return number of changed lines
     */
    public static int renamePart(LDrawPart sub, String newSubname, boolean fixRefs) {
        // Renaming needs a non-empty current givenFilename and a FILE line at index 0 that is an
        // LDrawLineFile. Otherwise nothing changes and 0 is returned.
        String oldSubname = sub != null ? sub.givenFilename : null;
        if (sub == null || oldSubname == null || oldSubname.length() == 0 || newSubname == null
                || newSubname.length() == 0 || !isFile(sub, 0)) {
            return 0;
        }
        if (!(sub.content.get(0) instanceof LDrawLineFile)) {
            return 0;
        }
        LDrawLineFile fline = (LDrawLineFile) sub.content.get(0);
        int cnt = 1;
        sub.givenFilename = newSubname;
        // The replacement line keeps the old owner and line number, so no renumbering is needed.
        LDrawLineFile fileLine = new LDrawLineFile(fline.owner, fline.lineNr, "0 FILE " + newSubname, newSubname);
        fileLine.headerKey = LDrawLineHeaderKey.FILE;
        sub.content.set(0, fileLine);
        if (fixRefs) {
            // References are rewritten from the owner down one level of sub-parts, and their count
            // is added to the 1 for the FILE line. When sub has no owner, exchangePartRef returns
            // 0.
            cnt += exchangePartRef(sub.owner, oldSubname, newSubname, true);
        }
        return cnt;
    }

    /** Removes a selected set of lines. */
    public static int removeLines(LDrawPart partWithSubs, List<LDrawLine> removeLines) {
        // Each line is looked up first in the part's own content, then in its sub-parts, stopping
        // at the first removal. List.remove matches by equals. Neither argument may be null.
        int cnt = 0;
        for (LDrawLine r : removeLines) {
            if (partWithSubs.content.remove(r)) {
                cnt++;
            } else if (partWithSubs.subParts != null) {
                for (LDrawPart sb : partWithSubs.subParts) {
                    if (sb.content.remove(r)) {
                        cnt++;
                        break;
                    }
                }
            }
        }
        renumberLines(partWithSubs);
        return cnt;
    }

    /** Inserts FILE, description and Name lines for main.ldr at the top of given part. */
    public static int insertMainHeader(LDrawPart part) {
        // Inserts at indices 0 to 2 without checking for existing header lines and without
        // renumbering. The new lines get numbers 0, 1 and 2, while the remaining lines keep
        // theirs.
        part.content.add(0, new LDrawLineFile(part.owner, 0, "0 FILE main.ldr", "main.ldr"));
        part.description = "main";
        part.content.add(1, new LDrawLineOther(part.owner, 1, "0 " + part.description));
        part.givenName = "main.ldr";
        part.content.add(2, new LDrawLineFile(part.owner, 2, "0 Name: " + part.givenName, part.givenName));
        return 3;
    }

    /**
     * Rebuilds the header of a part from its fields and keeps all non-header lines.
     * 
     * @return number of header lines written
     */
    public static int rewriteHeader(LDrawPart part, boolean renumberOwner) {
        if (part == null || part.content.size() == 0) {
            return 0;
        }
        // The old content is copied before the list is cleared, so its non-header lines can be
        // added back.
        ArrayList<LDrawLine> oldContent = new ArrayList<LDrawLine>(part.content);
        // Numbering restarts at the old first line's number and rises by one per written line.
        int nr = part.content.get(0).lineNr;
        // cnt starts at 3 for the description, Name and Author lines, which are always written. It
        // becomes 4 when a FILE line is added.
        int cnt = 3;
        part.content.clear();
        if (part.givenFilename != null && part.givenFilename.length() > 0) {
            LDrawLineFile fileLine = new LDrawLineFile(part.owner, nr++, "0 FILE " + part.givenFilename, part.givenFilename);
            fileLine.headerKey = LDrawLineHeaderKey.FILE;
            part.content.add(fileLine);
            cnt++;
        }
        // Missing fields receive placeholder values written back into the part, so the fields and
        // the rebuilt header lines agree afterwards.
        if (part.description == null || part.description.length() == 0) {
            part.description = "generated";
        }
        LDrawLineOther descriptionLine = new LDrawLineOther(part.owner, nr++, "0 " + part.description);
        descriptionLine.headerKey = LDrawLineHeaderKey.DESCRIPTION;
        part.content.add(descriptionLine);
        if (part.givenName == null || part.givenName.length() == 0) {
            if (part.givenFilename != null && part.givenFilename.length() > 0) {
                part.givenName = part.givenFilename;
            } else {
                part.givenName = "givenName";
            }
        }
        LDrawLineFile nameLine = new LDrawLineFile(part.owner, nr++, "0 Name: " + part.givenName, part.givenName);
        nameLine.headerKey = LDrawLineHeaderKey.NAME;
        part.content.add(nameLine);
        if (part.author == null || part.author.length() == 0) {
            part.author = "unset author";
        }
        LDrawLineFile authorLine = new LDrawLineFile(part.owner, nr++, "0 Author: " + part.author, part.author);
        authorLine.headerKey = LDrawLineHeaderKey.AUTHOR;
        part.content.add(authorLine);
        // Only lines whose headerKey is null survive. Any tagged line, including the old header
        // lines, is dropped in favour of the rebuilt header. Surviving lines are copied in their
        // original order with fresh numbers.
        for (LDrawLine line : oldContent) {
            if (line.headerKey == null) {
                part.content.add(line.copy(part.owner, nr++));
            }
        }
        // renumberOwner adds a final pass that numbers the whole owner tree from 1.
        if (renumberOwner) {
            renumberLines(part);
        }
        return cnt;
    }

    /**
     * Returns the number of the last line of the last sub-part, or of the part itself when it has
     * no sub-parts, and 0 for empty content. This is the highest number when lines are numbered in
     * list order, as renumberLines does.
     */
    private static int getLastLineNumber(LDrawPart part) {
        if (part.subParts != null && part.subParts.size() > 0) {
            part = part.subParts.get(part.subParts.size() - 1);
        }
        if (part.content.size() > 0) {
            return part.content.get(part.content.size() - 1).lineNr;
        }
        return 0;
    }

    /**
     * Case-insensitive lookup by givenFilename among direct sub-parts; each sub-part needs a
     * non-null givenFilename.
     */
    private static boolean hasSubPartName(LDrawPart part, String name) {
        if (part != null && part.subParts != null) {
            for (LDrawPart sb : part.subParts) {
                if (sb.givenFilename.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always works on the top-level part. The owner's own lines come first, then each sub-part
     * continues the sequence in list order. Example: an owner with 3 lines and sub-parts of 2 and
     * 4 lines get 1-3, 4-5 and 6-9.
     */
    private static void renumberLines(LDrawPart partWithSubs) {
        if (partWithSubs.owner != null) {
            partWithSubs = partWithSubs.owner;
        }
        int nr = 1;
        nr = doRenumber(partWithSubs, nr);
        if (partWithSubs.subParts != null) {
            for (LDrawPart sb : partWithSubs.subParts) {
                nr = doRenumber(sb, nr);
            }
        }
    }

    /**
     * Returns the next free number, so calls can be chained.
     */
    private static int doRenumber(LDrawPart part, int nr) {
        for (LDrawLine l : part.content) {
            l.lineNr = nr++;
        }
        return nr;
    }

    /**
     * Scans every line for Author lines. With overwriteExisting, all of them are removed.
     * Otherwise removeMultiple keeps the first and removes the rest, and with neither flag any
     * Author line ends the call with 0 and no change. Example: two Author lines with
     * overwriteExisting false and removeMultiple true keep the first, remove the second and return
     * 2.
     */
    private static int doSetAuthor(LDrawPart part, String newAuthor, boolean overwriteExisting,
            boolean removeMultiple) {
        int cnt = 0;
        int i = 0;
        while (i < part.content.size()) {
            if (isAuthor(part, i)) {
                if (overwriteExisting || (removeMultiple && cnt > 0)) {
                    part.content.remove(i);
                } else if (removeMultiple) {
                    i++;
                } else {
                    return 0;
                }
                cnt++;
            } else {
                i++;
            }
        }
        // When existing lines are kept, nothing is inserted, and the result is the number of
        // Author lines found.
        if (!overwriteExisting && cnt > 0) {
            return cnt;
        }
        // A null or blank author clears the field and adds no line; the result then counts only
        // removed lines.
        if (newAuthor == null || (newAuthor = newAuthor.trim()).length() == 0) {
            part.author = null;
            return cnt;
        }
        part.author = newAuthor;
        // The Author slot follows the FILE, meta, description and Name lines, using the same walk
        // as setGivenName plus a step over an existing Name line.
        int dest = 0;
        if (isFile(part, dest)) {
            dest++;
        }
        dest += skipAdditionalDescriptionMeta(part, dest);
        if (isDescriptionMeta(part, dest)) {
            dest++;
        }
        dest += skipAdditionalDescriptionMeta(part, dest);
        if (isName(part, dest)) {
            dest++;
        }
        String line = "0 Author: " + newAuthor;
        // The line gets dest + 1 as a provisional number, and the public caller renumbers
        // afterwards.
        part.content.add(dest, new LDrawLineOther(part.owner, dest + 1, line));
        cnt++;
        return cnt;
    }

    /**
     * Same keep and remove rules as doSetAuthor, applied to "0 !LICENSE " lines. Unlike
     * doSetAuthor, no part field is updated.
     */
    private static int doSetLicense(LDrawPart part, String newLicense, boolean overwriteExisting,
            boolean removeMultiple) {
        int cnt = 0;
        int i = 0;
        while (i < part.content.size()) {
            if (isLicense(part, i)) {
                if (overwriteExisting || (removeMultiple && cnt > 0)) {
                    part.content.remove(i);
                } else if (removeMultiple) {
                    i++;
                } else {
                    return 0;
                }
                cnt++;
            } else {
                i++;
            }
        }
        if (!overwriteExisting && cnt > 0) {
            return cnt;
        }
        if (newLicense == null || (newLicense = newLicense.trim()).length() == 0) {
            return cnt;
        }
        int dest = 0;
        if (isFile(part, dest)) {
            dest++;
        }
        dest += skipAdditionalDescriptionMeta(part, dest);
        if (isDescriptionMeta(part, dest)) {
            dest++;
        }
        dest += skipAdditionalDescriptionMeta(part, dest);
        if (isName(part, dest)) {
            dest++;
        }
        // The license slot lies past the Name line, any Author lines and any "0 !" meta lines,
        // which include "0 !LDRAW_ORG " lines.
        dest += skipAdditionalDescriptionMeta(part, dest);
        while (isAuthor(part, dest)) {
            dest++;
        }
        dest += skipAdditionalDescriptionMeta(part, dest);
        while (isLDrawOrg(part, dest)) {
            dest++;
        }
        String line = "0 !LICENSE " + newLicense;
        // Like the Author line, it gets a provisional number of dest + 1 until the caller
        // renumbers.
        part.content.add(dest, new LDrawLineOther(part.owner, dest + 1, line));
        cnt++;
        return cnt;
    }

    /**
     * The Name value comes from givenFilename, falling back to loadedFromFilename, and nothing
     * changes when both are empty. Unlike setGivenName, meta lines are not skipped, and
     * part.givenName is left unchanged.
     */
    private static int doSyncName(LDrawPart part) {
        String targetName = part.givenFilename;
        if (targetName == null || targetName.length() == 0) {
            targetName = part.loadedFromFilename;
        }
        if (targetName == null || targetName.length() == 0) {
            return 0;
        }
        int dest = 0;
        if (isFile(part, dest)) {
            dest++;
        }
        if (isDescriptionMeta(part, dest)) {
            dest++;
        }
        String line = "0 Name: " + targetName;
        // The line always carries number 2 and is tagged as the NAME header line.
        LDrawLineOther nameLine = new LDrawLineOther(part.owner, 2, line);
        nameLine.headerKey = LDrawLineHeaderKey.NAME;
        if (!isName(part, dest)) {
            part.content.add(dest, nameLine);
        } else {
            part.content.set(dest, nameLine);
        }
        return 1;
    }

    /**
     * ctx.getPart receives null for its first and third arguments. When getMoveCleanedPart returns
     * a different object, the reference is rebuilt with the target's loadedFromFilename, keeping
     * its owner, number, color and transformation. -1 is passed as the color, the value this class
     * uses elsewhere for an unchanged color.
     */
    private static int doResolveMoved(LDrawPart part, LDIContext ctx) {
        int cnt = 0;
        for (int i = 0; i < part.content.size(); i++) {
            LDrawLine line = part.content.get(i);
            if (line instanceof LDrawLinePartRef) {
                LDrawLinePartRef ref = (LDrawLinePartRef) line;
                LDrawPart orig = ctx.getPart(null, ref.refname, null);
                if (orig != null) {
                    LDrawPart dest = ctx.getMoveCleanedPart(orig);
                    if (dest != orig) {
                        String source = ref.getSourceForReplacedColRef(-1, dest.loadedFromFilename);
                        ref = new LDrawLinePartRef(ref.owner, ref.lineNr, source, ref.colId, ref.trans, ref.transSource,
                                dest.loadedFromFilename);
                        part.content.set(i, ref);
                        cnt++;
                    }
                }
            }
        }
        return cnt;
    }

    private static int doRemoveRefs(LDrawPart part, List<String> toRemove) {
        int cnt = 0;
        // Iterating from the end means removing index i does not shift lines still to be visited.
        for (int i = part.content.size() - 1; i >= 0; i--) {
            LDrawLine line = part.content.get(i);
            if (line instanceof LDrawLinePartRef) {
                LDrawLinePartRef ref = (LDrawLinePartRef) line;
                if (toRemove.contains(ref.refname)) {
                    part.content.remove(i);
                    cnt++;
                }
            }
        }
        return cnt;
    }

    private static int doRemoveUnresolvable(LDrawPart part, LDIContext ctx) {
        int cnt = 0;
        // Backward iteration keeps indices valid while lines are removed.
        for (int i = part.content.size() - 1; i >= 0; i--) {
            LDrawLine line = part.content.get(i);
            if (line instanceof LDrawLinePartRef) {
                LDrawLinePartRef ref = (LDrawLinePartRef) line;
                LDrawPart orig = ctx.getPart(ref.owner, ref.refname, null);
                if (orig == null) {
                    part.content.remove(i);
                    cnt++;
                }
            }
        }
        return cnt;
    }

    private static int doExchangeRef(LDrawPart part, String oldRefname, String newRefname) {
        int cnt = 0;
        for (int i = part.content.size() - 1; i >= 0; i--) {
            LDrawLine line = part.content.get(i);
            if (line instanceof LDrawLinePartRef) {
                LDrawLinePartRef ref = (LDrawLinePartRef) line;
                // A matching reference is replaced by a new object built from the same owner,
                // number, color and transformation, with regenerated source text. The old line
                // object is not modified.
                if (oldRefname.equalsIgnoreCase(ref.refname)) {
                    String source = ref.getSourceForReplacedColRef(-1, newRefname);
                    ref = new LDrawLinePartRef(ref.owner, ref.lineNr, source, ref.colId, ref.trans, ref.transSource,
                            newRefname);
                    part.content.set(i, ref);
                    cnt++;
                }
            }
        }
        return cnt;
    }

    private static int doExchangeColor(LDrawPart part, int oldCol, int newCol) {
        int cnt = 0;
        for (int i = part.content.size() - 1; i >= 0; i--) {
            LDrawLine line = part.content.get(i);
            if (line instanceof LDrawLinePartRef) {
                LDrawLinePartRef ref = (LDrawLinePartRef) line;
                if (ref.colId == oldCol) {
                    // Passing null as the new name keeps each reference's part and changes only
                    // its color in the source text.
                    String source = ref.getSourceForReplacedColRef(newCol, null);
                    ref = new LDrawLinePartRef(ref.owner, ref.lineNr, source, newCol, ref.trans, ref.transSource,
                            ref.refname);
                    part.content.set(i, ref);
                    cnt++;
                }
            }
        }
        return cnt;
    }

    private static int doExchangePartRefAndColor(LDrawPart part, String oldRefname, String newRefname, int oldCol,
            int newCol) {
        int cnt = 0;
        for (int i = part.content.size() - 1; i >= 0; i--) {
            LDrawLine line = part.content.get(i);
            if (line instanceof LDrawLinePartRef) {
                LDrawLinePartRef ref = (LDrawLinePartRef) line;
                // Example: oldRefname null, oldCol 4, newRefname null and newCol 1 recolor every
                // color-4 reference while keeping its part. Example: "3001.dat", -1, "3002.dat",
                // -1 swap the part for references of any color.
                if ((oldRefname == null || oldRefname.equalsIgnoreCase(ref.refname))
                        && (oldCol == -1 || ref.colId == oldCol)) {
                    // a null new name keeps the referenced part
                    String refname = newRefname != null ? newRefname : ref.refname;
                    String source = ref.getSourceForReplacedColRef(newCol, newRefname);
                    ref = new LDrawLinePartRef(ref.owner, ref.lineNr, source, newCol != -1 ? newCol : ref.colId, ref.trans,
                            ref.transSource, refname);
                    part.content.set(i, ref);
                    cnt++;
                }
            }
        }
        return cnt;
    }

    private static boolean isFile(LDrawPart part, int nr) {
        if (nr < part.content.size()) {
            // Locale.ROOT makes the lowercasing independent of the default locale. An index past
            // the end returns false.
            String loli = part.content.get(nr).source.toLowerCase(Locale.ROOT);
            if (loli.startsWith("0 file ")) {
                return true;
            }
        }
        return false;
    }

    /** Returns the number of "0 !" meta lines starting at nr */
    private static int skipAdditionalDescriptionMeta(LDrawPart part, int nr) {
        // The prefix test is case-sensitive and stops at the first line not starting with "0 !",
        // or at the end. Example: "0 !LDRAW_ORG ...", "0 !LICENSE ...", "0 Name: x" from index 0
        // give 2.
        int start = nr;
        while (nr < part.content.size()) {
            String li = part.content.get(nr).source;
            if (!li.startsWith("0 !")) {
                break;
            }
            nr++;
        }
        return nr - start;
    }

    private static boolean isDescriptionMeta(LDrawPart part, int nr) {
        if (nr < part.content.size()) {
            String li = part.content.get(nr).source;
            // Any "0 " line that is not a "0 !" meta line matches, including Name or Author lines,
            // so callers rely on testing it only at the slot after FILE and meta lines.
            if (li.startsWith("0 ") && !li.startsWith("0 !")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isName(LDrawPart part, int nr) {
        if (nr < part.content.size()) {
            // Case-insensitive prefix test; an index past the end returns false.
            String loli = part.content.get(nr).source.toLowerCase();
            if (loli.startsWith("0 name: ")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAuthor(LDrawPart part, int nr) {
        if (nr < part.content.size()) {
            // Case-insensitive prefix test that also finds Author lines anywhere in content when
            // called from the scanning loops.
            String loli = part.content.get(nr).source.toLowerCase();
            if (loli.startsWith("0 author: ")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLDrawOrg(LDrawPart part, int nr) {
        if (nr < part.content.size()) {
            String loli = part.content.get(nr).source.toLowerCase();
            // Matches "0 !LDRAW_ORG " lines regardless of case.
            if (loli.startsWith("0 !ldraw_org ")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isLicense(LDrawPart part, int nr) {
        if (nr < part.content.size()) {
            // Matches "0 !LICENSE " lines regardless of case, using Locale.ROOT for the
            // lowercasing.
            String loli = part.content.get(nr).source.toLowerCase(Locale.ROOT);
            if (loli.startsWith("0 !license ")) {
                return true;
            }
        }
        return false;
    }
}
