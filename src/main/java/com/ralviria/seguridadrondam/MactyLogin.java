/*
 * Signs a user in against the remote service and sends them to the home screen that matches their
 * role. A login runs in LoginTask, either from the button or at startup when a remembered login
 * exists. onLoginSuccess parses its response, saves the user in the "Login" preferences, reads the
 * Firebase token and device id, and starts RegisterTokenTask. handleTokenResponse takes that
 * task's response, stores the token pair in the "TokenApi" preferences and calls goToHome. Both
 * tasks take their inputs from, and leave their outputs in, the session object from
 * AppConfig.getInstance() rather than AsyncTask parameters or results.
 */
package com.ralviria.seguridadrondam;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ralviria.seguridadrondam.service.AppConfig;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.RondaService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MactyLogin extends AppCompatActivity {
    // Login variables
    Button loginButton;
    EditText userField;
    EditText passwordField;
    TextView versionLabel;
    /**
     * Holds the request inputs (user, identificacion, token, method name) and the last server
     * response; the tasks and handlers read and write it instead of passing arguments to each
     * other.
     */
    AppConfig session = AppConfig.getInstance();
    RondaService apiClient = new RondaService();
    AppUtils utils = new AppUtils();
    //Para recuperar valores
    SharedPreferences loginPrefs;
    SharedPreferences tokenPrefs;
    // Para asynchtask
    LoginTask loginTask;
    RegisterTokenTask registerTask;
    Intent nextIntent;
    /**
     * fcmToken and deviceId are filled by fetchFcmToken and must be set before RegisterTokenTask
     * runs, since its background call and handleTokenResponse both read them.
     */
    String fcmToken;
    String deviceId;
    /**
     * Reused for whichever response was parsed last, the login one or the token-registration one.
     */
    JSONArray usersArray;
    JSONObject userObject;

    /**
     * Copies the session's user fields into the "Login" preferences so restoreSession can rebuild
     * them on the next start; commit writes synchronously, so the values are stored before the
     * token step begins.
     */
    private void saveSession() {
        try {
            //Shred preferencia editor
            SharedPreferences.Editor editor = loginPrefs.edit();
            editor.putString("usuario", session.getUsuario());
            editor.putString("identificacion", session.getIdentificacion());
            editor.putString("idusuario", session.getIdUsuario());
            editor.putString("iniciales", session.getIniciales());
            editor.putString("idrol", session.getIdRol());
            editor.putString("nombre", session.getNombre());
            editor.putBoolean("recordar", session.isRememberLogin());
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            utils.createInformDialog(e.getMessage(), this).show();
        }
    }

    /**
     * Clearing the response first keeps the login response from being read later as the
     * token-registration result.
     */
    private void registerToken() {
        //Actualizar token del usuario interno apk
        session.setResponse("");
        session.setMethodName("SetUsuarioToken");
        registerTask = new RegisterTokenTask();
        registerTask.execute();
    }

    /**
     * Checks the user field first and stops there if validateRequired reports it missing, so the
     * password field is only checked once the user field passes; returns true only when neither
     * check reports missing.
     */
    private boolean validateFields() {
        //Validar Usuario(Identifiacion)
        boolean missing = utils.validateRequired((EditText) findViewById(R.id.txtEmpleado));
        if (missing) {
            return false;
        }
        //Validar Contraseña
        missing = utils.validateRequired((EditText) findViewById(R.id.txtContraseña));
        if (missing) {
            return false;
        }
        return true;
    }

    /**
     * Loads both field values and a fresh request token into the session and starts LoginTask;
     * nothing is sent if validation fails.
     */
    private void attemptLogin() {
        //Condicion Validar version del sdk
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // Runs only on API 19 (KitKat) and below, and its result does not stop the login.
            utils.checkPlayServices(this);
        }
        if (validateFields()) {
            session.setUsuario(userField.getText().toString());
            // The password field's text is kept under identificacion, the same key saveSession
            // persists and onCreate puts back into passwordField.
            session.setIdentificacion(passwordField.getText().toString());
            // A new token from buildDateKey is made on each attempt and reused by the
            // token-registration call that follows.
            session.setToken(utils.buildDateKey());
            // Set unconditionally, so every successful login is saved with recordar true and the
            // next start logs in automatically.
            session.setRememberLogin(true);
            // Cleared before the task runs so LoginTask.onPostExecute judges only the answer to
            // this request.
            session.setResponse("");
            session.setMethodName("Login");
            loginTask = new LoginTask();
            loginTask.execute();
        }
    }

    /**
     * Roles "1" and "2" go to MactyPrincipal; any other value, for example "3" or the empty string
     * restoreSession falls back to, goes to MactyDetalle. finish removes the login screen so Back
     * does not return to it.
     */
    private void goToHome() {
        if (session.getIdRol().equals("1") || session.getIdRol().equals("2")) {
            nextIntent = new Intent().setClass(this, MactyPrincipal.class);
        } else {
            nextIntent = new Intent().setClass(this, MactyDetalle.class);
        }
        startActivity(nextIntent);
        finish();
    }

    /**
     * Navigates home whether or not registration succeeded; only a JSONException stops here with a
     * dialog and leaves the user on the login screen.
     */
    private void handleTokenResponse() {
        try {
            if (session.getResponse() != "") {
                usersArray = new JSONArray(session.getResponse());
                userObject = usersArray.getJSONObject(0);
                // The first element's "Id" equal to "1" counts as registered, and only then is the
                // token and device id pair saved.
                if (userObject.getString("Id").equals("1")) {
                    SharedPreferences.Editor editor = tokenPrefs.edit();
                    editor.putString("token", fcmToken);
                    editor.putString("dispositivo", deviceId);
                    editor.commit();
                } else {
                    utils.showSnackbar("Token (FCM) no registrado, favor de verificar...", this);
                }
                goToHome();
            } else {
                utils.showSnackbar("Token (FCM) no registrado, favor de verificar...", this);
                goToHome();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            utils.createInformDialog(e.getMessage(), this).show();
        }
    }

    private void setupListeners() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so a manual login does not carry a user id taken from an earlier launch
                // intent.
                session.setListedUserId("");
                attemptLogin();
            }
        });
    }

    private void bindViews() {
        loginButton = (Button) findViewById(R.id.btnIngreso);
        userField = (EditText) findViewById(R.id.txtEmpleado);
        passwordField = (EditText) findViewById(R.id.txtContraseña);
        versionLabel = (TextView) findViewById(R.id.lblVersion);
        // Both preference files are also opened by MactyPrincipal, whose logout clears the same
        // keys.
        loginPrefs = getSharedPreferences("Login", Context.MODE_PRIVATE);
        tokenPrefs = getSharedPreferences("TokenApi", Context.MODE_PRIVATE);
    }

    /**
     * Copies the optional "IdUsuario" extra into the session, storing null when extras exist
     * without that key, then logs in with whatever the fields hold.
     */
    private void loadUserFromIntent() {
        session.setListedUserId("");
        Bundle b = getIntent().getExtras();
        if (b != null) {
            String idUsuario = (String) b.get("IdUsuario");
            session.setListedUserId(idUsuario);
        }
        attemptLogin();
    }

    /**
     * Missing keys fall back to empty strings and recordar to false, so a first start leaves the
     * session empty and onCreate skips auto-login.
     */
    private void restoreSession() {
        try {
            session.setUsuario(loginPrefs.getString("usuario", ""));
            session.setIdentificacion(loginPrefs.getString("identificacion", ""));
            session.setIdUsuario(loginPrefs.getString("idusuario", ""));
            session.setIniciales(loginPrefs.getString("iniciales", ""));
            session.setIdRol(loginPrefs.getString("idrol", ""));
            session.setNombre(loginPrefs.getString("nombre", ""));
            session.setRememberLogin(loginPrefs.getBoolean("recordar", false));
        } catch (Exception e) {
            e.printStackTrace();
            utils.createInformDialog(e.getMessage(), this).show();
        }
    }

    /**
     * Reads the Firebase token and ANDROID_ID into fields used by RegisterTokenTask; a failure
     * shows a dialog, but onLoginSuccess still calls registerToken afterwards.
     */
    private void fetchFcmToken() {
        try {
            fcmToken = FirebaseInstanceId.getInstance().getToken();
            deviceId = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            utils.createInformDialog(e.getMessage(), this).show();
        }
    }

    /**
     * Asks for storage, camera and coarse location, each under its own request code (1, 2, 4) that
     * onRequestPermissionsResult switches on.
     */
    private void requestPermissions() {
        //Permisos de escritura, camara y ubicacion
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int locationPermission = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION);
        // Condiciones para que se muestra las ventanas de dialogo
        if (storagePermission != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.CAMERA},
                    2);
        }
        if (locationPermission != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},4);
        }
        // PERMISSION_DENIED is the only result other than PERMISSION_GRANTED, so these checks
        // request every missing permission again, including those skipped above because a
        // rationale should be shown.
        if (storagePermission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
        if (cameraPermission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.CAMERA},
                    2);
        }
        if (locationPermission == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.macty_login);
        //Orientacion de vista
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setTitle("");
        getSupportActionBar().hide();
        // bindViews must run first, because setupListeners and restoreSession use the button and
        // the preference objects it assigns.
        bindViews();
        setupListeners();
        requestPermissions();
        restoreSession();
        // The stored values are put back into the fields because attemptLogin validates and reads
        // the fields, not the session.
        if (session.isRememberLogin()) {
            userField.setText(session.getUsuario());
            passwordField.setText(session.getIdentificacion());
            loadUserFromIntent();
        }
        versionLabel.setText(utils.getVersionString(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) keeps onPostExecute from running, so no dialog or navigation is attempted
        // on a destroyed activity.
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        if (registerTask != null) {
            registerTask.cancel(true);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish is called before the default handling, which also finishes the activity on Back.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A grant calls requestPermissions again so the next missing permission is asked
                // for; a denial only shows a snackbar.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                } else {
                    utils.showSnackbar("El Permiso de Escritura en memoria es requerida", this);
                }
                return;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                } else {
                    utils.showSnackbar("El Permiso de Camara es requerida", this);
                }
                return;
            }
            case 3: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                } else {
                    utils.showSnackbar("El Permiso de Internet es requerida", this);
                }
                return;
            }
            case 4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                } else {
                    utils.showSnackbar("El Permiso de GPS es requerida", this);
                }
                return;

            }
        }
    }

    /**
     * Takes the first object of the login response's JSON array, for example
     * [{"idUsuario":"7","Iniciales":"AB","idRol":"2","Nombre":"..."}], and fills the session. The
     * order matters: saveSession persists these fields, and registerToken needs the values
     * fetchFcmToken sets.
     */
    public void onLoginSuccess() {
        try {
            usersArray = new JSONArray(session.getResponse());
            userObject = usersArray.getJSONObject(0);
            session.setIdUsuario(userObject.getString("idUsuario"));
            session.setIniciales(userObject.getString("Iniciales"));
            session.setIdRol(userObject.getString("idRol"));
            session.setNombre(userObject.getString("Nombre"));
            saveSession();
            fetchFcmToken();
            registerToken();
        } catch (JSONException e) {
            // A missing key or a malformed response stops the chain here: nothing is saved and no
            // navigation happens.
            e.printStackTrace();
            utils.createInformDialog(e.getMessage(), this).show();
        }
    }

    /**
     * Runs the token registration call off the UI thread behind a progress dialog, then hands off
     * to handleTokenResponse on the UI thread.
     */
    private class RegisterTokenTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(String... params) {
            Log.i(session.getApkVersionPrefix(), "doInBackGround");
            try {
                // Passes the same request token LoginTask used; exceptions are only logged, so
                // onPostExecute still runs and decides from the session response.
                apiClient.setUsuarioToken(session.getUsuario(), session.getIdentificacion(), fcmToken, deviceId, session.getToken());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(session.getApkVersionPrefix(), "doInBackground", e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate and not cancelable, so the user cannot interact until the call
            // returns.
            progressDialog = ProgressDialog.show(MactyLogin.this, "Ingresando", "Espere...", true, false);
        }

        @Override
        protected void onPostExecute(Void arg) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            handleTokenResponse();
        }
    }

    private class LoginTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(String... params) {
            Log.i(session.getApkVersionPrefix(), "doInBackGround");
            try {
                // Exceptions are only logged, and onPostExecute decides from the session response
                // either way.
                apiClient.login(session.getUsuario(), session.getIdentificacion(), session.getToken());
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(session.getApkVersionPrefix(), "doInBackground", e);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MactyLogin.this, "Ingresando", "Espere...", true, false);
        }

        @Override
        protected void onPostExecute(Void arg) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // The response held in the session after the call picks the branch: onLoginSuccess
            // parses it, or else the invalid-credentials dialog is shown and the user stays on
            // this screen.
            if (session.getResponse() != "") {
                onLoginSuccess();
            } else {
                utils.createInformDialog("Usuario/Contraseña Incorrectos o no cuenta con accesos, favor de verificar.", MactyLogin.this).show();
            }
        }
    }
}
