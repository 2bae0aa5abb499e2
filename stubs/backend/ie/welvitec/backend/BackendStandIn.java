// Stand-in for the Welvitec app's backend and for Google's reverse geocoder. It runs on this
// machine so that the app and its tests work without them. Every answer is computed from the
// request and from backend-data.json (no canned answers).
package ie.welvitec.backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendStandIn {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final double AUTO_SELECT_METRES = 100;
    private static final String[] PLACE_KEYS = {"street_number", "route", "locality",
            "administrative_area_level_2", "administrative_area_level_1", "postal_code", "country"};

    /** The parsed data file. Answers read it at request time; requests that save things write to it. */
    public final JsonObject data;
    private final int port;
    private final List<Recorded> received = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public BackendStandIn(int port, Path dataFile) {
        this.port = port;
        try (Reader reader = Files.newBufferedReader(dataFile, UTF_8)) {
            this.data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public synchronized void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** The port actually bound (useful when constructed with port 0). */
    public synchronized int port() {
        return server == null ? port : server.getAddress().getPort();
    }

    /** Every request received so far, in order. */
    public List<Recorded> received() {
        synchronized (received) { return new ArrayList<>(received); }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/backend/backend-data.json");
        BackendStandIn standIn = new BackendStandIn(port, file);
        standIn.start();
        Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + standIn.port() + " with " + file);
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            standIn.stop();
        }
    }

    public static final class Recorded {
        public final String method, path, query;
        public final Map<String, List<String>> headers;
        public final String body;

        Recorded(String method, String path, String query, Map<String, List<String>> headers, String body) {
            this.method = method; this.path = path; this.query = query; this.body = body;
            this.headers = Collections.unmodifiableMap(headers);
        }

        /** URL-decoded values of a query parameter, in order; a key without '=' gives "". */
        public List<String> queryValues(String name) {
            List<String> values = new ArrayList<>();
            if (query == null) return values;
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                if (decode(eq < 0 ? pair : pair.substring(0, eq)).equals(name)) {
                    values.add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
            return values;
        }

        String first(String name) {
            List<String> values = queryValues(name);
            return values.isEmpty() ? null : values.get(0);
        }

        private static String decode(String s) {
            try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
        }
    }

    /** A failed backend call: the envelope's Code and DeveloperMessage. */
    @SuppressWarnings("serial")
    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) { super(message); this.code = code; }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            Map<String, List<String>> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((name, values) ->
                    headers.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).addAll(values));
            String path = exchange.getRequestURI().getPath();
            Recorded request = new Recorded(exchange.getRequestMethod(), path,
                    exchange.getRequestURI().getRawQuery(), headers, body);
            synchronized (received) { received.add(request); }
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String route = request.method + " " + path;
            JsonObject answer;
            synchronized (data) {
                answer = route.equals("GET /maps/api/geocode/json") ? geocode(request) : envelope(request, route);
            }
            byte[] bytes = GSON.toJson(answer).getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
    }

    private JsonObject envelope(Recorded request, String route) {
        JsonElement result = null;
        int code = 200;
        String message = null;
        try {
            result = answer(request, route);
        } catch (Failure f) {
            code = f.code;
            message = f.getMessage();
        } catch (RuntimeException e) { // unparsable body, wrong JSON types, bad numbers
            code = 400;
            message = "Malformed request: " + e;
        }
        return json("Code", code, "Data", result, "DeveloperMessage", message);
    }

    private JsonElement answer(Recorded r, String route) {
        return switch (route) {
            case "GET /app/config" -> whiteLabel(r.first("wlid")).get("Config").deepCopy();
            case "GET /deliverylocations" -> deliveryLocations(r);
            case "POST /deliverylocations" -> saveDeliveryLocation(r);
            case "GET /restaurants/delivery" -> deliveryRestaurants((int) number(r, "DeliveryLocationId"));
            case "GET /restaurants/collection" -> restaurantsNear(number(r, "Latitude"), number(r, "Longitude"), true);
            case "GET /address/form" -> {
                String country = r.first("countryCode");
                if (country == null || country.isEmpty()) {
                    country = whiteLabel(r.first("wlid")).get("Country").getAsString();
                }
                yield addressForm(country, language(r), null);
            }
            case "POST /address/formatGoogleAddress" -> formatGoogleAddress(r);
            case "POST /profile/email" -> submitEmail(r);
            default -> throw new Failure(404, "No such endpoint: " + route);
        };
    }

    // ---- delivery locations

    private JsonObject allLocations() {
        return child(data, "deliveryLocations", new JsonObject());
    }

    private JsonObject deliveryLocations(Recorded r) {
        String lat = r.first("Latitude"), lng = r.first("Longitude");
        boolean hasPoint = lat != null && lng != null && !lat.isEmpty() && !lng.isEmpty();
        JsonArray list = new JsonArray();
        int nearest = -1;
        double nearestMetres = Double.MAX_VALUE;
        JsonElement mine = allLocations().get(deviceId(r));
        for (JsonElement saved : mine == null ? new JsonArray() : mine.getAsJsonArray()) {
            JsonObject location = saved.getAsJsonObject().deepCopy();
            location.addProperty("AutoSelectThisLocation", false);
            double[] point = coordinates(location);
            if (hasPoint && point != null) {
                double metres = metres(Double.parseDouble(lat), Double.parseDouble(lng), point[0], point[1]);
                if (metres < nearestMetres) { nearestMetres = metres; nearest = list.size(); }
            }
            list.add(location);
        }
        if (nearest >= 0 && nearestMetres <= AUTO_SELECT_METRES) {
            list.get(nearest).getAsJsonObject().addProperty("AutoSelectThisLocation", true);
        }
        return json("DeliveryLocations", list);
    }

    private JsonElement saveDeliveryLocation(Recorded r) {
        JsonObject location = JsonParser.parseString(r.body).getAsJsonObject();
        if (coordinates(location) == null) throw new Failure(400, "The delivery location has no Coordinates");
        int largest = 0;
        for (JsonObject saved : everySavedLocation()) largest = Math.max(largest, id(saved));
        location.addProperty("DeliveryLocationId", largest + 1);
        child(allLocations(), deviceId(r), new JsonArray()).add(location);
        return new JsonPrimitive(largest + 1);
    }

    private List<JsonObject> everySavedLocation() {
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, JsonElement> device : allLocations().entrySet()) {
            device.getValue().getAsJsonArray().forEach(location -> all.add(location.getAsJsonObject()));
        }
        return all;
    }

    private static int id(JsonObject location) {
        JsonElement id = location.get("DeliveryLocationId");
        return id == null || id.isJsonNull() ? 0 : id.getAsInt();
    }

    /** {latitude, longitude} of a delivery address, or null when it has none. */
    private static double[] coordinates(JsonObject location) {
        JsonElement c = location.get("Coordinates");
        if (c == null || !c.isJsonObject()) return null;
        JsonElement lat = c.getAsJsonObject().get("Latitude"), lng = c.getAsJsonObject().get("Longitude");
        if (lat == null || lng == null || lat.isJsonNull() || lng.isJsonNull()) return null;
        return new double[] {lat.getAsDouble(), lng.getAsDouble()};
    }

    // ---- restaurants

    private JsonArray deliveryRestaurants(int id) {
        JsonObject location = everySavedLocation().stream().filter(l -> id(l) == id).findFirst()
                .orElseThrow(() -> new Failure(404, "Delivery location " + id + " not found"));
        double[] point = coordinates(location);
        if (point == null) throw new Failure(400, "Delivery location " + id + " has no coordinates");
        return restaurantsNear(point[0], point[1], false);
    }

    private JsonArray restaurantsNear(double lat, double lng, boolean collection) {
        record Hit(double metres, JsonObject summary) { }
        List<Hit> hits = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("restaurants")) {
            JsonObject restaurant = e.getAsJsonObject();
            double metres = metres(lat, lng,
                    restaurant.get("Latitude").getAsDouble(), restaurant.get("Longitude").getAsDouble());
            double limitKm = collection ? data.get("collectionRadiusKm").getAsDouble()
                    : restaurant.get("DeliveryRadiusKm").getAsDouble();
            boolean offered = !collection || (restaurant.has("Collection") && restaurant.get("Collection").getAsBoolean());
            if (offered && metres <= limitKm * 1000) {
                hits.add(new Hit(metres, json("Id", restaurant.get("Id"), "Name", restaurant.get("Name"))));
            }
        }
        hits.sort(Comparator.comparingDouble(Hit::metres));
        JsonArray list = new JsonArray();
        hits.forEach(hit -> list.add(hit.summary()));
        return list;
    }

    // ---- address forms

    private JsonObject formatGoogleAddress(Recorded r) {
        JsonArray results = JsonParser.parseString(r.body).getAsJsonObject().getAsJsonArray("results");
        if (results == null || results.isEmpty()) throw new Failure(400, "The geocoder response has no results");
        JsonArray components = results.get(0).getAsJsonObject().getAsJsonArray("address_components");
        if (components == null) components = new JsonArray();
        String country = component(components, "country", "short_name");
        if (country == null) throw new Failure(400, "The geocoder result has no country");
        return addressForm(country, language(r), components);
    }

    /** The form for a country; with geocoder components, each element's value is filled from them. */
    private JsonObject addressForm(String country, String language, JsonArray components) {
        country = country.toUpperCase(Locale.ROOT);
        JsonElement template = data.getAsJsonObject("addressForms").get(country);
        if (template == null || !template.isJsonArray()) {
            throw new Failure(501, "Address form not implemented for " + country);
        }
        JsonArray elements = new JsonArray();
        for (JsonElement t : template.getAsJsonArray()) {
            JsonObject tpl = t.getAsJsonObject();
            JsonObject element = new JsonObject();
            int viewType = tpl.get("ViewType").getAsInt();
            element.addProperty("ViewType", viewType);
            element.add("ViewPlaceholder", tpl.get("ViewPlaceholder"));
            String value = components == null ? null : component(components, tpl.get("Component").getAsString(), "long_name");
            if (value != null) element.addProperty("ViewValue", value);
            element.add("ViewIdentifier", tpl.get("ViewIdentifier"));
            if (viewType == 1) element.add("Rules", json("PredefinedRule",
                    tpl.has("PredefinedRule") ? tpl.get("PredefinedRule").deepCopy() : new JsonArray()));
            elements.add(element);
        }
        return json("FormLocale", language + "-" + country, "FormData", elements);
    }

    /** A name (long_name or short_name) of the first geocoder component of that type, or null. */
    private static String component(JsonArray components, String type, String name) {
        for (JsonElement c : components) {
            JsonArray types = c.getAsJsonObject().getAsJsonArray("types");
            if (types != null && types.contains(new JsonPrimitive(type))) {
                return c.getAsJsonObject().get(name).getAsString();
            }
        }
        return null;
    }

    // ---- e-mail

    private JsonElement submitEmail(Recorded r) {
        JsonElement field = JsonParser.parseString(r.body).getAsJsonObject().get("Email");
        String email = field == null || field.isJsonNull() ? "" : field.getAsString().trim();
        if (!EMAIL.matcher(email).matches()) throw new Failure(400, "Invalid e-mail address");
        JsonArray submitted = child(child(data, "submittedEmails", new JsonObject()),
                Objects.requireNonNullElse(r.first("wlid"), ""), new JsonArray());
        for (JsonElement e : submitted) {
            if (e.getAsString().equalsIgnoreCase(email)) {
                throw new Failure(409, "This e-mail address has already been submitted");
            }
        }
        submitted.add(email);
        return null;
    }

    // ---- reverse geocoder (Google's JSON shape, no envelope)

    private JsonObject geocode(Recorded r) {
        double lat, lng;
        try {
            String[] latlng = r.first("latlng").split(",");
            lat = Double.parseDouble(latlng[0].trim());
            lng = Double.parseDouble(latlng[1].trim());
        } catch (RuntimeException e) {
            return json("status", "INVALID_REQUEST", "results", new JsonArray(),
                    "error_message", "Invalid request. Invalid 'latlng' parameter.");
        }
        JsonObject nearest = null;
        double nearestMetres = data.get("geocodeRadiusMeters").getAsDouble();
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            double metres = metres(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (metres <= nearestMetres) { nearest = place; nearestMetres = metres; }
        }
        JsonArray results = new JsonArray();
        if (nearest != null) results.add(geocoderResult(nearest));
        return json("status", nearest == null ? "ZERO_RESULTS" : "OK", "results", results);
    }

    private static JsonObject geocoderResult(JsonObject place) {
        JsonArray components = new JsonArray();
        List<String> parts = new ArrayList<>();
        for (String key : PLACE_KEYS) {
            if (!place.has(key)) continue;
            String value = place.get(key).getAsString();
            String shortName = key.equals("country") && place.has("country_code")
                    ? place.get("country_code").getAsString() : value;
            boolean political = key.equals("locality") || key.startsWith("administrative_area") || key.equals("country");
            components.add(json("long_name", value, "short_name", shortName,
                    "types", political ? array(key, "political") : array(key)));
            if (key.equals("route") && place.has("street_number")) {
                parts.set(parts.size() - 1, parts.get(parts.size() - 1) + " " + value);
            } else {
                parts.add(value);
            }
        }
        return json("address_components", components, "formatted_address", String.join(", ", parts),
                "geometry", json("location", json("lat", place.get("lat"), "lng", place.get("lng"))),
                "types", array("street_address"));
    }

    // ---- helpers

    /** A JSON object from name/value pairs; values are JSON elements, strings, numbers, booleans or null. */
    private static JsonObject json(Object... namesAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object v = namesAndValues[i + 1];
            o.add((String) namesAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    /** The member of parent with that name, added as the given empty value if missing. */
    @SuppressWarnings("unchecked")
    private static <T extends JsonElement> T child(JsonObject parent, String name, T empty) {
        if (!parent.has(name)) parent.add(name, empty);
        return (T) parent.get(name);
    }

    private static JsonArray array(String... values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    private JsonObject whiteLabel(String wlid) {
        JsonElement label = wlid == null ? null : data.getAsJsonObject("whiteLabels").get(wlid);
        if (label == null || !label.isJsonObject()) throw new Failure(404, "Unknown white label: " + wlid);
        return label.getAsJsonObject();
    }

    private static String deviceId(Recorded r) {
        return Objects.requireNonNullElse(r.first("DeviceId"), "");
    }

    private static String language(Recorded r) {
        String language = r.first("language");
        return language == null || language.isEmpty() ? "en" : language;
    }

    private static double number(Recorded r, String name) {
        try {
            return Double.parseDouble(r.first(name));
        } catch (NullPointerException | NumberFormatException e) {
            throw new Failure(400, "Query parameter " + name + " is missing or not a number: " + r.first(name));
        }
    }

    /** Great-circle distance in metres (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
