/*
 * Holds an AlertController and two views so that a static AlertController method can later be
 * invoked with them from a Runnable.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.app.AlertController;

public class ShadowAnchorRunnable implements Runnable {
    public final AlertController controller;
    public final View view;
    public final View anchorView;

    public ShadowAnchorRunnable(AlertController controller, View view, View anchorView) {
        this.controller = controller;
        this.view = view;
        this.anchorView = anchorView;
    }

    @Override
    public void run() {
        // Passes one of the controller's fields, not the controller itself, together with both
        // captured views.
        AlertController.Azqe0Kg82Ks4alzE8QowgG1kr2eGXj5kThvAYRGbuYH4jD0f57f2tIupl0fn(
                this.controller.n8EMnIx1XgLMHkCCf0J0gZmuiqzABz7ZgUrMHIhj6W9mDb5cABbETuH6y6hO_7,
                this.view,
                this.anchorView);
    }
}
