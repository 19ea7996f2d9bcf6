// Stand-in for the agency's SOAP web service (the real one can't be had here): JDK only, state in memory, answers computed from each request and datos.txt.
package agencia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/** The agency's SOAP service for the passenger app, following the protocol between the app's client and this server. */
public class ServidorAgencia {
    private static final String SOBRE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter FECHA_APP =
            DateTimeFormatter.ofPattern("d/M/uuuu H:m").withResolverStyle(ResolverStyle.STRICT);
    private static final Pattern ENTRE = Pattern.compile("(.+?) e/ (.+?) y (.+)"), CRUCE = Pattern.compile("(.+?) y (.+)");
    private static final String SIMBOLOS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final double METROS_POR_GRADO = 6371000 * Math.PI / 180;

    private record Localidad(int id, String nombre, String abreviatura, String zona) {}
    /** A street as one straight segment; inicio and fin in metres east/north of the agency. */
    private record Calle(int id, int idLocalidad, String nombre, int desde, int hasta, double[] inicio, double[] fin) {}
    private record Movil(String numero, int idLocalidad, String descripcion) {}
    private record Usuario(String contrasena, boolean habilitado) {}
    private record Token(int numero, long vence) {}
    private record Pedido(String calle, String altura, String esquina, Localidad localidad, String direccion, long hora) {}
    private record Reserva(int id, String telefono, Pedido pedido, String comentario, LocalDateTime fecha) {}

    private static final class Viaje {
        final int nro;
        final String texto, comentario, factura, cambio;
        final Movil movil;
        final long hora;
        int puntos;

        Viaje(int nro, String texto, Movil movil, String comentario, String factura, String cambio, long hora) {
            this.nro = nro; this.texto = texto; this.movil = movil;
            this.comentario = comentario; this.factura = factura; this.cambio = cambio; this.hora = hora;
        }
    }

    public final Properties ajustes = new Properties();
    private double latAgencia, lonAgencia;
    private final Map<Integer, Localidad> localidades = new HashMap<>();
    private final List<Calle> calles = new ArrayList<>();
    private final List<Movil> moviles = new ArrayList<>();
    private final Map<String, Usuario> usuarios = new HashMap<>();
    private final Set<String> suspendidos = new HashSet<>();

    private final Map<String, String> codigos = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Pedido> pedidos = new HashMap<>();
    private final Map<Integer, Viaje> viajes = new HashMap<>();
    private final Map<String, Viaje> ultimoViaje = new HashMap<>();
    private final List<Reserva> reservas = new ArrayList<>();
    private final Map<Integer, Integer> turnos = new HashMap<>();
    private final Random azar = new Random();
    private HttpServer servidor;

