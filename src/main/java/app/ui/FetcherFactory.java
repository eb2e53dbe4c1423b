/*
 * Abstract builder that makes a T from nothing, from a list of KeyEntry values or from a list of
 * names; NullBuilder, left raw-typed, returns null from all three.
 */
package app.ui;

import java.util.List;

public abstract class FetcherFactory<T> {

   public static class NullBuilder extends FetcherFactory {

      @Override
      public Object buildEmpty() {
         return null;
      }

      @Override
      public Object buildFromKeys(List keys) {
         return null;
      }

      @Override
      public Object buildFromNames(List names) {
         return null;
      }
   }

   public abstract T buildEmpty();

   public abstract T buildFromKeys(List<KeyEntry> keys);

   public abstract T buildFromNames(List<String> names);
}
