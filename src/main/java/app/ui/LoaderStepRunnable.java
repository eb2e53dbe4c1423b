/*
 * Runs one loading-dialog step against a CarsLoader, storing the shown dialog in the screen's
 * progressDialog field so that a later step can close it.
 */
package app.ui;

import pl.renrovel.seris_smart_gps.R;

public final class LoaderStepRunnable implements Runnable {
public final CarsLoader screen;
public final int step;
public LoaderStepRunnable(CarsLoader screen,int step){
    this.step=step;
    this.screen=screen;
}
// Step 0 shows the progress dialog; every other step dismisses it.
@Override
    public final void run() {
switch (step){
case 0:{
// The message comes from the downloadingData_dotDotDot string resource, resolved with the
// repository's context; running step 0 again overwrites the stored dialog reference.
screen.progressDialog = screen.carsRepository.navigator.showLoadingDialog(screen.carsRepository.getContext(),null,screen.carsRepository.getContext().getString(  R.string.downloadingData_dotDotDot));
break;
}
case 1:{
    CarsLoader.dismissDialog(  screen);
break;
}
case 2:{
    CarsLoader.dismissDialog(  screen);
break;
}
case 3:{
    CarsLoader.dismissDialog(  screen);
break;
}
case 4:{
    CarsLoader.dismissDialog(  screen);
break;
  }
case 5:{
    CarsLoader.dismissDialog(  screen);
break;
}
  default:
    CarsLoader.dismissDialog(  screen);
break;
  }
}
}
