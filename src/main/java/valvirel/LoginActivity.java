/*
 * Builds the account login screen as a fragment: a login and password form plus a drop-down of
 * saved licenses. onCreateView fills the drop-down from Session.accounts, wires the listeners and
 * handles the RELOGIN_REQUIRED and FORCE_LOGOUT arguments. It then loads Session.accountSettings
 * into the form and makes sure that account has a license key. LoginTask runs a network check and
 * a token refresh off the UI thread, then closes the host activity, shows a close dialog, or
 * clears the password and reports the error. The userEdited flag, set by the task and by relogin
 * handling, tells onDestroyView whether to reload or start Map_Activity.
 */
package valvirel;

import app.ui.MessageDialog;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.ui.AccountSettings;
import app.ui.LicenseClickListener;
import app.ui.MaintenanceTask;
import app.ui.MessageBar;
import app.ui.SelectionViewModel;
import app.ui.VersionInfo;

import com.google.android.material.textfield.TextInputEditText;
import com.renrovel.mobile_terminal_4.MobileTerminalApp;
import com.renrovel.mobile_terminal_4.activities.Map_Activity;
import com.renrovel.mobile_terminal_4.helpers.AppUtils;
import com.renrovel.mobile_terminal_4.helpers.ServerApi;
import com.renrovel.mobile_terminal_4.helpers.messages.Messages;
import com.renrovel.mobile_terminal_4.helpers.ui.InstantAppCompatAutoCompleteTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.ui.CallbackHub;
import app.ui.CopyOnLongClickListener;
import app.ui.ListItemClickListener2;
import app.ui.Session;
import app.ui.SettingsHolder;

import pl.renrovel.seris_smart_gps.R;

public class LoginActivity extends Fragment {

    public static final int DEFAULT_FLAG = 0x0;

    /**
     * Inflated in onCreateView; updateProdDevCheckBox looks views up through it, so loadAccount
     * must not run before inflation.
     */
    public View rootView;

    // Classes
    public final ServerApi sessionHelper;
    /**
     * Assigned in onCreateView; onDestroyView and LoginTask.onPreExecute rely on it already being
     * set.
     */
    public AppUtils appUtils;

    // Vars
    public InstantAppCompatAutoCompleteTextView licenseNameView;
    public TextInputEditText loginEdit;
    public TextInputEditText passEdit;
    /**
     * Copied from the loaded account, turned from null into an empty string, and replaced by a
     * random hash in onCreateView when the session account has no key.
     */
    public String licenseKey;
    public String refreshTokenCache;
    /**
     * True only between onViewCreated and onDestroyView.
     */
    public boolean viewCreated;
    /**
     * True after a 200 login result and false after a 400 result or a forced relogin;
     * onDestroyView uses it to decide whether the map must be refreshed.
     */
    public boolean userEdited;
    /**
     * Read from the RELOGIN_REQUIRED argument; it hides the toolbar button and wipes the stored
     * password and tokens.
     */
    public boolean reloginRequired;
    /**
     * After loadAccount this ends up true exactly when the refresh token is non-empty.
     */
    public boolean hasSavedCredentials;
    /**
     * Belongs to the host activity's toolbar, not to rootView; onDestroyView treats its GONE state
     * as the signal to start Map_Activity.
     */
    public Button toolbarButton;
    public int flag = DEFAULT_FLAG;
    public int longClickCount;

    /**
     * sessionHelper is the same ServerApi holder instance that LoginTask uses, so
     * reloginInProgress written here or in the task lands on one object.
     */
    public LoginActivity() {
        okhttp3.OkHttpClient client = ServerApi.clientConfig;
        sessionHelper = ServerApi.ServerApiHolder.INSTANCE;
    }

    /**
     * Holds the fragment only weakly, and each step returns early once it has been collected. Only
     * the first AccountSettings passed to execute is used.
     */
    public static class LoginTask extends AsyncTask<AccountSettings, Void, ServerApi.ApiResult> {
        public final WeakReference<LoginActivity> fragmentRef;
        public final boolean forceLogout;
        public Dialog progressDialog;
        /**
         * The account being logged in; a 400 result wipes its password and both tokens.
         */
        public AccountSettings loginState;

        public LoginTask(LoginActivity fragment, boolean forceLogout) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.forceLogout = forceLogout;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            LoginActivity fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // The loading dialog has no title, only the login text; onPostExecute dismisses it
            // before doing anything else.
            progressDialog = fragment.appUtils.showLoadingDialog(
                fragment.getContext(),
                null,
                fragment.getString(R.string.login_dotDotDot)
            );
        }

