package dravetro.ldraw;

/**
 * point or vector in LDraw space
 */
public class LDrawPoint
{
    public final double x;
    public final double y;
    public final double z;

    public LDrawPoint(double ix, double iy, double iz)
    {
        x = ix;
        y = iy;
        z = iz;
    }

    public LDrawPoint subtract(LDrawPoint o)
    {
        return new LDrawPoint(x - o.x, y - o.y, z - o.z);
    }

    public LDrawPoint cross(LDrawPoint o)
    {
        return new LDrawPoint(y * o.z - z * o.y, z * o.x - x * o.z, x * o.y - y * o.x);
    }

    public double dot(LDrawPoint o)
    {
        return x * o.x + y * o.y + z * o.z;
    }

    /** @return vector of length 1 in the same direction (the null vector stays as it is)
     */
    public LDrawPoint normalize()
    {
        double len = Math.sqrt(dot(this));
        if (len == 0) return this;
        return new LDrawPoint(x / len, y / len, z / len);
    }
}
