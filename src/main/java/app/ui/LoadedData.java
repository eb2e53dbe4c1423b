/*
 * Holds a codec key, its options and the data value in final fields, in a form usable where a save
 * callback is expected.
 */
package app.ui;

public class LoadedData<DataType> implements FileStore.SaveCallback {

  public final ParcelCodec<DataType> key;
  public final Options options;
  public final DataType data;

  public LoadedData(final ParcelCodec<DataType> key, final DataType data, final Options options) {
    this.key = key;
    this.data = data;
    this.options = options;
  }
}
