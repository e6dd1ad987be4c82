/*
 * Shows the images attached to one visit detail in a refreshable vertical list, and lets the user
 * zoom into an image, delete one or take a new photo. onCreate reads the arguments that
 * newInstance packed. onViewCreated then builds the views and wires the listeners. Each call to
 * cargarImagenes builds a new adapter and controller, loading remotely or locally depending on
 * onLine. A photo is taken in two steps: tomarFoto stores the target paths in fields and launches
 * the camera, and onActivityResult reads those fields back to scan the file and insert an image
 * record.
 */
package com.ralviria.seguridadrondam.visita;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralviria.seguridadrondam.R;
import com.ralviria.seguridadrondam.adapter.VisitImageAdapter;
import com.ralviria.seguridadrondam.model.VisitImage;
import com.ralviria.seguridadrondam.loader.VisitDetailController;
import com.ralviria.seguridadrondam.loader.VisitImageController;
import com.ralviria.seguridadrondam.service.AppUtils;
import com.ralviria.seguridadrondam.service.AppConfig;

import java.io.File;
import java.util.ArrayList;

public class VisitaImagenesFragment extends Fragment implements VisitImageAdapter.VisitImageClickListener{
    View vistaRaiz;
    SwipeRefreshLayout refresco;
    RecyclerView grid;
    VisitImageAdapter adaptador;
    /**
     * The same list instance is handed to every adapter that cargarImagenes creates.
     */
    ArrayList<VisitImage> imagenes = new ArrayList();
    VisitImageController presentador;
    private String idVisita;
    private String idRef;
    private String fecha;
    private String visitaRonda;
    private String visitaDetalle;
    /**
     * Boxed and only set when arguments exist, so the fragment must come from newInstance before
     * its view is built, or the unboxing in iniciarVista throws.
     */
    private Boolean onLine;
    AppUtils archivos;
    /**
     * Full local path the camera writes into. It is set by tomarFoto and read again in
     * onActivityResult.
     */
    String rutaArchivo = "";
    String nombreArchivo = "";
    /**
     * Path saved in the image record, built from the base path and the configured image folder
     * instead of the local directory.
     */
    String rutaFoto;
    Uri uriFoto;
    Intent intentCamara;
    AppConfig preferencias = AppConfig.getInstance();
    VisitImage imagen;

    /**
     * The bundle keys here must match the ones onCreate reads back.
     */
    public static VisitaImagenesFragment newInstance(String idVisita, String idRef, String fecha, String visitaRonda, String visitaDetalle, boolean onLine) {
        VisitaImagenesFragment vif = new VisitaImagenesFragment();
        Bundle parametros = new Bundle();
        parametros.putString("IdVisita", idVisita);
        parametros.putString("IdRef", idRef);
        parametros.putString("Fecha", fecha);
        parametros.putString("VisitaRonda", visitaRonda);
        parametros.putString("VisitaDetalle", visitaDetalle);
        parametros.putBoolean("onLine", onLine);
        vif.setArguments(parametros);
        return vif;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragm_visita_imagenes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vistaRaiz = view;
        // Runs before configurarListeners, because the listeners use refresco, which iniciarVista
        // looks up.
        iniciarVista();
        configurarListeners();
    }