        @Override
        public ServerApi.ApiResult doInBackground(AccountSettings... accounts) {
            // Executing without an argument throws here, because accounts[0] is read before any
            // check.
            loginState = accounts[0];

            LoginActivity fragment = fragmentRef.get();
            if (fragment == null) {
                // A null result makes onPostExecute only dismiss the dialog.
                return null;
            }

            fragment.getString(R.string.internalError_colon).concat(String.valueOf(-100));
            okhttp3.OkHttpClient client = ServerApi.clientConfig;
            ServerApi api = ServerApi.ServerApiHolder.INSTANCE;
            Context context = fragment.getContext();
            // Both calls receive this result so that a failing step can leave its code and message
            // in it. Because of the short-circuit &&, the token refresh isn't tried when the
            // network check fails.
            ServerApi.ApiResult result = new ServerApi.ApiResult();
            // Success is only marked when both the check and the login succeed
            if (api.networkUtils.updateNetworkState(context, result)
                    && api.refreshAccessTokenLocked(context, loginState, result, forceLogout)) {
                result.code = 200;
                result.errorMessage = "";
            }
            return result;
        }

        @Override
        public void onPostExecute(ServerApi.ApiResult result) {
            // Dismissed first, so the dialog closes even when the fragment is gone or the result
            // is null.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            LoginActivity fragment = fragmentRef.get();
            if (result == null || fragment == null) {
                return;
            }

            // A 200 or 401 result returns inside its case. A 400 result breaks out, and any other
            // code also falls through to the error dialog below.
            switch (result.code) {
                case 200: {
                    // Makes onDestroyView mark the account as changed and refresh or start the
                    // map.
                    fragment.userEdited = true;
                    okhttp3.OkHttpClient client = ServerApi.clientConfig;
                    ServerApi.ServerApiHolder.INSTANCE.reloginInProgress = false;
                    if (fragment.getActivity() != null) {
                        fragment.getActivity().overridePendingTransition(R.animator.zoom_in, R.anim.slide_out_right);

                        FragmentManager myFragManager = fragment.getActivity().getSupportFragmentManager();
                        // Clears the whole back stack and then finishes the host activity, which
                        // also destroys this fragment's view.
                        if (myFragManager.getBackStackEntryCount() > 0) {
                            myFragManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                        fragment.getActivity().finish();
                    }
                    return;
                }

                case 401: {
                    okhttp3.OkHttpClient client = ServerApi.clientConfig;
                    // An unauthorized result gets the ServerApi close dialog instead of the
                    // generic error dialog.
                    ServerApi.ServerApiHolder.INSTANCE.showCloseDialog(fragment.getContext());
                    return;
                }

                case 400:
                    // The chained assignments set the password, access token and refresh token to
                    // the same empty string. Clearing userEdited keeps onDestroyView from
                    // reloading the map.
                    AccountSettings settings = loginState;
                    fragment.passEdit.setText("");
                    settings.pass = "";
                    settings.accessToken = settings.pass;
                    settings.refreshToken = settings.pass;
                    fragment.sessionHelper.reloginInProgress = false;
                    fragment.userEdited = false;
                    break;
            }

            // Shown for a 400 result and for any code other than 200 and 401, with the message the
            // result carries.
            new MessageDialog().showSimpleDialog(
                fragment.getContext(),
                fragment.getString(R.string.connectionState),
                result.errorMessage,
                fragment.getString(R.string.close)
            );
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings_loginpass, container, false);

        appUtils = AppUtils.InstanceHolder.instance;

        // The toolbar is looked up in the host activity, so an attached activity with R.id.toolbar
        // is required.
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getString(R.string.accountAndLogin));

        toolbarButton = toolbar.findViewById(R.id.toolbar_button);

        // Keeps the window from resizing or panning when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Result of returning from the license management fragment
        getParentFragmentManager().setFragmentResultListener("FRAGMENT_LICENSE_RESULT", this,
                new CallbackHub(this));

        // Init vars
        loginEdit = rootView.findViewById(R.id.login);
        passEdit = rootView.findViewById(R.id.pass);
        licenseNameView = rootView.findViewById(R.id.licenseName);