    public ServidorAgencia(Path datos) throws IOException {
        for (String linea : Files.readAllLines(datos, StandardCharsets.UTF_8)) {
            if (linea.isBlank() || linea.trim().startsWith("#")) continue;
            String[] f = linea.trim().split("\\|", -1);
            switch (f[0]) {
                case "ajuste" -> ajustes.setProperty(f[1], f[2]);
                case "agencia" -> { latAgencia = Double.parseDouble(f[1]); lonAgencia = Double.parseDouble(f[2]); }
                case "localidad" -> localidades.put(Integer.parseInt(f[1]), new Localidad(Integer.parseInt(f[1]), f[2], f[3], f[4]));
                case "calle" -> calles.add(new Calle(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3],
                        Integer.parseInt(f[4]), Integer.parseInt(f[5]),
                        metros(Double.parseDouble(f[6]), Double.parseDouble(f[7])),
                        metros(Double.parseDouble(f[8]), Double.parseDouble(f[9]))));
                case "movil" -> moviles.add(new Movil(f[1], Integer.parseInt(f[2]), f[3]));
                case "usuario" -> usuarios.put(f[1], new Usuario(f[2], Boolean.parseBoolean(f[3])));
                case "suspendido" -> suspendidos.add(f[1] + "-" + f[2]);
                default -> throw new IOException("Línea desconocida en " + datos + ": " + linea);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new ServidorAgencia(Path.of(args.length > 1 ? args[1] : "stubs/agencia/datos.txt")).iniciar(puerto);
        System.out.println("Servicio de la agencia escuchando en http://localhost:" + puerto + "/ServicioPasajeros.asmx");
    }

    public void iniciar(int puerto) throws IOException {
        servidor = HttpServer.create(new InetSocketAddress(puerto), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public void detener() {
        servidor.stop(0);
    }

    // ---- HTTP and SOAP ----

    private void atender(HttpExchange ex) throws IOException {
        int estado = 200;
        Xml cuerpo;
        try {
            DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
            fabrica.setNamespaceAware(true);
            DocumentBuilder lector = fabrica.newDocumentBuilder();
            lector.setErrorHandler(new DefaultHandler()); // fatal errors throw, nothing is printed
            Element raiz = lector.parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes())).getDocumentElement();
            Element body = hijos(raiz).stream().filter(e -> "Body".equals(e.getLocalName())).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Falta soap:Body"));
            Element op = hijos(body).stream().findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("soap:Body sin operación"));
            String nombre = op.getLocalName();
            Map<String, String> p = new LinkedHashMap<>();
            for (Element e : hijos(op)) p.put(e.getLocalName(), e.getTextContent());
            System.out.println("Recibido " + nombre + " " + p);
            Xml resultado = resultado(nombre, p);
            cuerpo = new Xml().abrir(nombre + "Response xmlns=\"http://tempuri.org/\"").abrir(nombre + "Result")
                    .agregar(resultado).cerrar(nombre + "Result").cerrar(nombre + "Response");
        } catch (Exception e) {
            estado = 500;
            cuerpo = new Xml().abrir("soap:Fault").hoja("faultcode", "soap:Client")
                    .hoja("faultstring", e.getMessage() == null ? e.toString() : e.getMessage()).cerrar("soap:Fault");
        }
        byte[] bytes = (SOBRE + cuerpo + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(estado, bytes.length);
        try (OutputStream salida = ex.getResponseBody()) {
            salida.write(bytes);
        }
    }

    private static List<Element> hijos(Node padre) {
        List<Element> lista = new ArrayList<>();
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element e) lista.add(e);
        return lista;
    }

    /** Runs one operation; one lock guards all the state. */
    private synchronized Xml resultado(String op, Map<String, String> p) {
        return switch (op) {
            case "HelloWorld" -> new Xml().texto("Hola, soy el servicio de la agencia. Hora del servidor: " + LocalDateTime.now().format(FECHA));
            case "SolicitarServicio" -> new Xml().texto(String.valueOf(solicitarServicio(p)));
            case "ConfimarCodigo" -> new Xml().texto(String.valueOf(confirmarCodigo(p)));
            case "Generar_Token" -> generarToken(p.get("usuario"), p.get("contrasena"));
            case "Calificar_viaje" -> new Xml().texto(String.valueOf(calificar(p.get("nroViaje"), p.get("puntos"))));
            case "ObtenerReservas" -> reservas(telefono(p));
            case "GuardarMsg_obtRespuesta" -> pedidoCalle(p);
            case "GuardarMsg_obtRespuesta_esquina" -> pedidoEsquina(p);
            case "obtenerEstadoServicio" -> { Xml r = new Xml(); estado(r, p.get("version")); yield r; }
            case "Obtener_viaje_reciente" -> viajeReciente(telefono(p));
            case "Confirmar_pedido" -> confirmarPedido(p);
            case "ResolverDireccion" -> resolverDireccion(p);
            default -> throw new IllegalArgumentException("Operación desconocida: " + op);
        };
    }

    // ---- Registration, token, rating, reservations ----

