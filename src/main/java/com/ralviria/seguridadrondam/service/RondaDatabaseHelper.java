/*
 * Stores house visits, the visitors in each visit, their photos, the house-resident lookups and
 * several code catalogs in a local SQLite file, and reads them back as model objects, code lists,
 * flags or JSON text. Records are linked by local ids: a detail row's IdRef holds its visit's Id,
 * and an image row's IdRef holds its detail's Id. A second id column on each of these tables
 * (VisitaRonda, VisitaDetalleRonda, IdImagenVisitaRonda) starts as zero and is filled in later
 * through the update methods. The has… and …Json methods pick out rows where that column is still
 * zero or NULL, so a caller can read what still lacks one and then write the ids back. Each data
 * method opens the database with getWritableDatabase and closes it before returning, and every
 * call overwrites the shared fields db and sql.
 */
package com.ralviria.seguridadrondam.service;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.EditText;

import com.ralviria.seguridadrondam.model.ChoiceOption;
import com.ralviria.seguridadrondam.model.ReportItem;
import com.ralviria.seguridadrondam.model.Visit;
import com.ralviria.seguridadrondam.model.VisitDetail;
import com.ralviria.seguridadrondam.model.VisitImage;
import com.ralviria.seguridadrondam.model.VisitorRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RondaDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Holds the SQL text the current method is building. Each method resets it before use, and no
	 * method relies on the value a previous call left here.
	 */
	private String sql;
	/**
	 * Handle opened by the current method and closed by that same method before it returns, so no
	 * open database is kept between calls.
	 */
	private SQLiteDatabase db;
	
	/**
	 * The name and version arguments are not passed on: the helper always opens seguridad.db at
	 * schema version 4, and the factory is the only caller value forwarded. Moving a device from a
	 * lower version to 4 runs onUpgrade, and a fresh install runs onCreate.
	 */
	public RondaDatabaseHelper(Context aContext, String name,
							   SQLiteDatabase.CursorFactory factory, int version) {
		super(aContext, "seguridad.db", factory, 4);
	}

	/**
	 * Builds the whole schema for a new file. Each table is dropped first, so a repeated run
	 * recreates every table empty instead of failing on an existing one. Every table gets an
	 * AUTOINCREMENT Id that the other tables and the update methods refer to as the local row id.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(" DROP TABLE IF EXISTS tblRonda");
		db.execSQL(" DROP TABLE IF EXISTS tblVisitaRonda");
		db.execSQL(" DROP TABLE IF EXISTS tblVisitaDetalleRonda");
		db.execSQL(" DROP TABLE IF EXISTS tblImagenVisitaRonda");
		

		sql = "";
		sql = " CREATE TABLE tblRonda ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,IdTipoDeReporte TEXT";
		sql = sql + " ,IdRonda TEXT";
		sql = sql + " ,Fecha TEXT";
		sql = sql + " ,Finca TEXT";
		sql = sql + " ,Lote TEXT";
		sql = sql + " ,CentroDeCosto TEXT";
		sql = sql + " ,IdVerificado TEXT";
		sql = sql + " ,Descripcion TEXT";
		sql = sql + " ,PatrulleroAux TEXT";
		sql = sql + " ,CodigoOperador TEXT";
		sql = sql + " ,NombreImagen TEXT";
		sql = sql + " ,Latitud TEXT";
		sql = sql + " ,Longitud TEXT";
		sql = sql + " ,Kilometros TEXT";
		sql = sql + " ,Zona TEXT";
		// IdAsignacionRonda and Transferido start at 0 when an insert does not supply them.
		sql = sql + " ,IdAsignacionRonda INTEGER DEFAULT 0";
		sql = sql + " ,Transferido INTEGER DEFAULT 0";		
		sql = sql + " )";
		db.execSQL(sql);
		
		sql = "";
		sql = " CREATE TABLE tblVisitaRonda ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		// VisitaRonda defaults to 0. updateVisitaRondaCount later writes the second id into this
		// column, keyed on the local Id.
		sql = sql + " ,VisitaRonda  INTEGER DEFAULT 0 ";
		sql = sql + " ,Fecha TEXT ";
		sql = sql + " ,IdCasasFincaSanDiego  INTEGER ";
		sql = sql + " ,IdCasaHabitanteDetalle  INTEGER ";
		sql = sql + " ,IdTipoAnuncioVisita  INTEGER ";
		sql = sql + " ,TipoVisita  INTEGER ";
		sql = sql + " ,IdTipoVisitaRonda  INTEGER ";
		sql = sql + " ,FechaIN  TEXT ";
		sql = sql + " ,FechaOUT  TEXT ";
		sql = sql + " ,Observaciones  TEXT ";
		sql = sql + " )";
		db.execSQL(sql);
		
		sql = "";
		sql = " CREATE TABLE tblVisitaDetalleRonda ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		// VisitaDetalleRonda defaults to 0, which hasDetalleSinVisita and getVisitaDetalleJson
		// treat the same as NULL through IFNULL when finding detail rows that still lack this id.
		sql = sql + " ,VisitaDetalleRonda  INTEGER DEFAULT 0 ";
		sql = sql + " ,VisitaRonda  INTEGER DEFAULT 0 ";
		sql = sql + " ,NombreVisitante TEXT ";
		sql = sql + " ,DPI  TEXT ";
		sql = sql + " ,PlacaVehiculo  TEXT ";
		sql = sql + " ,CorrelativoEntregado  INTEGER ";
		sql = sql + " ,Observaciones  TEXT ";
		// IdRef stores the local Id of the tblVisitaRonda row this visitor belongs to. Every
		// detail query filters on it.
		sql = sql + " ,IdRef  INTEGER ";
		sql = sql + " )";
		db.execSQL(sql);
		
		sql = "";
		sql = " CREATE TABLE tblImagenVisitaRonda ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		// IdImagenVisitaRonda stays 0 until updateImagenRondaId sets it. hasImagenesSinId and
		// getImagenesJson select images where it is still 0 or NULL.
		sql = sql + " ,IdImagenVisitaRonda  INTEGER DEFAULT 0 ";
		sql = sql + " ,VisitaDetalleRonda  INTEGER  DEFAULT 0 ";
		sql = sql + " ,NombreImagenVisita TEXT ";
		sql = sql + " ,RutaImagen  TEXT ";
		// IdRef stores the local Id of the tblVisitaDetalleRonda row the image belongs to. The
		// joined image queries match b.IdRef = a.Id on it.
		sql = sql + " ,IdRef  INTEGER ";
		sql = sql + " )";
		db.execSQL(sql);
		
		/**
		 * 
		 * listas de valor 
		 * 
		 */
		db.execSQL(" DROP TABLE IF EXISTS tbltipodereporte");
		// The lookup tables are dropped the same way before being recreated, so a fresh schema
		// always starts with empty catalogs that insertCatalogo must fill.
		db.execSQL(" DROP TABLE IF EXISTS tblubicacionreporte");
		db.execSQL(" DROP TABLE IF EXISTS tblpatrulleros");
		
		db.execSQL(" DROP TABLE IF EXISTS tblCasaResponsable");
		db.execSQL(" DROP TABLE IF EXISTS tblCasaResponsableDetalle");
		db.execSQL(" DROP TABLE IF EXISTS tblTipoAnuncioVisita");
		db.execSQL(" DROP TABLE IF EXISTS tblTipoVisita");
		db.execSQL(" DROP TABLE IF EXISTS tblTipoVisitaDetalle");
		
		
		// Catalog tables share a shape: a code column, a Descripcion, and usually a third column.
		// listCatalogo reads these back as Codigo, Descripcion and Marcador, and insertCatalogo
		// writes them from getCode and getMarker.
		sql = "";
		sql = " CREATE TABLE tbltipodereporte ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,TipoDeReporte INTEGER";
		sql = sql + " ,Descripcion TEXT";
		sql = sql + " ,Imagen INTEGER";
		sql = sql + " )";
		db.execSQL(sql);
		
		sql = "";
		sql = " CREATE TABLE tblubicacionreporte ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,Ubicacion TEXT";
		sql = sql + " ,Descripcion TEXT";
		sql = sql + " ,Zona TEXT";
		sql = sql + " )";
		db.execSQL(sql);

		sql = "";
		sql = " CREATE TABLE tblpatrulleros ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,NumeroDeEmpleado TEXT";
		sql = sql + " ,Descripcion TEXT";
		sql = sql + " ,Usuario TEXT";
		sql = sql + " )";
		db.execSQL(sql);


		sql = "";
		// IdResponsable is the key that listVisitas joins tblVisitaRonda.IdCasasFincaSanDiego
		// against, and the filter used by listCasaResponsable.
		sql = " CREATE TABLE tblCasaResponsable ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,IdResponsable  INTEGER ";
		sql = sql + " ,NumeroDeEmpleado TEXT";
		sql = sql + " ,DPI TEXT";
		sql = sql + " ,Nombre TEXT";
		sql = sql + " ,Sector TEXT";
		sql = sql + " ,NumeroDeCasa TEXT";
		sql = sql + " ,Telefono TEXT";

		sql = sql + " )";
		db.execSQL(sql);

		sql = "";
		// IdResponsable groups detail rows under a tblCasaResponsable entry for listCatalogo
		// option 5. IdDetalle is what tblVisitaRonda.IdCasaHabitanteDetalle joins against in
		// listVisitas.
		sql = " CREATE TABLE tblCasaResponsableDetalle ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,IdDetalle  INTEGER ";
		sql = sql + " ,IdResponsable INTEGER ";
		sql = sql + " ,Nombre TEXT";
		sql = sql + " ,DPI TEXT";
		sql = sql + " ,Celular TEXT";
		sql = sql + " )";
		db.execSQL(sql);

		sql = "";
		sql = " CREATE TABLE tblTipoAnuncioVisita ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,IdTipoAnuncioVisita  INTEGER ";
		sql = sql + " ,Descripcion TEXT ";
		sql = sql + " )";
		db.execSQL(sql);

		sql = "";
		sql = " CREATE TABLE tblTipoVisita ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,TipoVisita  INTEGER ";
		sql = sql + " ,Descripcion TEXT ";
		sql = sql + " ,Imagen INTEGER ";
		sql = sql + " )";
		db.execSQL(sql);

		sql = "";
		// TipoVisita links each row to a tblTipoVisita code, and listCatalogo option 8 filters on
		// it when given an extra value.
		sql = " CREATE TABLE tblTipoVisitaDetalle ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,IdTipoVisitaRonda  INTEGER ";
		sql = sql + " ,Descripcion TEXT ";
		sql = sql + " ,TipoVisita  INTEGER ";
		sql = sql + " )";
		db.execSQL(sql);

	}
	/**
	 * Drops and recreates only the house-resident tables, the visit-type catalogs and the three
	 * visit tables, so every stored visit, visitor and image row is lost on upgrade. tblRonda,
	 * tbltipodereporte, tblubicacionreporte and tblpatrulleros are left untouched, keeping both
	 * their rows and their columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  {

		db.execSQL(" DROP TABLE IF EXISTS tblCasaResponsable");
		db.execSQL(" DROP TABLE IF EXISTS tblCasaResponsableDetalle");
		db.execSQL(" DROP TABLE IF EXISTS tblTipoAnuncioVisita");
		db.execSQL(" DROP TABLE IF EXISTS tblTipoVisita");
		db.execSQL(" DROP TABLE IF EXISTS tblTipoVisitaDetalle");
		
		db.execSQL(" DROP TABLE IF EXISTS tblVisitaRonda");
		db.execSQL(" DROP TABLE IF EXISTS tblVisitaDetalleRonda");
		db.execSQL(" DROP TABLE IF EXISTS tblImagenVisitaRonda");
		
		
		// Same column set as in onCreate, so code reading these tables sees one layout whichever
		// path created them.
		sql = "";
		sql = " CREATE TABLE tblCasaResponsable ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,IdResponsable  INTEGER ";
		sql = sql + " ,NumeroDeEmpleado TEXT";
		sql = sql + " ,DPI TEXT";
		sql = sql + " ,Nombre TEXT";
		sql = sql + " ,Sector TEXT";
		sql = sql + " ,NumeroDeCasa TEXT";
		sql = sql + " ,Telefono TEXT";

		sql = sql + " )";
		db.execSQL(sql);

		sql = "";
		sql = " CREATE TABLE tblCasaResponsableDetalle ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,IdDetalle  INTEGER ";
		sql = sql + " ,IdResponsable INTEGER ";
		sql = sql + " ,Nombre TEXT";
		sql = sql + " ,DPI TEXT";
		sql = sql + " ,Celular TEXT";
		sql = sql + " )";
		db.execSQL(sql);

		sql = "";
		sql = " CREATE TABLE tblTipoAnuncioVisita ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,IdTipoAnuncioVisita  INTEGER ";
		sql = sql + " ,Descripcion TEXT ";
		sql = sql + " )";
		db.execSQL(sql);

		sql = "";
		sql = " CREATE TABLE tblTipoVisita ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,TipoVisita  INTEGER ";
		sql = sql + " ,Descripcion TEXT ";
		sql = sql + " ,Imagen INTEGER ";
		sql = sql + " )";
		db.execSQL(sql);

		sql = "";
		sql = " CREATE TABLE tblTipoVisitaDetalle ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,IdTipoVisitaRonda  INTEGER ";
		sql = sql + " ,Descripcion TEXT ";
		sql = sql + " ,TipoVisita  INTEGER ";
		sql = sql + " )";
		db.execSQL(sql);

		
		// Matches the onCreate layout for tblVisitaRonda, including the VisitaRonda default of 0.
		sql = "";
		sql = " CREATE TABLE tblVisitaRonda ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,VisitaRonda  INTEGER DEFAULT 0 ";
		sql = sql + " ,Fecha TEXT ";
		sql = sql + " ,IdCasasFincaSanDiego  INTEGER ";
		sql = sql + " ,IdCasaHabitanteDetalle  INTEGER ";
		sql = sql + " ,IdTipoAnuncioVisita  INTEGER ";
		sql = sql + " ,TipoVisita  INTEGER ";
		sql = sql + " ,IdTipoVisitaRonda  INTEGER ";
		sql = sql + " ,FechaIN  TEXT ";
		sql = sql + " ,FechaOUT  TEXT ";
		sql = sql + " ,Observaciones  TEXT ";
		sql = sql + " )";
		db.execSQL(sql);
		
		sql = "";
		sql = " CREATE TABLE tblVisitaDetalleRonda ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,VisitaDetalleRonda  INTEGER  DEFAULT 0 ";
		// Unlike onCreate, VisitaRonda has no DEFAULT here. insertVisitaDetalleRonda always
		// supplies a value, so the two layouts behave the same for rows it inserts.
		sql = sql + " ,VisitaRonda  INTEGER ";
		sql = sql + " ,NombreVisitante TEXT ";
		sql = sql + " ,DPI  TEXT ";
		sql = sql + " ,PlacaVehiculo  TEXT ";
		sql = sql + " ,CorrelativoEntregado  INTEGER ";
		sql = sql + " ,Observaciones  TEXT ";
		sql = sql + " ,IdRef  INTEGER ";
		sql = sql + " )";
		db.execSQL(sql);
		
		sql = "";
		sql = " CREATE TABLE tblImagenVisitaRonda ( ";
		sql = sql + " Id INTEGER PRIMARY KEY AUTOINCREMENT ";
		sql = sql + " ,IdImagenVisitaRonda  INTEGER DEFAULT 0 ";
		// VisitaDetalleRonda has no DEFAULT here either. insertImagenVisitaRonda always supplies a
		// value for it.
		sql = sql + " ,VisitaDetalleRonda  INTEGER ";
		sql = sql + " ,NombreImagenVisita TEXT ";
		sql = sql + " ,RutaImagen  TEXT ";
		sql = sql + " ,IdRef  INTEGER ";
		sql = sql + " )";
		db.execSQL(sql);
		

	}

	/**
	 * Adds one house-resident row built from the record's getters, then returns the new row id
	 * narrowed to int. SQLiteDatabase.insert returns -1 when the insert fails, and that value
	 * comes back unchanged.
	 */
	public int insertCasaResponsable(VisitorRecord aRecord) {

		int intResult;
		long lReturn;
		ContentValues valores = new ContentValues();
		valores.put("IdResponsable", aRecord.getIdResponsable());
		valores.put("NumeroDeEmpleado", aRecord.getNumeroDeEmpleado());
		valores.put("DPI", aRecord.getDpi());
		valores.put("Nombre", aRecord.getNombre());
		valores.put("Sector", aRecord.getSector());
		valores.put("NumeroDeCasa", aRecord.getNumeroDeCasa());
		valores.put("Telefono", aRecord.getTelefono());
		db = this.getWritableDatabase();
		lReturn = db.insert("tblCasaResponsable", null, valores);
		db.close();
		// The long row id is cast to int. For ids within int range this keeps the value, for
		// example 42 stays 42.
		intResult = (int) lReturn;
		return intResult;

	}

	/**
	 * Adds one resident-detail row under the IdResponsable given by the record and returns its row
	 * id as int, or -1 on failure.
	 */
	public int insertCasaResponsableDetalle(ChoiceOption aRecord) {

		int intResult;
		long lReturn;
		ContentValues valores = new ContentValues();
		valores.put("IdDetalle",  aRecord.getIdDetalle());
		valores.put("IdResponsable",  aRecord.getIdResponsable());
		valores.put("Nombre", aRecord.getNombre());
		valores.put("DPI", aRecord.getDpi());
		valores.put("Celular", aRecord.getCelular());

		db = this.getWritableDatabase();
		lReturn = db.insert("tblCasaResponsableDetalle", null, valores);
		db.close();
		intResult = (int) lReturn;
		return intResult;

	}

	
	/**
	 * Adds a visit and returns its local Id as int, or -1 if the insert fails. That Id is what
	 * detail rows later store in IdRef and what the update and list methods take as their key.
	 */
	public int insertVisitaRonda(Visit aRecord) {

		int intResult;
		long lReturn;
		
		ContentValues valores = new ContentValues();
		valores.put("VisitaRonda", aRecord.getVisitaRonda());
		valores.put("Fecha", aRecord.getFecha() );
		// The model's responsable id goes into IdCasasFincaSanDiego, and its responsable-detail id
		// into IdCasaHabitanteDetalle. listVisitas joins these two columns to
		// tblCasaResponsable.IdResponsable and tblCasaResponsableDetalle.IdDetalle.
		valores.put("IdCasasFincaSanDiego", aRecord.getIdResponsable() );
		valores.put("IdCasaHabitanteDetalle", aRecord.getIdResponsableDetalle() );
		valores.put("IdTipoAnuncioVisita", aRecord.getIdTipoAnuncioVisita() );
		valores.put("TipoVisita", aRecord.getTipoVisita() );
		valores.put("IdTipoVisitaRonda", aRecord.getIdTipoVisitaRonda() );
		// FechaIN is written even if the model value is null. isVisitaPendiente treats a NULL
		// FechaIN as still open.
		valores.put("FechaIN", aRecord.getFechaIn() );
		valores.put("FechaOUT", aRecord.getFechaOut() );
		valores.put("Observaciones", aRecord.getObservaciones() );
		
		db = this.getWritableDatabase();
		lReturn = db.insert("tblVisitaRonda", null, valores);
		db.close();
		
		intResult = (int) lReturn;
		return intResult;

	}
	
	/**
	 * Adds one visitor row and returns its local Id as int, or -1 on failure. Images for this
	 * visitor must be inserted with this Id as their IdRef.
	 */
	public int insertVisitaDetalleRonda(VisitDetail aRecord) {

		int intResult;
		long lReturn;
		ContentValues valores = new ContentValues();
		
		valores.put("VisitaDetalleRonda", aRecord.getVisitaDetalleRonda() );
		valores.put("VisitaRonda", aRecord.getVisitaRonda() );
		valores.put("NombreVisitante", aRecord.getVisitorName() );
		valores.put("DPI", aRecord.getDpi() );
		valores.put("PlacaVehiculo", aRecord.getPlates() );
		valores.put("CorrelativoEntregado", aRecord.getCorrelativo() );
		valores.put("Observaciones", aRecord.getObservations() );
		// getIdVisita must be the local Id returned by insertVisitaRonda. Otherwise
		// listVisitaDetalle and the joined image queries will not find this row under its visit.
		valores.put("IdRef", aRecord.getIdVisita() );
	
		db = this.getWritableDatabase();
		lReturn = db.insert("tblVisitaDetalleRonda", null, valores);
		db.close();
			
		intResult = (int) lReturn;
		return intResult;
	}
	
	/**
	 * Adds one image row and returns its local Id as int, or -1 on failure. IdImagenVisitaRonda
	 * normally starts at 0 so hasImagenesSinId reports it.
	 */
	public int insertImagenVisitaRonda(VisitImage aRecord) {

		int intResult;
		long lReturn;
		ContentValues valores = new ContentValues();

		valores.put("IdImagenVisitaRonda", aRecord.getIdImagenVisitaRonda() );
		valores.put("VisitaDetalleRonda", aRecord.getVisitaDetalleRonda() );
		valores.put("NombreImagenVisita", aRecord.getNombreImagen() );
		valores.put("RutaImagen", aRecord.getRutaImagen() );
		// IdRef takes getIdVisitaDetalle, the local Id of the visitor row. The joined queries
		// match it against tblVisitaDetalleRonda.Id.
		valores.put("IdRef", aRecord.getIdVisitaDetalle() );
	
		db = this.getWritableDatabase();
		lReturn = db.insert("tblImagenVisitaRonda", null, valores);
		db.close();
		
		intResult = (int) lReturn;
		return intResult;

	}
	
	/**
	 * Counts visitor rows whose IdRef equals aKey, the local visit Id passed as text. The column
	 * list does not change the count, and a visit with no visitors gives 0.
	 */
	public int countVisitaDetalleByRef(String aKey) {

		int intResult;
		db = this.getWritableDatabase();
		sql = "";
		sql = " SELECT ";
		sql = sql + " Id  ";
		sql = sql + " ,VisitaDetalleRonda   ";
		sql = sql + " ,VisitaRonda   ";
		sql = sql + " ,NombreVisitante  ";
		sql = sql + " ,DPI   ";
		sql = sql + " ,PlacaVehiculo   ";
		sql = sql + " ,CorrelativoEntregado   ";
		sql = sql + " ,Observaciones   ";
		sql = sql + " ,IdRef  ";
		sql = sql + " FROM tblVisitaDetalleRonda";
		sql = sql + " WHERE IdRef = ?";

		Cursor c = db.rawQuery(sql, new String[] { aKey });
		intResult = c.getCount();

		c.close();
		db.close();
		
		return intResult;
	}
	
	/**
	 * Checks that the text typed in aField exists as a code in one catalog: 1 report types, 2
	 * locations, 3 patrol staff. On a match it clears the field's error and returns true.
	 * Otherwise it sets an error message on the field, moves focus to it and returns false. The
	 * field text is bound as a parameter, so quotes in it are matched literally.
	 */
	public Boolean validateCodigo(int aOption, EditText aField) {

		boolean blnResult = true;
		Cursor c;
		String[] args = null;
		db = this.getWritableDatabase();
		sql = "";
		switch (aOption) {
		case 1:
			sql = " SELECT Id, TipoDeReporte as Codigo, Descripcion ";
			sql = sql + " FROM tbltipodereporte";
			sql = sql + " WHERE TipoDeReporte = ?";
			args = new String[] { aField.getText().toString() };
			break;
		case 2:
			sql = " SELECT Id, Ubicacion as Codigo, Descripcion ";
			sql = sql + " FROM tblubicacionreporte";
			sql = sql + " WHERE Ubicacion = ?";
			args = new String[] { aField.getText().toString() };
			break;

		case 3:
			sql = " SELECT Id, NumeroDeEmpleado as Codigo, Descripcion ";
			sql = sql + " FROM tblpatrulleros";
			sql = sql + " WHERE NumeroDeEmpleado = ?";
			args = new String[] { aField.getText().toString() };
			break;
		}

		// args holds the field text for options 1 to 3. Only those options build a query.
		c = db.rawQuery(sql, args);

		if (c.getCount() > 0) {
			aField.setError(null);
		} else {
			aField.setError("Codigo no Encontrado");
			aField.requestFocus();
			blnResult = false;
		}

		c.close();
		db.close();

		return blnResult;

	}
	
	
	 
	
	/**
	 * Reads one catalog, chosen by aOption from 1 to 8, into ReportItem objects ordered by Id.
	 * Each branch renames its columns to Codigo, Descripcion and Marcador, so the single loop
	 * below can read any table. aExtra must not be null because isEmpty is called on it. For
	 * options 1, 5 and 8 a non-empty aExtra adds an equality filter, and other options ignore it.
	 */
	public ArrayList listCatalogo(int aOption, String aExtra) {

		ReportItem itItem;
		ArrayList<ReportItem> aoItem = new ArrayList<ReportItem>();
		String[] args = null;
		db = this.getWritableDatabase();

		sql = "";
		
		switch (aOption) {
		case 1:
			sql = " SELECT Id, TipoDeReporte as Codigo, Descripcion ,Imagen as Marcador";
			sql = sql + " FROM tbltipodereporte";
			// Example: option 1 with aExtra "3" runs WHERE Imagen = ? with "3" bound, returning
			// only report types whose Imagen column equals 3. With "" it returns every report
			// type.
			if ( !aExtra.isEmpty()) {
				sql = sql + " WHERE Imagen = ?";
				args = new String[] { aExtra };
			}
			sql = sql + " ORDER BY Id ASC "; 
			break;
		case 2:
			sql = " SELECT Id, Ubicacion as Codigo, Descripcion ,Zona as Marcador";
			sql = sql + " FROM tblubicacionreporte";
			sql = sql + " ORDER BY Id ASC "; 
			break;
		case 3:
			sql = " SELECT Id, NumeroDeEmpleado as Codigo, Descripcion ,Usuario as Marcador";
			sql = sql + " FROM tblpatrulleros";
			sql = sql + " ORDER BY Id ASC "; 
			break;
		case 4:
			// For option 4 the code is IdResponsable and the marker is the DPI, so callers get the
			// resident key back as Codigo.
			sql = " SELECT Id, IdResponsable as Codigo, Nombre AS Descripcion ,DPI as Marcador";
			sql = sql + " FROM tblCasaResponsable";
			sql = sql + " ORDER BY Id ASC "; 
			break;
		case 5:
			sql = " SELECT Id, IdDetalle as Codigo, Nombre AS Descripcion ,DPI as Marcador";
			sql = sql + " FROM tblCasaResponsableDetalle";
			if ( !aExtra.isEmpty()) {
				sql = sql + " WHERE IdResponsable = ?";
				args = new String[] { aExtra };
			}
			sql = sql + " ORDER BY Id ASC "; 
			break;
		case 6:
			// tblTipoAnuncioVisita has no third column, so an empty string literal fills Marcador
			// and getColumnIndex still finds it.
			sql = " SELECT Id, IdTipoAnuncioVisita as Codigo, Descripcion ,'' as Marcador";
			sql = sql + " FROM tblTipoAnuncioVisita";
			sql = sql + " ORDER BY Id ASC "; 
			break;
		case 7:
			sql = " SELECT Id, TipoVisita as Codigo, Descripcion ,Imagen as Marcador";
			sql = sql + " FROM tblTipoVisita";
			sql = sql + " ORDER BY Id ASC "; 
			break;
		case 8:
			sql = " SELECT Id, IdTipoVisitaRonda as Codigo, Descripcion ,TipoVisita as Marcador";
			sql = sql + " FROM tblTipoVisitaDetalle";
			if ( !aExtra.isEmpty()) {
				sql = sql + " WHERE TipoVisita = ?";
				args = new String[] { aExtra };
			}
			sql = sql + " ORDER BY Id ASC "; 
			break;
		}

		Cursor c = db.rawQuery(sql, args);

		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs and an empty list is returned.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			itItem = new ReportItem(c.getInt(c.getColumnIndex("Id")), c
					.getString(c.getColumnIndex("Codigo")), c.getString(c
					.getColumnIndex("Descripcion")), c.getString(c.getColumnIndex("Marcador"))
					);

			aoItem.add(itItem);
			c.moveToNext();
		}

		c.close();
		db.close();
		return aoItem;

	}

	/* imagenes guardadas directamente con el IdRef dado */
	public ArrayList listImagenes(String aKey, Activity aContext) {

		// Lists images whose own IdRef equals aKey, the local Id of one visitor row, and gives
		// each one a Uri. Image rows are not joined here, unlike listImagenesJoined, which works
		// from a visit key.
		VisitImage itItem;
		ArrayList<VisitImage> aoItem = new ArrayList<VisitImage>();
		// A new AppUtils is created per call. It supplies the visits directory and turns a file
		// path into a Uri with the Activity passed in.
		AppUtils utilsApp = new AppUtils();
		db = this.getWritableDatabase();

		sql = "";
		sql = " SELECT ";
		sql = sql + " Id  ";
		sql = sql + " ,IdImagenVisitaRonda   ";
		sql = sql + " ,VisitaDetalleRonda  ";
		sql = sql + " ,NombreImagenVisita ";
		sql = sql + " ,RutaImagen  ";
		sql = sql + " FROM tblImagenVisitaRonda";
		sql = sql + " WHERE IdRef = ?";

		Cursor c = db.rawQuery(sql, new String[] { aKey });
		c.moveToFirst();
		while (!c.isAfterLast()) {
			itItem = new VisitImage();
			itItem.setId(c.getInt(c.getColumnIndex("Id")));
			itItem.setIdImagenVisitaRonda(c.getInt(c.getColumnIndex("IdImagenVisitaRonda")));
			itItem.setVisitaDetalleRonda(c.getInt(c.getColumnIndex("VisitaDetalleRonda")));
			itItem.setNombreImagen(c.getString(c.getColumnIndex("NombreImagenVisita")));
			itItem.setRutaImagen(c.getString(c.getColumnIndex("RutaImagen")));
			// The Uri is built from the visits directory plus NombreImagenVisita, not from
			// RutaImagen. Renaming stored files must keep that name column in step.
			itItem.setUri( utilsApp.fileToUri( utilsApp.getVisitasDirectory() +  itItem.getNombreImagen() 
			 , aContext) ) ;

			aoItem.add(itItem);
			c.moveToNext();
		}

		c.close();
		db.close();
		return aoItem;
	}

	/**
	 * Empties both resident tables in one open/close, so the master rows and their details are
	 * cleared together and no detail is left without its parent.
	 */
	public void clearCasaResponsable( ) {
		db = this.getWritableDatabase();
		db.delete("tblCasaResponsable", null, null);
		db.delete("tblCasaResponsableDetalle", null, null);
		db.close();
	}

	/**
	 * Deletes every row of the catalog chosen by aOption, using the same numbers as listCatalogo.
	 * Options 4 and 5 are not handled here because clearCasaResponsable empties those tables, and
	 * any other value deletes nothing.
	 */
	public void deleteCatalogo(int aOption) {

		db = this.getWritableDatabase();
		switch (aOption) {
		case 1:
			db.delete("tbltipodereporte", null, null);
			break;
		case 2:
			db.delete("tblubicacionreporte", null, null);
			break;

		case 3:
			db.delete("tblpatrulleros", null, null);
			break;
		case 6:
			db.delete("tblTipoAnuncioVisita", null, null);
			break;
		case 7:
			db.delete("tblTipoVisita", null, null);
			break;
		case 8:
			db.delete("tblTipoVisitaDetalle", null, null);
			break;

		}
		db.close();

	}

	/**
	 * Stores aRef as the IdImagenVisitaRonda of the single image whose local Id is aKey. After
	 * this, hasImagenesSinId and getImagenesJson no longer report that image unless aRef is 0.
	 */
	public void updateImagenRondaId(int aKey, int aRef) {

		ContentValues valores = new ContentValues();
		valores.put("IdImagenVisitaRonda", aRef);
		
		db = this.getWritableDatabase();
		// aKey is an int, so concatenating it into the WHERE text yields a plain number such as
		// Id=17.
		db.update("tblImagenVisitaRonda", valores, "Id=" + aKey, null);
		db.close();

	}
	
	/**
	 * Appends one catalog row, with aCatalog using listCatalogo's numbers. The description always
	 * goes to Descripcion, getCode to the code column and getMarker to the column that
	 * listCatalogo reads back as Marcador. Values 4, 5 and any other unlisted number open and
	 * close the database without inserting.
	 */
	public void insertCatalogo(ReportItem aRecord, int aCatalog) {
		
		ContentValues valores = new ContentValues();
		valores.put("Descripcion", aRecord.getDescription());

		db = this.getWritableDatabase();

		switch (aCatalog) {
		case 1:
			// For report types the marker is stored in Imagen, which listCatalogo option 1 filters
			// on through aExtra.
			valores.put("TipoDeReporte", aRecord.getCode());
			valores.put("Imagen", aRecord.getMarker());
			db.insert("tbltipodereporte", null, valores);
			break;

		case 2:
			valores.put("Ubicacion", aRecord.getCode());
			valores.put("Zona", aRecord.getMarker());
			db.insert("tblubicacionreporte", null, valores);
			break;

		case 3:
			valores.put("NumeroDeEmpleado", aRecord.getCode());
			valores.put("Usuario", aRecord.getMarker());
			db.insert("tblpatrulleros", null, valores);
			break;

		case 6:
			valores.put("IdTipoAnuncioVisita", aRecord.getCode());
			db.insert("tblTipoAnuncioVisita", null, valores);
			break;

		case 7:
			valores.put("TipoVisita", aRecord.getCode());
			valores.put("Imagen", aRecord.getMarker());
			db.insert("tblTipoVisita", null, valores);
			break;

		case 8:
			// The marker becomes the TipoVisita link of the detail type, which listCatalogo option
			// 8 filters on.
			valores.put("IdTipoVisitaRonda", aRecord.getCode());
			valores.put("TipoVisita", aRecord.getMarker());
			db.insert("tblTipoVisitaDetalle", null, valores);
			break;

		}
		
		db.close();
	}
	
	/**
	 * Writes aRef into the VisitaRonda column of every visitor row whose IdRef is aKey, so all
	 * visitors of one local visit get the same value in one update. No matching rows means no
	 * change.
	 */
	public void updateVisitaRondaRef(String aKey, String aRef) {

		ContentValues valores = new ContentValues();
		valores.put("VisitaRonda", aRef);
		db = this.getWritableDatabase();
		
		db.update("tblVisitaDetalleRonda", valores, "IdRef=?", new String[] { aKey });
		db.close();

	}
	

	/**
	 * Returns true unless a visit with local Id aKey exists and its FechaIN is NULL. Example:
	 * visit 5 with FechaIN NULL gives one row and false. After updateFechaIN(5, ...) with a
	 * non-null value it gives true. A key that matches no visit also gives true.
	 */
	public Boolean isVisitaPendiente(String aKey) {

		boolean blnResult = false;
		db = this.getWritableDatabase();
		sql = "";
		sql = " SELECT ";
		sql = sql + " Id  ";
		sql = sql + " ,VisitaRonda   ";
		sql = sql + " ,Fecha  ";
		sql = sql + " ,IdCasasFincaSanDiego   ";
		sql = sql + " ,IdCasaHabitanteDetalle   ";
		sql = sql + " ,IdTipoAnuncioVisita   ";
		sql = sql + " ,TipoVisita  ";
		sql = sql + " ,IdTipoVisitaRonda   ";
		sql = sql + " ,FechaIN  ";
		sql = sql + " ,FechaOUT  ";
		sql = sql + " ,Observaciones ";
		sql = sql + " FROM tblVisitaRonda";
		sql = sql + " WHERE Id = ?";
		sql = sql + " AND FechaIN IS NULL ";

		Cursor c = db.rawQuery(sql, new String[] { aKey });
		// The count is inverted: any matching row, meaning FechaIN not yet set, makes the result
		// false.
		blnResult = (c.getCount() > 0) ? false : true;


		c.close();
		db.close();
		return blnResult;
	}


	/**
	 * Lists every image that belongs to any visitor of the visit whose local Id is aKey. It joins
	 * visitor rows (a) to image rows (b) on b.IdRef = a.Id and filters on a.IdRef, the visit key.
	 */
	public ArrayList listImagenesJoined(String aKey, Activity aContext) {

		VisitImage itItem;
		ArrayList<VisitImage> aoItem = new ArrayList<VisitImage>();
		AppUtils utilsApp = new AppUtils();
		db = this.getWritableDatabase();
		
		sql = "";
		sql = " SELECT ";
		sql = sql + " b.Id  ";
		sql = sql + " ,b.IdImagenVisitaRonda ";
		sql = sql + " ,a.VisitaDetalleRonda   ";
		sql = sql + " ,b.NombreImagenVisita  ";
		sql = sql + " ,b.RutaImagen   ";
		sql = sql + " ,b.IdRef   ";
		sql = sql + " FROM tblVisitaDetalleRonda AS a";
		// INNER JOIN means visitors without images add nothing, and images whose IdRef matches no
		// visitor row are not returned.
		sql = sql + " INNER JOIN  tblImagenVisitaRonda AS b on b.IdRef = a.Id ";
		sql = sql + " WHERE a.IdRef = ?";

		Cursor c = db.rawQuery(sql, new String[] { aKey });
		c.moveToFirst();
		while (!c.isAfterLast()) {
			itItem = new VisitImage();
			itItem.setId(c.getInt(c.getColumnIndex("Id"))); // row number
			itItem.setIdImagenVisitaRonda(c.getInt(c.getColumnIndex("IdImagenVisitaRonda")));
			// VisitaDetalleRonda here comes from the visitor row a, not from the image row, so it
			// shows the visitor's current value even if updateImagenDetalleRef has not yet copied
			// it onto the image.
			itItem.setVisitaDetalleRonda(c.getInt(c.getColumnIndex("VisitaDetalleRonda")));
			itItem.setNombreImagen(c.getString(c.getColumnIndex("NombreImagenVisita")));
			itItem.setRutaImagen(c.getString(c.getColumnIndex("RutaImagen")));
			itItem.setUri( utilsApp.fileToUri( utilsApp.getVisitasDirectory() +  itItem.getNombreImagen() 
			 , aContext) ) ;

			aoItem.add(itItem);
			c.moveToNext();
		}

		c.close();
		db.close();
		return aoItem;
	}


	/**
	 * Removes one image row by local Id. The image file itself is not touched here.
	 */
	public void deleteImagen(int aKey) {
		db = this.getWritableDatabase();
		db.delete("tblImagenVisitaRonda", "Id= "+ aKey, null);
		db.close();
	}

	/**
	 * Copies aRef into VisitaDetalleRonda of every image whose IdRef equals aKey, the local
	 * visitor Id, so all photos of one visitor are updated together.
	 */
	public void updateImagenDetalleRef(int aKey, int aRef) {

		ContentValues valores = new ContentValues();
		valores.put("VisitaDetalleRonda", aRef);
		
		db = this.getWritableDatabase();
		db.update("tblImagenVisitaRonda", valores, "IdRef=" + aKey, null);
		db.close();

	}
	
	/**
	 * Sets FechaIN on the visit with local Id aKey. A non-null value makes isVisitaPendiente
	 * return true for that visit.
	 */
	public void updateFechaIN(int aKey, String aRef) {

		ContentValues valores = new ContentValues();
		valores.put("FechaIN", aRef);
		
		db = this.getWritableDatabase();
		db.update("tblVisitaRonda", valores, "Id=" + aKey, null);
		db.close();

	}

	/**
	 * Rewrites the editable fields of the visit row picked by aVisit.getId(). VisitaRonda, Fecha,
	 * FechaIN and FechaOUT are left as stored, so those change only through their own update
	 * methods.
	 */
	public void updateVisitaRonda(Visit aVisit) {

		ContentValues valores = new ContentValues();
		
		valores.put("IdCasasFincaSanDiego", aVisit.getIdResponsable() );
		valores.put("IdCasaHabitanteDetalle", aVisit.getIdResponsableDetalle() );
		valores.put("IdTipoAnuncioVisita", aVisit.getIdTipoAnuncioVisita() );
		valores.put("TipoVisita", aVisit.getTipoVisita() );
		valores.put("IdTipoVisitaRonda", aVisit.getIdTipoVisitaRonda() );
		valores.put("Observaciones", aVisit.getObservaciones() );
		
		db = this.getWritableDatabase();
		db.update("tblVisitaRonda", valores, "Id=" + aVisit.getId(), null);
		db.close();

	}


	/* LISTA DE IMAGENES SIN ID EN WEB */
	public Boolean hasImagenesSinId(String aKey) {

		// True when at least one image of any visitor of visit aKey still has IdImagenVisitaRonda
		// NULL or 0. It uses the same join as listImagenesJoined.
		boolean blnResult = false;
		db = this.getWritableDatabase();
		sql = "";
		sql = " SELECT ";
		sql = sql + " b.Id  ";
		sql = sql + " ,b.IdImagenVisitaRonda ";
		sql = sql + " ,a.VisitaDetalleRonda   ";
		sql = sql + " ,b.NombreImagenVisita  ";
		sql = sql + " ,b.RutaImagen   ";
		sql = sql + " ,b.IdRef   ";
		sql = sql + " FROM tblVisitaDetalleRonda AS a";
		sql = sql + " INNER JOIN  tblImagenVisitaRonda AS b on b.IdRef = a.Id ";
		sql = sql + " WHERE a.IdRef = ?";
		// IFNULL folds NULL into 0, so rows created under either table layout are caught by the
		// single test.
		sql = sql + " AND IFNULL(b.IdImagenVisitaRonda,0) = 0 ";

		Cursor c = db.rawQuery(sql, new String[] { aKey });
		blnResult = (c.getCount() > 0) ? true : false;

		c.close();
		db.close();
		return blnResult;
	}

	/* RUTINAS DE BORRADO DE DETALLE */

	public void deleteVisitaDetalle(int aKey) {

		// Deletes only the visitor row with local Id aKey. Image rows whose IdRef pointed to it
		// stay in tblImagenVisitaRonda and no longer appear in the joined image queries.
		db = this.getWritableDatabase();
		db.delete("tblVisitaDetalleRonda", "Id= "+ aKey, null);
		db.close();
	}


	/**
	 * Stores aRef in the VisitaRonda column of the visit with local Id aKey.
	 */
	public void updateVisitaRondaCount(int aKey, int aRef) {

		ContentValues valores = new ContentValues();
		valores.put("VisitaRonda", aRef);
		
		db = this.getWritableDatabase();
		db.update("tblVisitaRonda", valores, "Id=" + aKey, null);
		db.close();

	}
	
	/**
	 * Sets FechaOUT on the visit with local Id aKey. Nothing in this class checks FechaIN first.
	 */
	public void updateFechaOUT(int aKey, String aField) {

		ContentValues valores = new ContentValues();
		valores.put("FechaOUT", aField);
		db = this.getWritableDatabase();
		db.update("tblVisitaRonda", valores, "Id=" + aKey, null);
		db.close();

	}
	
	/**
	 * True when visit aKey has at least one visitor row whose VisitaDetalleRonda is still NULL or
	 * 0. This is the same row set that getVisitaDetalleJson serializes.
	 */
	public Boolean hasDetalleSinVisita(String aKey) {

		boolean blnResult = false;
		db = this.getWritableDatabase();
		sql = "";
		sql = " SELECT ";
		sql = sql + " Id  ";
		sql = sql + " ,VisitaDetalleRonda   ";
		sql = sql + " ,VisitaRonda   ";
		sql = sql + " ,NombreVisitante  ";
		sql = sql + " ,DPI   ";
		sql = sql + " ,PlacaVehiculo   ";
		sql = sql + " ,CorrelativoEntregado   ";
		sql = sql + " ,Observaciones   ";
		sql = sql + " ,IdRef  ";
		sql = sql + " FROM tblVisitaDetalleRonda";
		sql = sql + " WHERE IdRef = ?";
		sql = sql + " AND IFNULL(VisitaDetalleRonda,0) = 0 ";

		Cursor c = db.rawQuery(sql, new String[] { aKey });
		blnResult = (c.getCount() > 0) ? true : false;


		c.close();
		db.close();
		return blnResult;
	}
	
	/**
	 * Stores aRef as VisitaDetalleRonda of the visitor row with local Id aKey, taking that row out
	 * of hasDetalleSinVisita and getVisitaDetalleJson unless aRef is 0.
	 */
	public void updateVisitaDetalleVisita(int aKey, int aRef) {

		ContentValues valores = new ContentValues();
		valores.put("VisitaDetalleRonda", aRef);
		db = this.getWritableDatabase();
		db.update("tblVisitaDetalleRonda", valores, "Id=" + aKey, null);
		db.close();

	}
	
	/**
	 * True when any visitor of visit aKey has at least one image, whatever its IdImagenVisitaRonda
	 * value.
	 */
	public Boolean hasImagenes(String aKey) {

		boolean blnResult = false;
		db = this.getWritableDatabase();
		sql = "";
		sql = " SELECT ";
		sql = sql + " b.Id  ";
		sql = sql + " ,b.IdImagenVisitaRonda ";
		sql = sql + " ,a.VisitaDetalleRonda   ";
		sql = sql + " ,b.NombreImagenVisita  ";
		sql = sql + " ,b.RutaImagen   ";
		sql = sql + " ,b.IdRef   ";
		sql = sql + " FROM tblVisitaDetalleRonda AS a";
		sql = sql + " INNER JOIN  tblImagenVisitaRonda AS b on b.IdRef = a.Id ";
		sql = sql + " WHERE a.IdRef = ?";

		Cursor c = db.rawQuery(sql, new String[] { aKey });
		blnResult = (c.getCount() > 0) ? true : false;

		c.close();
		db.close();
		return blnResult;
	}

	
	
	/**
	 * Serializes the images of visit aKey that still have IdImagenVisitaRonda NULL or 0 into a
	 * JSON array string. It returns an empty string, not "[]", when there are none or when a
	 * JSONException occurs before the array is converted.
	 */
	public String getImagenesJson(String aKey) {
		
		String jsonResult = "";
		JSONArray jsonArray = new JSONArray();
		db = this.getWritableDatabase();
		
		try {
		
			sql = "";
			sql = " SELECT ";
			sql = sql + " b.Id  ";
			sql = sql + " ,b.IdImagenVisitaRonda ";
			sql = sql + " ,a.VisitaDetalleRonda   ";
			sql = sql + " ,b.NombreImagenVisita  ";
			sql = sql + " ,b.RutaImagen   ";
			sql = sql + " ,b.IdRef   ";
			sql = sql + " FROM tblVisitaDetalleRonda AS a";
			sql = sql + " INNER JOIN  tblImagenVisitaRonda AS b on b.IdRef = a.Id ";
			sql = sql + " WHERE a.IdRef = ?";
			sql = sql + " AND IFNULL(b.IdImagenVisitaRonda,0) =  0" ;
			
			Cursor c = db.rawQuery(sql, new String[] { aKey });
			c.moveToFirst();
					
			// The count check decides whether the result is "" or the array text. An empty cursor
			// never reaches toString.
			if ( c.getCount() > 0 ) {
			
				while (!c.isAfterLast()) {
					
					JSONObject jsonObj = new JSONObject();
					
					// Every value is read with getString, so integer columns such as Id are sent
					// as JSON strings, for example "17" rather than 17.
					jsonObj.put("IdImagenVisitaRonda", c.getString(c.getColumnIndex("IdImagenVisitaRonda")));
					jsonObj.put("VisitaDetalleRonda", c.getString(c.getColumnIndex("VisitaDetalleRonda")));
					// Key names are written exactly as they appear here, including
					// NombreImgaenVisita. Anything reading this JSON depends on these exact
					// spellings.
					jsonObj.put("NombreImgaenVisita", c.getString(c.getColumnIndex("NombreImagenVisita")));
					jsonObj.put("RutaImagen", c.getString(c.getColumnIndex("RutaImagen")));
					// Id is the local image row id, which the caller can pass back to
					// updateImagenRondaId as aKey.
					jsonObj.put("Id", c.getString(c.getColumnIndex("Id")));
					
					jsonArray.put(jsonObj);
					c.moveToNext();			
				}
	
				jsonResult = jsonArray.toString();			
			}
			c.close();
			
			
		
		} catch (JSONException  e) {
			e.printStackTrace();
	    }
		
		db.close();
		
		return jsonResult;	
		
	}

	
	/**
	 * Reads resident rows into VisitorRecord objects, all rows when aKey is empty and only rows
	 * with IdResponsable equal to aKey otherwise. aKey must not be null because isEmpty is called
	 * on it.
	 */
	public ArrayList listCasaResponsable(String aKey ) {

		VisitorRecord itItem;
		ArrayList<VisitorRecord> aoItem = new ArrayList<VisitorRecord>();
		db = this.getWritableDatabase();

		sql = "";
		sql = " SELECT ";
		sql = sql + " Id ";
		sql = sql + " ,IdResponsable   ";
		sql = sql + " ,NumeroDeEmpleado ";
		sql = sql + " ,DPI ";
		sql = sql + " ,Nombre ";
		sql = sql + " ,Sector ";
		sql = sql + " ,NumeroDeCasa ";
		sql = sql + " ,Telefono ";

		sql = sql + " FROM tblCasaResponsable";
		String[] args = null;
		// The key is bound as a parameter, so a value such as "12" matches IdResponsable 12
		// through SQLite's comparison of the text with the integer column.
		if ( !aKey.isEmpty()) {
			sql = sql + " WHERE IdResponsable =  ?";
			args = new String[] { aKey };
		}
		Cursor c = db.rawQuery(sql, args);

		c.moveToFirst();
		while (!c.isAfterLast()) {
			itItem = new VisitorRecord();
			itItem.noOp(c.getInt(c.getColumnIndex("Id"))); // row number
			itItem.setIdResponsable(c.getInt(c.getColumnIndex("IdResponsable")));
			itItem.setNumeroDeEmpleado(c.getString(c.getColumnIndex("NumeroDeEmpleado")));
			itItem.setDpi(c.getString(c.getColumnIndex("DPI")));
			itItem.setNombre(c.getString(c.getColumnIndex("Nombre")));
			itItem.setSector(c.getString(c.getColumnIndex("Sector")));
			itItem.setNumeroDeCasa(c.getString(c.getColumnIndex("NumeroDeCasa")));
			itItem.setTelefono(c.getString(c.getColumnIndex("Telefono")));

			aoItem.add(itItem);
			c.moveToNext();
		}

		c.close();
		db.close();
		return aoItem;

	}
	
	
	/**
	 * Reads every visitor row of visit aKey, the local visit Id as text, into VisitDetail objects,
	 * unfiltered by VisitaDetalleRonda.
	 */
	public ArrayList listVisitaDetalle(String aKey) {
	
		VisitDetail itItem;
		ArrayList<VisitDetail> aoItem = new ArrayList<VisitDetail>();
		db = this.getWritableDatabase();

		sql = "";
		sql = " SELECT ";
		sql = sql + "  Id  ";
		sql = sql + " ,VisitaDetalleRonda   ";
		sql = sql + " ,VisitaRonda   ";
		sql = sql + " ,NombreVisitante  ";
		sql = sql + " ,DPI   ";
		sql = sql + " ,PlacaVehiculo   ";
		sql = sql + " ,CorrelativoEntregado   ";
		sql = sql + " ,Observaciones   ";
		sql = sql + " ,IdRef   ";
		sql = sql + " FROM tblVisitaDetalleRonda";
		sql = sql + " WHERE IdRef =   ?";

		Cursor c = db.rawQuery(sql, new String[] { aKey });

		c.moveToFirst();
		while (!c.isAfterLast()) {
			itItem = new VisitDetail();
			itItem.setId(c.getInt(c.getColumnIndex("Id")));
			itItem.setVisitaDetalleRonda(c.getInt(c.getColumnIndex("VisitaDetalleRonda")));
			itItem.setVisitaRonda(c.getInt(c.getColumnIndex("VisitaRonda")));
			itItem.setVisitorName(c.getString(c.getColumnIndex("NombreVisitante")));
			itItem.setDpi(c.getString(c.getColumnIndex("DPI")));
			itItem.setPlates(c.getString(c.getColumnIndex("PlacaVehiculo")));
			// CorrelativoEntregado is an INTEGER column but is read with getString, so the model
			// receives its text form.
			itItem.setCorrelativo(c.getString(c.getColumnIndex("CorrelativoEntregado")));
			itItem.setObservations(c.getString(c.getColumnIndex("Observaciones")));
			itItem.setIdVisita(c.getInt(c.getColumnIndex("IdRef")));

			aoItem.add(itItem);
			c.moveToNext();
		}
		c.close();
		db.close();
		return aoItem;
	}
	
	
	/**
	 * Same pattern as getImagenesJson for visitor rows of visit aKey whose VisitaDetalleRonda is
	 * still NULL or 0. It returns "" when there are none and otherwise a JSON array with every
	 * value as a string.
	 */
	public String getVisitaDetalleJson(String aKey) {
		
		String jsonResult = "";
		JSONArray jsonArray = new JSONArray();
		db = this.getWritableDatabase();
		
		try {
		
			sql = "";
			sql = " SELECT ";

			sql = sql + " Id ";
			sql = sql + " ,VisitaDetalleRonda  ";
			sql = sql + " ,VisitaRonda  ";
			sql = sql + " ,NombreVisitante  ";
			sql = sql + " ,DPI   ";
			sql = sql + " ,PlacaVehiculo   ";
			sql = sql + " ,CorrelativoEntregado   ";
			sql = sql + " ,Observaciones   ";
			sql = sql + " ,IdRef   ";
			sql = sql + " FROM tblVisitaDetalleRonda";
			sql = sql + " WHERE IdRef = ?";
			sql = sql + " AND IFNULL(VisitaDetalleRonda,0) = 0 ";
			
			Cursor c = db.rawQuery(sql, new String[] { aKey });
			c.moveToFirst();

			if ( c.getCount() > 0 ) {

				while (!c.isAfterLast()) {
					
					JSONObject jsonObj = new JSONObject();
					
					jsonObj.put("VisitaDetalleRonda", c.getString(c.getColumnIndex("VisitaDetalleRonda")));
					// Id is the local visitor row id, which the caller can pass to
					// updateVisitaDetalleVisita with the id it gets back.
					jsonObj.put("Id", c.getString(c.getColumnIndex("Id")));
					jsonObj.put("VisitaRonda", c.getString(c.getColumnIndex("VisitaRonda")));
					jsonObj.put("NombreVisitante", c.getString(c.getColumnIndex("NombreVisitante")));
					jsonObj.put("DPI", c.getString(c.getColumnIndex("DPI")));
					jsonObj.put("PlacaVehiculo", c.getString(c.getColumnIndex("PlacaVehiculo")));
					// The key is written as CorrelaivoEntregado, and IdRef is not included in the
					// object. Anything reading this JSON depends on exactly these names.
					jsonObj.put("CorrelaivoEntregado", c.getString(c.getColumnIndex("CorrelativoEntregado")));
					jsonObj.put("Observaciones", c.getString(c.getColumnIndex("Observaciones")));
					
					jsonArray.put(jsonObj);
					c.moveToNext();			
				}
	
				jsonResult = jsonArray.toString();			
			}
			c.close();
			
			
		
		} catch (JSONException  e) {
			e.printStackTrace();
	    }
		
		db.close();
		
		return jsonResult;	
		
	}

	
	/**
	 * Builds Visit objects from tblVisitaRonda with the resident name, sector and house, the
	 * requester name and the three type descriptions looked up from the other tables. An empty
	 * aKey returns every visit, and a non-empty one returns the visit with that local Id. aKey
	 * must not be null.
	 */
	public ArrayList listVisitas( String aKey ) {

		Visit itItem;
		ArrayList<Visit> aoItem = new ArrayList<Visit>();
		db = this.getWritableDatabase();

		sql = "";
		
			sql = " SELECT ";
			sql = sql + " a.Id ";
			sql = sql + " ,a.VisitaRonda   ";
			sql = sql + " ,a.Fecha  ";
			sql = sql + " ,a.IdCasasFincaSanDiego   ";
			sql = sql + " ,b.NumeroDeEmpleado ";
			sql = sql + " ,b.DPI ";
			sql = sql + " ,b.Nombre ";
			sql = sql + " ,b.Sector ";
			sql = sql + " ,b.NumeroDeCasa ";
			sql = sql + " ,b.Telefono ";
			sql = sql + " ,a.IdCasaHabitanteDetalle   ";
			// The detail table's Nombre, DPI and Celular are renamed because b already supplies
			// Nombre and DPI. Without the aliases the cursor would have two columns with the same
			// name, and getColumnIndex could return either.
			sql = sql + " ,c.Nombre  AS NombreSolicitante";
			sql = sql + " ,c.DPI AS DPISolicitante";
			sql = sql + " ,c.Celular AS CelularSolicitante";
			sql = sql + " ,a.IdTipoAnuncioVisita  ";
			sql = sql + " ,d.Descripcion AS  TipoAnuncioVisitaDescripcion  ";
			
			sql = sql + " ,a.TipoVisita  ";
			sql = sql + " ,e.Descripcion AS TipoVisitaDescripcion";
			
			sql = sql + " ,a.IdTipoVisitaRonda   ";
			sql = sql + " ,f.Descripcion AS TipoVisitaRondaDescripcion   ";
			
			sql = sql + " ,a.FechaIN   ";
			sql = sql + " ,a.FechaOUT   ";
			sql = sql + " ,a.Observaciones   ";
			sql = sql + " FROM tblVisitaRonda a";
			// LEFT JOINs keep a visit even when a code has no matching lookup row, leaving the
			// description columns NULL. If a lookup table holds two rows with the same code, the
			// visit appears once per match.
			sql = sql + " LEFT JOIN  tblCasaResponsable b ON  a.IdCasasFincaSanDiego = b.IdResponsable";
			sql = sql + " left JOIN  tblCasaResponsableDetalle c ON a.IdCasaHabitanteDetalle = c.IdDetalle ";
			sql = sql + " left join tblTipoAnuncioVisita d ON d.IdTipoAnuncioVisita = a.IdTipoAnuncioVisita ";
			sql = sql + " left join tblTipoVisita e ON  e.TipoVisita = a.TipoVisita ";
			sql = sql + " left join tblTipoVisitaDetalle f ON  f.IdTipoVisitaRonda = a.IdTipoVisitaRonda ";
	
		String[] args = null;
		// The filter is appended after all the joins, so it restricts on the visit's own Id. For
		// example, "5" returns at most one visit when every lookup code is unique.
		if ( !aKey.isEmpty()) {
			sql = sql + "  WHERE a.Id = ?";
			args = new String[] { aKey };
		}
		
		Cursor c = db.rawQuery(sql, args);

		c.moveToFirst();
		while (!c.isAfterLast()) {
			itItem = new Visit();
			// The local Id goes into id. updateVisitaRonda reads getId to choose the row
			// it rewrites.
			itItem.setId(c.getInt(c.getColumnIndex("Id"))); // row
			itItem.setVisitaRonda(c.getInt(c.getColumnIndex("VisitaRonda")));
			// Fecha, FechaIN and FechaOUT are read into the fields they were written from. This mirrors
			// insertVisitaRonda, so change both together.
			itItem.setFecha(c.getString(c.getColumnIndex("Fecha")));
			// IdCasasFincaSanDiego is read back into the responsable id, the reverse of
			// insertVisitaRonda's mapping.
			itItem.setIdResponsable(c.getInt(c.getColumnIndex("IdCasasFincaSanDiego")));
		
			itItem.noOp(c.getString(c.getColumnIndex("NumeroDeEmpleado")));
			itItem.setNombreResponsable(c.getString(c.getColumnIndex("Nombre")));
			itItem.setSector(c.getString(c.getColumnIndex("Sector")));
			itItem.setNumeroDeCasa(c.getString(c.getColumnIndex("NumeroDeCasa")));
		
			// IdCasaHabitanteDetalle maps back to the responsable-detail id, and the requester
			// name comes from the aliased column of the detail table.
			itItem.setIdResponsableDetalle(c.getInt(c.getColumnIndex("IdCasaHabitanteDetalle")));
			itItem.setNombreSolicitante(c.getString(c.getColumnIndex("NombreSolicitante")));
			
			itItem.setIdTipoAnuncioVisita(c.getInt(c.getColumnIndex("IdTipoAnuncioVisita")));
			itItem.setTipoAnuncioVisitaDescripcion(c.getString(c.getColumnIndex("TipoAnuncioVisitaDescripcion")));
			
			itItem.setTipoVisita(c.getInt(c.getColumnIndex("TipoVisita")));
			itItem.setTipoVisitaDescripcion(c.getString(c.getColumnIndex("TipoVisitaDescripcion")));
			
			itItem.setIdTipoVisitaRonda(c.getInt(c.getColumnIndex("IdTipoVisitaRonda")));
			itItem.setTipoVisitaRondaDescripcion(c.getString(c.getColumnIndex("TipoVisitaRondaDescripcion")));
			
			// These values are read through the same setters that insertVisitaRonda's getters
			// match, so a Visit read here can be passed to updateVisitaRonda unchanged.
			itItem.setFechaIn(c.getString(c.getColumnIndex("FechaIN")));
			itItem.setFechaOut(c.getString(c.getColumnIndex("FechaOUT")));
			itItem.setObservaciones(c.getString(c.getColumnIndex("Observaciones")));
			
			
			aoItem.add(itItem);
			c.moveToNext();
		}

		c.close();
		db.close();


		return aoItem;

	}
	
	

}
