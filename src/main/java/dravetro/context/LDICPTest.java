/*
 * Serves a fixed set of LDraw model, part, subpart and primitive definitions from memory, as an
 * LDICPartSource that needs no files on disk. A static initializer parses every definition once,
 * when the class is loaded, with LDrawFiles.parseDef and stores the results in one static map
 * keyed by file name. lookupPart answers single-name requests from that map, and addAllPartHeaders
 * hands out all of its values, so every instance returns the same parsed objects. Two models at
 * the top reference bricks, the bricks reference a subpart and shared boxes and studs, and these
 * reference circle primitives. Every file name referenced anywhere in the set is itself a key in
 * the map.
 */
package dravetro.context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import dravetro.base.LDILogger;
import dravetro.ldraw.LDrawFiles;
import dravetro.ldraw.LDrawPart;
import dravetro.ldraw.LDrawPartOrigin;

/**
 * The constructor's origin goes only to the superclass, and the stored parts were all parsed with
 * LDrawPartOrigin.SELF whatever origin an instance gets. No parsing, caching or I/O happens per
 * instance, because all state lives in the static map below.
 */
public class LDICPTest extends LDICPartSource // in-memory only
{
    /**
     * Public and constant, so a caller can compare any source's getType() result against it
     * without holding an instance of this class.
     */
    public static final String TYPE = "Test";

    /**
     * Nothing is parsed here. The static initializer has already filled the shared map by the time
     * any constructor runs, so creating several instances is cheap and they all see the same
     * parts.
     */
    public LDICPTest(LDrawPartOrigin origin) {
        super(origin);
    }
    
    /**
     * Always reports TYPE, so every instance identifies itself the same way, whatever origin it
     * was built with.
     */
    @Override
    public String getType() {
        return TYPE;
    }
    
    /**
     * A fixed label rather than a path, because no storage location backs these parts.
     */
    @Override
    public String getDest() {
        return "internal";
    }

    /**
     * Does nothing. The map is filled once by the static initializer and nothing in this class
     * ever clears it, so after this call a lookup still returns the same objects as before.
     */
    @Override
    public void dismissPartCache() {
    }

    /**
     * Looks up an exact, case-sensitive key in the shared map, and the logger is not used. Unknown
     * names give null, as HashMap.get does for an absent key. Keys must be spelled the way
     * references spell them: for example, 3001.dat refers to s\3001s01.dat with a backslash, so
     * looking up "s/3001s01.dat" would return null. The returned object is the shared instance, so
     * any change a caller makes to it is seen by every later lookup through any instance.
     */
    @Override
    public LDrawPart lookupPart(String partname, LDILogger logger) {
        return elements.get(partname);
    }

    /**
     * Appends every stored part to the caller's list without clearing the list first. Calling this
     * twice with the same list therefore adds each part twice. The order follows HashMap
     * iteration, not the order of the puts below, and the logger is unused.
     */
    @Override
    public void addAllPartHeaders(ArrayList<LDrawPart> files, LDILogger logger) {
        files.addAll(elements.values());
    }

    /**
     * Static and written only inside the static block, so its contents are fixed once the class
     * has been initialized. Each key equals the name passed to parseDef for that entry, and a
     * second put with an existing key would replace the earlier part.
     */
    private final static HashMap<String,LDrawPart> elements = new HashMap<>();

