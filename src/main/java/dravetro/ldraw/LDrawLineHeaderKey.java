/*
 * Tags recognized header lines: the part's FILE line, description, name and author.
 */
package dravetro.ldraw;

public enum LDrawLineHeaderKey {
    FILE, DESCRIPTION, NAME, AUTHOR
}
