package com.ralviria.seguridadrondam.service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers: dialogs and messages, dates and keys, field checks and the local photo folders.
 * The loaders extend this class and call its methods directly; the other files use new AppUtils().
 */
public class AppUtils {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /** The app's folder under external storage; also the first segment of stored visit paths. */
    private static final String BASE_FOLDER = "SeguridadRondas";

    /** Folder of patrol photos, under BASE_FOLDER. */
    private static final String PHOTO_FOLDER = "Rondas";

    public AppUtils() {

    }

    // Dialogs and messages.

    private AlertDialog buildDialog(String title, String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Aceptar", null);
        return builder.create();
    }

    public AlertDialog createMessageDialog(String message, Context context) {
        return buildDialog("Mensaje", message, context);
    }

    public AlertDialog createInformDialog(String message, Context context) {
        return buildDialog("Información", message, context);
    }

    public AlertDialog buildAlert(String message, Context context) {
        return buildDialog("Alerta", message, context);
    }

    public AlertDialog errorDialog(String message, Context context) {
        return buildDialog("Error", message, context);
    }

    public AlertDialog warningDialog(String message, Context context) {
        return buildDialog("Advertencia", message, context);
    }

    public void showSnackbar(String message, Activity activity) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /** A Context that is not an Activity has no view to hold a Snackbar, so a Toast is shown. */
    public void showSnackbar(String message, Context context) {
        if (context instanceof Activity) {
            showSnackbar(message, (Activity) context);
        } else {
            showToast(message, context);
        }
    }

    /** Shows the toast and also returns it. */
    public Toast showToast(String message, Context context) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    // Dates and keys.

    public String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public String getUpdateDate() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    /** Token sent with every SOAP call: today's date. */
    public String buildDateKey() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Lowercase hex MD5 of the UTF-8 text. */
    public String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /** The first four-digit group of a date text, e.g. "2019" of "2019-05-12 10:00:00". */
    public String extractYear(String fecha) {
        Matcher matcher = Pattern.compile("\\d{4}").matcher(fecha);
        if (matcher.find())
            return matcher.group();
        return getYear();
    }

    /** Text before the first separator, or the whole text when there is none. */
    public String splitBefore(String text, String separator) {
        int index = text.indexOf(separator);
        if (index < 0)
            return text;
        return text.substring(0, index);
    }

    /** Text after the first separator, or the whole text when there is none. */
    public String splitAfter(String text, String separator) {
        int index = text.indexOf(separator);
        if (index < 0)
            return text;
        return text.substring(index + separator.length());
    }

    // Device and fields.

    public boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    /** True when the field is empty; the field then shows an error. */
    public boolean validateRequired(EditText field) {
        if (isEmpty(field)) {
            field.setError("Campo requerido");
            return true;
        }
        field.setError(null);
        return false;
    }

    public boolean isEmpty(EditText field) {
        return field.getText().toString().trim().isEmpty();
    }

    public String getVersionString(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    // Files.

    /** Uri of the file, or null when the file does not exist. */
    public Uri fileToUri(String path, Activity activity) {
        File file = new File(path);
        if (!file.exists())
            return null;
        return Uri.fromFile(file);
    }

    /** Folder under external storage for a relative path. */
    private File folder(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath);
    }

    /** Folder of patrol photos, created on demand, ending in a separator. */
    public String getPhotoDirectory() {
        File dir = folder(getBasePath() + File.separator + PHOTO_FOLDER);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Folder of visit photos, created on demand, ending in a separator. It is the folder the
     * camera writes into (getLocalImageDirectory), so stored image names resolve against it.
     */
    public String getVisitasDirectory() {
        File dir = folder(getBasePath() + File.separator + AppConfig.getInstance().getImageFolder());
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Folder the camera writes visit photos into: external storage + getBasePath() + the image
     * folder, ending in a separator. Null when the folder cannot be made, and then no camera is
     * started.
     */
    public String getLocalImageDirectory() {
        File dir = folder(getBasePath() + File.separator + AppConfig.getInstance().getImageFolder());
        if (!dir.exists() && !dir.mkdirs())
            return null;
        return dir.getAbsolutePath() + File.separator;
    }

    public String generateImageName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    /**
     * One relative segment with no separator. Stored visit paths are
     * getBasePath() + "/" + image folder + "/" + name, and are split on "/" to read the first two
     * parts back.
     */
    public String getBasePath() {
        return BASE_FOLDER;
    }
}