    static {
        // All puts share this one try block. An IOException from any parseDef would therefore skip
        // every entry after it and leave the map only partly filled.
        try {
            // model1 is twelve type 1 reference lines. Each gives a colour, an x y z position, a
            // 3x3 matrix (here the identity, so no rotation or scaling) and a file name. The
            // colours run 0 to 11, so no two placements share one. The 3001.dat references form
            // layers whose y falls by 24 each: three at y 0 (z 0, 60, 120), three at -24, two at
            // -48 and one at -72. That step equals 3001.dat's height (its side quads span y 0 to
            // 24), so each layer, spanning -24 to 0, sits on the one below. The last three lines
            // place 3005.dat at x 10 and 30.
            elements.put("model1.ldr", LDrawFiles.parseDef("model1.ldr",
                                                           new BufferedReader(new StringReader(
                                                       "1 0 0 0 0 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 1 0 0 60 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 2 0 0 120 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 3 0 -24 100 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 4 0 -24 60 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 5 0 -24 20 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 6 0 -48 80 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 7 0 -48 40 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 8 0 -72 60 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 9 10 -72 30 1 0 0 0 1 0 0 0 1 3005.dat\n" +
                                                       "1 10 10 -48 10 1 0 0 0 1 0 0 0 1 3005.dat\n" +
                                                       "1 11 30 -24 -10 1 0 0 0 1 0 0 0 1 3005.dat"
                                                           )),
                                                           LDrawPartOrigin.SELF,
                                                           null));
            
            // model2 is 79 references to 3001.dat, all with colour 272 and the identity matrix,
            // differing only in z. z steps by 50 from 50 to 3950, giving (3950 - 50) / 50 + 1 = 79
            // lines. 3001.dat's long faces lie at z -20 and +20, so each brick is 40 deep and
            // neighbouring bricks leave a gap of 10 along z.
            elements.put("model2.ldr", LDrawFiles.parseDef("model2.ldr",
                                                           new BufferedReader(new StringReader(
                                                       "1 272 0 0 50 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 100 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 150 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 200 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 250 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 300 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 350 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 400 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 450 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 500 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 550 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 600 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 650 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 700 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 750 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 800 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 850 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 900 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 950 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1000 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1050 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1100 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1150 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1200 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1250 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1300 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1350 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1400 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1450 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1500 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1550 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1600 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1650 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1700 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1750 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1800 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1850 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1900 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 1950 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2000 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2050 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2100 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2150 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2200 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2250 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2300 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2350 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2400 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2450 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2500 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2550 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2600 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2650 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2700 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2750 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2800 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2850 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2900 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 2950 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3000 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3050 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3100 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3150 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3200 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3250 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3300 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3350 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3400 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3450 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3500 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3550 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3600 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3650 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3700 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3750 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3800 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3850 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3900 1 0 0 0 1 0 0 0 1 3001.dat\n" +
                                                       "1 272 0 0 3950 1 0 0 0 1 0 0 0 1 3001.dat\n"
                                                           )),
                                                           LDrawPartOrigin.SELF,
                                                           null));
            
            // 3001.dat. "0 BFC CERTIFY CCW" declares counter-clockwise winding for this file's own
            // polygons. The type 1 line pulls in s\3001s01.dat at the origin with the identity
            // matrix. The two type 4 quads in colour 16 close the long faces at z -20 and z +20,
            // each spanning x -40 to 40 and y 0 to 24. Colour 16 takes the colour of the
            // referencing line, so model1's colours 0 to 11 reach these faces.
            elements.put("3001.dat", LDrawFiles.parseDef("3001.dat",
                                                         new BufferedReader(new StringReader(
                                                     "0 BFC CERTIFY CCW\n" +
                                                     "1 16 0 0 0 1 0 0 0 1 0 0 0 1 s\\3001s01.dat\n" +
                                                     "4 16 -40 0 -20 -40 24 -20 40 24 -20 40 0 -20\n" + 
                                                     "4 16 40 0 20 40 24 20 -40 24 20 -40 0 20\n"
                                                         )),
                                                         LDrawPartOrigin.SELF,
                                                         null));
            // 3003.dat. A stud4.dat sits at y 4 with y scale -5, which maps stud4's y range -4..0
            // to 24..4 (-4 × -5 + 4 = 24, 0 × -5 + 4 = 4). INVERTNEXT reverses the winding of only
            // the next reference, the inner box5.dat scaled 16 × -20 × 16 at y 24, which covers x
            // and z -16..16 and y 24..4. Four quads join the inner and outer rims at y 24. The
            // outer box5.dat, scaled 20 × -24 × 20, spans x and z -20..20 and y 24..0. Four
            // stud.dat sit at (±10, 0, ±10).
            elements.put("3003.dat", LDrawFiles.parseDef("3003.dat",
                                                         new BufferedReader(new StringReader(
                                                     "0 BFC CERTIFY CCW\n" +
                                                     "1 16 0 4 0 1 0 0 0 -5 0 0 0 1 stud4.dat\n" +
                                                     "0 BFC INVERTNEXT\n" +
                                                     "1 16 0 24 0 16 0 0 0 -20 0 0 0 16 box5.dat\n" +
                                                     "4 16 20 24 20 16 24 16 -16 24 16 -20 24 20\n" +
                                                     "4 16 -20 24 20 -16 24 16 -16 24 -16 -20 24 -20\n" +
                                                     "4 16 -20 24 -20 -16 24 -16 16 24 -16 20 24 -20\n" +
                                                     "4 16 20 24 -20 16 24 -16 16 24 16 20 24 20\n" +
                                                     "1 16 0 24 0 20 0 0 0 -24 0 0 0 20 box5.dat\n" +
                                                     "1 16 10 0 10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 -10 0 10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 10 0 -10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 -10 0 -10 1 0 0 0 1 0 0 0 1 stud.dat"
                                                         )),
                                                         LDrawPartOrigin.SELF,
                                                         null));
            // 3005.dat follows the same scheme as 3003.dat on a 20 × 20 footprint, without a
            // stud4.dat. Under INVERTNEXT, an inner box5.dat scaled 6 × -20 × 6 covers x and z
            // -6..6 and y 24..4. Four rim quads at y 24 run from ±6 to ±10. The outer box5.dat,
            // scaled 10 × -24 × 10, covers y 24..0. One stud.dat sits at the origin.
            elements.put("3005.dat", LDrawFiles.parseDef("3005.dat",
                                                         new BufferedReader(new StringReader(
                                                     "0 BFC CERTIFY CCW\n" +
                                                     "0 BFC INVERTNEXT\n" +
                                                     "1 16 0 24 0 6 0 0 0 -20 0 0 0 6 box5.dat\n" +
                                                     "4 16 10 24 10 6 24 6 -6 24 6 -10 24 10\n" +
                                                     "4 16 -10 24 10 -6 24 6 -6 24 -6 -10 24 -10\n" +
                                                     "4 16 -10 24 -10 -6 24 -6 6 24 -6 10 24 -10\n" +
                                                     "4 16 10 24 -10 6 24 -6 6 24 6 10 24 10\n" +
                                                     "1 16 0 24 0 10 0 0 0 -24 0 0 0 10 box5.dat\n" +
                                                     "1 16 0 0 0 1 0 0 0 1 0 0 0 1 stud.dat\n"
                                                         )),
                                                         LDrawPartOrigin.SELF,
                                                         null));
            // 3795.dat is the only definition here certified CW rather than CCW, so its own quads
            // are read with clockwise winding. Five stud4.dat at x -40 to 40 in steps of 20 get y
            // scale -1, mapping stud4's y -4..0 to 8..4. The inner box5.dat, scaled 56 × -4 × 16
            // under INVERTNEXT, covers y 8..4. Rim quads at y 8 join ±56/±16 to ±60/±20. The outer
            // box5.dat, scaled 60 × -8 × 20, spans x -60..60, z -20..20 and y 8..0. Twelve
            // stud.dat sit at x ±10, ±30, ±50 and z ±10.
            elements.put("3795.dat", LDrawFiles.parseDef("3795.dat",
                                                         new BufferedReader(new StringReader(
                                                     "0 BFC CERTIFY CW\n" +
                                                     "1 16 40 4 0 1 0 0 0 -1 0 0 0 1 stud4.dat\n" +
                                                     "1 16 20 4 0 1 0 0 0 -1 0 0 0 1 stud4.dat\n" +
                                                     "1 16 0 4 0 1 0 0 0 -1 0 0 0 1 stud4.dat\n" +
                                                     "1 16 -20 4 0 1 0 0 0 -1 0 0 0 1 stud4.dat\n" +
                                                     "1 16 -40 4 0 1 0 0 0 -1 0 0 0 1 stud4.dat\n" +
                                                     "0 BFC INVERTNEXT\n" +
                                                     "1 16 0 8 0 56 0 0 0 -4 0 0 0 16 box5.dat\n" +
                                                     "4 16 -60 8 20 -56 8 16 56 8 16 60 8 20\n" +
                                                     "4 16 60 8 -20 56 8 -16 -56 8 -16 -60 8 -20\n" +
                                                     "4 16 60 8 20 56 8 16 56 8 -16 60 8 -20\n" +
                                                     "4 16 -60 8 -20 -56 8 -16 -56 8 16 -60 8 20\n" +
                                                     "4 16 -60 8 20 -56 8 16 56 8 16 60 8 20\n" +
                                                     "1 16 0 8 0 60 0 0 0 -8 0 0 0 20 box5.dat\n" +
                                                     "1 16 50 0 10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 30 0 10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 10 0 10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 -10 0 10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 -30 0 10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 -50 0 10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 50 0 -10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 30 0 -10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 10 0 -10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 -10 0 -10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 -30 0 -10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                     "1 16 -50 0 -10 1 0 0 0 1 0 0 0 1 stud.dat"
                                                         )),
                                                         LDrawPartOrigin.SELF,
                                                         null));
            // box5.dat is a unit box outline, x and z from -1 to 1 and y from 0 to 1. Twelve type
            // 2 edge lines in colour 24 trace the square at y 1, the square at y 0 and four
            // verticals. Five quads in colour 16 close y 1 and the four sides, leaving y 0 open.
            // Callers scale it per axis. For example, the matrix diagonal 36, -20, 16 at (0, 24,
            // 0) in s\3001s01.dat gives x -36..36, z -16..16 and y from 24 down to 4, so the open
            // face ends up at y 4.
            elements.put("box5.dat", LDrawFiles.parseDef("box5.dat",
                                                         new BufferedReader(new StringReader(
                                                     "0 BFC CERTIFY CCW\n" +
                                                     "2 24 1 1 1 -1 1 1\n" +
                                                     "2 24 -1 1 1 -1 1 -1\n" +
                                                     "2 24 -1 1 -1 1 1 -1\n" +
                                                     "2 24 1 1 -1 1 1 1\n" +
                                                     "2 24 1 0 1 -1 0 1\n" +
                                                     "2 24 -1 0 1 -1 0 -1\n" +
                                                     "2 24 -1 0 -1 1 0 -1\n" +
                                                     "2 24 1 0 -1 1 0 1\n" +
                                                     "2 24 1 0 1 1 1 1\n" +
                                                     "2 24 -1 0 1 -1 1 1\n" +
                                                     "2 24 1 0 -1 1 1 -1\n" +
                                                     "2 24 -1 0 -1 -1 1 -1\n" +
                                                     "4 16 -1 1 1 1 1 1 1 1 -1 -1 1 -1\n" +
                                                     "4 16 -1 1 1 -1 0 1 1 0 1 1 1 1\n" +
                                                     "4 16 -1 1 -1 -1 0 -1 -1 0 1 -1 1 1\n" +
                                                     "4 16 1 1 -1 1 0 -1 -1 0 -1 -1 1 -1\n" +
                                                     "4 16 1 1 1 1 0 1 1 0 -1 1 1 -1\n"
                                                         )),
                                                         LDrawPartOrigin.SELF,
                                                         null));
            // box3u2p.dat is the same unit box with only ten edges and three quads: the face at y
            // 1 and the faces at z 1 and z -1, leaving x ±1 and y 0 open. s\3001s01.dat places it
            // with rows (0 0 40), (0 -24 0), (-20 0 0) at (0, 24, 0). There the box's z maps to x
            // × 40, its x to z × -20, and y 1 to 0. The closed z faces become the ends at x ±40,
            // the y 1 face the top at y 0, and the open x sides land at z ±20, where 3001.dat adds
            // its own quads.
            elements.put("box3u2p.dat", LDrawFiles.parseDef("box3u2p.dat",
                                                         new BufferedReader(new StringReader(
                                                     "0 BFC CERTIFY CCW\n" +
                                                     "2 24 1 1 1 -1 1 1\n" +
                                                     "2 24 -1 1 -1 1 1 -1\n" +
                                                     "2 24 1 0 1 -1 0 1\n" +
                                                     "2 24 -1 0 -1 1 0 -1\n" +
                                                     "2 24 1 1 1 1 1 -1\n" +
                                                     "2 24 -1 1 1 -1 1 -1\n" +
                                                     "2 24 1 1 1 1 0 1\n" +
                                                     "2 24 1 1 -1 1 0 -1\n" +
                                                     "2 24 -1 1 1 -1 0 1\n" +
                                                     "2 24 -1 1 -1 -1 0 -1\n" +
                                                     "4 16 -1 1 -1 -1 1 1 1 1 1 1 1 -1\n" +
                                                     "4 16 -1 1 1 -1 0 1 1 0 1 1 1 1\n" +
                                                     "4 16 1 1 -1 1 0 -1 -1 0 -1 -1 1 -1"
                                                         )),
                                                         LDrawPartOrigin.SELF,
                                                         null));
            // stud.dat is a closed stud of radius 6 between y 0 and y -4. Two 4-4edge.dat circles
            // are scaled by 6 in x and z, one at y 0 and one at y -4. 4-4cyli.dat, whose side runs
            // y 0..1, gets y scale -4 so it covers 0..-4, and 4-4disc.dat caps it at y -4. The
            // bricks' tops are at y 0, so studs placed at y 0 rise on the negative-y side.
            elements.put("stud.dat", LDrawFiles.parseDef("stud.dat",
                                                         new BufferedReader(new StringReader(
                                                     "0 BFC CERTIFY CCW\n" +
                                                     "1 16 0 0 0 6 0 0 0 1 0 0 0 6 4-4edge.dat\n" +
                                                     "1 16 0 -4 0 6 0 0 0 1 0 0 0 6 4-4edge.dat\n" +
                                                     "1 16 0 0 0 6 0 0 0 -4 0 0 0 6 4-4cyli.dat\n" +
                                                     "1 16 0 -4 0 6 0 0 0 1 0 0 0 6 4-4disc.dat\n"
                                                         )),
                                                         LDrawPartOrigin.SELF,
                                                         null));
            // stud4.dat is two concentric tubes, radius 6 and 8, over y -4..0. Edge circles at
            // both radii sit at y -4 and y 0. Both cylinders get y scale 4 placed at y -4,
            // covering -4..0. The single INVERTNEXT before them reverses only the radius-6 one.
            // 4-4ring3.dat, scaled by 2, turns its radii 3 and 4 into 6 and 8, closing the space
            // between the tubes at y -4.
            elements.put("stud4.dat", LDrawFiles.parseDef("stud4.dat",
                                                          new BufferedReader(new StringReader(
                                                             "0 BFC CERTIFY CCW\n" +
                                                             "1 16 0 -4 0 6 0 0 0 1 0 0 0 6 4-4edge.dat\n" +
                                                             "1 16 0 -4 0 8 0 0 0 1 0 0 0 8 4-4edge.dat\n" +
                                                             "1 16 0 0 0 6 0 0 0 1 0 0 0 6 4-4edge.dat\n" +
                                                             "1 16 0 0 0 8 0 0 0 1 0 0 0 8 4-4edge.dat\n" +
                                                             "0 BFC INVERTNEXT\n" +
                                                             "1 16 0 -4 0 6 0 0 0 4 0 0 0 6 4-4cyli.dat\n" +
                                                             "1 16 0 -4 0 8 0 0 0 4 0 0 0 8 4-4cyli.dat\n" +
                                                             "1 16 0 -4 0 2 0 0 0 1 0 0 0 2 4-4ring3.dat\n" 
                                                          )),
                                                          LDrawPartOrigin.SELF,
                                                          null));
            // 4-4edge.dat is sixteen line segments in colour 24 forming a closed unit circle in
            // the y 0 plane. Each segment ends where the next begins, and the last returns to (1,
            // 0, 0). Every vertex lies on the unit circle: for example, 0.9239² + 0.3827² = 0.8536
            // + 0.1465 ≈ 1.0001, the excess coming from rounding to four decimals. Callers set the
            // radius through the x and z scale, as stud.dat does with 6.
            elements.put("4-4edge.dat", LDrawFiles.parseDef("4-4edge.dat",
                                                             new BufferedReader(new StringReader(
                                                             "0 BFC CERTIFY CCW\n" +
                                                             "2 24 1 0 0 0.9239 0 0.3827\n" +
                                                             "2 24 0.9239 0 0.3827 0.7071 0 0.7071\n" +
                                                             "2 24 0.7071 0 0.7071 0.3827 0 0.9239\n" +
                                                             "2 24 0.3827 0 0.9239 0 0 1\n" +
                                                             "2 24 0 0 1 -0.3827 0 0.9239\n" +
                                                             "2 24 -0.3827 0 0.9239 -0.7071 0 0.7071\n" +
                                                             "2 24 -0.7071 0 0.7071 -0.9239 0 0.3827\n" +
                                                             "2 24 -0.9239 0 0.3827 -1 0 -0\n" +
                                                             "2 24 -1 0 -0 -0.9239 0 -0.3827\n" +
                                                             "2 24 -0.9239 0 -0.3827 -0.7071 0 -0.7071\n" +
                                                             "2 24 -0.7071 0 -0.7071 -0.3827 0 -0.9239\n" +
                                                             "2 24 -0.3827 0 -0.9239 0 0 -1\n" +
                                                             "2 24 0 0 -1 0.3827 0 -0.9239\n" +
                                                             "2 24 0.3827 0 -0.9239 0.7071 0 -0.7071\n" +
                                                             "2 24 0.7071 0 -0.7071 0.9239 0 -0.3827\n" +
                                                             "2 24 0.9239 0 -0.3827 1 0 0\n" 
                                                          )),
                                                          LDrawPartOrigin.SELF,
                                                          null));
            // 4-4cyli.dat is the side of a unit cylinder from y 0 to y 1, built as sixteen quads
            // in colour 16 over the same circle as 4-4edge.dat. Each quad is followed by a type 5
            // optional line, which gives two end points and then two control points. Here the ends
            // run vertically at a quad corner and the controls are the neighbouring circle
            // vertices on either side, so the line shows only where the surface turns edge-on. For
            // example, the first such line runs from (1,0,0) to (1,1,0) with controls
            // (0.9239,0,0.3827) and (0.9239,0,-0.3827).
            elements.put("4-4cyli.dat", LDrawFiles.parseDef("4-4cyli.dat",
                                                             new BufferedReader(new StringReader(
                                                             "0 BFC CERTIFY CCW\n" +
                                                             "4 16 1 1 0 0.9239 1 0.3827 0.9239 0 0.3827 1 0 0\n" +
                                                             "5 24 1 0 0 1 1 0 0.9239 0 0.3827 0.9239 0 -0.3827\n" +
                                                             "4 16 0.9239 1 0.3827 0.7071 1 0.7071 0.7071 0 0.7071 0.9239 0 0.3827\n" +
                                                             "5 24 0.9239 0 0.3827 0.9239 1 0.3827 0.7071 0 0.7071 1 0 0\n" +
                                                             "4 16 0.7071 1 0.7071 0.3827 1 0.9239 0.3827 0 0.9239 0.7071 0 0.7071\n" +
                                                             "5 24 0.7071 0 0.7071 0.7071 1 0.7071 0.3827 0 0.9239 0.9239 0 0.3827\n" +
                                                             "4 16 0.3827 1 0.9239 0 1 1 0 0 1 0.3827 0 0.9239\n" +
                                                             "5 24 0.3827 0 0.9239 0.3827 1 0.9239 0 0 1 0.7071 0 0.7071\n" +
                                                             "4 16 0 1 1 -0.3827 1 0.9239 -0.3827 0 0.9239 0 0 1\n" +
                                                             "5 24 0 0 1 0 1 1 -0.3827 0 0.9239 0.3827 0 0.9239\n" +
                                                             "4 16 -0.3827 1 0.9239 -0.7071 1 0.7071 -0.7071 0 0.7071 -0.3827 0 0.9239\n" +
                                                             "5 24 -0.3827 0 0.9239 -0.3827 1 0.9239 -0.7071 0 0.7071 0 0 1\n" +
                                                             "4 16 -0.7071 1 0.7071 -0.9239 1 0.3827 -0.9239 0 0.3827 -0.7071 0 0.7071\n" +
                                                             "5 24 -0.7071 0 0.7071 -0.7071 1 0.7071 -0.9239 0 0.3827 -0.3827 0 0.9239\n" +
                                                             "4 16 -0.9239 1 0.3827 -1 1 0 -1 0 0 -0.9239 0 0.3827\n" +
                                                             "5 24 -0.9239 0 0.3827 -0.9239 1 0.3827 -1 0 0 -0.7071 0 0.7071\n" +
                                                             "4 16 -1 1 0 -0.9239 1 -0.3827 -0.9239 0 -0.3827 -1 0 0\n" +
                                                             "5 24 -1 0 0 -1 1 0 -0.9239 0 -0.3827 -0.9239 0 0.3827\n" +
                                                             "4 16 -0.9239 1 -0.3827 -0.7071 1 -0.7071 -0.7071 0 -0.7071 -0.9239 0 -0.3827\n" +
                                                             "5 24 -0.9239 0 -0.3827 -0.9239 1 -0.3827 -0.7071 0 -0.7071 -1 0 0\n" +
                                                             "4 16 -0.7071 1 -0.7071 -0.3827 1 -0.9239 -0.3827 0 -0.9239 -0.7071 0 -0.7071\n" +
                                                             "5 24 -0.7071 0 -0.7071 -0.7071 1 -0.7071 -0.3827 0 -0.9239 -0.9239 0 -0.3827\n" +
                                                             "4 16 -0.3827 1 -0.9239 0 1 -1 0 0 -1 -0.3827 0 -0.9239\n" +
                                                             "5 24 -0.3827 0 -0.9239 -0.3827 1 -0.9239 0 0 -1 -0.7071 0 -0.7071\n" +
                                                             "4 16 0 1 -1 0.3827 1 -0.9239 0.3827 0 -0.9239 0 0 -1\n" +
                                                             "5 24 0 0 -1 0 1 -1 0.3827 0 -0.9239 -0.3827 0 -0.9239\n" +
                                                             "4 16 0.3827 1 -0.9239 0.7071 1 -0.7071 0.7071 0 -0.7071 0.3827 0 -0.9239\n" +
                                                             "5 24 0.3827 0 -0.9239 0.3827 1 -0.9239 0.7071 0 -0.7071 0 0 -1\n" +
                                                             "4 16 0.7071 1 -0.7071 0.9239 1 -0.3827 0.9239 0 -0.3827 0.7071 0 -0.7071\n" +
                                                             "5 24 0.7071 0 -0.7071 0.7071 1 -0.7071 0.9239 0 -0.3827 0.3827 0 -0.9239\n" +
                                                             "4 16 0.9239 1 -0.3827 1 1 0 1 0 0 0.9239 0 -0.3827\n" +
                                                             "5 24 0.9239 0 -0.3827 0.9239 1 -0.3827 1 0 0 0.7071 0 -0.7071\n"
                                                          )),
                                                          LDrawPartOrigin.SELF,
                                                          null));
            // 4-4disc.dat is sixteen triangles in colour 16, each fanning from the centre (0,0,0)
            // to two consecutive vertices of the same unit circle used by 4-4edge.dat. Scaled by 6
            // in stud.dat, its rim therefore coincides with that stud's edge circle at y -4 and
            // fills the stud's top.
            elements.put("4-4disc.dat", LDrawFiles.parseDef("4-4disc.dat",
                                                             new BufferedReader(new StringReader(
                                                             "0 BFC CERTIFY CCW\n" +
                                                             "3 16 0 0 0 1 0 0 0.9239 0 0.3827\n" +
                                                             "3 16 0 0 0 0.9239 0 0.3827 0.7071 0 0.7071\n" +
                                                             "3 16 0 0 0 0.7071 0 0.7071 0.3827 0 0.9239\n" +
                                                             "3 16 0 0 0 0.3827 0 0.9239 0 0 1\n" +
                                                             "3 16 0 0 0 0 0 1 -0.3827 0 0.9239\n" +
                                                             "3 16 0 0 0 -0.3827 0 0.9239 -0.7071 0 0.7071\n" +
                                                             "3 16 0 0 0 -0.7071 0 0.7071 -0.9239 0 0.3827\n" +
                                                             "3 16 0 0 0 -0.9239 0 0.3827 -1 0 -0\n" +
                                                             "3 16 0 0 0 -1 0 -0 -0.9239 0 -0.3827\n" +
                                                             "3 16 0 0 0 -0.9239 0 -0.3827 -0.7071 0 -0.7071\n" +
                                                             "3 16 0 0 0 -0.7071 0 -0.7071 -0.3827 0 -0.9239\n" +
                                                             "3 16 0 0 0 -0.3827 0 -0.9239 0 0 -1\n" +
                                                             "3 16 0 0 0 0 0 -1 0.3827 0 -0.9239\n" +
                                                             "3 16 0 0 0 0.3827 0 -0.9239 0.7071 0 -0.7071\n" +
                                                             "3 16 0 0 0 0.7071 0 -0.7071 0.9239 0 -0.3827\n" +
                                                             "3 16 0 0 0 0.9239 0 -0.3827 1 0 0\n"
                                                          )),
                                                          LDrawPartOrigin.SELF,
                                                          null));
            // 4-4ring3.dat is a flat ring in the y 0 plane between radius 3 and radius 4. It uses
            // 48 quads, twelve per quarter turn, each joining two outer points to the two matching
            // inner points. Each inner point is its outer point times 0.75. For example, the first
            // quad pairs (3.9656, 0, 0.522) with (2.9742, 0, 0.3915), and 3.9656 × 0.75 = 2.9742
            // and 0.522 × 0.75 = 0.3915.
            elements.put("4-4ring3.dat", LDrawFiles.parseDef("4-4ring3.dat",
                                                             new BufferedReader(new StringReader(
                                                             "0 BFC CERTIFY CCW\n" +
                                                             "4 16 4 0 0 3.9656 0 0.522 2.9742 0 0.3915 3 0 0\n" +
                                                             "4 16 3.9656 0 0.522 3.8636 0 1.0352 2.8977 0 0.7764 2.9742 0 0.3915\n" +
                                                             "4 16 3.8636 0 1.0352 3.6956 0 1.5308 2.7717 0 1.1481 2.8977 0 0.7764\n" +
                                                             "4 16 3.6956 0 1.5308 3.464 0 2 2.598 0 1.5 2.7717 0 1.1481\n" +
                                                             "4 16 3.464 0 2 3.1736 0 2.4352 2.3802 0 1.8264 2.598 0 1.5\n" +
                                                             "4 16 3.1736 0 2.4352 2.8284 0 2.8284 2.1213 0 2.1213 2.3802 0 1.8264\n" +
                                                             "4 16 2.8284 0 2.8284 2.4352 0 3.1736 1.8264 0 2.3802 2.1213 0 2.1213\n" +
                                                             "4 16 2.4352 0 3.1736 2 0 3.464 1.5 0 2.598 1.8264 0 2.3802\n" +
                                                             "4 16 2 0 3.464 1.5308 0 3.6956 1.1481 0 2.7717 1.5 0 2.598\n" +
                                                             "4 16 1.5308 0 3.6956 1.0352 0 3.8636 0.7764 0 2.8977 1.1481 0 2.7717\n" +
                                                             "4 16 1.0352 0 3.8636 0.522 0 3.9656 0.3915 0 2.9742 0.7764 0 2.8977\n" +
                                                             "4 16 0.522 0 3.9656 0 0 4 0 0 3 0.3915 0 2.9742\n" +
                                                             "4 16 0 0 4 -0.522 0 3.9656 -0.3915 0 2.9742 0 0 3\n" +
                                                             "4 16 -0.522 0 3.9656 -1.0352 0 3.8636 -0.7764 0 2.8977 -0.3915 0 2.9742\n" +
                                                             "4 16 -1.0352 0 3.8636 -1.5308 0 3.6956 -1.1481 0 2.7717 -0.7764 0 2.8977\n" +
                                                             "4 16 -1.5308 0 3.6956 -2 0 3.464 -1.5 0 2.598 -1.1481 0 2.7717\n" +
                                                             "4 16 -2 0 3.464 -2.4352 0 3.1736 -1.8264 0 2.3802 -1.5 0 2.598\n" +
                                                             "4 16 -2.4352 0 3.1736 -2.8284 0 2.8284 -2.1213 0 2.1213 -1.8264 0 2.3802\n" +
                                                             "4 16 -2.8284 0 2.8284 -3.1736 0 2.4352 -2.3802 0 1.8264 -2.1213 0 2.1213\n" +
                                                             "4 16 -3.1736 0 2.4352 -3.464 0 2 -2.598 0 1.5 -2.3802 0 1.8264\n" +
                                                             "4 16 -3.464 0 2 -3.6956 0 1.5308 -2.7717 0 1.1481 -2.598 0 1.5\n" +
                                                             "4 16 -3.6956 0 1.5308 -3.8636 0 1.0352 -2.8977 0 0.7764 -2.7717 0 1.1481\n" +
                                                             "4 16 -3.8636 0 1.0352 -3.9656 0 0.522 -2.9742 0 0.3915 -2.8977 0 0.7764\n" +
                                                             "4 16 -3.9656 0 0.522 -4 0 0 -3 0 0 -2.9742 0 0.3915\n" +
                                                             "4 16 -4 0 0 -3.9656 0 -0.522 -2.9742 0 -0.3915 -3 0 0\n" +
                                                             "4 16 -3.9656 0 -0.522 -3.8636 0 -1.0352 -2.8977 0 -0.7764 -2.9742 0 -0.3915\n" +
                                                             "4 16 -3.8636 0 -1.0352 -3.6956 0 -1.5308 -2.7717 0 -1.1481 -2.8977 0 -0.7764\n" +
                                                             "4 16 -3.6956 0 -1.5308 -3.464 0 -2 -2.598 0 -1.5 -2.7717 0 -1.1481\n" +
                                                             "4 16 -3.464 0 -2 -3.1736 0 -2.4352 -2.3802 0 -1.8264 -2.598 0 -1.5\n" +
                                                             "4 16 -3.1736 0 -2.4352 -2.8284 0 -2.8284 -2.1213 0 -2.1213 -2.3802 0 -1.8264\n" +
                                                             "4 16 -2.8284 0 -2.8284 -2.4352 0 -3.1736 -1.8264 0 -2.3802 -2.1213 0 -2.1213\n" +
                                                             "4 16 -2.4352 0 -3.1736 -2 0 -3.464 -1.5 0 -2.598 -1.8264 0 -2.3802\n" +
                                                             "4 16 -2 0 -3.464 -1.5308 0 -3.6956 -1.1481 0 -2.7717 -1.5 0 -2.598\n" +
                                                             "4 16 -1.5308 0 -3.6956 -1.0352 0 -3.8636 -0.7764 0 -2.8977 -1.1481 0 -2.7717\n" +
                                                             "4 16 -1.0352 0 -3.8636 -0.522 0 -3.9656 -0.3915 0 -2.9742 -0.7764 0 -2.8977\n" +
                                                             "4 16 -0.522 0 -3.9656 0 0 -4 0 0 -3 -0.3915 0 -2.9742\n" +
                                                             "4 16 0 0 -4 0.522 0 -3.9656 0.3915 0 -2.9742 0 0 -3\n" +
                                                             "4 16 0.522 0 -3.9656 1.0352 0 -3.8636 0.7764 0 -2.8977 0.3915 0 -2.9742\n" +
                                                             "4 16 1.0352 0 -3.8636 1.5308 0 -3.6956 1.1481 0 -2.7717 0.7764 0 -2.8977\n" +
                                                             "4 16 1.5308 0 -3.6956 2 0 -3.464 1.5 0 -2.598 1.1481 0 -2.7717\n" +
                                                             "4 16 2 0 -3.464 2.4352 0 -3.1736 1.8264 0 -2.3802 1.5 0 -2.598\n" +
                                                             "4 16 2.4352 0 -3.1736 2.8284 0 -2.8284 2.1213 0 -2.1213 1.8264 0 -2.3802\n" +
                                                             "4 16 2.8284 0 -2.8284 3.1736 0 -2.4352 2.3802 0 -1.8264 2.1213 0 -2.1213\n" +
                                                             "4 16 3.1736 0 -2.4352 3.464 0 -2 2.598 0 -1.5 2.3802 0 -1.8264\n" +
                                                             "4 16 3.464 0 -2 3.6956 0 -1.5308 2.7717 0 -1.1481 2.598 0 -1.5\n" +
                                                             "4 16 3.6956 0 -1.5308 3.8636 0 -1.0352 2.8977 0 -0.7764 2.7717 0 -1.1481\n" +
                                                             "4 16 3.8636 0 -1.0352 3.9656 0 -0.522 2.9742 0 -0.3915 2.8977 0 -0.7764\n" +
                                                             "4 16 3.9656 0 -0.522 4 0 0 3 0 0 2.9742 0 -0.3915"
                                                          )),
                                                          LDrawPartOrigin.SELF,
                                                          null));
            // The key s\3001s01.dat contains one backslash (written "\\" in Java) and must stay
            // spelled exactly as 3001.dat references it, or that lookup fails. Three stud4.dat at
            // x -20, 0, 20 get y scale -5, covering y 24..4. The inner box5.dat (36 × -20 × 16)
            // sits under INVERTNEXT. Four rim quads at y 24 join ±36/±16 to ±40/±20. The rotated
            // box3u2p.dat supplies the top and the ends. Two type 2 edges run along the bottom at
            // z ±20, and eight stud.dat sit at x ±10, ±30 and z ±10.
            elements.put("s\\3001s01.dat", LDrawFiles.parseDef("s\\3001s01.dat",
                                                               new BufferedReader(new StringReader(
                                                               "0 BFC CERTIFY CCW\n" +
                                                               "1 16 20 4 0 1 0 0 0 -5 0 0 0 1 stud4.dat\n" +
                                                               "1 16 0 4 0 1 0 0 0 -5 0 0 0 1 stud4.dat\n" +
                                                               "1 16 -20 4 0 1 0 0 0 -5 0 0 0 1 stud4.dat\n" +
                                                               "0 BFC INVERTNEXT\n" +
                                                               "1 16 0 24 0 36 0 0 0 -20 0 0 0 16 box5.dat\n" +
                                                               "4 16 40 24 20 36 24 16 -36 24 16 -40 24 20\n" +
                                                               "4 16 -40 24 20 -36 24 16 -36 24 -16 -40 24 -20\n" +
                                                               "4 16 -40 24 -20 -36 24 -16 36 24 -16 40 24 -20\n" +
                                                               "4 16 40 24 -20 36 24 -16 36 24 16 40 24 20\n" +
                                                               "1 16 0 24 0 0 0 40 0 -24 0 -20 0 0 box3u2p.dat\n" +
                                                               "2 24 -40 24 -20 40 24 -20 \n" +
                                                               "2 24 -40 24 20 40 24 20 \n" +
                                                               "1 16 30 0 10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                               "1 16 10 0 10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                               "1 16 -10 0 10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                               "1 16 -30 0 10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                               "1 16 30 0 -10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                               "1 16 10 0 -10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                               "1 16 -10 0 -10 1 0 0 0 1 0 0 0 1 stud.dat\n" +
                                                               "1 16 -30 0 -10 1 0 0 0 1 0 0 0 1 stud.dat"
                                                               )),
                                                               LDrawPartOrigin.SELF,
                                                               null));
        } catch (IOException e) {
            // exception not possible with strings
        }
    }
}
