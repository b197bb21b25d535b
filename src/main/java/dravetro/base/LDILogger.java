package dravetro.base;

/**
 * receiver of user-readable messages (tools print them, windows show them)
 */
public interface LDILogger
{
    public void log(String text);
}
