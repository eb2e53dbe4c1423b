/*
 * Wraps each schema migration as a SchemaManager.Migration whose only state is a step number.
 * upgrade switches on that number, runs one SchemaManager static helper against the database it is
 * handed, then returns.
 */
package com.google.android.datatransport.runtime.scheduling.persistence;

import android.database.sqlite.SQLiteDatabase;

/** Schema migration; the step picks which upgrade runs. */
public final class SchemaUpgrade implements SchemaManager.Migration {
  public final int step;

  public static final SchemaUpgrade STEP_0 = new SchemaUpgrade(0);
  public static final SchemaUpgrade STEP_1 = new SchemaUpgrade(1);
  public static final SchemaUpgrade STEP_2 = new SchemaUpgrade(2);
  public static final SchemaUpgrade STEP_3 = new SchemaUpgrade(3);

  public SchemaUpgrade(int step) {
    this.step = step;
  }

  @Override
  public final void upgrade(SQLiteDatabase database) {
    switch (step) {
      case 0:
        SchemaManager.JP4FkEHPpUfVNfmbWG3taZ3DtYe4vYIu135yZkEn1kB9Ob6J4QQQolW2vy6l(database);
        return;
      case 1:
        SchemaManager.bFnKpuKAYnvpW0CDUZ3n2gpxTii7bsGtHy3rkMTH3FZqRYq4PylVNXv5Dkfl(database);
        return;
      case 2:
        SchemaManager.PQRBRlEEEu36hyPn2WUC21e9EonBHkVvigzoZn5yEasYrP1TJacBik2Nmei5(database);
        return;
      // Step 3 and any step outside 0 to 3 take this branch, so a new SchemaUpgrade built with an
      // unlisted number runs this last migration.
      default:
        SchemaManager.rgeOaanUJXxHWUSmGrTz1mIez3etpfyovRvPD2yrFfBCuIrHbtUKqyAs6ZBG(database);
        return;
    }
  }
}
