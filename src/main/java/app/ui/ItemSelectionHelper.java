/*
 * The adapter is built on the shared Session.accounts list, and the empty-state check reads that
 * list directly. The selected key comes in as the FRAGMENT_SELECTED_LICENSE argument. The add
 * button's listener gets the same list and root view that updateListViews takes. Results go up
 * through the parent fragment manager, so the login screen must listen on that manager under
 * FRAGMENT_LICENSE_RESULT.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovel.mobile_terminal_4.helpers.AppUtils;

import pl.renrovel.seris_smart_gps.R;

/**
 * The saved licenses (Session.accounts): add, edit, delete, and a tap picks one for the login
 * form, which gets it as fragment result FRAGMENT_LICENSE_RESULT.
 */
public class ItemSelectionHelper extends Fragment implements LicenseViewHolder.LicenseCallback {
    public static int mode;
    public final AppUtils appUtils = AppUtils.InstanceHolder.instance;
    // license key of the account on the login form
    public String currentLicenseKey;
    public LicenseAdapter adapter;
    public RecyclerView recyclerView;
    public View rootView;
    public Button toolbarButton;

    /**
     * Hands the license at index (-1: none) to the login form.
     */
    public static void applySelection(ItemSelectionHelper fragment, int index) {
        Bundle result = new Bundle();
        // A new result under the same key replaces one that the listener has not yet received.
        result.putInt("BUNDLE_LICENSE_ID", index);
        fragment.getParentFragmentManager().setFragmentResult("FRAGMENT_LICENSE_RESULT", result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_licenses, container, false);
        // The toolbar belongs to the host activity, not to this fragment's layout.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.licenses));
        toolbarButton = toolbar.findViewById(R.id.toolbar_button);
        // Missing arguments and a missing key both give an empty key.
        currentLicenseKey = getArguments() != null ? getArguments().getString("FRAGMENT_SELECTED_LICENSE", "") : "";
        recyclerView = rootView.findViewById(R.id.licenseList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new LicenseAdapter(Session.accounts, this);
        recyclerView.setAdapter(adapter);
        rootView.findViewById(R.id.licenseAdd).setOnClickListener(new ActionClickListener2(this, recyclerView, rootView));
        // Sets the initial visibility only; onResume does not repeat it, so a change to
        // Session.accounts while the fragment is shown needs another call.
        updateListViews(recyclerView, rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume because the button belongs to the activity's toolbar, not to
        // this fragment.
        toolbarButton.setText(getString(R.string.back));
    }

    /**
     * Shows the list, or the "no saved" text when there is no license.
     */
    public void updateListViews(RecyclerView list, View root) {
        // Reads the shared list when called, not the adapter's item count.
        boolean empty = Session.accounts.isEmpty();
        list.setVisibility(empty ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.licenseListEmpty).setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