        // the drop-down lists the saved licenses by name, or by login when unnamed
        Session.licenseNames = new ArrayList<>();
        // Entries keep the order of Session.accounts, so a position in the drop-down matches an
        // account index. For example, an account with an empty licenseName and login "driver1" is
        // listed as "driver1".
        for (AccountSettings account : Session.accounts) {
            Session.licenseNames.add(account.licenseName.isEmpty() ? account.login : account.licenseName);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_license, Session.licenseNames);
        licenseNameView.setAdapter(adapter);
        // Without a key listener the field can't be typed into; a license can only be picked from
        // the list.
        licenseNameView.setKeyListener(null);
        licenseNameView.setOnClickListener(new LicenseClickListener(this, 0));
        licenseNameView.setOnItemClickListener(new ListItemClickListener2(this));
        // Both watchers share one MaintenanceTask instance as their callback.
        final Runnable updateCallback = new MaintenanceTask(this, 0);
        loginEdit.addTextChangedListener(new LicenseTextWatcher(getContext(), updateCallback, licenseNameView, loginEdit));
        passEdit.addTextChangedListener(new LicenseTextWatcher(getContext(), updateCallback, licenseNameView, passEdit));
        rootView.findViewById(R.id.manageLicenses).setOnClickListener(new LicenseClickListener(this, 1));
        ((Button) rootView.findViewById(R.id.loginBtn)).setOnClickListener(new LicenseClickListener(this, 2));
        rootView.findViewById(R.id.rootScrollView).setOnTouchListener(new ScrollTouchListener(this));

        // Init extras
        Bundle extras = getArguments();
        // Without arguments, neither the relogin nor the logout handling runs.
        if (extras != null) {
            reloginRequired = extras.getBoolean("RELOGIN_REQUIRED", false);
            // Removes the logged account id, the isPROD flag and the stored forwarder account ids.
            if (reloginRequired) {
                appUtils.removePref(getContext(), null, "accountIdLogged");
                appUtils.removePref(getContext(), null, "isPROD");
                appUtils.removePref(getContext(), "freightForwardersList_cfg", "accountsIds");
            }

            // Get the ViewModel.
            SelectionViewModel selection = new ViewModelProvider(requireActivity()).get(SelectionViewModel.class);

            setArguments(extras);

            // The selection LiveData may hold no value yet, hence the null check before unboxing.
            Boolean selected = selection.getSelected().getValue();
            boolean isLogoutOnly =
                (selected != null && selected) ||
                    extras.getBoolean("FORCE_LOGOUT", false);
            // Logging out swaps in an empty AccountSettings and drops the stored licenseKey, so
            // loadAccount below fills an empty form. The snackbar appears only if the host has a
            // mainView.
            if (isLogoutOnly) {
                Session.accountSettings = new AccountSettings();
                appUtils.removePref(getContext(), null, "licenseKey");
                View mainView = getActivity().findViewById(R.id.mainView);
                if (mainView != null) {
                    MessageBar.makeSnackbar(mainView, getString(R.string.successfullyLoggedOut), 0).show();
                }
            }
        }

        // Must run before the key check, because loadAccount overwrites the licenseKey field from
        // the settings.
        loadAccount(Session.accountSettings);
        if (Session.accountSettings.licenseKey.isEmpty()) {
            // Stored on the session account too, so the next login sends the new key.
            licenseKey = LicenseStore.createRandomHash();
            Session.accountSettings.licenseKey = licenseKey;
        }

        TextView apkVer = rootView.findViewById(R.id.apkVer);
        apkVer.setText(new VersionInfo(getContext()).getVersionInfo());

        apkVer.setOnLongClickListener(new CopyOnLongClickListener(this, apkVer));

        // Repeats the password and token wipe done for a 400 result. It comes after loadAccount,
        // which would otherwise refill the password field.
        if (reloginRequired) {
            userEdited = false;
            AccountSettings account = Session.accountSettings;
            passEdit.setText("");
            account.pass = "";
            account.accessToken = account.pass;
            account.refreshToken = account.pass;
            sessionHelper.reloginInProgress = false;
            toolbarButton.setVisibility(View.GONE);
        }

