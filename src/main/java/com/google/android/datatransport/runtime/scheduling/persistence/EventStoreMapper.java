/*
 * Provides shared callbacks that the event store passes wherever it needs a Function. Each
 * instance carries only a step number. apply switches on that number to forward its input to one
 * static SQLiteEventStore helper, or, for step 5, to advance the cursor itself. The preallocated
 * constants let callers reuse one instance per step.
 */
package com.google.android.datatransport.runtime.scheduling.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Shared store callbacks; the step picks which one {@link #apply} runs. */
public final class EventStoreMapper implements SQLiteEventStore.Function {
  public final int step;

  public static final EventStoreMapper STEP_0 = new EventStoreMapper(0);
  public static final EventStoreMapper STEP_1 = new EventStoreMapper(1);
  public static final EventStoreMapper STEP_2 = new EventStoreMapper(2);
  public static final EventStoreMapper STEP_3 = new EventStoreMapper(3);
  public static final EventStoreMapper STEP_4 = new EventStoreMapper(4);
  /**
   * Step 5 calls moveToNext directly, so apply returns a boxed Boolean that is true while the
   * cursor still has a row.
   */
  public static final EventStoreMapper MOVE_NEXT = new EventStoreMapper(5);
  public static final EventStoreMapper STEP_6 = new EventStoreMapper(6);
  public static final EventStoreMapper STEP_7 = new EventStoreMapper(7);
  public static final EventStoreMapper STEP_8 = new EventStoreMapper(8);

  public EventStoreMapper(int step) {
    this.step = step;
  }

  @Override
  public final Object apply(Object value) {
    // The input's expected type depends on the step: Throwable for steps 3 and 7, SQLiteDatabase
    // for steps 2 and 8, and Cursor for the rest.
    switch (step) {
      case 0:
        return SQLiteEventStore.PQRBRlEEEu36hyPn2WUC21e9EonBHkVvigzoZn5yEasYrP1TJacBik2Nmei5((Cursor) value);
      case 1:
        return SQLiteEventStore.ElNQlu28YF6Jfgu5v2qHNpyhoUekUZbkIJf04Au67kqBEtDKnRNtSDA8ASZf((Cursor) value);
      case 2:
        return SQLiteEventStore.RFBwY6EBzsgnG44qMcWhxXZYkrqhN85f8aJJ4xSyU4IxWvCbzc16zslBJnur((SQLiteDatabase) value);
      case 3:
        return SQLiteEventStore.bFnKpuKAYnvpW0CDUZ3n2gpxTii7bsGtHy3rkMTH3FZqRYq4PylVNXv5Dkfl((Throwable) value);
      case 4:
        return SQLiteEventStore.hMz86c9CBp7x0w7b039xuEP65G0vRY619524PSv66g8ko6VEg7YkVxlcMHNQ((Cursor) value);
      case 5:
        return ((Cursor) value).moveToNext();
      case 6:
        return SQLiteEventStore.MsNYnTrV3okcJEXAb4bRTwNyLFfGEBVjXSPNeDaSf6tgAcUR6QUqr8YJMDby((Cursor) value);
      case 7:
        return SQLiteEventStore.JP4FkEHPpUfVNfmbWG3taZ3DtYe4vYIu135yZkEn1kB9Ob6J4QQQolW2vy6l((Throwable) value);
    }
    return SQLiteEventStore.gywlHbAjct0hwv4zkBUs99hKZwKHkF3S74KxOBWwfKJyLPMU45eMMs7xZgQ6((SQLiteDatabase) value);
  }
}
