package dravetro.ldraw;

/**
 * where a part comes from; the order is the sort order of part lists
 */
public enum LDrawPartOrigin
{
    OFFICIAL("ofc"),
    UNOFFICIAL("uno"),
    SELF("slf"),
    UNRESOLVED("unr"),
    MISSING("mis");

    /** short name used in context files */
    public final String nameShort;

    private LDrawPartOrigin(String inameShort)
    {
        nameShort = inameShort;
    }

    /** @return the origin with that short name, null for none
     */
    public static LDrawPartOrigin getByShortName(String name)
    {
        for (LDrawPartOrigin o : values())
            if (o.nameShort.equalsIgnoreCase(name)) return o;
        return null;
    }
}
