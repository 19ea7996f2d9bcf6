/*
 * Each public method names a SOAP operation and passes its parameters as alternating name and
 * value strings to one of three readers. resultado gives a single text result, respuesta gives a
 * Respuesta with CALLE_ALTURA records, and some methods call llamar directly. llamar builds the
 * envelope, posts it to url_servicio with the SOAPAction header, and hands the body to leer, which
 * flattens the XML into maps from element name to text. Calls block on the network, so the screens
 * run them inside AsyncTask background methods. A non-200 status or any exception yields null,
 * which the readers turn into null or the sinConexion fields.
 */
package com.ixtedex.soap;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.ixtedex.pasajeros.CALLE_ALTURA;
import com.ixtedex.pasajeros.Direccion;
import com.ixtedex.pasajeros.R;
import com.ixtedex.pasajeros.Respuesta;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the agency's SOAP 1.1 web service at the url_servicio resource. Each method sends one
 * operation and reads its result; when the service does not answer, a Boolean or list result is
 * null and a Respuesta or CALLE_ALTURA carries the connection-error flags.
 */
public class conexionServicioWebSOAP {
    /**
     * The namespace of every operation element and the prefix of every SOAPAction header.
     */
    private static final String NAMESPACE = "http://tempuri.org/";
    private final Context contexto;

    public conexionServicioWebSOAP(Context contexto) {
        this.contexto = contexto;
    }

    public String HelloWorld() {
        // resultado reads the element named after the operation plus Result, here
        // HelloWorldResult.
        return resultado("HelloWorld");
    }

    public Boolean SolicitarServicio(String area, String telefono, String email) {
        // A Boolean, not a boolean, so a missing answer stays null and is distinguishable from a
        // false result.
        return booleano(resultado("SolicitarServicio", "area", area, "telefono", telefono, "email", email));
    }

    public Boolean ConfimarCodigo(String area, String telefono, String codigo) {
        return booleano(resultado("ConfimarCodigo", "area", area, "telefono", telefono, "codigo", codigo));
    }

    public boolean Calificar_viaje(String nroViaje, String puntos) {
        // parseBoolean makes a missing answer read as false, the same as a refused rating.
        return Boolean.parseBoolean(resultado("Calificar_viaje", "nroViaje", nroViaje, "puntos", puntos));
    }

    public Respuesta Generar_Token(String usuario, String contrasena) {
        return respuesta("Generar_Token", "usuario", usuario, "contrasena", contrasena);
    }

    public Respuesta GuardarMsg_obtRespuesta(String area, String telefono, String texto, String textoMostrar, String version,
                                             String localidad, String idCalle, String altura, String idLocalidad, String prefijo) {
        return respuesta("GuardarMsg_obtRespuesta", "area", area, "telefono", telefono, "texto", texto, "textoMostrar", textoMostrar,
                "version", version, "localidad", localidad, "idCalle", idCalle, "altura", altura, "idLocalidad", idLocalidad, "prefijo", prefijo);
    }

    public Respuesta call_GuardarMsg_obtRespuesta_esquina(String area, String texto, String telefono, String version, String localidad) {
        return respuesta("GuardarMsg_obtRespuesta_esquina", "area", area, "texto", texto, "telefono", telefono, "version", version, "localidad", localidad);
    }

    public Respuesta Confirmar_pedido(String area, String telefono, String localidad, String factura, String cambio,
                                      String comentario, String esReserva, String fechaReserva) {
        return respuesta("Confirmar_pedido", "area", area, "telefono", telefono, "localidad", localidad, "factura", factura,
                "cambio", cambio, "comentario", comentario, "esReserva", esReserva, "fechaReserva", fechaReserva);
    }

    public Respuesta obtenerEstadoServicio(String area, String telefono, String version) {
        return respuesta("obtenerEstadoServicio", "area", area, "telefono", telefono, "version", version);
    }

    public Respuesta Obtener_viaje_reciente(String area, String telefono) {
        return respuesta("Obtener_viaje_reciente", "area", area, "telefono", telefono);
    }

    public CALLE_ALTURA ResolverDireccion(String latitud, String longitud, String version) {
        List<Map<String, String>> registros = llamar("ResolverDireccion", null, "latitud", latitud, "longitud", longitud, "version", version);
        // Without an answer, the point carries the sinConexion fields. With one, no record name is
        // given, so every field of the answer sits in the first map.
        return new CALLE_ALTURA(registros == null ? sinConexion() : registros.get(0));
    }

    public ArrayList<Direccion> ObtenerReservas(String area, String telefono) {
        // Each Reserva element becomes one map, and subList(1, ...) skips the first map of fields
        // outside any Reserva.
        List<Map<String, String>> registros = llamar("ObtenerReservas", "Reserva", "area", area, "telefono", telefono);
        // Null, not an empty list, when the service did not answer, so callers can tell that apart
        // from having no reservations.
        if (registros == null) return null;
        ArrayList<Direccion> reservas = new ArrayList<Direccion>();
        for (Map<String, String> registro : registros.subList(1, registros.size())) {
            Direccion reserva = new Direccion();
            reserva.setDireccion(registro.get("Direccion"));
            reserva.setFechaReserva(registro.get("FechaReserva"));
            reservas.add(reserva);
        }
        return reservas;
    }

    private static Boolean booleano(String valor) {
        // Boolean.valueOf is true only for the text true in any case.
        return valor == null ? null : Boolean.valueOf(valor);
    }

