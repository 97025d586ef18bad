/*
 * Runs an internal settings screen that points each ApiEnvironment at prod, stage or custom hosts
 * and toggles secondary-printer and mock-insights preferences. onCreate builds one EnvironmentRow
 * per environment in envRows and shows each stored URL. It then picks prod or stage from the saved
 * main URL. The prod, stage and custom switches clear one another through their listeners, and
 * choosing prod or stage rewrites every row's shown URL and saves the stage flag. Done or back
 * fills serverUrls from the rows and asks for confirmation. Only confirming stores the URLs,
 * rebuilds network clients and logs the user out.
 */
package com.jalnolin.android.merchant.login;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.jalnolin.android.merchant.MerchantApplication;
import com.jalnolin.android.merchant.R;
import com.jalnolin.android.merchant.base.BaseActivity;
import com.jalnolin.android.merchant.network.NetworkMetaData;
import com.jalnolin.android.merchant.printer.PrinterPreferences;
import com.jalnolin.android.merchant.updates.UpdateConfigRepository;
import com.jalnolin.android.merchant.util.ApiEnvironment;
import com.jalnolin.android.merchant.util.AppPreferences;

import java.util.List;

public class InternalToolsActivity extends BaseActivity {
    /**
     * These four fields are package-private so they can be assigned from outside, as
     * InternalToolsInjector does. They are read only after the inject call in onCreate.
     */
    UpdateConfigRepository updateChecker;
    AppPreferences serverConfig;
    PrinterPreferences printerManager;
    LoginManager loginManager;

    private SwitchCompat secondaryPrinterSwitch;
    private SwitchCompat mockDataSwitch;
    private SwitchCompat prodEnvSwitch;
    private SwitchCompat stageEnvSwitch;
    private SwitchCompat customEnvSwitch;
    private LinearLayout customEnvContainer;
    /**
     * Indexed by env.getValue() and created in onCreate with one slot per ApiEnvironment constant,
     * so getValue() must stay between 0 and values().length - 1.
     */
    private EnvironmentRow[] envRows;
    /**
     * Filled by showConfirmUrlsDialog and read by saveServerUrls, so a save always uses the URLs
     * shown in the most recent confirm dialog.
     */
    private String[] serverUrls;

    /**
     * Adds the API version to the server's base URL before saving it locally.
     *
     * @param apiEnvironment The api environment one of {@link ApiEnvironment}.
     * @param serverBaseUrl  The base url for the environment specified by apiEnvironment.
     */
    private String appendApiVersion(ApiEnvironment apiEnvironment, String serverBaseUrl) {
        // Only the typed host is trimmed before a suffix chosen by environment is added. For
        // example, " host " for EXTEVENTS becomes "host/v2" and CATALOG_API gets "/v2/graphql".
        // WRISTBAND gets no suffix, and every other environment gets "/v1".
        String replacementUrl = serverBaseUrl.trim();
        if (apiEnvironment == ApiEnvironment.EXTEVENTS) {
            replacementUrl += "/v2";
        } else if (apiEnvironment == ApiEnvironment.CATALOG_API) {
            replacementUrl += "/v2/graphql";
        } else if (apiEnvironment != ApiEnvironment.WRISTBAND) {
            replacementUrl += "/v1";
        }
        return replacementUrl;
    }

    private void onCustomEnvToggled(boolean isChecked) {
        // Checking the switch unchecks both preset switches and saves the stage flag as true
        // through applyEnvironmentFlag(false). Unchecking only hides the host container. The
        // preset listeners ignore unchecked events, so clearing them here starts no further
        // environment change.
        customEnvContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        if (isChecked) {
            prodEnvSwitch.setChecked(false);
            stageEnvSwitch.setChecked(false);
            applyEnvironmentFlag(false);
        }
    }

