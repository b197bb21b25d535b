/*
 * Converts part lists to and from a line-oriented XML inventory layout, keeping BrickLink color
 * numbers in the file and the context's own color ids in memory. Parsing walks the input lines
 * with two flags, one for being inside the inventory element and one for being inside an item. Tag
 * fields collected inside an item become a part only when that item closes. Writing emits one item
 * block for each qualifying sub-element and maps colors back through the context's first BrickLink
 * hint. Both directions expect each tag on its own line.
 */
package dravetro.ext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import dravetro.base.LDILogger;
import dravetro.context.LDICColor;
import dravetro.context.LDICColorHint;
import dravetro.context.LDICColorHintSource;
import dravetro.context.LDIContext;
import dravetro.data.LDIDPartList;
import dravetro.data.LDIData;
import dravetro.ldraw.LDrawPartOrigin;

/** Load and save XML item lists from/to the BrickLink XML format.
 */
public class LDIXmlFiles {
  /** Parse an XML file to find and parse the item list contained
   * in an "INVENTORY" element, if present.
   * 
   * @param br Reader to take lines from until the input ends.
   * @param ctx Context for color information.
   * @param logger Optional logger for malformed ITEM tags.
   * @return Parsed item list.
   * @throws IOException 
   */
  public static LDIDPartList parseDef(String listname, BufferedReader br, LDIContext ctx, LDILogger logger) 
      throws IOException {
    LDIDPartList me=new LDIDPartList(listname); 
    String line;
    boolean inInventory=false,inItem=false;
    String itemType=null,itemId=null,color=null,minQty=null;
    
    
    while ((line=br.readLine())!=null) {
      // Lowercasing makes tag matching case-insensitive, so an item type "P" is compared as "p",
      // and item ids are stored lowercased as well.
      line=line.trim().toLowerCase(Locale.ROOT);
      if (!inInventory) {
        // Lines before the inventory opening tag, or after its closing tag until it reopens, are
        // ignored; clearing inItem drops any item left unclosed in an earlier inventory.
        if (line.equals("<inventory>")) {
          inInventory=true;
          inItem=false;
          }
        continue;
        }
      if (line.equals("</inventory>")) {
        inInventory=false;
        continue;
      }
      
      if (!inItem) {
        if (line.equals("<item>")) {
          // The fields are reset here so that no value carries over from the previous item.
          inItem=true;
          itemType=null;
          itemId=null;
          minQty=null;
          color=null;
        }
        continue;
        }
      if (line.equals("</item>")) {
        inItem=false;
        
        // Only items of type "p" with all four fields present become parts; anything else is
        // logged and dropped.
        if (itemType==null || !itemType.equals("p") || itemId==null || minQty==null || color==null) {
           if (logger!=null)
             logger.log("unsupported or incomplete item: "+itemType+" "+itemId);
           inItem=false;
           continue;
           }
        try {
          int amount=Integer.parseInt(minQty);
          int blCol=Integer.parseInt(color);
          int colId;
          // Color number 0 and any number without a matching BrickLink hint both fall back to
          // color id 16; for example, color 11 with no BrickLink hint in the context also yields
          // 16.
          if (blCol==0)
            colId=16;
          else {
            LDICColor col=ctx.getColorByFirstHintId(blCol,LDICColorHintSource.BRICKLINK);
            colId=(col==null?16:col.id);
            }
            me.addPart(itemId+".dat",colId,amount,LDrawPartOrigin.UNRESOLVED,false);
            }
        catch (NumberFormatException e) {
          if (logger!=null)
            logger.log("invalid color/minqty number in item");
          }
        continue;
        }
      if (line.startsWith("<itemtype>")) {
        // A repeated field abandons the item: once inItem is cleared, the remaining lines are
        // skipped until the next item opening tag, so this item's closing tag is ignored as well.
        if (itemType!=null) {
          if (logger!=null)
            logger.log("duplicate itemtype in item");
          inItem=false;
          continue;
          }
        itemType=getElement(line);
        continue;
        }
      if (line.startsWith("<itemid>")) {
        if (itemId!=null) {
          if (logger!=null)
            logger.log("duplicate itemid in item");
          inItem=false;
          continue;
          }
        itemId=getElement(line);
        continue;
        }
      if (line.startsWith("<color>")) {
        if (color!=null) {
          if (logger!=null)
            logger.log("duplicate color in item");
          inItem=false;
          continue;
          }
        color=getElement(line);
        continue;
        }
      if (line.startsWith("<minqty>")) {
        if (minQty!=null) {
          if (logger!=null)
            logger.log("duplicate minqty in item");
          inItem=false;
          continue;
          }
        minQty=getElement(line);
        continue;
        }
      }
    
    return me;
    }
  
