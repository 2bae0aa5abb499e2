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
import java.util.concurrent.Executors;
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

    public BackendStandIn(int port, Path dataFile) {
        this.port = port;
        try (Reader reader = Files.newBufferedReader(dataFile, UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** Every request received so far, in order. */
    public List<Recorded> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public static void main(String[] args) {
        BackendStandIn standIn = new BackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                Path.of(args.length > 1 ? args[1] : "stubs/backend/backend-data.json"));
        standIn.start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + standIn.port);
    }

    public static final class Recorded {
        public final String method, path, query, body;
        /** As received, names lower-cased. */
        public final Map<String, List<String>> headers = new LinkedHashMap<>();

        Recorded(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = exchange.getRequestURI().getRawQuery();
            this.body = body;
            exchange.getRequestHeaders().forEach((name, values) ->
                    headers.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new ArrayList<>()).addAll(values));
        }

        /** URL-decoded values of a query parameter, in order; a key without '=' gives "". */
        public List<String> queryValues(String name) {
            List<String> values = new ArrayList<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                if (URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8).equals(name)) {
                    values.add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
            return values;
        }

        String first(String name) {
            List<String> values = queryValues(name);
            return values.isEmpty() ? null : values.get(0);
        }
    }

    /** A failed backend call: the envelope's Code and DeveloperMessage. */
    private static final class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            Recorded request = new Recorded(exchange, new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            synchronized (received) {
                received.add(request);
            }
            String route = request.method + " " + request.path;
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

    /** The backend's envelope: HTTP 200, the outcome in Code. */
    private JsonObject envelope(Recorded request, String route) {
        try {
            return json("Code", 200, "Data", answer(request, route), "DeveloperMessage", null);
        } catch (Failure f) {
            return json("Code", f.code, "Data", null, "DeveloperMessage", f.getMessage());
        } catch (RuntimeException e) { // unparsable body or parameter
            return json("Code", 400, "Data", null, "DeveloperMessage", "Malformed request: " + e);
        }
    }

    private JsonElement answer(Recorded r, String route) {
        return switch (route) {
            case "GET /app/config" -> whiteLabel(r).get("Config").deepCopy();
            case "GET /deliverylocations" -> deliveryLocations(r);
            case "POST /deliverylocations" -> saveDeliveryLocation(r);
            case "GET /restaurants/delivery" -> deliveryRestaurants(Integer.parseInt(r.first("DeliveryLocationId")));
            case "GET /restaurants/collection" -> restaurantsNear(number(r, "Latitude"), number(r, "Longitude"), true);
            case "GET /address/form" -> addressForm(r.first("countryCode") != null ? r.first("countryCode")
                    : whiteLabel(r).get("Country").getAsString(), r.first("language"), null);
            case "POST /address/formatGoogleAddress" -> formatGoogleAddress(r);
            case "POST /profile/email" -> submitEmail(r);
            default -> throw new Failure(404, "No such endpoint: " + route);
        };
    }

    // ---- delivery locations, kept per DeviceId

    private JsonArray savedLocations(Recorded r) {
        return child(child(data, "deliveryLocations", new JsonObject()),
                Objects.requireNonNullElse(r.first("DeviceId"), ""), new JsonArray());
    }

    /** The device's addresses; the nearest within 100 m of the point is flagged for auto selection. */
    private JsonObject deliveryLocations(Recorded r) {
        double lat = number(r, "Latitude"), lng = number(r, "Longitude");
        JsonArray list = savedLocations(r).deepCopy();
        JsonObject nearest = null;
        double nearestMetres = AUTO_SELECT_METRES;
        for (JsonElement e : list) {
            JsonObject location = e.getAsJsonObject();
            location.addProperty("AutoSelectThisLocation", false);
            double metres = metres(lat, lng, coordinate(location, "Latitude"), coordinate(location, "Longitude"));
            if (metres <= nearestMetres) {
                nearest = location;
                nearestMetres = metres;
            }
        }
        if (nearest != null) nearest.addProperty("AutoSelectThisLocation", true);
        return json("DeliveryLocations", list);
    }

    /** Stores the address with a new id, one more than the largest over all devices. */
    private JsonElement saveDeliveryLocation(Recorded r) {
        JsonObject location = JsonParser.parseString(r.body).getAsJsonObject();
        if (!location.has("Coordinates")) throw new Failure(400, "The delivery location has no Coordinates");
        int id = everySavedLocation().stream().mapToInt(l -> l.get("DeliveryLocationId").getAsInt()).max().orElse(0) + 1;
        location.addProperty("DeliveryLocationId", id);
        savedLocations(r).add(location);
        return new JsonPrimitive(id);
    }

    private List<JsonObject> everySavedLocation() {
        List<JsonObject> all = new ArrayList<>();
        data.getAsJsonObject("deliveryLocations").entrySet().forEach(device ->
                device.getValue().getAsJsonArray().forEach(location -> all.add(location.getAsJsonObject())));
        return all;
    }

    private static double coordinate(JsonObject location, String name) {
        return location.getAsJsonObject("Coordinates").get(name).getAsDouble();
    }

    // ---- restaurants

    private JsonArray deliveryRestaurants(int id) {
        JsonObject location = everySavedLocation().stream()
                .filter(l -> l.get("DeliveryLocationId").getAsInt() == id).findFirst()
                .orElseThrow(() -> new Failure(404, "Delivery location " + id + " not found"));
        return restaurantsNear(coordinate(location, "Latitude"), coordinate(location, "Longitude"), false);
    }

    /** Summaries of the restaurants that deliver to the point, or offer collection near it, nearest first. */
    private JsonArray restaurantsNear(double lat, double lng, boolean collection) {
        TreeMap<Double, JsonObject> hits = new TreeMap<>();
        for (JsonElement e : data.getAsJsonArray("restaurants")) {
            JsonObject restaurant = e.getAsJsonObject();
            double metres = metres(lat, lng, restaurant.get("Latitude").getAsDouble(), restaurant.get("Longitude").getAsDouble());
            double limitKm = (collection ? data : restaurant).get(collection ? "collectionRadiusKm" : "DeliveryRadiusKm").getAsDouble();
            if ((!collection || restaurant.get("Collection").getAsBoolean()) && metres <= limitKm * 1000) {
                hits.put(metres, json("Id", restaurant.get("Id"), "Name", restaurant.get("Name")));
            }
        }
        JsonArray list = new JsonArray();
        hits.values().forEach(list::add);
        return list;
    }

    // ---- address forms

    /** The form of the country of the posted geocoder result, its values taken from that result. */
    private JsonObject formatGoogleAddress(Recorded r) {
        JsonArray results = JsonParser.parseString(r.body).getAsJsonObject().getAsJsonArray("results");
        if (results == null || results.isEmpty()) throw new Failure(400, "The geocoder response has no results");
        JsonArray components = results.get(0).getAsJsonObject().getAsJsonArray("address_components");
        String country = component(components, "country", "short_name");
        if (country == null) throw new Failure(400, "The geocoder result has no country");
        return addressForm(country, r.first("language"), components);
    }

    /** The form for a country; with geocoder components, each element's value is filled from them. */
    private JsonObject addressForm(String country, String language, JsonArray components) {
        JsonElement template = data.getAsJsonObject("addressForms").get(country.toUpperCase(Locale.ROOT));
        if (template == null) throw new Failure(501, "Address form not implemented for " + country);
        JsonArray elements = new JsonArray();
        for (JsonElement t : template.getAsJsonArray()) {
            JsonObject element = t.getAsJsonObject().deepCopy();
            String component = element.remove("Component").getAsString();
            String value = components == null ? null : component(components, component, "long_name");
            if (value != null) element.addProperty("ViewValue", value);
            if (element.has("PredefinedRule")) element.add("Rules", json("PredefinedRule", element.remove("PredefinedRule")));
            elements.add(element);
        }
        return json("FormLocale", language + "-" + country, "FormData", elements);
    }

    /** A name (long_name or short_name) of the first geocoder component of that type, or null. */
    private static String component(JsonArray components, String type, String name) {
        for (JsonElement c : components) {
            if (c.getAsJsonObject().getAsJsonArray("types").contains(new JsonPrimitive(type))) {
                return c.getAsJsonObject().get(name).getAsString();
            }
        }
        return null;
    }

    // ---- e-mail for special offers, once per white label

    private JsonElement submitEmail(Recorded r) {
        JsonElement field = JsonParser.parseString(r.body).getAsJsonObject().get("Email");
        String email = field == null || field.isJsonNull() ? "" : field.getAsString().trim();
        if (!EMAIL.matcher(email).matches()) throw new Failure(400, "Invalid e-mail address");
        JsonArray submitted = child(child(data, "submittedEmails", new JsonObject()), r.first("wlid"), new JsonArray());
        for (JsonElement e : submitted) {
            if (e.getAsString().equalsIgnoreCase(email)) {
                throw new Failure(409, "This e-mail address has already been submitted");
            }
        }
        submitted.add(email);
        return null;
    }

    // ---- reverse geocoder (Google's JSON shape, no envelope): the nearest place within the radius

    private JsonObject geocode(Recorded r) {
        // Google's reverse geocoder normally answers a point with several results, from the street
        // address up to the country, and answers REQUEST_DENIED when no API key is given. This
        // stub gives at most one result, of type street_address, and reads no key.
        String[] latLng = r.first("latlng").split(",");
        double lat = Double.parseDouble(latLng[0]), lng = Double.parseDouble(latLng[1]);
        JsonObject nearest = null;
        double nearestMetres = data.get("geocodeRadiusMeters").getAsDouble();
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            double metres = metres(lat, lng, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            if (metres <= nearestMetres) {
                nearest = place;
                nearestMetres = metres;
            }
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
            boolean country = key.equals("country");
            JsonArray types = new JsonArray();
            types.add(key);
            if (country || key.equals("locality") || key.startsWith("administrative_area")) types.add("political");
            components.add(json("long_name", value, "short_name", country ? place.get("country_code") : value, "types", types));
            if (key.equals("route") && place.has("street_number")) {
                parts.set(0, parts.get(0) + " " + value);
            } else {
                parts.add(value);
            }
        }
        JsonArray types = new JsonArray();
        types.add("street_address");
        return json("address_components", components, "formatted_address", String.join(", ", parts),
                "geometry", json("location", json("lat", place.get("lat"), "lng", place.get("lng"))), "types", types);
    }

    // ---- helpers

    /** A JSON object from name/value pairs; values are JSON elements, strings, numbers or null. */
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

    private JsonObject whiteLabel(Recorded r) {
        JsonElement label = data.getAsJsonObject("whiteLabels").get(r.first("wlid"));
        if (label == null) throw new Failure(404, "Unknown white label: " + r.first("wlid"));
        return label.getAsJsonObject();
    }

    private static double number(Recorded r, String name) {
        return Double.parseDouble(r.first(name));
    }

    /** Great-circle distance in metres (haversine). */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
