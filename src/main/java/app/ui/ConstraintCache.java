/*
 * Groups four pool references. The no-argument constructor builds three `ObjectPool`s and a
 * 32-slot `SolverVariable` array, while the other constructor sets only `pointPool`.
 */
package app.ui;

import androidx.constraintlayout.core.SolverVariable;

public class ConstraintCache {
    public Object pointPool, linePool, pathPool;
    public Object variablePool;

    public ConstraintCache( ) {
        pointPool = new ObjectPool<>(256, 0);
        linePool = new ObjectPool<>(256, 0);
        pathPool = new ObjectPool<>(256, 0);
        variablePool = new SolverVariable[32];
    }
    public ConstraintCache(Object pool) {
        pointPool = pool;
    }
}
