/*
 * Sends SOAP-style remote calls to the service whose namespace, URL, action prefix and method name
 * come from the shared AppConfig instance, and hands back each reply as a string. Every method
 * follows the same path: build a request for the configured method name, attach string parameters
 * in a fixed order, wrap it with the request, post it to the service URL under the action prefix
 * plus method name, then read the reply and convert it with toString(). callService returns the
 * reply from its shared result field, while the named methods store it through
 * settings.setResponse and return nothing. Any identification value is replaced by session.md5 of
 * it before it is attached.
 */
package com.ralviria.seguridadrondam.service;

import android.util.Log;

import e.a.c.f;
import e.a.c.g;
import e.a.c.h;
import e.a.c.i;
import e.a.d.a_2;

public class RondaService {

	/**
	 * Holds the latest callService reply; it is an instance field, so calls to callService on one
	 * instance all write the same slot.
	 */
	String result;
	/**
	 * Read at every call, so the operation sent is whatever method name the settings hold at that
	 * moment, and the same value builds both the request and the action string.
	 */
	AppConfig settings = AppConfig.getInstance();
	/**
	 * Supplies the md5 value sent in place of each raw identification and the date-based key
	 * callService uses as its Token.
	 */
	AppUtils session = new AppUtils();

	/**
	 * Generic call: copies each element's a field and c() value into the request, adds Token last,
	 * and returns the reply text, or an empty string when the send or reply handling throws; a
	 * null props array throws before the try block and reaches the caller.
	 */
	public String callService(f[] props) {
		// Cleared first so a failed call returns an empty string rather than the reply from an
		// earlier call.
		result = "";
		g request = new g(settings.getWsNamespace(), settings.getMethodName());
		// Parameters keep the array order; an empty array sends a request carrying only Token.
		for (int i = 0; i < props.length; i++) {
			request.b(props[i].a, props[i].c());
		}
		// Unlike the named methods, the token here is not passed in but built from
		// session.buildDateKey() at send time.
		request.b("Token", session.buildDateKey());
		i envelope = new i(110);
		envelope.n = true;
		envelope.a(request);
		a_2 androidHttpTransport = new a_2(settings.getServiceUrl());
		try {
			// The action string is the prefix followed by the method name; for a prefix "P/" and
			// method "M" it is "P/M".
			androidHttpTransport.a(settings.getSoapActionPrefix()
					+ settings.getMethodName(), envelope);
			// If the reply object is not an h, the cast throws ClassCastException, which the catch
			// below absorbs, leaving result empty.
			h response = (h) envelope.a();
			result = response.toString();
		} catch (Exception e) {
			String message = e.getMessage();
			Log.e("wsSanDiego",message,e);
		}
		return result;
	}

	
	/**
	 * Sends Usuario, the md5 of Identificacion and Token, then stores the reply text in settings;
	 * on any exception nothing is stored, so settings keep what they held before.
	 */
	public void login(String usuario, String identificacion, String token) {
		g request = new g(settings.getWsNamespace(), settings.getMethodName());

		// define parameters
		f usuarioPI = new f();
		f identificacionPI = new f();
		f tokenPI = new f();
		usuarioPI.a("Usuario");
		identificacionPI.a("Identificacion");
		tokenPI.a("Token");
		usuarioPI.b(usuario);
		// Only the md5 value of identificacion leaves the device, never the raw text.
		identificacionPI.b(session.md5(identificacion));
		tokenPI.b(token);
		// Each parameter is declared as String, matching that every value passed to b is a String.
		usuarioPI.a(String.class);
		identificacionPI.a(String.class);
		tokenPI.a(String.class);
		request.a(usuarioPI);
		request.a(identificacionPI);
		request.a(tokenPI);

		i envelope = new i(110);
		envelope.n = true;
		// make request available to the envelope
		envelope.a(request);
		a_2 androidHttpTransport = new a_2(settings.getServiceUrl());
		try {
			androidHttpTransport.a(
					settings.getSoapActionPrefix() + settings.getMethodName(), envelope);
			// get the response
			h response = (h) envelope.a();
			settings.setResponse(response.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(settings.getLogTag(), "wsLogin Error", e);
		}
	}
	
	/**
	 * Same flow as login with IdUsuario added between Identificacion and Token; the reply text
	 * goes to settings.setResponse.
	 */
	public void getRegistrosRonda(String usuario, String identificacion,
			String idUsuario, String token) {
		g request = new g(settings.getWsNamespace(), settings.getMethodName());

		// define parameters
		f usuarioPI = new f();
		f identificacionPI = new f();
		f patrulleroPI = new f();
		f tokenPI = new f();

		usuarioPI.a("Usuario");
		identificacionPI.a("Identificacion");
		patrulleroPI.a("IdUsuario");
		tokenPI.a("Token");

		usuarioPI.b(usuario);
		identificacionPI.b(session.md5(identificacion));
		patrulleroPI.b(idUsuario);
		tokenPI.b(token);

		usuarioPI.a(String.class);
		identificacionPI.a(String.class);
		patrulleroPI.a(String.class);
		tokenPI.a(String.class);

		request.a(usuarioPI);
		request.a(identificacionPI);
		request.a(patrulleroPI);
		request.a(tokenPI);

		// create envelope
		i envelope = new i(110);
		envelope.n = true;
		// make request available to the envelope
		envelope.a(request);
		a_2 androidHttpTransport = new a_2(settings.getServiceUrl());
		try {
			androidHttpTransport.a(
					settings.getSoapActionPrefix() + settings.getMethodName(), envelope);
			// get the response
			h response = (h) envelope.a();
			settings.setResponse(response.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(settings.getLogTag(), "GetRegistrosRonda", e);
		}
	}
	
	/**
	 * Registers the UsToken and Dispositivo values for the user, sending Usuario, hashed
	 * Identificacion, UsToken, Dispositivo and Token in that order and storing the reply text in
	 * settings.
	 */
	public void setUsuarioToken(String usuario, String identificacion,
			String usToken, String dispositivo, String token) {
		g request = new g(settings.getWsNamespace(), settings.getMethodName());

		// define parameters
		f usuarioPI = new f();
		f identificacionPI = new f();
		f usTokenPI = new f();
		f dispositivoPI = new f();
		f tokenPI = new f();

		usuarioPI.a("Usuario");
		identificacionPI.a("Identificacion");
		usTokenPI.a("UsToken");
		dispositivoPI.a("Dispositivo");
		tokenPI.a("Token");

		usuarioPI.b(usuario);
		identificacionPI.b(session.md5(identificacion));
		usTokenPI.b(usToken);
		dispositivoPI.b(dispositivo);
		tokenPI.b(token);

		usuarioPI.a(String.class);
		identificacionPI.a(String.class);
		usTokenPI.a(String.class);
		dispositivoPI.a(String.class);
		tokenPI.a(String.class);

		request.a(usuarioPI);
		request.a(identificacionPI);
		request.a(usTokenPI);
		request.a(dispositivoPI);
		request.a(tokenPI);

		// create envelope
		i envelope = new i(110);
		envelope.n = true;
		// make request available to the envelope
		envelope.a(request);
		a_2 androidHttpTransport = new a_2(settings.getServiceUrl());
		try {
			androidHttpTransport.a(
					settings.getSoapActionPrefix() + settings.getMethodName(), envelope);
			// get the response
			h response = (h) envelope.a();
			settings.setResponse(response.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(settings.getLogTag(), "setUsuarioToken", e);
		}
	}
	
	
	/**
	 * Uploads one round record with nineteen string parameters, all passed through unchanged apart
	 * from identificacion, which is replaced by its md5 value. Nulls or empty strings are not
	 * checked here and go out as given.
	 */
	public void setRegistrosRonda(String fecha, String finca,
			String idAsignacionRonda, String descripcion, String nombreImagen,
			String latitud, String longitud, String imagen,
			String centroDeCosto, String patrulleroAux, String codigoOperador,
			String idUnidadVerificada, String kilometros, String tipoReporte,
			String rpm, String jSonAyudantes,
			String usuario, String identificacion, String token) {
		
		g request = new g(settings.getWsNamespace(), settings.getMethodName());

		//define parameters
		f usuarioPI = new f();
		f identificacionPI = new f();
		f fechaPI = new f();
		f fincaPI = new f();
		f descripcionPI = new f();
		f nombreImagenPI = new f();
		f latitudPI = new f();
		f longitudPI = new f();
		
		f imagenPI = new f();
		f centroDeCostoPI = new f();
		f patrulleroAuxPI = new f();
		f codigoOperadorPI = new f();
		f idUnidadVerificadaPI = new f();
		f kilometrosPI = new f();
		f tipoReportePI = new f();
		f idAsignacionRondaPI = new f();
		f tokenPI = new f();
		f rpmPI = new f();
		f jSonAyudantesPI = new f();

		usuarioPI.a("Usuario");
		identificacionPI.a("Identificacion");
		fechaPI.a("Fecha");
		fincaPI.a("Finca");
		descripcionPI.a("Descripcion");
		nombreImagenPI.a("NombreImagen");
		latitudPI.a("Latitud");
		longitudPI.a("Longitud");
	
		patrulleroAuxPI.a("PatrulleroAux");
		codigoOperadorPI.a("CodigoOperador");
		idUnidadVerificadaPI.a("IdUnidadVerificada");
		kilometrosPI.a("Kilometros");
		tipoReportePI.a("TipoReporte");
		imagenPI.a("Imagen");
		idAsignacionRondaPI.a("IdAsignacionRonda");
		centroDeCostoPI.a("CentroDeCosto");
		tokenPI.a("Token");
		rpmPI.a("RPM");
		jSonAyudantesPI.a("jSonAyudantes");
		
		usuarioPI.b(usuario);
		identificacionPI.b(session.md5(identificacion));
		fechaPI.b(fecha);
		fincaPI.b(finca);
		descripcionPI.b(descripcion);
		nombreImagenPI.b(nombreImagen);
		latitudPI.b(latitud);
		longitudPI.b(longitud);
		imagenPI.b(imagen);
		centroDeCostoPI.b(centroDeCosto);
		patrulleroAuxPI.b(patrulleroAux);
		codigoOperadorPI.b(codigoOperador);
		idUnidadVerificadaPI.b(idUnidadVerificada);
		kilometrosPI.b(kilometros);
		tipoReportePI.b(tipoReporte);
		idAsignacionRondaPI.b(idAsignacionRonda);
	
		tokenPI.b(token);
		rpmPI.b(rpm);
		jSonAyudantesPI.b(jSonAyudantes);

		usuarioPI.a(String.class);
		identificacionPI.a(String.class);
		fechaPI.a(String.class);
		fincaPI.a(String.class);
		descripcionPI.a(String.class);
		nombreImagenPI.a(String.class);
		latitudPI.a(String.class);
		longitudPI.a(String.class);
		imagenPI.a(String.class);
		centroDeCostoPI.a(String.class);
		patrulleroAuxPI.a(String.class);
		codigoOperadorPI.a(String.class);
		idUnidadVerificadaPI.a(String.class);
		kilometrosPI.a(String.class);
		tipoReportePI.a(String.class);
		idAsignacionRondaPI.a(String.class);
		
		tokenPI.a(String.class);
		rpmPI.a(String.class);
		jSonAyudantesPI.a(String.class);
		
		
		// The request order set here, not the Java parameter order, decides the order sent:
		// Usuario, Identificacion, Fecha, Finca, then the rest down to Token, RPM and
		// jSonAyudantes.
		request.a(usuarioPI);
		request.a(identificacionPI);
		request.a(fechaPI);
		request.a(fincaPI);
		request.a(descripcionPI);
		request.a(nombreImagenPI);
		request.a(latitudPI);
		request.a(longitudPI);
		request.a(imagenPI);
		request.a(centroDeCostoPI);
		request.a(patrulleroAuxPI);
		request.a(codigoOperadorPI);
		request.a(idUnidadVerificadaPI);
		request.a(kilometrosPI);
		request.a(tipoReportePI);
		request.a(idAsignacionRondaPI);
		request.a(tokenPI);
		request.a(rpmPI);
		request.a(jSonAyudantesPI);

		// create envelope

		i envelope = new i(110);

		envelope.n = true;

		// make request available to the envelope
		envelope.a(request);

		// create transport for the envelope
		a_2 androidHttpTransport = new a_2(settings.getServiceUrl());
		try {
			androidHttpTransport.a(
					settings.getSoapActionPrefix() + settings.getMethodName(), envelope);
			// get the response
			h response = (h) envelope.a();

			settings.setResponse(response.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other named methods, this one logs under its own tag with the exception
			// message instead of settings.getLogTag().
			Log.e("SetRegistrosRonda",e.getMessage(),e);
		}
	}
	
	/**
	 * Sends Usuario, hashed Identificacion and Token and stores the reply text in settings; it
	 * differs from login only in the label it logs on failure.
	 */
	public void getUsuarioToken(String usuario,
			String identificacion, String token) {
		g request = new g(settings.getWsNamespace(), settings.getMethodName());

		// define parameters
		f usuarioPI = new f();
		f identificacionPI = new f();
		f tokenPI = new f();
		
		usuarioPI.a("Usuario");
		identificacionPI.a("Identificacion");
		tokenPI.a("Token");
		
		usuarioPI.b(usuario);
		identificacionPI.b(session.md5(identificacion));
		tokenPI.b(token);
	
		usuarioPI.a(String.class);
		identificacionPI.a(String.class);
		tokenPI.a(String.class);

		request.a(usuarioPI);
		request.a(identificacionPI);
		request.a(tokenPI);

		// create envelope
		i envelope = new i(110);
		envelope.n = true;
		// make request available to the envelope
		envelope.a(request);
		a_2 androidHttpTransport = new a_2(settings.getServiceUrl());
		try {
			androidHttpTransport.a(
					settings.getSoapActionPrefix() + settings.getMethodName(), envelope);
			// get the response
			h response = (h) envelope.a();
			// Reached only after a successful send and cast; a failure skips this line, so the
			// value in settings is whatever was there before this call.
			settings.setResponse(response.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(settings.getLogTag(), "getUsuarioToken", e);
		}
	}
	
}
