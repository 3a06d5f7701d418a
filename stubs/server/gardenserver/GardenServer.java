/*
 * Stand-in for the garden's web service (stubs/server), on the JDK alone. It serves a made-up
 * garden from garden.json: the login, checked against its own settings, the taxonomy, the garden
 * database, the detail pages, the profile choice, and plain placeholder images that it draws.
 * Run it on its own with: java gardenserver.GardenServer (settings in gardenserver.properties).
 */
package gardenserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class GardenServer {
    private static final String[] TASSONOMIA = {"Area", "Percorsi", "Regioni", "Info", "Azioni", "Minaccia_Specie",
            "Tipo_Profilo_Utente", "Usi_Pianta", "Tipo_Tappa", "Tipo_Categoria"};
    private static final Map<String, String> DETTAGLI = Map.of("area", "Area", "percorso", "Percorsi",
            "categoria", "Categorie", "tappa", "Tappe", "pianta", "Piante");
    private static final Pattern IMAGE = Pattern.compile("/img/([0-9A-Fa-f]{6})-(\\d{1,4})x(\\d{1,4})\\.(png|gif)");

    private final Map<String, Object> garden;
    private final String username;
    private final String password;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Object> profili = new ConcurrentHashMap<>();
    private HttpServer server;

    @SuppressWarnings("unchecked")
    public GardenServer(Properties settings) throws IOException {
        garden = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(settings.getProperty("data"))), StandardCharsets.UTF_8));
        username = settings.getProperty("username");
        password = settings.getProperty("password");
    }

    /** gardenserver.properties, each key overridden by a gardenserver.KEY system property. */
    public static Properties settings() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("stubs/server/gardenserver.properties")) {
            settings.load(in);
        }
        for (String key : settings.stringPropertyNames()) {
            settings.setProperty(key, System.getProperty("gardenserver." + key, settings.getProperty(key)));
        }
        return settings;
    }

    public static void main(String[] args) throws IOException {
        Properties settings = settings();
        GardenServer garden = new GardenServer(settings);
        garden.start(Integer.parseInt(settings.getProperty("port")));
        System.out.println("garden stand-in service at http://localhost:" + garden.port() + "/ws/");
    }

    /** Listens on the loopback address only; port 0 picks a free port. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ws/", this::handleService);
        server.createContext("/img/", this::handleImage);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handleService(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, error("solo POST"));
                return;
            }
            Object body = Json.parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!(body instanceof Map)) {
                reply(exchange, 400, error("richiesta non valida"));
                return;
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> request = (Map<String, Object>) body;
            String path = exchange.getRequestURI().getPath().substring("/ws/".length());
            String lingua = "en".equals(request.get("Lingua")) ? "en" : "it";
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.equals("login")) {
                login(exchange, request, lingua, base);
                return;
            }
            if (!tokens.contains(String.valueOf(request.get("Token")))) {
                reply(exchange, 401, error("sessione non valida"));
                return;
            }
            if (path.equals("tassonomia")) {
                reply(exchange, 200, Json.write(tassonomia(lingua, base)));
            } else if (path.equals("database")) {
                Map<String, Object> database = new LinkedHashMap<>();
                for (String key : new String[] {"Categorie", "Tappe", "Piante"}) {
                    database.put(key, localize(garden.get(key), lingua, base));
                }
                reply(exchange, 200, Json.write(database));
            } else if (path.startsWith("dettaglio/") && DETTAGLI.containsKey(path.substring("dettaglio/".length()))) {
                dettaglio(exchange, path.substring("dettaglio/".length()), String.valueOf(request.get("Nid")), lingua, base);
            } else if (path.equals("profilo")) {
                profilo(exchange, request);
            } else {
                reply(exchange, 404, error("servizio sconosciuto: " + path));
            }
        } catch (RuntimeException e) {
            reply(exchange, 400, error("richiesta non valida: " + e.getMessage()));
        }
    }

    private void login(HttpExchange exchange, Map<String, Object> request, String lingua, String base) throws IOException {
        if (!username.equals(request.get("Username")) || !password.equals(request.get("Password"))) {
            reply(exchange, 401, error("credenziali non valide"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>) garden.get("Login");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Cookie", "session=" + token);
        answer.put("Token", token);
        answer.put("Versione_API", info.get("Versione_API"));
        answer.put("Versione_Tassonomia", info.get("Versione_Tassonomia"));
        answer.put("Versione_Piante", info.get("Versione_Piante"));
        int bytes = Json.write(tassonomia(lingua, base)).getBytes(StandardCharsets.UTF_8).length;
        answer.put("Dimensione_Tassonomia", String.valueOf((bytes + 1023) / 1024));
        answer.put("Tempo_Notifica", info.get("Tempo_Notifica"));
        reply(exchange, 200, Json.write(answer));
    }

    private Map<String, Object> tassonomia(String lingua, String base) {
        Map<String, Object> tassonomia = new LinkedHashMap<>();
        for (String key : TASSONOMIA) {
            tassonomia.put(key, localize(garden.get(key), lingua, base));
        }
        return tassonomia;
    }

    @SuppressWarnings("unchecked")
    private void dettaglio(HttpExchange exchange, String tipo, String nid, String lingua, String base) throws IOException {
        Map<String, Object> item = find(DETTAGLI.get(tipo), nid);
        if (item == null) {
            reply(exchange, 404, error(tipo + " " + nid + " inesistente"));
            return;
        }
        Map<String, Object> detail = (Map<String, Object>) localize(item, lingua, base);
        if (tipo.equals("pianta")) {
            detail.put("Tappe_correlate", tappeCorrelate(nid));
        }
        List<Object> answer = new ArrayList<>();
        answer.add(detail);
        reply(exchange, 200, Json.write(answer));
    }

    /** The stops that show the plant, each with the routes whose categories hold that stop. */
    @SuppressWarnings("unchecked")
    private List<Object> tappeCorrelate(String piantaNid) {
        List<Object> correlate = new ArrayList<>();
        for (Object t : (List<Object>) garden.get("Tappe")) {
            Map<String, Object> tappa = (Map<String, Object>) t;
            if (!((List<Object>) tappa.get("Piante")).contains(piantaNid)) continue;
            List<Object> percorsi = new ArrayList<>();
            for (Object c : (List<Object>) garden.get("Categorie")) {
                Map<String, Object> categoria = (Map<String, Object>) c;
                if (!((List<Object>) categoria.get("Tappe")).contains(tappa.get("nid"))) continue;
                for (Object p : (List<Object>) garden.get("Percorsi")) {
                    Map<String, Object> percorso = (Map<String, Object>) p;
                    if (((List<Object>) percorso.get("Categorie")).contains(categoria.get("nid"))) percorsi.add(percorso.get("nid"));
                }
            }
            Map<String, Object> correlata = new LinkedHashMap<>();
            correlata.put("nid", tappa.get("nid"));
            correlata.put("Percorsi", percorsi);
            correlate.add(correlata);
        }
        return correlate;
    }

    private void profilo(HttpExchange exchange, Map<String, Object> request) throws IOException {
        Object profilo = request.get("Profilo");
        String codice = profilo instanceof Double ? String.valueOf(((Double) profilo).longValue()) : String.valueOf(profilo);
        for (Object t : (List<?>) garden.get("Tipo_Profilo_Utente")) {
            if (codice.equals(((Map<?, ?>) t).get("Codice"))) {
                profili.put(String.valueOf(request.get("Token")), codice);
                reply(exchange, 200, Json.write(Map.of("Profilo", codice)));
                return;
            }
        }
        reply(exchange, 400, error("profilo sconosciuto: " + codice));
    }

    /** The profile type last chosen in a session, or null. */
    public Object profiloScelto(String token) {
        return profili.get(token);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> find(String collection, String nid) {
        for (Object item : (List<Object>) garden.get(collection)) {
            if (nid.equals(((Map<String, Object>) item).get("nid"))) return (Map<String, Object>) item;
        }
        return null;
    }

    /** Picks the language of {"it","en"} texts and makes the server's image paths absolute. */
    @SuppressWarnings("unchecked")
    private static Object localize(Object value, String lingua, String base) {
        if (value instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) value;
            if (map.size() == 2 && map.containsKey("it") && map.containsKey("en")) return map.get(lingua);
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : map.entrySet()) copy.put(entry.getKey(), localize(entry.getValue(), lingua, base));
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object item : (List<Object>) value) copy.add(localize(item, lingua, base));
            return copy;
        }
        if (value instanceof String && ((String) value).startsWith("/img/")) return base + value;
        return value;
    }

    private void handleImage(HttpExchange exchange) throws IOException {
        Matcher m = IMAGE.matcher(exchange.getRequestURI().getPath());
        if (!m.matches()) {
            reply(exchange, 404, error("immagine sconosciuta"));
            return;
        }
        int width = Math.max(1, Integer.parseInt(m.group(2)));
        int height = Math.max(1, Integer.parseInt(m.group(3)));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(Integer.parseInt(m.group(1), 16)));
        g.fillOval(width / 8, height / 8, width * 3 / 4, height * 3 / 4);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, m.group(4), out);
        exchange.getResponseHeaders().set("Content-Type", "image/" + m.group(4));
        send(exchange, 200, out.toByteArray());
    }

    private static String error(String message) {
        return Json.write(Map.of("Errore", message));
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