    /** The text of a simple result, or null without an answer. */
    private String resultado(String operacion, String... parametros) {
        List<Map<String, String>> registros = llamar(operacion, null, parametros);
        // SolicitarServicio, for example, reads SolicitarServicioResult; an answer without that
        // element also gives null.
        return registros == null ? null : registros.get(0).get(operacion + "Result");
    }

    private Respuesta respuesta(String operacion, String... parametros) {
        // Records are the CALLE_ALTURA elements, which carry duplicate streets; every other field
        // lands in the first map.
        List<Map<String, String>> registros = llamar(operacion, "CALLE_ALTURA", parametros);
        // The no-answer case still returns a Respuesta with an empty list, so callers can read its
        // flags without a null check.
        if (registros == null) return new Respuesta(sinConexion(), new ArrayList<CALLE_ALTURA>());
        ArrayList<CALLE_ALTURA> calles = new ArrayList<CALLE_ALTURA>();
        for (Map<String, String> registro : registros.subList(1, registros.size())) calles.add(new CALLE_ALTURA(registro));
        return new Respuesta(registros.get(0), calles);
    }

    /** The fields of an answer that never came: every connection-error flag, and a token code below -1. */
    private Map<String, String> sinConexion() {
        Map<String, String> campos = new HashMap<String, String>();
        // The three flags cover the names that Respuesta and CALLE_ALTURA read for a failed
        // connection.
        campos.put("Error_conexion", "true");
        campos.put("Error_conexionServidor", "true");
        campos.put("ErrorConexion", "true");
        campos.put("Token", "-2");
        campos.put("Mensaje", contexto.getString(R.string._errorConexionWS));
        return campos;
    }

    /**
     * Sends the operation with its parameters as name, value pairs (a null value is left out) and
     * reads the answer: the first map holds the fields outside any record, each following map one
     * element named registro. Null when the service does not answer.
     */
    private List<Map<String, String>> llamar(String operacion, String registro, String... parametros) {
        // The envelope is built as text: an XML declaration, the SOAP 1.1 envelope and body, and
        // one operation element in NAMESPACE.
        StringBuilder cuerpo = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><")
                .append(operacion).append(" xmlns=\"").append(NAMESPACE).append("\">");
        // Parameters must come as name, value pairs. The loop reads i + 1 before the try, so an
        // odd count throws out of this method.
        for (int i = 0; i < parametros.length; i += 2) {
            if (parametros[i + 1] != null) {
                // htmlEncode escapes &, <, >, and quotes, so a value such as "A & B" is sent as "A
                // &amp; B". Names are inserted as they are and must be valid element names.
                cuerpo.append('<').append(parametros[i]).append('>').append(TextUtils.htmlEncode(parametros[i + 1]))
                        .append("</").append(parametros[i]).append('>');
            }
        }
        cuerpo.append("</").append(operacion).append("></soap:Body></soap:Envelope>");
        try {
            HttpURLConnection conexion = (HttpURLConnection) new URL(contexto.getString(R.string.url_servicio)).openConnection();
            // Ten seconds to connect and twenty to read; a timeout throws and is caught below as
            // no answer.
            conexion.setConnectTimeout(10000);
            conexion.setReadTimeout(20000);
            // Requesting output turns HttpURLConnection's default GET into a POST.
            conexion.setDoOutput(true);
            conexion.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conexion.setRequestProperty("SOAPAction", "\"" + NAMESPACE + operacion + "\"");
            // Closing the request stream finishes the body before getResponseCode sends it and
            // reads the status.
            try (OutputStream salida = conexion.getOutputStream()) {
                salida.write(cuerpo.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A SOAP 1.1 fault comes with status 500 and is treated as no answer, like any other
            // non-200 status.
            if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            try (InputStream entrada = conexion.getInputStream()) {
                return leer(entrada, registro);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Flattens the answer by element name. Each leaf's text goes into the current map under its
     * local name, so a name seen twice keeps its last value. A START_TAG resets the collected text
     * and an END_TAG clears it, so text of a parent element is dropped and only leaves are stored.
     */
    private static List<Map<String, String>> leer(InputStream entrada, String registro) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // With namespaces processed, getName returns the local name, Texto rather than a prefixed
        // form.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(entrada, "utf-8");
        List<Map<String, String>> registros = new ArrayList<Map<String, String>>();
        // Map 0 always exists, so callers can read registros.get(0) on any parsed answer.
        registros.add(new HashMap<String, String>());
        Map<String, String> actual = registros.get(0);
        String texto = null;
        for (int evento = parser.getEventType(); evento != XmlPullParser.END_DOCUMENT; evento = parser.next()) {
            if (evento == XmlPullParser.START_TAG) {
                texto = "";
                // String.equals(null) is false, so with no record name every field lands in map 0.
                if (parser.getName().equals(registro)) {
                    actual = new HashMap<String, String>();
                    registros.add(actual);
                }
            } else if (evento == XmlPullParser.TEXT && texto != null) {
                texto += parser.getText();
            } else if (evento == XmlPullParser.END_TAG) {
                // Closing a record switches back to map 0, so fields after it belong to the top
                // level again.
                if (parser.getName().equals(registro)) actual = registros.get(0);
                else if (texto != null) actual.put(parser.getName(), texto);
                texto = null;
            }
        }
        return registros;
    }
}
