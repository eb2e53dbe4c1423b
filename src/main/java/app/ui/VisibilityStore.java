package app.ui;

/**
 * <p>
 * This interface provides ability to store an adapter and the index of a selected item in it.
 *
 */
public interface VisibilityStore {
    /**
     * <p>Method purpose is to store the adapter.
     *
     * @param adapter adapter to be stored
     */
    void setAdapter(ItemAdapter<?> adapter);

    /**
     * <p>Method purpose is to return the stored adapter.
     *
     * @return stored adapter
     */
    ItemAdapter<?> getAdapter();

    /**
     * <p>Method purpose is to store index of a selected adapter item.
     *
     * @param selectedIndex index of a selected adapter item
     */
    void setSelectedIndex(int selectedIndex);

    /**
     * <p>Method purpose is to return index of the stored adapter's selected item.
     *
     * @return index of the stored adapter's selected item
     */
    int getSelectedIndex();
}
