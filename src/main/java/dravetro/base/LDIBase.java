package dravetro.base;

/**
 * common facts of the LDInspector tool set
 */
public class LDIBase
{
    private static final String VERSION = "1.0";

    public static String getVersion()
    {
        return VERSION;
    }
}
