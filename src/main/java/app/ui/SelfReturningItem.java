/*
 * A LinkedListHead acting as a StateNode that always reports itself active and returns itself from
 * self().
 */
package app.ui;

public final class SelfReturningItem
     extends LinkedListHead implements StateNode {

    @Override
    public SelfReturningItem self() {
        return this;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
