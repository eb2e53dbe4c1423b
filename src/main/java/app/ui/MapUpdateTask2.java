package app.ui;

import android.view.View;
import android.widget.TextView;

import com.renrovel.mobile_terminal_4.activities.Map_Activity;

import pl.renrovel.seris_smart_gps.R;

/**
 * Zadanie aktualizacji na mapie
 */
public final class MapUpdateTask2 implements Runnable {
    /**
     * The type depends on the constructor: a Map_Activity for modes 0 and 1, the notes list
     * ItemLongClickListener for mode 2.
     */
    public final Object owner;
    public final int value;
    public final int mode;

    /**
     * Konstruktor parametryczny
     * @param activity Obiekt wywołujący
     * @param wartosc Wartość
     * @param mode Tryb
     */
    public MapUpdateTask2(Map_Activity activity, int wartosc, int mode){
        // Any mode other than 0 or 1 sends run to the default branch, whose cast to
        // ItemLongClickListener then fails for an activity owner.
        this.mode = mode;
        this.owner=activity;
        this.value=wartosc;
    }

    public MapUpdateTask2(Map_Activity.ItemLongClickListener loadFilesTask, int wartosc){
        this.mode = 2;
        this.owner=loadFilesTask;
        this.value=wartosc;
    }


    /**
     * This changes views, so it must run on the UI thread.
     */
    @Override
    public final void run(){
        switch (mode) {
            case 0:
                Map_Activity activite = (Map_Activity) owner;
                final int komunikaty = this.value;
                final TextView lblNotify = (TextView) activite.findViewById(R.id.msgsNotify);
                // Zero or a negative count hides the badge instead of showing a number.
                if (komunikaty > 0) {
                    lblNotify.setText(String.valueOf(komunikaty));
                    lblNotify.setVisibility(View.VISIBLE);
                } else {
                    lblNotify.setVisibility(View.GONE);
                }
                break;
            case 1:
                Map_Activity actv = (Map_Activity) owner;
                // Here value is passed straight to setVisibility, so it must be a View visibility
                // constant.
                actv.findViewById(R.id.mapProgress).setVisibility(this.value);
                break;
            default:
                Map_Activity.ItemLongClickListener loadfilestask = (Map_Activity.ItemLongClickListener) owner;
                // Here value is the list position of the note to delete.
                NoteModels.NoteItem nt = (NoteModels.NoteItem) loadfilestask.activity.listAdapterHelper.listView.getItemAtPosition(value);
                final NoteDeleter deleter=new NoteDeleter(loadfilestask.activity);
                deleter.deleteVehicleNote(true, nt);
                break;
        }
    }
}
