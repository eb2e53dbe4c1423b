/*
 * Model loader that turns a String into a Uri and hands it to a wrapped Uri loader, so strings
 * load through whatever Uri handling that loader has. Bare paths become file Uris, and strings
 * with a scheme are parsed as given. The three nested factories differ only in the data type,
 * AssetFileDescriptor, ParcelFileDescriptor or InputStream, for which they ask the
 * MultiModelLoaderFactory for a Uri loader.
 */
package app.ui;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

public class FileUriLoader<Data> implements ModelLoader {

   public final ModelLoader<Uri, Data> uriLoader;


   public FileUriLoader(ModelLoader<Uri, Data> uriLoader) {
      this.uriLoader = uriLoader;
   }

   @Override
   public ModelLoader.LoadData buildLoadData(Object model, int width, int height, Options options) {
      String source = (String) model;
      Uri uri;
      // Null or empty strings get no Uri, so no load data is built.
      if(TextUtils.isEmpty(source)) {
         uri = null;
      } else if(source.charAt(0) == '/') {
         uri = Uri.fromFile(new File(source));
      } else {
         uri = Uri.parse(source);
         // Strings without a scheme are treated as file paths
         if(uri.getScheme() == null) {
            uri = Uri.fromFile(new File(source));
         }
      }

      // Null is returned when the wrapped loader rejects the Uri.
      return uri != null && this.uriLoader.handles(uri)
            ? this.uriLoader.buildLoadData(uri, width, height, options)
            : null;
   }

   /**
    * Every model is accepted here; rejection happens later, in buildLoadData.
    */
   @Override
   public boolean handles(Object model) {
      String source = (String) model;
      return true;
   }

   public static final class AssetFileDescriptorFactory implements ModelLoaderFactory<String, AssetFileDescriptor> {

      @Override
      public ModelLoader<String, AssetFileDescriptor> build(MultiModelLoaderFactory factory) {
         return new FileUriLoader<>(factory.build(Uri.class, AssetFileDescriptor.class));
      }
   }

   public static class ParcelFileDescriptorFactory implements ModelLoaderFactory<String, ParcelFileDescriptor> {

      @Override
      public ModelLoader<String, ParcelFileDescriptor> build(MultiModelLoaderFactory factory) {
         return new FileUriLoader<>(factory.build(Uri.class, ParcelFileDescriptor.class));
      }
   }

   public static class StreamFactory implements ModelLoaderFactory<String, InputStream> {

      @Override
      public ModelLoader<String, InputStream> build(MultiModelLoaderFactory factory) {
         return new FileUriLoader<>(factory.build(Uri.class, InputStream.class));
      }
   }
}