  private static String getElement(String line) {
    // Takes the text between the end of the first tag and the next '<'; for example,
    // "<minqty>2</minqty>" gives "2". A missing bracket yields null, which leaves the field unset,
    // so the item is rejected as incomplete when it closes.
    int firstEnd=line.indexOf('>',1);
    int secondStart=line.indexOf('<', firstEnd+1);
    if (firstEnd<0||secondStart<0) return null;
    return line.substring(firstEnd+1,secondStart).trim();
    }
  
  /** Saves a list of elements to a BrickLink XML file. An element must be
   * of the type .dat to be written.
   * 
   * @param pl List to serialize.
   * @param pw Target writer.
   * @param ctx Program context to access color set.
   * @throws IOException 
   */
  public static void writeList(LDIDPartList pl, PrintWriter pw, LDIContext ctx, LDILogger logger) throws IOException {
     /* <ITEM>
    <ITEMTYPE>P</ITEMTYPE>
    <ITEMID>4586</ITEMID>
    <COLOR>13</COLOR>
    <MAXPRICE>-1.0000</MAXPRICE>
    <MINQTY>2</MINQTY>
    <CONDITION>X</CONDITION>
    <NOTIFY>N</NOTIFY>
  </ITEM>
    */
    pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    // An element is written only if its name ends in ".dat" (any case) and its amount is at least
    // 1; each skipped element is logged when a logger is given.
    pw.println("<INVENTORY>");
    for (LDIData dr:pl.getSubElements(ctx)) {
      String item=dr.getName();
      if (item==null) { 
        if (logger!=null) logger.log("skipped element with null name");
        continue; 
        }
      item=item.toLowerCase(Locale.ROOT);
      if (!item.endsWith(".dat")) {
        if (logger!=null)
          logger.log("skipped "+item+" as it is not a .dat item");
        continue;
      }
      // Stripping the four-character suffix turns "3001.DAT" into item id "3001".
      item=item.substring(0,item.length()-4);
      int amount=dr.getAmount();
      if (amount<1) { 
        if (logger!=null) 
          logger.log("skipped "+item+" as it has amount <1");
        continue;
        }
      
      int colId;
      colId=dr.getColId();
      // Color id -1 is written as 0; any other id is mapped through the first BrickLink hint of
      // the context color, and 0 is used when no such hint exists.
      if (colId==-1)
        colId=0;
      else {
        LDICColor color=ctx.getColorById(colId);
        LDICColorHint hint=color.getFirstHint(LDICColorHintSource.BRICKLINK);
        if (hint==null) {
          if (logger!=null) logger.log("could not find Bricklink color for "+colId+", using 0");
          colId=0;
          }
        else
          colId=hint.id;
        }
      pw.println("<ITEM>");
      pw.println("<ITEMTYPE>P</ITEMTYPE>");
      pw.println("<ITEMID>"+item+"</ITEMID>");
      pw.println("<COLOR>"+colId+"</COLOR>");
      // Max price, condition and notify are written with the same fixed values for every item.
      pw.println("<MAXPRICE>-1.0000</MAXPRICE>");
      pw.println("<MINQTY>"+amount+"</MINQTY>");
      pw.println("<CONDITION>X</CONDITION>");
      pw.println("<NOTIFY>N</NOTIFY>");
      pw.println("</ITEM>");
      }
    pw.println("</INVENTORY>");    
    }
  }
