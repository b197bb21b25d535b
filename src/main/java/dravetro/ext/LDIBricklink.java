/*
 * Fetches Bricklink web pages and JSON endpoints and turns them into colour hints or lists of
 * external action results. Search results carry Bricklink item ids, which feed getCatalogItem; a
 * catalog item that is an available set carries an inventory query, which feeds getInventory;
 * inventory rows carry parts, images and nested inventory queries. Except for the colour list,
 * every download goes through the context's web cache under a key made of a four-letter prefix and
 * the request value. On an I/O or JSON error that cache entry is dismissed, the error is logged
 * and null is returned. HTML pages are scanned for fixed markers with indexOf rather than parsed.
 */
package dravetro.ext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dravetro.base.LDILogger;
import dravetro.context.LDICColor;
import dravetro.context.LDICColorHint;
import dravetro.context.LDICColorHintSource;
import dravetro.context.LDIContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LDIBricklink
{
    /**
     * Reads the colour catalog page without the cache, and an IOException propagates to the caller
     * instead of being logged; the list is empty if no line starts with the table marker.
     */
    public static List<LDICColorHint> loadColorMappingFromWeb()
        throws IOException
    {
        ArrayList<LDICColorHint> list = new ArrayList<LDICColorHint>();
        
        try (BufferedReader br = new BufferedReader(
            new InputStreamReader(
                LDIContext.loadWebResource("https://www.bricklink.com/catalogColors.asp?v=0"))))
        {
            String line;
            while ((line = br.readLine()) != null)
            {
                // All colour tables sit in lines that begin with this exact text, so every other
                // line is ignored.
                if (line.startsWith("<TABLE WIDTH=\"100%\" BORDER=\"0\" "))
                    parseColorLine(line, list);
            }
        }
        
        return list;
    }
    
    /** Really dirty parser, written for Bricklink's color page. */
    private static void parseColorLine(String line, ArrayList<LDICColorHint> list)
    {
        int start = 0;
        while (true)
        {
            start = line.indexOf("<CENTER><TABLE", start);
            if (start == -1)
                break;
            // Skips the 14-character "<CENTER><TABLE" marker and one character more; the table
            // body then runs to the next "</TABLE>".
            start += 15;
            
            int end = line.indexOf("</TABLE>", start);
            if (end == -1)
                break;
            
            handleTable(
                line.substring(start, end),
                list);
            
            // Jumps past the 8-character "</TABLE>", so the next search cannot find the same table
            // again.
            start = end + 8;
        }
    }
    
    private static void handleTable(String table, ArrayList<LDICColorHint> list)
    {
        int start = 0;
        while (true)
        {
            start = table.indexOf("<TR", start);
            if (start == -1)
                break;
            // Skips "<TR", so the row text starts with the rest of the row tag and its attributes.
            start += 3;
            
            int end = table.indexOf("</TR>", start);
            if (end == -1)
                break;
            
            handleColor(
                table.substring(start, end),
                list);
            
            // Lands on the final '>' of "</TR>", which cannot start another "<TR", so the next
            // search resumes after this row.
            start = end + 4;
        }
    }
    
    private static void handleColor(String color, ArrayList<LDICColorHint> list)
    {
        // Reads the color id from the link and the name from the following cell.
        
        int startColorId = color.indexOf("colorID=");
        if (startColorId == -1)
            return;
        // Skips the 8-character "colorID=" marker so the id starts at the first digit.
        startColorId += 8;
        
        int endColorId = color.indexOf('"', startColorId);
        // The id must end at a double quote no more than 10 characters later; otherwise the row is
        // skipped as not being a colour row.
        if (endColorId == -1 || endColorId > startColorId + 10)
            return;
        
        int id = -1;
        try
        {
            id = Integer.parseInt(color.substring(startColorId, endColorId));
        }
        catch (NumberFormatException e)
        {
            // Rows whose id is not a number are skipped silently, without logging.
            return;
        }
        
        // The name is the text after the 10-character ` SIZE="2">` up to "&nbsp;</TD>"; e.g.
        // `colorID=5"... SIZE="2">Red&nbsp;</TD>` adds a hint with id 5 and name "Red".
        int startColorName = color.indexOf(" SIZE=\"2\">", startColorId);
        if (startColorName == -1)
            return;
        startColorName += 10;
        int endColorName = color.indexOf("&nbsp;</TD>", startColorName);
        if (endColorName == -1)
            return;
        
        String name = color.substring(startColorName, endColorName);
        
        list.add(new LDICColorHint(LDICColorHintSource.BRICKLINK, id, name));
    }
    
    /**
     * Results are cached under "blqs_" plus the raw key, while the URL gets the encoded key;
     * alwaysReload is passed through to the cache.
     */
    public static List<LDIExternalActionResult> quickSearch(
        String key, boolean alwaysReload, LDIContext ctx, LDILogger logger)
    {
        ArrayList<LDIExternalActionResult> res = new ArrayList<LDIExternalActionResult>();
        
        try (InputStream in =
                ctx.loadCachedWebResource("blqs_"+key,
                    "https://www.bricklink.com/ajax/clone/search/autocomplete.ajax?suggest_str="+httpCleanup(key),
                    alwaysReload, logger))
        {
            JSONTokener t = new JSONTokener(in);
            
            JSONObject o = new JSONObject(t);
            // get throws a JSONException if "products" is missing, which ends in the catch below;
            // a present but non-array value returns null without dismissing the cached response.
            Object p = o.get("products");
            if (!(p instanceof JSONArray))
            {
                if (logger != null) logger.log("Bricklink quick search: products returned are not an array");
                return null;
            }
            
            boolean foundOne = false;
            JSONArray pa = (JSONArray)p;
            
            for (Object e : pa)
            {
                // Elements that are not objects are skipped; if none are objects the result is an
                // empty list, not null.
                if (!(e instanceof JSONObject))
                    continue;
                
                foundOne = true;
                JSONObject eo = (JSONObject)e;
                // Each of these getters throws a JSONException when its field is missing or of the
                // wrong type, so one malformed product makes the whole search return null.
                int id = eo.getInt("id");
                String name = eo.getString("name"),
                    img = eo.getString("imgString"),
                    item = eo.getString("itemNo");
                int seq = eo.getInt("seq");
                
                LDIExternalActionResult ear = new LDIExternalActionResult(
                    String.format("BL %d: %s-%d %s", id, item, seq, name));
                res.add(ear);
                
                if (img != null && img.length() > 0)
                    ear.actions.add(new LDIEAImage("https://www.bricklink.com/"+img));
                // The item and link actions need a positive id, since getCatalogItem looks items
                // up by that id.
                if (item != null && item.length() > 0 && id > 0)
                {
                    ear.actions.add(new LDIEABricklinkItem(id));
                    ear.actions.add(new LDIEAWeblink("https://www.bricklink.com/v2/catalog/catalogitem.page?id="+id));
                }
            }
            
            if (!foundOne && logger != null)
                logger.log("Bricklink quick search: result was empty");
        }
        catch (IOException | JSONException e)
        {
            // Uses the same key as the load, so a response that failed to read or parse is not
            // kept under that key.
            ctx.dismissWebCache("blqs_"+key);
            if (logger != null)
                logger.log("Bricklink quick search: exception: "+e.getClass().getName()+": "+e.getMessage());
            return null;
        }
        
        return res;
    }
    
    public static List<LDIExternalActionResult> fullSearch(
        String key, boolean alwaysReload, LDIContext ctx, LDILogger logger)
    {
        ArrayList<LDIExternalActionResult> res = new ArrayList<LDIExternalActionResult>();
        
        // Cached under "blfs_" plus the raw key; the response has the shape
        // result.typeList[].items[].
        try (InputStream in =
                ctx.loadCachedWebResource("blfs_"+key,
                    "https://www.bricklink.com/ajax/clone/search/searchproduct.ajax?q="+httpCleanup(key),
                    alwaysReload, logger))
        {
            JSONTokener t = new JSONTokener(in);
            
            JSONObject o = new JSONObject(t);
            Object p = o.get("result");
            if (!(p instanceof JSONObject))
            {
                if (logger != null) logger.log("Bricklink full search: result returned is not an Object");
                return null;
            }
            p = ((JSONObject)p).get("typeList");
            if (!(p instanceof JSONArray))
            {
                if (logger != null) logger.log("Bricklink full search: result.typeList returned is not an Array");
                return null;
            }
            
            JSONArray pa = (JSONArray)p;
            {
                boolean foundOne = false;
                // Only the first typeList entry with type "S" is used; pa is replaced by that
                // entry's items array, and no such entry means null is returned.
                for (int i = 0; i < pa.length(); i++)
                {
                    p = pa.get(i);
                    if (p == null || !(p instanceof JSONObject))
                        continue;
                    
                    o = (JSONObject)p;
                    String type = o.getString("type");
                    if ("S".equals(type))
                    {
                        pa = o.getJSONArray("items");
                        foundOne = true;
                        break;
                    }
                }
                if (!foundOne)
                {
                    if (logger != null) logger.log("Bricklink full search: result had no type==S entry");
                    return null;
                }
            }
            
            {
                boolean foundOne = false;
                for (Object e : pa)
                {
                    if (!(e instanceof JSONObject))
                        continue;
                    
                    foundOne = true;
                    JSONObject eo = (JSONObject)e;
                    // idItem, strItemName and strItemNo are required as in quickSearch; a missing
                    // one makes the whole search return null through the catch.
                    int id = eo.getInt("idItem");
                    String name = eo.getString("strItemName"),
                        item = eo.getString("strItemNo");
                    
                    LDIExternalActionResult ear = new LDIExternalActionResult(
                        String.format("BL %d: %s %s", id, item, name));
                    res.add(ear);
                    
                    if (item != null && item.length() > 0 && id > 0)
                        ear.actions.add(new LDIEABricklinkItem(id));
                }
                
                if (!foundOne && logger != null)
                    logger.log("Bricklink full search: result was empty");
            }
        }
        catch (IOException | JSONException e)
        {
            ctx.dismissWebCache("blfs_"+key);
            if (logger != null)
                logger.log("Bricklink full search: exception: "+e.getClass().getName()+": "+e.getMessage());
            return null;
        }
        
        return res;
    }
    
    /**
     * Matches any whole line containing "var _var_item =" followed by "{", with any whitespace
     * around the parts.
     */
    private final static Pattern VAR_ITEM_START = Pattern.compile(".*var(\\s+)_var_item(\\s+)=(\\s*)\\{.*");
    /**
     * Any line containing "};" closes the block, including the first one after the start line.
     */
    private final static Pattern VAR_ITEM_END  = Pattern.compile(".*\\};.*");
    
    /** id is a Bricklink id, not a part[set] number! */
    public static List<LDIExternalActionResult> getCatalogItem(
        int id, boolean alwaysReload, LDIContext ctx, LDILogger logger)
    {
        ArrayList<LDIExternalActionResult> res = new ArrayList<LDIExternalActionResult>();
        
        // Cached under "blci_" plus the numeric id.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                ctx.loadCachedWebResource("blci_"+id,
                    "https://www.bricklink.com/v2/catalog/catalogitem.page?id="+id,
                    alwaysReload, logger))))
        {
            
            // Parsing the actual HTML for the item ids is hard, but the page
            // contains some javascript-tinted JSON...
            StringBuffer varItem = new StringBuffer();
            int year = 0;
            { boolean inVarItem = false;
            
            String line;
            while ((line = r.readLine()) != null)
            {
                // Before the block starts, lines are also checked for the release year; the year
                // is taken from the first "Year Released:" line that has a parsable itemYear='...'
                // value, and a non-numeric value leaves the year at 0 so later lines are still
                // tried.
                if (!inVarItem)
                {
                    Matcher matcher = VAR_ITEM_START.matcher(line);
                    if (matcher.matches())
                        inVarItem = true;
                    else if (year == 0 && line.contains("Year Released:"))
                    {
                        String yearStr = getDelimitedCleanedString(line, "itemYear=", "'");
                        if (yearStr != null)
                        {
                            try
                            {
                                year = Integer.parseInt(yearStr);
                            }
                            catch (NumberFormatException e)
                            {
                            }
                        }
                    }
                }
                else
                {
                    Matcher matcher = VAR_ITEM_END.matcher(line);
                    if (matcher.matches())
                        inVarItem = false;
                    // The start line itself is not appended, but the end line is, so the text
                    // holds the object body followed by "};".
                    varItem.append(line.trim());
                }
            }
            
            }
            
            if (varItem.length() == 0)
            {
                if (logger != null) logger.log("Bricklink catalog item: could not find varItem");
                return null;
            }
            // Adds back the opening brace that was dropped with the start line; parsing stops at
            // the object's closing brace, so the trailing ";" and extra "}" are not read.
            JSONTokener t = new JSONTokener("{"+varItem.toString()+"}");
            JSONObject o = new JSONObject(t);
            
            // getString throws a JSONException for any missing field, including those used for the
            // label, and the catch then returns null.
            String typeName = o.getString("typeName"),
                itemNo = o.getString("itemno"),
                imgUrl = o.getString("strLegacyLargeImgUrl");
            
            LDIExternalActionResult ear = new LDIExternalActionResult(
                typeName+" "+itemNo+" ("+o.getString("itemnoBase")+"-"+o.getString("itemSeq")+")"+(year>0 ? " of "+year : "")+": "+o.getString("strItemName"));
            res.add(ear);
            
            if (imgUrl != null && imgUrl.length() > 0)
                ear.actions.add(new LDIEAImage("https:"+imgUrl));
            // An inventory action is added only for sets of type "S" with invStatus "A"; its query
            // "S="+itemNo is what getInventory expects.
            if (typeName != null && "Set".equals(typeName) && itemNo != null && "S".equals(o.getString("type")) && "A".equals(o.getString("invStatus")))
                ear.actions.add(new LDIEABricklinkInventory("S="+itemNo));
        }
        catch (IOException | JSONException e)
        {
            ctx.dismissWebCache("blci_"+id);
            if (logger != null)
                logger.log("Bricklink catalog item: exception: "+e.getClass().getName()+": "+e.getMessage());
            return null;
        }
        
        return res;
    }
    
    /**
     * Loads the inventory for the given item query (e.g. S=itemNo) and returns
     * one result per listed part; with onlyRegularItems only the "Regular Items"
     * section is used.
     */
    public static List<LDIExternalActionResult> getInventory(
        String itemNo, boolean onlyRegularItems,
        boolean alwaysReload, LDIContext ctx, LDILogger logger)
    {
        ArrayList<LDIExternalActionResult> res = new ArrayList<LDIExternalActionResult>();
        
        // itemNo is put into the URL as is, without encoding, so it must already be a valid query
        // such as "S=1234-1".
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                ctx.loadCachedWebResource("bliv_"+itemNo,
                    "https://www.bricklink.com/catalogItemInv.asp?"+itemNo,
                    alwaysReload, logger))))
        {
            
            // The whole inventory is in one line:
            String items = null;
            {
            String line;
            while ((line = r.readLine()) != null)
            {
                // Only the first line containing this marker is used, because the inventory table
                // sits in that one line.
                if (line.contains("TD COLSPAN=\"5\""))
                {
                    items = line;
                    break;
                }
            }}
            
            if (items == null)
            {
                if (logger != null) logger.log("Bricklink inventory: could not find inventory");
                return null;
            }
            
            if (onlyRegularItems)
            {
                // If the "Regular Items" heading is missing an empty list is returned; if no black
                // header row follows it, the full line is kept instead of a cut-out section.
                int startPos = items.indexOf("COLOR=\"#FFFFFF\"><B>Regular Items");
                if (startPos == -1)
                    return res;
                
                int endPos = items.indexOf("<TR BGCOLOR=\"#000000\">", startPos);
                if (endPos != -1)
                    items = items.substring(startPos, endPos);
            }
            
            int start = 0;
            while (true)
            {
                // Each row is located by "IV_ITEM"; the loop ends by returning the results as soon
                // as any marker is missing.
                start = items.indexOf("IV_ITEM", start);
                if (start == -1)
                    return res;
                
                start = items.indexOf('>', start);
                if (start == -1)
                    return res;
                start++;
                
                int end = items.indexOf("</TR>", start);
                if (end == -1)
                    return res;
                
                handlePart(items.substring(start, end), res, ctx, logger);
                
                // Skips the 5-character "</TR>" so the next search starts after this row.
                start = end + 5;
            }
        }
        catch (IOException e)
        {
            ctx.dismissWebCache("bliv_"+itemNo);
            if (logger != null)
                logger.log("Bricklink inventory: exception: "+e.getClass().getName()+": "+e.getMessage());
            return null;
        }
    }
    
    private static void handlePart(String partDesc, ArrayList<LDIExternalActionResult> res,
        LDIContext ctx, LDILogger logger)
    {
        // Each value comes from the first occurrence of its start marker in the row, then is
        // trimmed and entity-decoded.
        String desc = getDelimitedCleanedString(partDesc, "<TD><B>", "</B>"),
            itemWithColor = getDelimitedCleanedString(partDesc, "catalogitem.page?", "\"");
        int color = 0;
        String part = null;
        if (itemWithColor != null)
        {
            int colPos = itemWithColor.indexOf("&idColor=");
            if (colPos < 0)
            {
                // substring(2) drops the two-character type prefix; e.g. "P=3001&idColor=5" gives
                // part "3001" and, through the 9-character "&idColor=", colour 5.
                part = itemWithColor.substring(2);
                // keep color at 0, default color
            }
            else
            {
                part = itemWithColor.substring(2, colPos);
                try
                {
                    color = Integer.parseInt(itemWithColor.substring(colPos+9));
                }
                catch (NumberFormatException e)
                {
                    if (logger != null)
                        logger.log("Bricklink part: unexpected color id in itemWithColor "+itemWithColor);
                }
            }
        }
        String amountStr = getDelimitedCleanedString(partDesc, "<TD ALIGN=\"RIGHT\">&nbsp;", "&nbsp;");
        int amount = 1;
        try
        {
            // A missing amount cell gives parseInt(null), which also throws NumberFormatException,
            // so the amount stays 1 and the row is then rejected by the check below.
            amount = Integer.parseInt(amountStr);
        }
        catch (NumberFormatException e)
        {
            if (logger != null)
                logger.log("Bricklink part: unexpected amount "+amountStr);
        }
        String img = getDelimitedCleanedString(partDesc, "SRC='", "'"),
            subCat = getDelimitedCleanedString(partDesc, "catalogItemInv.asp?", "\"");
        
        // Rows without a description, item link or amount text are logged and skipped without
        // adding a result.
        if (desc == null || desc.length() == 0 ||
            itemWithColor == null || itemWithColor.length() == 0 ||
            amountStr == null || amountStr.length() == 0)
        {
            if (logger != null)
                logger.log("Bricklink part: no name/item/color/amount in line "+partDesc);
            return;
        }
        
        LDIExternalActionResult ear = new LDIExternalActionResult(
            amountStr+"x "+part+(color != -1 ? " in "+color : "")+": "+desc);
        res.add(ear);
        
        if (img != null && img.length() > 0)
            ear.actions.add(new LDIEAImage(img));
        if (subCat != null && subCat.length() > 0)
            ear.actions.add(new LDIEABricklinkInventory(subCat));
        if (part != null)
        {
            int colId;
            // Colour 0 and Bricklink colours with no matching hint in the context both fall back
            // to colour id 16.
            if (color == 0)
                colId = 16;
            else
            {
                LDICColor col = ctx.getColorByFirstHintId(color, LDICColorHintSource.BRICKLINK);
                colId = (col == null ? 16 : col.id);
            }
            // The part file name is the Bricklink item number with ".dat" added, together with the
            // parsed amount.
            ear.actions.add(new LDIEAPart(part+".dat", desc, colId, amount));
        }
    }
    
    private static String httpCleanup(String data)
    {
        // the key as a query value: spaces become '+', all that would break the query is
        // percent-encoded (UTF-8)
        return URLEncoder.encode(data, StandardCharsets.UTF_8);
    }
    
    /**
     * Returns null if either marker is missing; e.g. "<TD><B> Brick </B>" with "<TD><B>" and
     * "</B>" gives "Brick".
     */
    private static String getDelimitedCleanedString(String data, String before, String after)
    {
        int start = data.indexOf(before);
        if (start == -1)
            return null;
        start += before.length();
        
        int end = data.indexOf(after, start);
        if (end == -1)
            return null;
        
        return entityCleanup(data.substring(start, end).trim());
    }
    /**
     * Decodes decimal numeric entities with 2 or 3 digits in place; e.g. "a&#39;b" becomes "a'b".
     */
    private static String entityCleanup(String data)
    {
        int pos = 0;
        while ((pos = data.indexOf("&#", pos)) != -1)
        {
            int len;
            // The digit count is taken from where the ';' sits: four characters after '&' means 2
            // digits, five means 3.
            if (pos + 4 < data.length() && data.charAt(pos + 4) == ';')
                len = 2;
            else if (pos + 5 < data.length() && data.charAt(pos + 5) == ';')
                len = 3;
            else
            {
                // Entities of any other length, and hex forms such as "&#x27;", are left unchanged
                // and scanning moves past the "&#".
                pos += 2;
                continue;
            }
            
            String nr = data.substring(pos + 2, pos + 2 + len);
            try
            {
                char c = (char)Integer.parseInt(nr);
                
                // pos is not advanced after a replacement, and the single decoded character cannot
                // itself start a new "&#".
                data = data.substring(0, pos)
                    + c
                    + data.substring(pos + len + 3);
            }
            catch (NumberFormatException e)
            {
                pos += 2;
            }
        }
        return data;
    }
}
