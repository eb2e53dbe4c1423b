/*
 * Binds a list of AccountSettings to RecyclerView rows, one row per account, each showing a single
 * label. Rows are built as LicenseViewHolder instances from the item_adapter_license layout, and
 * each is given the click callback that was passed to the constructor.
 */
package app.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.renrovel.seris_smart_gps.R;

 public class LicenseAdapter extends RecyclerView.Adapter {
   public final List<AccountSettings> licenses;
   public final LicenseViewHolder.LicenseCallback clickListener;

   @Override
   public int getItemCount() {
      // A null list counts as empty, so the adapter reports no rows.
      return licenses == null ? 0 : licenses.size();
   }

   @Override
   public void onBindViewHolder(
           RecyclerView.ViewHolder holder,
           int position
   ) {
      // This cast throws ClassCastException for any other holder type; onCreateViewHolder here
      // only creates LicenseViewHolder.
      LicenseViewHolder licenseViewHolder =
              LicenseViewHolder.class.cast(holder);
      if (licenses != null) {
         // The position must be between 0 and size minus 1. For example, an account whose
         // licenseName is an empty string shows its login instead.
         AccountSettings account = licenses.get(position);
         TextView name;
         String text;
         // Show the licence name, falling back to the login when it is missing
         if (
               account.licenseName != null && !account.licenseName.isEmpty()
         ) {
            name = licenseViewHolder.getName();
            text = account.licenseName;
         } else {
            name = licenseViewHolder.getName();
            text = account.login;
         }
         name.setText(text);
      }
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(
           ViewGroup parent,
           int viewType
   ) {
      return new LicenseViewHolder(
              clickListener,
              ViewInflater.inflate(
                      parent,
                      R.layout.item_adapter_license,
                      parent,
                      false
              )
      );
   }

   public LicenseAdapter(
           List<AccountSettings> licenseList,
           LicenseViewHolder.LicenseCallback clickHandler
   ) {
      licenses = licenseList;
      clickListener = clickHandler;
   }
}
