/*
 * Groups constraint widgets that can be solved apart from the rest of their container, along one
 * orientation. layout loads the container and the group's widgets into a solver, adds chain
 * constraints for the chosen axis, minimizes, and returns the container's extent on that axis.
 * Groups can be merged: groupIndex records the target id, and mergeGroups moves the widgets there
 * and drops empty groups from the shared list.
 */
package app.ui;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.Chain;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WidgetGroup {
    /**
     * Static counter shared by every group; each constructor takes the next value as its id.
     */
    public static int nextId = 0;
    public ArrayList<ConstraintWidget> widgets = new ArrayList<>();
    public int id = -1;
    public int orientation = 0;
    public ArrayList<WidgetRef> runs = null;
    /**
     * Id of the group this one is merged into, or -1 when none is set.
     */
    public int groupIndex = -1;

    /**
     * contains compares with equals in a linear scan, so a duplicate is rejected and false is
     * returned.
     */
    public boolean addWidget(ConstraintWidget widget) {
        if (widgets.contains(widget)) {
            return false;
        }
        widgets.add(widget);
        return true;
    }

    public WidgetGroup(int orientation) {
        this.id = nextId++;
        this.orientation = orientation;
    }

    /**
     * Solves this group's widgets on their own and returns the resulting extent of the
     * container along the given orientation.
     */
    public int layout(LinearSystem system, int orientation) {
        int count = widgets.size();
        if (count == 0) {
            return 0;
        }
        // Takes the container from the first widget's parent. The code assumes all widgets share
        // that parent and that it is a ConstraintWidgetContainer; otherwise the cast throws.
        ConstraintWidgetContainer container = (ConstraintWidgetContainer) widgets.get(0).mParent;

        // Clears variables left from an earlier solve, so only this group's constraints take part.
        system.reset();
        container.addToSolver(system, false);
        for (int i = 0; i < widgets.size(); i++) {
            ConstraintWidget widget = widgets.get(i);
            widget.addToSolver(system, false);
        }
        // Chain constraints are added only for the axis being solved, and only when the container
        // has chains on it.
        if (orientation == 0 && container.mHorizontalChainsSize > 0) {
            Chain.applyChainConstraints(container, system, widgets, 0);
        }
        if (orientation == 1 && container.mVerticalChainsSize > 0) {
            Chain.applyChainConstraints(container, system, widgets, 1);
        }
        // A solver failure is printed and swallowed, so the values read below are whatever the
        // solver holds at that point.
        try {
            system.minimize();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaces any runs from an earlier call.
        runs = new ArrayList<>();
        for (int i = 0; i < widgets.size(); i++) {
            ConstraintWidget widget = widgets.get(i);
            WidgetRef widgetRun = new WidgetRef(widget, system, orientation);
            runs.add(widgetRun);
        }

        int left;
        ConstraintAnchor endAnchor;
        if (orientation == 0) {
            left = system.getObjectVariableValue(container.mLeft);
            endAnchor = container.mRight;
        } else {
            left = system.getObjectVariableValue(container.mTop);
            endAnchor = container.mBottom;
        }
        int right = system.getObjectVariableValue(endAnchor);
        system.reset();

        // For example, a left edge solved at 0 and a right edge at 320 give an extent of 320.
        return right - left;
    }

    /**
     * Copies the widgets into the target and tags each with the target's id on the given axis.
     * This group's own list is left as it is.
     */
    public void transfer(int orientation, WidgetGroup group) {
        for (ConstraintWidget widget : widgets) {
            group.addWidget(widget);
            if (orientation == 0) {
                widget.horizontalGroup = group.id;
            } else {
                widget.verticalGroup = group.id;
            }
        }
        groupIndex = group.id;
    }

    public void mergeGroups(ArrayList<WidgetGroup> groups) {
        int count = widgets.size();
        // Transfers only when a target is set and there are widgets, into each listed group whose
        // id matches.
        if (groupIndex != -1 && count > 0) {
            for (int i = 0; i < groups.size(); i++) {
                WidgetGroup group = groups.get(i);
                if (groupIndex == group.id) {
                    transfer(orientation, group);
                }
            }
        }
        // An empty group removes itself from the shared list.
        if (count == 0) {
            groups.remove(this);
        }
    }

    @Override
    public String toString() {
        String str = "";
        switch (orientation) {
            case 0:
                str += "Horizontal";
                break;
            case 1:
                str += "Vertical";
                break;
            // Orientation 2 is labelled Both.
            case 2:
                str += "Both";
                break;
            default:
                str += "Unknown";
                break;
        }
        str += " [" + id + "] <";
        for (ConstraintWidget widget : widgets) {
            str = new StringBuilder().append(str).append(" ").append(widget.getDebugName()).toString();
        }
        return Strings.concat(str, " >");
    }

    /**
     * Inner class, so each instance is tied to an enclosing WidgetGroup.
     */
    public class WidgetRef {

        public WidgetRef(ConstraintWidget widget, LinearSystem system, int orientation) {
            new WeakReference(widget);
            // Reads the solved value of each anchor; the values are not kept.
            system.getObjectVariableValue(widget.mLeft);
            system.getObjectVariableValue(widget.mTop);
            system.getObjectVariableValue(widget.mRight);
            system.getObjectVariableValue(widget.mBottom);
            system.getObjectVariableValue(widget.mBaseline);
        }
    }
}
