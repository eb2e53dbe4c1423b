package app.ui;

public class PointD extends Pool.BaseTask
{
    public double x;
    public double y;

    public PointD(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Takes an instance from the pool and assigns the arguments x and y
     * to the fields of the returned object.
     */
    public static PointD obtain(double x, double y)
    {
        // The pooled instance keeps old coordinates until both fields are overwritten below.
        PointD result = pool.getInstanceFromPool();
        result.x = x;
        result.y = y;
        return result;
    }

    public static Pool<PointD> pool = Pool.create(64, new PointD(0, 0));

    static
    {
        // Lowers the pool's load factor right after creation, before any obtain call, so every
        // instance handed out sees the same setting.
        pool.setLoadFactor(0.5f);
    }

    @Override
    public Pool.BaseTask createZero()
    {
        // Fresh instances the pool creates start at the origin.
        return new PointD(0, 0);

    }

    @Override
    public String toString()
    {
        return new StringBuilder("MPPointD, x: ")
                .append(x).append(", y: ")
                .append(y).toString();
    }
}
