package dravetro.ext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import dravetro.base.LDILogger;
import dravetro.context.LDICColor;
import dravetro.context.LDICColorHint;
import dravetro.context.LDICColorHintSource;
import dravetro.context.LDIContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LDIRebrickable {
  /** Parse table on https://rebrickable.com/colors/ and return list of co-evalent
   * color values from various resources.
   * 
   * @return A list of color hints, one hint each for each of the evaluated resources.
   * @throws IOException Invalid HTML or parse issue
   */
  public static List<List<LDICColorHint>> loadColorMappingFromWeb()
      throws IOException 
    {
    ArrayList<List<LDICColorHint>> list=new ArrayList<List<LDICColorHint>>();
    try (BufferedReader br=new BufferedReader(new InputStreamReader(LDIContext.loadWebResource("https://rebrickable.com/colors/")))) {
    
      if (!searchKey(br,"<tr>")) throw new IOException("parsing Rebrickable color table failed: table start not found");
      if (!checkHeader(br)) throw new IOException("parsing Rebrickable color table failed: header has unexpected content");
      while (searchKey(br,"<tr>")) {
        List<LDICColorHint> c=evaluateColor(br);
        if (c!=null) list.add(c);
      }
      }
    
    return list;
    }
  
  private static boolean searchKey(BufferedReader br, String key) throws IOException {
    String line;
    while ((line=br.readLine())!=null) {
      line=line.trim();
      if (line.equals(key)) return true;
    }
    return false;
  }
  
  private static boolean checkHeader(BufferedReader br) throws IOException {
    if (!checkNextLine(br,"<th>Img</th>")) return false;
    if (!checkNextLine(br,"<th>ID</th>")) return false;
    if (!checkNextLine(br,"<th>Name</th>")) return false;
    if (!checkNextLine(br,"<th>RGB</th>")) return false;
    if (!checkNextLine(br,"<th>Num Parts</th>")) return false;
    if (!checkNextLine(br,"<th>Num Sets</th>")) return false;
    if (!checkNextLine(br,"<th>First Year</th>")) return false;
    if (!checkNextLine(br,"<th>Last Year</th>")) return false;
    if (!checkNextLine(br,"<th>LEGO</th>")) return false;
    if (!checkNextLine(br,"<th>LDraw</th>")) return false;
    if (!checkNextLine(br,"<th>BrickLink</th>")) return false;
    return true;
  }
  
  private static boolean checkNextLine(BufferedReader br, String expectation) throws IOException {
    String line=br.readLine();
    if (line==null) return false;
    return line.trim().equals(expectation);
  }  
  
  private static boolean skipLine(BufferedReader br) throws IOException {
    String line;
    if ((line=br.readLine())!=null) 
      return true;
    else
      return false;
    }
  
  private static boolean addMultiLineMapping(BufferedReader br, ArrayList<LDICColorHint> c, LDICColorHintSource s) throws IOException {
    if (!checkNextLine(br,"<td>")) return false;
    String line;
    while ((line=br.readLine())!=null) {
      line=line.trim();
      if (line.length()!=0 && !line.equals("<br>")) {
        if (line.equals("</td>")) return true;
        line=untagString(line);
        int firstSpace=line.indexOf(' ');
        if (firstSpace==-1) continue;
        int firstApo=line.indexOf("&#39;");
        if (firstApo==-1) continue; 
        int secondApo=line.indexOf("&#39;",firstApo+1);
        String idStr=line.substring(0,firstSpace);
        int id=-1;
        try {
          id=Integer.parseInt(idStr);
        } catch (NumberFormatException e) { continue; }
        String name=line.substring(firstApo+5,secondApo).trim();
        c.add(new LDICColorHint(s,id,name));
        }
    }
    return false;  // Syntax error / premature EOF
  }

  private static List<LDICColorHint> evaluateColor(BufferedReader br) throws IOException {
    // We're in a row. Seek TD and start evaluating
    if (!searchKey(br,"</td>")) return null;
    
    String idStr,name;
    // Skips image cell
    if ((idStr=untagLine(br))==null) return null;
    if ((name=untagLine(br))==null) return null;
    // RGB skipped
    
    ArrayList<LDICColorHint> c=new ArrayList<LDICColorHint>();
    int id=-1;
    try {
      id=Integer.parseInt(idStr);
    } catch (NumberFormatException e) { return null; }
    c.add(new LDICColorHint(LDICColorHintSource.REBRICKABLE, id, name));
    if (!skipLine(br)) return null;
    if (!skipLine(br)) return null;
    if (!skipLine(br)) return null;
    if (!skipLine(br)) return null;
    if (!skipLine(br)) return null;
    if (!addMultiLineMapping(br,c,LDICColorHintSource.LEGO)) return null;
    if (!addMultiLineMapping(br,c,LDICColorHintSource.LDRAW)) return null;
    if (!addMultiLineMapping(br,c,LDICColorHintSource.BRICKLINK)) return null;
    return c;
  }
  
  private static String untagLine(BufferedReader br) throws IOException {
    String line=br.readLine();
    if (line==null) return null;
    return untagString(line.trim());
    }
  
  private static String untagString(String line) {
    StringBuffer sb=new StringBuffer(line);
    int posOpen;
    while ((posOpen=sb.indexOf("<"))>=0) {
      int posClose=sb.indexOf(">",posOpen);
      if (posClose==-1) break;
      sb.delete(posOpen,posClose+1);
      }
    return sb.toString();
    }
  
  /** Analyzes the Rebrickable HTML page on
   * https://rebrickable.com/parts/partName/x/partCol and retrieves an img
   * url for element, Photo and LDraw, in that order.
   * 
   * @param partName Rebrickable part number like "47386"
   * @param partCol Rebrickable color number like 26
   * @return List of URLs for up to three images taken from their src attribute, empty if none found.
   * @throws IOException 
   */
  public static List<String> getImagePartURLs(String partName, int partCol) 
      throws IOException
      {
    ArrayList<String> res=new ArrayList<String>();
    String lastImg=null,line,element=null,ldraw=null,photo=null;
    try (BufferedReader br=new BufferedReader(new InputStreamReader(LDIContext.loadWebResource("https://rebrickable.com/parts/"+partName+"/x/"+partCol)))) {
      while ((line=br.readLine())!=null) {
        if (line.startsWith("<img ")) { lastImg=line; continue; }
        if (line.equals("<p class=\"text-center\">Element</p>")) {
          element=getSrc(lastImg);
          lastImg=null;
          continue;
          }
        if (line.equals("<p class=\"text-center\">LDraw</p>")) {
          ldraw=getSrc(lastImg);
          lastImg=null;
          continue;
          }
        if (line.equals("<p class=\"text-center\">Photo</p>")) {
          photo=getSrc(lastImg);
          lastImg=null;
          continue;
          }        
        }
      }
    if (element!=null) res.add(element);
    if (photo!=null) res.add(photo);
    if (ldraw!=null) res.add(ldraw);
    
    return res;
    }
  
  private static String getSrc(String img) {
    if (img==null) return null;
    int start=img.indexOf("src=\"");
    if (start==-1) return null;
    start+=5;
    int end=img.indexOf('"',start);
    if (end==-1) return null;
    String url=img.substring(start,end);
    if (url.contains("nil.png")) return null;
    return url;
    }
  
  /** Perform search on Rebrickable for a specific set and lists matching options
   * (parts inventories for possibly different color types)
   * 
   * @param set Set number.
   * @param alwaysReload Don't use cached data.
   * @param logger Optional logger. May be null.
   * @return List of possible inventory download options or null on IOExceptions.
   */
  public static List<LDIExternalActionResult> searchSet(String set, boolean alwaysReload, LDIContext ctx, LDILogger logger) {
    ArrayList<LDIExternalActionResult> res=new ArrayList<LDIExternalActionResult>();
    try (BufferedReader br=new BufferedReader(new InputStreamReader(ctx.loadCachedWebResource("rbss_"+set,"https://rebrickable.com/sets/"+set,alwaysReload,logger)))) {
      String line,inventory=null;
      boolean nextIsName=false;
      String name=null;
      while ((line=br.readLine())!=null) {
        //  script.onclick = function() {load_inventory("/inventory/2427141/",0)};
        int start,end;
        if ((start=line.indexOf("load_inventory(\"/inventory/"))>0) {
          if ((end=line.indexOf('/',start+27))>0) {
            inventory=line.substring(start+27,end);
            continue;
            }
          }
        
        if (line.equals("<td>Name</td>")) {
          nextIsName=true;
          continue;
          }
        
        if (nextIsName) {
          nextIsName=false;
          if (line.startsWith("<td>") && line.endsWith("</td>")) {
            name=line.substring(4,line.length()-5);
            }
          }
        }
      
      if (inventory!=null) {
        LDIExternalActionResult ear=new LDIExternalActionResult(String.format("RB %s: %s %s",inventory,set,name!=null?name:"(no name)"));
        ear.actions.add(new LDIEARebrickablePbg("https://rebrickable.com/inventory/"+inventory+"/parts/?format=ldcadpbg&inc_spares=0"));
        ear.actions.add(new LDIEARebrickableInventory(inventory));
        ear.actions.add(new LDIEAWeblink("https://rebrickable.com/sets/"+set));
        res.add(ear);
        }
      
      if (logger!=null && res.size()==0)
        logger.log(String.format("Rebrickable set search: set %s not found",set));
      
      return res;
      }
    catch (IOException e) {
      if (logger!=null)
        logger.log("Rebrickable set search: exception: "+e.getClass().getName()+": "+e.getMessage());
      return null;
      }
    }
  
  
  /** Read an inventory given by a given number and return an external action
   * result for it.
   * 
   * @param inventory Inventory number.
   * @param ctx App context to perform color lookup.
   * @return An assembled action result or null on IOExceptions.
   */
  public static List<LDIExternalActionResult> getInventory(String inventory, boolean alwaysReload, LDIContext ctx, LDILogger logger) {
    ArrayList<LDIExternalActionResult> res=new ArrayList<LDIExternalActionResult>();
    
    try (BufferedReader br=new BufferedReader(new InputStreamReader(ctx.loadCachedWebResource("rbiv_"+inventory,"https://rebrickable.com/inventory/"+inventory+"/parts/?format=table&",alwaysReload,logger)))) {
      String line;
      // Discover <tr> tags for rows - every row a simple entry
      int trState=-1;
      String img=null,part=null,color,description;
      color=description=null;
      int amount=-1;
      while ((line=br.readLine())!=null) {
        switch (trState) {
          case -1 :
          case 0 : if (line.equals("<tr>")) trState=1; continue;
          case 1 : if (line.equals("<td>")) trState++; else trState=-1; continue;
          case 2 : img=line; trState++; continue;
          case 3 : if (line.equals("</td>")) trState++; else trState=-1; continue;
          }
        if (line.startsWith("<td>") && line.endsWith("</td>")) {
          String elem=line.substring(4,line.length()-5);
          switch (trState) {
            case 4 : part=elem; trState++; continue;
            case 5 : try { amount=Integer.parseInt(elem); trState++; continue; } catch (NumberFormatException e) { trState=-1; continue; }
            case 6 : color=elem; trState++; continue;
            case 7 : {
              description=elem;
              LDIExternalActionResult ear=new LDIExternalActionResult(amount+"x "+part+" in "+color+": "+description);
              ear.actions.add(new LDIEAImage(getDelimitedString(img,"data-src=\"","?")));
              LDICColor col=ctx.getColorByFirstHintName(color,LDICColorHintSource.REBRICKABLE);
              int colId=(col==null?16:col.id);
              ear.actions.add(new LDIEAPart(part+".dat",description,colId,amount));
              res.add(ear);
              break;
              }
            }
          trState=-1;
          }
        }
      }
    catch (IOException e) {
      if (logger!=null)
        logger.log("Rebrickable get inventory: exception: "+e.getClass().getName()+": "+e.getMessage());
      return null;
      }
    return res;
    }
  
  /** Single call to Rebrickable quick search.
   * 
   * @param key Key value to search for.
   * @param alwaysReload Don't use cached data.
   * @return List of results or null on error.
   */
  public static List<LDIExternalActionResult> quickSearch(String key, boolean alwaysReload, LDIContext ctx, LDILogger logger) {
    ArrayList<LDIExternalActionResult> res=new ArrayList<LDIExternalActionResult>();
    
    try (InputStream in=ctx.loadCachedWebResource("rbqs_"+key,"https://rebrickable.com/search/suggest/?q="+httpCleanup(key),alwaysReload,logger)) {
      JSONTokener t=new JSONTokener(in);
      JSONArray pa=new JSONArray(t);
      boolean foundOne=false;
      for (Object e : pa) {
        if (!(e instanceof JSONObject)) continue;
        foundOne=true;
        JSONObject eo=(JSONObject)e;
        String id=eo.getString("id");
        String name=eo.getString("name");
        String url=eo.getString("url");
        
        String img=getDelimitedString(name,"img src=\"","\"");
        int lastClose=name.lastIndexOf('>');
        if (lastClose==-1) continue;
        String desc=name.substring(lastClose+1).trim();
        
        LDIExternalActionResult ear=new LDIExternalActionResult(String.format("RBq: %s",desc));
        if (img!=null&&img.length()>0&&!img.endsWith("nil.png")) {
          ear.actions.add(img.startsWith("http")?new LDIEAImage(img):new LDIEAImage("https://rebrickable.com"+img));
          }
        if (url!=null && url.startsWith("/sets/")) 
          ear.actions.add(new LDIEARebrickableSet(id));
        ear.actions.add(new LDIEAWeblink("https://rebrickable.com"+url));
        res.add(ear);
        }
      if (!foundOne && logger!=null)
        logger.log("Rebrickable quick search: result was empty");
      }
    catch (IOException | JSONException e) {
      if (logger!=null)
        logger.log("Rebrickable quick search: exception: "+e.getClass().getName()+": "+e.getMessage());
      return null;
      }
    return res;
    }

  

  private static String httpCleanup(String data) {
    // the key as a query value: spaces become '+', all that would break the query is
    // percent-encoded (UTF-8)
    return URLEncoder.encode(data, StandardCharsets.UTF_8);
    }
  
  /** Returns a substring of data between a given before string and an after string.
   * Both delimiting substrings are omitted and the resulting substring is trimmed.
   * The first occurence of before is used and the first occurence of after
   * following it. If before is missing, null is returned.
   * 
   * @param data Full string to match against.
   * @param before Delimiter the substring starts after.
   * @param after Delimiter the substring ends before, or null for the end of data.
   * 
   * @return Sub-string or null if no match was found.
   */
  private static String getDelimitedString(String data, String before, String after) {
    int start=data.indexOf(before);
    if (start==-1) return null;
    start+=before.length();
    int end;
    if (after==null) 
      end=data.length();
    else {
      end=data.indexOf(after,start);
      if (end==-1) return null;
      }
    return data.substring(start,end).trim();
    }  
  }