    /**
     * Opens a dialog with the image. Without a local Uri, the download URL is fetched from
     * Firebase Storage and loaded with Glide. With one, the file is shown directly.
     */
    private void mostrarZoom(VisitImage item) {
        Context contexto = getContext();

        // Settings the Dialog.
        final Dialog zoomWindow = new Dialog(contexto);

        // Setting content.
        zoomWindow.setContentView(R.layout.zoom_imagen);

        com.google.firebase.storage.FirebaseStorage storage = com.google.firebase.storage.FirebaseStorage.getInstance();

        // Check if is online image or exists, add the image source here.
        if (item.getUri() == null) {
            // Downloader image and show.
            String padre = item.getRutaImagen();
            // Only the first two path segments name the storage folder. For example, rutaImagen
            // "a/b/c.jpg" gives the reference storageUrl + "a/b/", and the child is the image
            // name. A path with fewer than two segments throws here.
            String[] nombres = padre.split("/");
            storage
                    .getReference(preferencias.getStorageUrl() + nombres[0] + File.separator + nombres[1] + File.separator)
                    .child(item.getNombreImagen())
                    .getDownloadUrl()
                    .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // This runs asynchronously after the dialog is already showing, so the
                            // image fills in once the URL arrives.
                            if (uri != null) {
                                com.bumptech.glide.DrawableTypeRequest<String> requestor = com.bumptech.glide.Glide.with(getContext()).load(uri.toString());
                                requestor.placeholder(R.drawable.nocamara);
                                requestor.crossFade();
                                requestor.centerCrop();
                                ImageView visor = (ImageView) zoomWindow.findViewById(R.id.imgZoom);
                                requestor.into(visor);
                            }
                        }
                    });
        } else if (item.getUri() != null) {
            // Show thumbnail image.
            com.bumptech.glide.Glide.clear((ImageView) zoomWindow.findViewById(R.id.imgZoom));
            ((ImageView) zoomWindow.findViewById(R.id.imgZoom)).setImageURI(item.getUri());
        } else {
            // No Image.
            com.bumptech.glide.Glide.clear((ImageView)zoomWindow.findViewById(R.id.imgZoom));
            ((ImageView) zoomWindow.findViewById(R.id.imgZoom)).setImageResource(R.drawable.nocamara);
        }
        // Shown at once, without waiting for any remote download.
        zoomWindow.show();
    }

    /**
     * Deletes the record by id through a context-only controller, then reloads the list.
     */
    private void eliminarImagen(int id) {
        presentador = new VisitImageController(getContext());
        presentador.deleteImage(id);
        cargarImagenes();
    }

    private void configurarListeners() {
        refresco.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                cargarImagenes();
            }
        });
        ((FloatingActionButton) vistaRaiz.findViewById(R.id.fabCamara)).setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                tomarFoto();
            }
        });
    }

    /**
     * The controller receives the grid, refresh layout and adapter, so it drives what the list
     * shows.
     */
    private void cargarImagenes() {
        adaptador = new VisitImageAdapter(imagenes, getActivity(), this);
        presentador = new VisitImageController(getActivity(), grid, refresco, adaptador);
        // Online mode loads by round and detail. Offline mode loads the local list for idRef.
        if(onLine) {
            presentador.loadImages(visitaRonda, visitaDetalle);
        } else {
            presentador.loadImageList(idRef);
        }
        // Recomputed after every load, which overrides the onLine-based visibility set in
        // iniciarVista.
        actualizarBotonCamara();
        TextView ultimaActualizacion = (TextView) vistaRaiz.findViewById(R.id.lblFechaActualizacion);
        ultimaActualizacion.setText(archivos.getUpdateDate());
    }

    /**
     * The camera writes the file at rutaArchivo. Nothing is saved until onActivityResult confirms
     * the capture.
     */
    private void tomarFoto() {
        File imagen;
        try {
            rutaArchivo = archivos.getLocalImageDirectory();
            // If no local directory is available, the method does nothing.
            if (rutaArchivo != null) {
                nombreArchivo = archivos.generateImageName();
                // The directory string is concatenated without a separator, so it must already end
                // with one. For example, "/img/" + "x.jpg" gives "/img/x.jpg".
                rutaArchivo += nombreArchivo;
                rutaFoto = archivos.getBasePath() + File.separator + preferencias.getImageFolder() + File.separator + nombreArchivo;
                imagen = new File(rutaArchivo);
                intentCamara = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                uriFoto = Uri.fromFile(imagen);
                // Above KitKat a FileProvider content Uri replaces the file Uri. The authority
                // must match a provider declared in the manifest.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    uriFoto = FileProvider.getUriForFile(getContext(), "com.ralviria.seguridadrondam.fileprovider", imagen);
                }
                intentCamara.putExtra(MediaStore.EXTRA_OUTPUT,uriFoto);
                // Request code 1 is the value onActivityResult checks for.
                startActivityForResult(intentCamara, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            archivos.errorDialog(e.getMessage() + "(getCamara)", getActivity()).show();
        }
    }

    /**
     * The camera button stays visible only while the visit has unsent details.
     */
    private void actualizarBotonCamara() {
        VisitDetailController presentadorVisita = new VisitDetailController(getContext());
        Boolean estatusCamara = presentadorVisita.hasUnsentDetails(idVisita);

        if (estatusCamara) {
            ((FloatingActionButton) vistaRaiz.findViewById(R.id.fabCamara)).setVisibility(View.VISIBLE);
        } else {
            ((FloatingActionButton) vistaRaiz.findViewById(R.id.fabCamara)).setVisibility(View.GONE);
        }
    }

    private void iniciarVista() {
        archivos = new AppUtils();
        refresco = (SwipeRefreshLayout) vistaRaiz.findViewById(R.id.swipeRefresh);
        grid = (RecyclerView) vistaRaiz.findViewById(R.id.grdDatos);
        // Tells the RecyclerView that item changes do not change its own size.
        grid.setHasFixedSize(true);
        LinearLayoutManager llmg = new LinearLayoutManager(getActivity());
        llmg.setOrientation(LinearLayoutManager.VERTICAL);
        grid.setLayoutManager(llmg);
        com.google.firebase.storage.FirebaseStorage storage = com.google.firebase.storage.FirebaseStorage.getInstance();
        storage.getReference();
        // Initial state: the camera button is hidden online and shown offline.
        if(onLine) {
            ((FloatingActionButton) vistaRaiz.findViewById(R.id.fabCamara)).setVisibility(View.GONE);
        } else {
            ((FloatingActionButton) vistaRaiz.findViewById(R.id.fabCamara)).setVisibility(View.VISIBLE);
        }

        // With no visitor reference, the user is warned, the camera is hidden and no images load.
        // A null idRef would throw here, so newInstance must receive a non-null value.
        if (idRef.isEmpty()) {
            archivos.warningDialog("Debe de seleccionar un visitante antes de grabar la imagen, favor de verificar", getActivity()).show();
            ((FloatingActionButton) vistaRaiz.findViewById(R.id.fabCamara)).setVisibility(View.GONE);
        } else {
            TextView texto = (TextView) vistaRaiz.findViewById(R.id.lblId);
            texto.setText(idRef);
            texto = (TextView) vistaRaiz.findViewById(R.id.lblTituloId);
            texto.setText("Detalle");
            texto = (TextView) vistaRaiz.findViewById(R.id.lblFecha);
            texto.setText(fecha);
            // Images load only after the header labels are filled.
            cargarImagenes();
        }
    }

    /**
     * Integer.valueOf throws NumberFormatException when idRef is not numeric.
     */
    private void guardarImagen() {
        imagen = new VisitImage();
        presentador = new VisitImageController(getContext());
        imagen.setRutaImagen(rutaFoto);
        imagen.setNombreImagen(nombreArchivo);
        // Links the image to its visit detail through the numeric idRef.
        imagen.setIdVisitaDetalle(Integer.valueOf(idRef));
        presentador.insertImage(imagen);
        cargarImagenes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or any other request code saves nothing.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 1)) {
            // The scan only adds the new file to the media store. Its callback just logs, and
            // guardarImagen runs without waiting for it.
            MediaScannerConnection.scanFile(getContext(),
                    new String[] { rutaArchivo }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> Uri = " + uri);
                        }
                    });
            // Relies on the rutaFoto and nombreArchivo values that tomarFoto stored.
            guardarImagen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field stays null.
        if (getArguments() != null) {
            idVisita = getArguments().getString("IdVisita");
            idRef = getArguments().getString("IdRef");
            fecha = getArguments().getString("Fecha");
            visitaRonda = getArguments().getString("VisitaRonda");
            visitaDetalle = getArguments().getString("VisitaDetalle");
            onLine = getArguments().getBoolean("onLine");
        }
    }

    @Override
    public void onItemAction(VisitImageAdapter.ImageViewHolder holder, int position, int action) {
        // Action 1 zooms and action 2 deletes. Action 0 and any other value do nothing. position
        // indexes the items of the latest adapter.
        switch (action) {
            case 0:
                break;
            case 1:
                mostrarZoom(adaptador.items.get(position));
                break;
            case 2:
                eliminarImagen(adaptador.items.get(position).getId());
        }
    }
}