        // A fresh maintenance task in mode 1 is submitted each time the view is created.
        MobileTerminalApp.executor = Messages.ensureExecutor(MobileTerminalApp.executor, 1);
        MobileTerminalApp.executor.submit(new MaintenanceTask(this, 1));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard before the view goes away.
        appUtils.hideKeyboard(getActivity(), false, null);
        if (userEdited) {
            Session.accountChanged = true;
            // When Map_Activity is running, it is told to reload through a local broadcast.
            if (appUtils.isActivityRunning(Map_Activity.class, getActivity(), true)) {
                if (getActivity() != null) {
                    Intent intent = new Intent("MAP_ACTIVITY_RECEIVER");
                    intent.putExtra("MESSAGE", "ACTIVITY_RELOAD");

                    LocalBroadcastManager broadcastHelper = LocalBroadcastManager.getInstance(getActivity());
                    broadcastHelper.sendBroadcast(intent);
                }
            } else if (toolbarButton.getVisibility() == View.GONE) {
                Intent i = new Intent(getContext(), Map_Activity.class);
                Bundle b = new Bundle();
                b.putString("PARAM_VALUE__ACCESS_TOKEN", Session.accountSettings.accessToken);
                i.putExtra("BUNDLE_MSG__MESSAGE", b);
                startActivity(i);

                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.animator.zoom_in, R.anim.slide_out_right);
                }
            }
        }
        viewCreated = false;
        super.onDestroyView();
    }

    /**
     * Sets the drop-down text for an account. With findByLogin, a stored match supplies the name
     * when the account has none, cancels needEmpty, and always clears dontSaveLicense.
     */
    public final void updateLicenseView(AccountSettings settings, boolean findByLogin, boolean needEmpty) {
        boolean dontSaveLicense = settings.dontSaveLicense;
        String licenseName = settings.licenseName;
        if (findByLogin) {
            AccountSettings accountRef = LicenseStore.findExisting(settings);
            if (accountRef != null) {
                if (settings.licenseName.isEmpty()) {
                    licenseName = accountRef.licenseName;
                    needEmpty = false;
                }
                dontSaveLicense = false;
            }
        }

        // Shows a placeholder, tagged "empty", when there is no login, the license is not to be
        // saved, or needEmpty still holds. The placeholder is noSaved when no names are listed and
        // noSelected otherwise.
        if (settings.login.isEmpty() || dontSaveLicense || needEmpty) {
            licenseNameView.setTag("empty");
            licenseNameView.setText((Session.licenseNames == null || Session.licenseNames.isEmpty())
                ? getString(R.string.noSaved) : getString(R.string.noSelected), false);
        } else {
            licenseNameView.setTag(null);
            // An unnamed license falls back to its login, for example "driver1".
            if (licenseName.isEmpty()) {
                licenseName = settings.login;
            }
            licenseNameView.setText(licenseName, false);
        }

        loginEdit.setError(null);
        passEdit.setError(null);
    }

    public final void loadAccount(AccountSettings settings) {
        hasSavedCredentials = false;
        refreshTokenCache = settings.refreshToken;
        licenseKey = settings.licenseKey;
        updateLicenseView(settings, true, false);
        // If the login or password field has focus, this setText triggers its LicenseTextWatcher,
        // which replaces the license text just set with noSelected.
        loginEdit.setText(settings.login);
        passEdit.setText(settings.pass);
        updateProdDevCheckBox(settings);
        if (licenseKey == null) {
            licenseKey = "";
        }
        // Net effect: with pass "x" and an empty refresh token, the flag is set true and then
        // reset to false.
        if (!(settings.pass.isEmpty() && settings.refreshToken.isEmpty())) {
            boolean refreshTokenEmpty = settings.refreshToken.isEmpty();
            hasSavedCredentials = true;
            if (refreshTokenEmpty) {
                hasSavedCredentials = false;
            }
        }
    }

    public final void updateProdDevCheckBox(AccountSettings settings) {
        // The checkbox is visible only in dev mode, but its checked state follows the account
        // either way.
        rootView.findViewById(R.id.prodDevCheckBox).setVisibility(SettingsHolder.devMode ? View.VISIBLE : View.GONE);
        ((AppCompatCheckBox) rootView.findViewById(R.id.prodDevCheckBox)).setChecked(settings.isProdDev);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The options button appears only outside relogin mode.
        if (reloginRequired) {
            toolbarButton.setVisibility(View.GONE);
        } else {
            toolbarButton.setVisibility(View.VISIBLE);
            toolbarButton.setText(getString(R.string.options));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewCreated = true;
    }

    /**
     * Resets the license drop-down to noSelected whenever the user edits the login or password,
     * then runs the callback.
     */
    public static class LicenseTextWatcher implements TextWatcher {
        public final Runnable onFocusCallback;
        public final InstantAppCompatAutoCompleteTextView licenseView;
        public final TextInputEditText watchedEdit;
        public final String noSelectedText;
        /**
         * Guards against re-entry while the license view is being updated and the callback is
         * running.
         */
        public boolean updating;

        public LicenseTextWatcher(Context context, Runnable updateCallback, InstantAppCompatAutoCompleteTextView licenseView,
                           TextInputEditText watchedEdit) {
            this.updating = false;
            this.onFocusCallback = updateCallback;
            this.licenseView = licenseView;
            this.watchedEdit = watchedEdit;
            // The placeholder text is resolved once, from the context given at construction.
            this.noSelectedText = context.getString(R.string.noSelected);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            // The focus check leaves programmatic setText calls on unfocused fields, such as most
            // loadAccount calls, without effect.
            if (!updating && this.watchedEdit.hasFocus()) {
                this.updating = true;
                // Passing false sets the text without filtering the drop-down list.
                this.licenseView.setText(noSelectedText, false);
                Runnable callback = this.onFocusCallback;
                if (callback != null) {
                    callback.run();
                }
                updating = false;
            }
        }
    }
}
