/*
 * Declares nothing of its own; all behaviour comes from ListPopupBase under a separate type name.
 */
package app.ui;

public class ListPopupDialog extends ListPopupBase {
}