    private void showConfirmUrlsDialog() {
        StringBuilder message = new StringBuilder();
        String overrideValue;
        for (ApiEnvironment env : ApiEnvironment.values()) {
            // The host fields are read whether or not the custom container is visible. A typed
            // host overrides the row, while an empty field keeps the URL currently shown in
            // urlText.
            overrideValue = envRows[env.getValue()].hostInput.getText().toString();
            if (TextUtils.isEmpty(overrideValue)) {
                serverUrls[env.getValue()] = envRows[env.getValue()].urlText.getText().toString();
            } else {
                serverUrls[env.getValue()] = appendApiVersion(env, overrideValue);
            }

            // This switch only builds the label text for the dialog; the URL itself was already
            // chosen above.
            switch (env) {
                case POSTAL_MAIN:
                    message.append(String.format("\nPostal Main: %1$s\n", serverUrls[env.getValue()]));
                    break;
                case WRISTBAND:
                    message.append(String.format("\nWristband: %1$s\n", serverUrls[env.getValue()]));
                    break;
                case KNAPSACK:
                    message.append(String.format("\nKnapsack: %1$s\n", serverUrls[env.getValue()]));
                    break;
                case BAZAAR:
                    message.append(String.format("\nBazaar: %1$s\n", serverUrls[env.getValue()]));
                    break;
                case EXTEVENTS:
                    message.append(String.format("\nExtevents: %1$s\n", serverUrls[env.getValue()]));
                    break;
                case ILLUME:
                    message.append(String.format("\nIllume: %1$s\n", serverUrls[env.getValue()]));
                    break;
                case CATALOG_API:
                    message.append(String.format("\nCatalog: %1$s\n", serverUrls[env.getValue()]));
                    break;
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Server URLs");
        builder.setMessage(message);
        // Only the positive button saves. Cancel leaves serverUrls filled but stores nothing, and
        // the activity stays open.
        builder.setPositiveButton(R.string.literal_ok, (dialog, id) -> saveServerUrls());
        builder.setNegativeButton(R.string.literal_cancel, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showAppInfo() {
        // The message is built from fixed strings plus the app_name resource; nothing here is read
        // from the installed package.
        String version =
            "App Name: " + getString(R.string.app_name)
            + "\n\nApp Id: com.delivery.android.merchant"
            + "\n\nBuild Type: release"
            + "\n\nFlavor: market"
            + "\n\nVersion Name: 6.2.19"
            + "\n\nVersion Code: 60219";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(version);
        builder.setPositiveButton(R.string.literal_ok, null);
        builder.create().show();
    }

    private void onProdEnvToggled(boolean isChecked) {
        // Unchecked events do nothing, so the switch being cleared by another toggle triggers no
        // work. Checking it clears the other two switches and applies the prod URLs.
        if (isChecked) {
            customEnvSwitch.setChecked(false);
            stageEnvSwitch.setChecked(false);
            applyEnvironment(true);
        }
    }

    private void onStageEnvToggled(boolean isChecked) {
        // Mirrors onProdEnvToggled: checking clears the custom and prod switches and applies the
        // stage URLs, while unchecking is ignored.
        if (isChecked) {
            customEnvSwitch.setChecked(false);
            prodEnvSwitch.setChecked(false);
            applyEnvironment(false);
        }
    }

    /**
     * Sets all environment hosts to either Prod or Stage.
     *
     * @param isProd true to set to prod env, false to set to stage.
     */
    private void applyEnvironment(boolean isProd) {
        String envValue = null;
        for (ApiEnvironment env : ApiEnvironment.values()) {
            switch (env) {
                case POSTAL_MAIN:
                    envValue = isProd ? "https://merchant.delivery.example/v1" : "https://merchant-stage.delivery.example/v1";
                    break;
                case WRISTBAND:
                    envValue = isProd ? "https://auth.delivery.example" : "https://auth-stage.delivery.example";
                    break;
                case KNAPSACK:
                    envValue = isProd ? "https://inventory.delivery.example/v1" : "https://inventory-stage.delivery.example/v1";
                    break;
                case BAZAAR:
                    envValue = isProd ? "https://bazaar.delivery.example/v1" : "https://bazaar-stage.delivery.example/v1";
                    break;
                case EXTEVENTS:
                    envValue = isProd ? "https://extevents.delivery.example/v2" : "https://extevents-stage.delivery.example/v2";
                    break;
                case ILLUME:
                    envValue = isProd ? "https://illume.delivery.example/v1" : "https://illume-stage.delivery.example/v1";
                    break;
                case CATALOG_API:
                    envValue = isProd ? "https://inventory.delivery.example/v2/graphql" : "https://inventory-stage.delivery.example/v2/graphql";
                    break;
            }
            envRows[env.getValue()].urlText.setText(envValue);
        }
        // Runs after every row is updated; this saves the stage flag and reloads the application's
        // environment.
        applyEnvironmentFlag(isProd);
    }

    private void bindListeners() {
        // The printer and mock-data switches save as soon as they change, while the URLs wait for
        // confirmation. bindListeners runs before the initial setChecked calls in onCreate, so any
        // of those calls that changes a switch also fires its listener.
        findViewById(R.id.iv_info).setOnClickListener(view -> showAppInfo());
        findViewById(R.id.done_btn).setOnClickListener(view -> showConfirmUrlsDialog());
        secondaryPrinterSwitch.setOnCheckedChangeListener((v, checked) -> printerManager.setSupportsSecondaryPrinter(checked));
        mockDataSwitch.setOnCheckedChangeListener((v, checked) -> serverConfig.setUseMockInsights(checked));
        customEnvSwitch.setOnCheckedChangeListener((v, checked) -> onCustomEnvToggled(checked));
        stageEnvSwitch.setOnCheckedChangeListener((v, checked) -> onStageEnvToggled(checked));
        prodEnvSwitch.setOnCheckedChangeListener((v, checked) -> onProdEnvToggled(checked));
    }

    /**
     * Saves boolean flag in {@link AppPreferences}
     * indicating which env we are using
     */
    private void applyEnvironmentFlag(boolean isProd) {
        // The stored flag is the inverse of isProd, so prod saves useStageEnv as false.
        // reloadEnvironment runs on every call, including the one from the custom toggle.
        serverConfig.setUseStageEnv(!isProd);
        ((MerchantApplication) getApplication()).reloadEnvironment();
    }

    private void bindEnvironmentRow(View envRow) {
        // The picker is attached only to the main server row, as bindServerRow passes only the
        // POSTAL_MAIN row here.
        envRow.setOnClickListener(view -> showEnvironmentPicker());
    }

    private void bindServerRow(ApiEnvironment env, View serverRow) {
        TextView titleText = serverRow.findViewById(R.id.environment_txt);
        // The row object is created before the switch, so every environment gets an envRows entry
        // even if no case matched it.
        envRows[env.getValue()] = new EnvironmentRow();
        EnvironmentRow currentRow = envRows[env.getValue()];
        currentRow.urlText = serverRow.findViewById(R.id.current_base_url);
        currentRow.hostInput = serverRow.findViewById(R.id.computer_name);
        switch (env) {
            case POSTAL_MAIN:
                titleText.setText("Postal Main URL");
                currentRow.urlText.setText(serverConfig.getBaseUrl());
                bindEnvironmentRow(serverRow.findViewById(R.id.environment_row));
                break;
            case WRISTBAND:
                titleText.setText("Wristband URL");
                currentRow.urlText.setText(serverConfig.getWristbandBaseUrl());
                break;
            case KNAPSACK:
                titleText.setText("Knapsack URL");
                currentRow.urlText.setText(serverConfig.getKnapsackBaseUrl());
                break;
            case BAZAAR:
                titleText.setText("Bazaar URL");
                currentRow.urlText.setText(serverConfig.getBazaarBaseUrl());
                break;
            case EXTEVENTS:
                titleText.setText("ExtEvents URL");
                currentRow.urlText.setText(serverConfig.getExtEventsBaseUrl());
                break;
            case ILLUME:
                titleText.setText("Illume URL");
                currentRow.urlText.setText(serverConfig.getIllumeBaseUrl());
                break;
            case CATALOG_API:
                titleText.setText("Catalog URL");
                currentRow.urlText.setText(serverConfig.getCatalogBaseUrl());
                break;
        }
    }

    private void showEnvironmentPicker() {
        // The chosen entry only decides prod versus stage. Exactly the prod main URL selects prod,
        // and any other entry selects stage. applyEnvironment then overwrites every row.
        List<String> apiList = serverConfig.getApiUrls();
        final CharSequence[] servers = apiList.toArray(new CharSequence[apiList.size()]);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Server Environment");
        builder.setItems(servers, (ignored, option) -> {
            final String serverBaseUrl = apiList.get(option);
            applyEnvironment(serverBaseUrl.equals("https://merchant.delivery.example/v1"));
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void saveServerUrls() {
        for (ApiEnvironment env : ApiEnvironment.values()) {
            // Relies on showConfirmUrlsDialog having filled serverUrls first, which holds because
            // the only caller is that dialog's OK button.
            final String url = serverUrls[env.getValue()];
            switch (env) {
                case POSTAL_MAIN:
                    serverConfig.setBaseUrl(url);
                    break;
                case WRISTBAND:
                    serverConfig.setWristbandBaseUrl(url);
                    break;
                case KNAPSACK:
                    serverConfig.setKnapsackBaseUrl(url);
                    break;
                case BAZAAR:
                    serverConfig.setBazaarBaseUrl(url);
                    break;
                case EXTEVENTS:
                    serverConfig.setExtEventsBaseUrl(url);
                    break;
                case ILLUME:
                    serverConfig.setIllumeBaseUrl(url);
                    break;
                case CATALOG_API:
                    serverConfig.setCatalogBaseUrl(url);
                    break;
            }
        }

        ((MerchantApplication) getApplication()).rebuildNetworkClients();
        ((MerchantApplication) getApplication()).resetSessionState();
        // Runs after the URLs are stored and the clients are rebuilt. The "Server Switched" text
        // fills LoginManager.logout's email argument, which is passed to analytics when the remote
        // logout succeeds.
        loginManager.logout("Server Switched");
        // Remove any recorded update info.
        updateChecker.clearCachedUpdateConfig();
    }

    @Override
    public void onStateChanged(NetworkMetaData networkState) {
        // A null state shows nothing; only a known disconnected state shows the toast.
        if (networkState != null && !networkState.isConnected()) {
            Toast.makeText(this, getString(R.string.error_check_your_internet), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the confirm dialog instead of closing the screen, and neither dialog button
        // calls finish.
        showConfirmUrlsDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MerchantApplication app = (MerchantApplication) getApplication();
        // Injection must come before bindServerRow and the initial switch states, because both
        // read serverConfig and printerManager.
        app.getAppComponent().inject(this);
        setContentView(R.layout.activity_internal_tools);
        secondaryPrinterSwitch = findViewById(R.id.secondary_printer_switch);
        mockDataSwitch = findViewById(R.id.insights_mock_data_switch);
        prodEnvSwitch = findViewById(R.id.prod_env_switch);
        stageEnvSwitch = findViewById(R.id.stage_env_switch);
        customEnvSwitch = findViewById(R.id.custom_env_switch);
        customEnvContainer = findViewById(R.id.custom_environment_container);
        bindListeners();
        Window window = getWindow();
        // Lets the layout draw under a transparent status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.setStatusBarColor(Color.TRANSPARENT);

        // Both arrays must exist before bindServerRow, showConfirmUrlsDialog and applyEnvironment
        // index into them.
        envRows = new EnvironmentRow[ApiEnvironment.values().length];
        serverUrls = new String[ApiEnvironment.values().length];
        bindServerRow(ApiEnvironment.POSTAL_MAIN, findViewById(R.id.postal_main_host));
        bindServerRow(ApiEnvironment.WRISTBAND, findViewById(R.id.wristband_host));
        bindServerRow(ApiEnvironment.KNAPSACK, findViewById(R.id.knapsack_host));
        bindServerRow(ApiEnvironment.BAZAAR, findViewById(R.id.bazaar_host));
        bindServerRow(ApiEnvironment.EXTEVENTS, findViewById(R.id.extevents_host));
        bindServerRow(ApiEnvironment.ILLUME, findViewById(R.id.illume_host));
        bindServerRow(ApiEnvironment.CATALOG_API, findViewById(R.id.catalog_host));


        secondaryPrinterSwitch.setChecked(printerManager.supportsSecondaryPrinter());
        mockDataSwitch.setChecked(serverConfig.getUseMockInsights());
        // A direct call, so it only hides the host container and changes no switch.
        onCustomEnvToggled(false);
        // Stage is chosen only when the saved main URL equals the stage main URL exactly. Any
        // other value, including a custom host, starts on prod.
        final boolean stageEnv = serverConfig.getBaseUrl().equals("https://merchant-stage.delivery.example/v1");
        prodEnvSwitch.setChecked(!stageEnv);
        stageEnvSwitch.setChecked(stageEnv);
        // Runs again so the rows and the saved flag match the chosen preset even when the
        // setChecked calls above fired no listener. As a result, the rows show preset URLs, not
        // stored custom ones, each time the screen opens.
        applyEnvironment(!stageEnv);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button finishes the screen without the confirm dialog that back shows.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        finish();
        return true;
    }

    /**
     * Holds the two views of one server row: urlText shows the stored or preset URL, and hostInput
     * takes an optional override host.
     */
    public static class EnvironmentRow {
        TextView urlText;
        EditText hostInput;
    }
}
