/*
 * Captures a fixed set of order-sync arguments in final fields at construction and replays them as
 * one call to the static OrdersSyncTask.applyResults when run() is invoked. The constructor stores
 * each argument unchanged, and run() passes them back in declaration order: owner, action, three
 * flag/list pairs, the map, then the last flag/list pair. Every field is final and assigned once,
 * so an instance makes the same call each time it runs. The constructor does not copy the lists or
 * map, so later changes to them by the caller are what the call sees.
 */
package app.ui;

import java.util.List;
import java.util.Map;

/**
 * A Runnable that holds one call to OrdersSyncTask.applyResults with its arguments fixed at
 * construction, so the call can be handed off and run later.
 */
public final class DispatchTask implements Runnable {
   /**
    * Only selects a branch in run(). Any int is accepted, and values outside 0 through 10 fall to
    * the default branch, which makes the same call.
    */
   public final int kind;
   /**
    * Passed as the first argument to applyResults. It is not checked for null here.
    */
   public final OrdersSyncTask owner;
   public final Runnable action;
   public final boolean flagOne;
   public final List listOne;
   public final boolean flagTwo;
   public final List listTwo;
   public final boolean flagThree;
   public final List listThree;
   public final Map mapOne;
   public final boolean flagFour;
   public final List listFour;

   /**
    * Parameter order differs from field order because kind comes last. For example, new
    * DispatchTask(t, r, true, a, false, b, true, c, m, false, d, 3) stores kind 3 with flagOne
    * true and listFour d.
    */
   public DispatchTask(final OrdersSyncTask owner1, final Runnable action1, final boolean flagOne1, final List listOne1, final boolean flagTwo1, final List listTwo1, final boolean flagThree1, final List listThree1, final Map mapOne1, final boolean flagFour1, final List listFour1, final int kind1) {
      super();
      this.kind = kind1;
      // With only a default label, every kind, negative ones included, takes this branch. Each
      // final field is therefore assigned exactly once, as Java requires.
      switch (kind1) {
         default:
            this.owner = owner1;
            this.action = action1;
            this.flagOne = flagOne1;
            this.listOne = listOne1;
            this.flagTwo = flagTwo1;
            this.listTwo = listTwo1;
            this.flagThree = flagThree1;
            this.listThree = listThree1;
            this.mapOne = mapOne1;
            this.flagFour = flagFour1;
            this.listFour = listFour1;
      }
   }

   /**
    * Any exception thrown by applyResults is not caught here, so it reaches whatever code runs
    * this task.
    */
   @Override
   public final void run() {
      // Every kind forwards the same arguments to the same dispatch call.
      switch (this.kind) {
         case 0:
            OrdersSyncTask.applyResults(this.owner, this.action, this.flagOne, this.listOne, this.flagTwo, this.listTwo, this.flagThree, this.listThree, this.mapOne, this.flagFour, this.listFour);
            return;
         case 1:
            OrdersSyncTask.applyResults(this.owner, this.action, this.flagOne, this.listOne, this.flagTwo, this.listTwo, this.flagThree, this.listThree, this.mapOne, this.flagFour, this.listFour);
            return;
         case 2:
            OrdersSyncTask.applyResults(this.owner, this.action, this.flagOne, this.listOne, this.flagTwo, this.listTwo, this.flagThree, this.listThree, this.mapOne, this.flagFour, this.listFour);
            return;
         case 3:
            OrdersSyncTask.applyResults(this.owner, this.action, this.flagOne, this.listOne, this.flagTwo, this.listTwo, this.flagThree, this.listThree, this.mapOne, this.flagFour, this.listFour);
            return;
         case 4:
            OrdersSyncTask.applyResults(this.owner, this.action, this.flagOne, this.listOne, this.flagTwo, this.listTwo, this.flagThree, this.listThree, this.mapOne, this.flagFour, this.listFour);
            return;
         case 5:
            OrdersSyncTask.applyResults(this.owner, this.action, this.flagOne, this.listOne, this.flagTwo, this.listTwo, this.flagThree, this.listThree, this.mapOne, this.flagFour, this.listFour);
            return;
         case 6:
            OrdersSyncTask.applyResults(this.owner, this.action, this.flagOne, this.listOne, this.flagTwo, this.listTwo, this.flagThree, this.listThree, this.mapOne, this.flagFour, this.listFour);
            return;
         case 7:
            OrdersSyncTask.applyResults(this.owner, this.action, this.flagOne, this.listOne, this.flagTwo, this.listTwo, this.flagThree, this.listThree, this.mapOne, this.flagFour, this.listFour);
            return;
         case 8:
            OrdersSyncTask.applyResults(this.owner, this.action, this.flagOne, this.listOne, this.flagTwo, this.listTwo, this.flagThree, this.listThree, this.mapOne, this.flagFour, this.listFour);
            return;
         case 9:
            OrdersSyncTask.applyResults(this.owner, this.action, this.flagOne, this.listOne, this.flagTwo, this.listTwo, this.flagThree, this.listThree, this.mapOne, this.flagFour, this.listFour);
            return;
         case 10:
            OrdersSyncTask.applyResults(this.owner, this.action, this.flagOne, this.listOne, this.flagTwo, this.listTwo, this.flagThree, this.listThree, this.mapOne, this.flagFour, this.listFour);
            return;
         // For example, kind 11 or -1 lands here and makes the identical call.
         default:
            OrdersSyncTask.applyResults(this.owner, this.action, this.flagOne, this.listOne, this.flagTwo, this.listTwo, this.flagThree, this.listThree, this.mapOne, this.flagFour, this.listFour);
      }
   }
}
