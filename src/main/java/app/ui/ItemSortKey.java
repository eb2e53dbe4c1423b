package app.ui;

/**
 * Owner of a FirstElementComparator; the comparator itself only looks at the arrays.
 */
public interface ItemSortKey {
}