    private boolean solicitarServicio(Map<String, String> p) {
        String area = limpiar(p.get("area")), telefono = limpiar(p.get("telefono")), email = limpiar(p.get("email"));
        if (!area.matches("\\d{2,5}") || !telefono.matches("\\d{5,10}") || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return false;
        StringBuilder codigo = new StringBuilder();
        for (int i = 0; i < 8; i++) codigo.append(SIMBOLOS.charAt(azar.nextInt(SIMBOLOS.length())));
        codigos.put(area + "-" + telefono, codigo.toString());
        System.out.println("Código para " + area + "-" + telefono + " (" + email + "): " + codigo);
        return true;
    }

    private boolean confirmarCodigo(Map<String, String> p) {
        String tel = telefono(p), codigo = codigos.get(tel);
        if (codigo == null || !codigo.equalsIgnoreCase(limpiar(p.get("codigo")))) return false;
        codigos.remove(tel);
        System.out.println("Teléfono registrado: " + tel);
        return true;
    }

    private Xml generarToken(String usuario, String contrasena) {
        Usuario u = usuarios.get(usuario);
        if (u == null || !u.contrasena().equals(contrasena))
            return new Xml().hoja("Token", -1).hoja("Tiempo", 0).hoja("Mensaje", "Usuario o contraseña incorrectos");
        if (!u.habilitado()) return new Xml().hoja("Token", -2).hoja("Tiempo", 0).hoja("Mensaje", "Usuario deshabilitado");
        long ahora = System.currentTimeMillis();
        Token t = tokens.get(usuario);
        if (t == null || t.vence() <= ahora)
            tokens.put(usuario, t = new Token(1000 + azar.nextInt(9000), ahora + (long) (ajuste("tokenSegundos") * 1000)));
        long segundos = Math.max(1, (t.vence() - ahora + 999) / 1000);
        return new Xml().hoja("Token", t.numero()).hoja("Tiempo", segundos).hoja("Mensaje", "Token generado");
    }

    private boolean calificar(String nroViaje, String puntos) {
        Viaje v = viajes.get(entero(nroViaje));
        int n = entero(puntos);
        if (v == null || n < 1 || n > 5) return false;
        v.puntos = n;
        System.out.println("Viaje " + v.nro + " calificado con " + n + " puntos");
        return true;
    }

    private Xml reservas(String tel) {
        Xml r = new Xml();
        reservas.stream().filter(x -> x.telefono().equals(tel)).sorted(Comparator.comparing(Reserva::fecha))
                .forEach(x -> r.abrir("Reserva").hoja("Id", x.id()).hoja("Calle", x.pedido().calle())
                        .hoja("Altura", x.pedido().altura()).hoja("Esquina", x.pedido().esquina())
                        .hoja("Localidad", x.pedido().localidad().nombre()).hoja("Direccion", x.pedido().direccion())
                        .hoja("Comentario", x.comentario()).hoja("FechaReserva", x.fecha().format(FECHA)).cerrar("Reserva"));
        return r;
    }

    // ---- Service state and address requests ----

    /** Writes the version and offline flags; true when the request must stop there. */
    private boolean estado(Xml r, String version) {
        double v = numero(version, 0);
        boolean obligatoria = v < ajuste("versionObligatoria"), incorrecta = obligatoria || v < ajuste("versionMinima");
        boolean offLine = !Boolean.parseBoolean(ajustes.getProperty("enLinea").trim());
        r.hoja("ServicioOffLine", offLine).hoja("VersionIncorrecta", incorrecta).hoja("ActualizacionObligatoria", obligatoria);
        if (incorrecta) r.hoja("URI", ajustes.getProperty("uriActualizacion"));
        return offLine || obligatoria;
    }

    /** A pending trip or a suspended phone blocks a new request. */
    private boolean impedido(Xml r, String tel) {
        Viaje v = ultimoViaje.get(tel);
        if (v != null && v.movil != null && !yaOcupado(v)) {
            r.hoja("ViajeReciente", true).hoja("Texto", v.texto);
            return true;
        }
        if (suspendidos.contains(tel)) {
            r.hoja("NoPuedeSolicitar", true).hoja("Texto", "Cliente suspendido");
            return true;
        }
        return false;
    }

    /** Operation 7: "calle altura" or "calle altura y esquina", or a street picked by idCalle. */
    private Xml pedidoCalle(Map<String, String> p) {
        Xml r = new Xml();
        String tel = telefono(p), texto = limpiar(p.get("texto")), idCalle = limpiar(p.get("idCalle"));
        if (estado(r, p.get("version")) || impedido(r, tel)) return r;
        int y = texto.indexOf(" y ");
        String parte = y < 0 ? texto : texto.substring(0, y), nombreEsquina = y < 0 ? null : texto.substring(y + 3);
        int espacio = parte.lastIndexOf(' ');
        String nombre = espacio < 0 ? parte : parte.substring(0, espacio), altura = espacio < 0 ? "" : parte.substring(espacio + 1);
        Calle c;
        if (idCalle.isEmpty()) {
            List<Calle> halladas = buscar(nombre, null);
            if (halladas.isEmpty()) return noEncontrada(r, nombre);
            if (halladas.size() > 1) return duplicadas(r, halladas, altura);
            c = halladas.get(0);
        } else {
            c = calles.stream().filter(x -> String.valueOf(x.id()).equals(idCalle)).findFirst().orElse(null);
            if (c == null) return invalida(r, "No se encontró la calle " + nombre);
            altura = limpiar(p.get("altura"));
        }
        int n = entero(altura);
        if (n < c.desde() || n > c.hasta())
            return invalida(r, (altura.isEmpty() ? "Falta la altura de " : "La altura " + altura + " no existe en ")
                    + mayus(c.nombre()) + " (" + c.desde() + " a " + c.hasta() + ")");
        Calle e = nombreEsquina == null ? null : esquina(r, c, nombreEsquina);
        if (nombreEsquina != null && e == null) return r;
        String direccion = mayus(c.nombre()) + " " + n + (e == null ? "" : " y " + mayus(e.nombre()));
        return pedir(r, tel, c, String.valueOf(n), e, direccion, punto(c, (double) (n - c.desde()) / (c.hasta() - c.desde())));
    }

    /** Operation 8: "calle y esquina" or "calle e/ esquina y esquina2". */
    private Xml pedidoEsquina(Map<String, String> p) {
        Xml r = new Xml();
        String tel = telefono(p), texto = limpiar(p.get("texto"));
        if (estado(r, p.get("version")) || impedido(r, tel)) return r;
        Matcher m = ENTRE.matcher(texto);
        if (!m.matches()) m = CRUCE.matcher(texto);
        boolean partes = m.matches();
        String nombre = partes ? m.group(1) : texto, nombre1 = partes ? m.group(2) : "";
        String nombre2 = partes && m.groupCount() == 3 ? m.group(3) : null;
        List<Calle> halladas = buscar(nombre, null);
        if (halladas.isEmpty()) return noEncontrada(r, nombre);
        String localidad = clave(p.get("localidad"));
        Calle c = halladas.stream().filter(x -> clave(localidades.get(x.idLocalidad()).nombre()).equals(localidad))
                .findFirst().orElse(halladas.get(0));
        Calle e1 = esquina(r, c, nombre1), e2 = e1 == null || nombre2 == null ? null : esquina(r, c, nombre2);
        if (e1 == null || nombre2 != null && e2 == null) return r;
        String direccion = mayus(c.nombre())
                + (e2 == null ? " y " + mayus(e1.nombre()) : " e/ " + mayus(e1.nombre()) + " y " + mayus(e2.nombre()));
        return pedir(r, tel, c, "", e1, direccion, cruce(c, e1));
    }

    /** Streets with that name (case, accents and repeated spaces ignored), in one locality or all. */
    private List<Calle> buscar(String nombre, Integer idLocalidad) {
        String k = clave(nombre);
        return calles.stream().filter(c -> clave(c.nombre()).equals(k) && (idLocalidad == null || c.idLocalidad() == idLocalidad)).toList();
    }

    private Xml noEncontrada(Xml r, String nombre) {
        String k = clave(nombre), primera = k.split(" ")[0];
        List<String> parecidas = calles.stream().map(c -> mayus(c.nombre())).distinct().filter(n -> {
            String c = clave(n);
            return !k.isEmpty() && (c.contains(k) || k.contains(c) || c.split(" ")[0].equals(primera));
        }).toList();
        if (parecidas.isEmpty()) return invalida(r, "No se encontró la calle " + nombre);
        return r.hoja("CallesAlternativas", true)
                .hoja("Texto", "No se encontró la calle " + nombre + ". Quizás quiso decir: " + String.join(", ", parecidas));
    }

    private Xml duplicadas(Xml r, List<Calle> halladas, String altura) {
        r.hoja("CallesDuplicadas", true).abrir("ListDuplicadas");
        for (Calle c : halladas) {
            Localidad l = localidades.get(c.idLocalidad());
            r.abrir("CALLE_ALTURA").hoja("Calle", c.nombre()).hoja("Localidad", l.nombre()).hoja("IdEnAgencia", c.id())
                    .hoja("IdLocalidadEnAgencia", l.id()).hoja("Prefijo", l.abreviatura()).hoja("Altura", altura).cerrar("CALLE_ALTURA");
        }
        return r.cerrar("ListDuplicadas").hoja("Texto", "La calle " + mayus(halladas.get(0).nombre()) + " existe en varias localidades");
    }

    /** The corner street of c's locality that crosses c; null after writing the reason. */
    private Calle esquina(Xml r, Calle c, String nombre) {
        if (nombre.isEmpty()) {
            invalida(r, "Falta la esquina de " + mayus(c.nombre()));
            return null;
        }
        List<Calle> halladas = buscar(nombre, c.idLocalidad());
        if (halladas.isEmpty()) {
            invalida(r, "No se encontró la calle " + nombre);
            return null;
        }
        Calle e = halladas.get(0);
        if (e == c || cruce(c, e) == null) {
            invalida(r, mayus(c.nombre()) + " y " + mayus(e.nombre()) + " no se cruzan");
            return null;
        }
        return e;
    }

    private static Xml invalida(Xml r, String texto) {
        return r.hoja("DireccionInvalida", true).hoja("Texto", texto);
    }

    /** Keeps the request as the phone's pending one and asks the passenger to confirm it. */
    private Xml pedir(Xml r, String tel, Calle c, String altura, Calle e, String direccion, double[] lugar) {
        Localidad l = localidades.get(c.idLocalidad());
        String esquina = e == null ? "" : e.nombre();
        pedidos.put(tel, new Pedido(c.nombre(), altura, esquina, l, direccion, System.currentTimeMillis()));
        return r.hoja("PedirConfirmacion", true).hoja("Texto", direccion + "\n" + demora(lugar)).hoja("Calle1", c.nombre())
                .hoja("Calle2", esquina).hoja("Direccion", direccion).hoja("AbrLocalidad", l.abreviatura());
    }

    // ---- Confirmation and trips ----

    private Xml confirmarPedido(Map<String, String> p) {
        Xml r = new Xml();
        String tel = telefono(p), comentario = limpiar(p.get("comentario"));
        Pedido pedido = pedidos.get(tel);
        if (pedido == null) return r.hoja("NoHayPedidoRealizado", true);
        if (edad(pedido.hora()) >= ajuste("minutosConfirmacion") * 60000) {
            pedidos.remove(tel);
            return r.hoja("ExcedioTiempoConfirmacion", true);
        }
        if (suspendidos.contains(tel)) return r.hoja("NoPuedeSolicitar", true).hoja("Texto", "Cliente suspendido");
        if ("true".equalsIgnoreCase(limpiar(p.get("esReserva")))) {
            LocalDateTime fecha;
            try {
                fecha = LocalDateTime.parse(limpiar(p.get("fechaReserva")), FECHA_APP);
            } catch (RuntimeException e) {
                return r.hoja("NoHayPedidoRealizado", true);
            }
            if (!fecha.isAfter(LocalDateTime.now())) return r.hoja("NoHayPedidoRealizado", true);
            Reserva reserva = new Reserva(reservas.size() + 1, tel, pedido, comentario, fecha);
            reservas.add(reserva);
            pedidos.remove(tel);
            System.out.println("Reserva " + reserva.id() + " para " + tel + ": " + pedido.direccion() + ", " + fecha.format(FECHA));
            return r.hoja("PedidoConfirmado", true).hoja("EsReserva", true);
        }
        int idLocalidad = pedido.localidad().id();
        List<Movil> propios = moviles.stream().filter(m -> m.idLocalidad() == idLocalidad).toList();
        Movil movil = propios.isEmpty() ? null : propios.get((turnos.merge(idLocalidad, 1, Integer::sum) - 1) % propios.size());
        int nro = (int) ajuste("primerViaje") + viajes.size();
        String texto = "Viaje " + nro + ": " + pedido.direccion()
                + (movil == null ? "" : "\nMóvil " + movil.numero() + " (" + movil.descripcion() + ") en camino");
        Viaje v = new Viaje(nro, texto, movil, comentario, limpiar(p.get("factura")), limpiar(p.get("cambio")), System.currentTimeMillis());
        viajes.put(nro, v);
        ultimoViaje.put(tel, v);
        pedidos.remove(tel);
        System.out.println("Viaje creado para " + tel + " (factura " + v.factura + ", cambio " + v.cambio
                + ", comentario \"" + v.comentario + "\"): " + texto.replace("\n", " / "));
        return r.hoja("PedidoConfirmado", true).hoja("EsReserva", false).hoja("NroViaje", nro).hoja("Texto", texto);
    }

    private Xml viajeReciente(String tel) {
        Viaje v = ultimoViaje.get(tel);
        if (v == null) return new Xml().hoja("NoHayPedidoRealizado", true).hoja("NroViaje", 0);
        return new Xml().hoja("NroViaje", v.nro).hoja("Texto", v.texto).hoja("TieneMovil", v.movil != null)
                .hoja("Movil", v.movil == null ? "" : v.movil.numero()).hoja("YaOcupado", yaOcupado(v))
                .hoja("Negativo", v.movil == null).hoja("NoHayPedidoRealizado", false);
    }

    /** Older than minutosViaje: the passenger is on board and the trip is no longer pending. */
    private boolean yaOcupado(Viaje v) {
        return edad(v.hora) >= ajuste("minutosViaje") * 60000;
    }

    // ---- Points and streets ----

    private Xml resolverDireccion(Map<String, String> p) {
        Xml r = new Xml();
        if (estado(r, p.get("version"))) return r;
        double lat = numero(p.get("latitud"), Double.NaN), lon = numero(p.get("longitud"), Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) return r.hoja("HayError", true);
        double[] lugar = metros(lat, lon);
        Calle c = calles.stream().min(Comparator.comparingDouble(x -> distancia(lugar, punto(x, fraccion(x, lugar))))).orElse(null);
        if (c == null || distancia(lugar, punto(c, fraccion(c, lugar))) > ajuste("metrosMaximo"))
            return r.hoja("CalleNoEncontrada", true).hoja("Calle", "").hoja("Altura", -1);
        Localidad l = localidades.get(c.idLocalidad());
        r.hoja("CalleNoEncontrada", false).hoja("Localidad", l.nombre()).hoja("Idlocalidad", l.id());
        for (Calle otra : calles) {
            double[] x = otra == c ? null : cruce(c, otra);
            if (x != null && distancia(lugar, x) <= ajuste("metrosEsquina")) return r.hoja("Calle", "").hoja("Altura", -1);
        }
        // fraccion() is clamped to the segment, so the number stays within desde..hasta
        int altura = (int) Math.round(c.desde() + fraccion(c, lugar) * (c.hasta() - c.desde())), cuadra = altura / 100 * 100;
        return r.hoja("Calle", c.nombre()).hoja("Altura", altura).hoja("Desde", Math.max(c.desde(), cuadra))
                .hoja("Hasta", Math.min(c.hasta(), cuadra + 99)).hoja("Demora", demora(lugar)).hoja("Zona", l.zona());
    }

    /** Equirectangular projection: metres east and north of the agency. */
    private double[] metros(double lat, double lon) {
        return new double[] {(lon - lonAgencia) * METROS_POR_GRADO * Math.cos(Math.toRadians(latAgencia)),
                (lat - latAgencia) * METROS_POR_GRADO};
    }

    private static double[] punto(Calle c, double fraccion) {
        return new double[] {c.inicio()[0] + fraccion * (c.fin()[0] - c.inicio()[0]), c.inicio()[1] + fraccion * (c.fin()[1] - c.inicio()[1])};
    }

    /** Position (0..1) along c of the point of c nearest to p. */
    private static double fraccion(Calle c, double[] p) {
        double dx = c.fin()[0] - c.inicio()[0], dy = c.fin()[1] - c.inicio()[1];
        double f = ((p[0] - c.inicio()[0]) * dx + (p[1] - c.inicio()[1]) * dy) / (dx * dx + dy * dy);
        return Math.max(0, Math.min(1, f));
    }

    private static double distancia(double[] a, double[] b) {
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    /** Where a and b cross, or the middle of their closest approach when within metrosEsquina; else null. */
    private double[] cruce(Calle a, Calle b) {
        double[] p = a.inicio(), q = b.inicio(), d1 = {a.fin()[0] - p[0], a.fin()[1] - p[1]}, d2 = {b.fin()[0] - q[0], b.fin()[1] - q[1]};
        double den = d1[0] * d2[1] - d1[1] * d2[0], wx = q[0] - p[0], wy = q[1] - p[1];
        if (den != 0) {
            double t = (wx * d2[1] - wy * d2[0]) / den, u = (wx * d1[1] - wy * d1[0]) / den;
            if (t >= 0 && t <= 1 && u >= 0 && u <= 1) return punto(a, t);
        }
        double[] mejor = null;
        double minimo = ajuste("metrosEsquina");
        for (Calle[] par : new Calle[][] {{a, b}, {b, a}}) {
            for (double[] extremo : new double[][] {par[0].inicio(), par[0].fin()}) {
                double[] cerca = punto(par[1], fraccion(par[1], extremo));
                if (distancia(extremo, cerca) <= minimo) {
                    minimo = distancia(extremo, cerca);
                    mejor = new double[] {(extremo[0] + cerca[0]) / 2, (extremo[1] + cerca[1]) / 2};
                }
            }
        }
        return mejor;
    }

    /** 3 minutes plus 2 per started km from the agency. */
    private static String demora(double[] lugar) {
        return "Demora aproximada: " + (3 + 2 * (int) Math.ceil(Math.hypot(lugar[0], lugar[1]) / 1000)) + " minutos";
    }

    // ---- Small helpers ----

    private double ajuste(String nombre) {
        return Double.parseDouble(ajustes.getProperty(nombre).trim());
    }

    private static String telefono(Map<String, String> p) {
        return limpiar(p.get("area")) + "-" + limpiar(p.get("telefono"));
    }

    private static String limpiar(String s) {
        return s == null ? "" : s.trim().replaceAll("\\s+", " ");
    }

    /** Comparison key: no accents, lower case, single spaces. */
    private static String clave(String s) {
        return Normalizer.normalize(limpiar(s), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    private static String mayus(String s) {
        return s.toUpperCase(Locale.ROOT);
    }

    /** A non-negative integer, or -1 when s isn't one. */
    private static int entero(String s) {
        String t = limpiar(s);
        return t.matches("\\d{1,9}") ? Integer.parseInt(t) : -1;
    }

    private static double numero(String s, double siNo) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : siNo;
        } catch (RuntimeException e) {
            return siNo;
        }
    }

    private static long edad(long hora) {
        return System.currentTimeMillis() - hora;
    }

    /** Writes XML elements; leaf text is escaped. */
    private static final class Xml {
        private final StringBuilder sb = new StringBuilder();

        Xml abrir(String etiqueta) { sb.append('<').append(etiqueta).append('>'); return this; }

        Xml cerrar(String etiqueta) { sb.append("</").append(etiqueta).append('>'); return this; }

        Xml texto(String s) { sb.append(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")); return this; }

        Xml hoja(String etiqueta, Object valor) { return abrir(etiqueta).texto(String.valueOf(valor)).cerrar(etiqueta); }

        Xml agregar(Xml otro) { sb.append(otro.sb); return this; }

        @Override
        public String toString() { return sb.toString(); }
    }
}
