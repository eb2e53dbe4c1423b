/*
 * Packs one captured value into a callback the event store can call as a Function or as a
 * Producer. The constructor's parameter type fixes a kind code that both methods switch on to
 * choose the call and the cast applied to operand.
 */
package com.google.android.datatransport.runtime.scheduling.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/** Store callback bound to one operand; the kind is set by the constructor used. */
public final class EventStoreAdapter implements SQLiteEventStore.Function, SQLiteEventStore.Producer {
  public final int kind;
  public final Object operand;

  public EventStoreAdapter(SQLiteDatabase database) {
    kind = 3;
    operand = database;
  }

  public EventStoreAdapter(SchemaManager schemaManager) {
    kind = 1;
    operand = schemaManager;
  }

  public EventStoreAdapter(String text) {
    kind = 0;
    operand = text;
  }

  public EventStoreAdapter(Map map) {
    kind = 2;
    operand = map;
  }

  @Override
  public Object apply(Object value) {
    switch (kind) {
      case 0:
        return SQLiteEventStore.OAEfnAVko8u5GATLr5ZTH1z1LNoCasDrnnqvQ0C7q7Oxh19wCFzD35wxtIU9((String) operand, (SQLiteDatabase) value);
    }
    // Any kind other than 0 lands here and casts operand to Map, so apply fits only kinds 0 and 2.
    return SQLiteEventStore.IulsrBEMO5JaNf28M37W6S7i3eMaUh6BzgzDGx9kDAyTTppx4j4IBZcy3VFA((Map) operand, (Cursor) value);
  }

  @Override
  public Object produce() {
    switch (kind) {
      case 1:
        return ((SchemaManager) operand).getWritableDatabase();
    }
    // Likewise any kind but 1 casts operand to SQLiteDatabase, so produce fits only kinds 1 and 3.
    return SQLiteEventStore.ElMJKNTNaZ4lsjN0gW5Yw90lMX4Ysyxs1aW11G9f8TXSfUqSiqQDLyGJT2xN((SQLiteDatabase) operand);
  }
}
