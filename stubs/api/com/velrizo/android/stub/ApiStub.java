/*
 * Stand-in for the deals API server (https://api.dealsite.example/v1/), which can't be had here: a
 * JDK HttpsServer on 127.0.0.1:443 (stubs/hosts points the API's name here) that computes every
 * answer of the API contract from stubs/api/data.json, and serves the images the data names as
 * small plain PNG files. Tests and the start command start it once per JVM with start().
 */
package com.velrizo.android.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves every request from one HTTPS context after start(), which loads data.json and the key
 * store only once. handle logs each request in received and sends /img/ paths to sendImage. It
 * answers /v1/<function>/<argument> through answer, wrapping the result as Payload with
 * ResponseCode 200; an ApiError becomes that status with its code and Message, and any other
 * exception an empty 500. Answers are built from the regions, channels, deals, price bands and
 * label tables of data.json. search keeps the region's and nationwide deals that match the q text
 * and the f and dp facet choices, counts each facet's values over the matches, sorts by s, and
 * pages by p and ps unless v is m. The user function records each device's Lat and Long in
 * locations.
 */
public class ApiStub {

	public static final String API = "https://api.dealsite.example/";
	public static final String WEB = "https://m.deals.example/";
	private static final Locale TR = new Locale("tr");
	private static final String[] FACETS = { "categorytree", "locationtree", "pricerange" };
	private static final String[] FACET_NAMES = { "Kategori", "Konum", "Fiyat" };

	/** One request as the stub received it. */
	public static class Received {
		public final String path;
		public final Map<String, String> form;
		public final Headers headers;

		Received(String path, Map<String, String> form, Headers headers) {
			this.path = path;
			this.form = form;
			this.headers = headers;
		}
	}

	public static final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
	/** The last position of each device (UniqueDeviceid), as user/location stored it. */
	public static final Map<String, String> locations = new ConcurrentHashMap<>();

	private static HttpsServer server;
	private static JSONObject data;

	private static class ApiError extends Exception {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api/data.json")), StandardCharsets.UTF_8));
		char[] password = "changeit".toCharArray();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		keyManagers.init(KeyStore.getInstance(new File("target/stub.jks"), password), password);
		// The default provider: under Robolectric that is Conscrypt, whose EC parameters SunJSSE's
		// engine can't start with.
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", ApiStub::handle);
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "api-stub");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String query = exchange.getRequestURI().getRawQuery();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = parseForm((query == null ? "" : query) + "&" + body);
			received.add(new Received(path, form, exchange.getRequestHeaders()));
			if (path.startsWith("/img/")) {
				sendImage(exchange, path.substring("/img/".length()).replace(".png", ""));
				return;
			}
			JSONObject answer = new JSONObject();
			int status = 200;
			try {
				if (!path.startsWith("/v1/"))
					throw new ApiError(404, "unknown path");
				answer.put("ResponseCode", "200");
				answer.put("Payload", answer(path.substring("/v1/".length()), form, exchange.getRequestHeaders()));
			} catch (ApiError e) {
				status = e.code;
				answer = new JSONObject().put("ResponseCode", String.valueOf(e.code)).put("Message", e.getMessage());
			}
			send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", new byte[0]);
		}
	}

	private static Object answer(String function, Map<String, String> form, Headers headers) throws Exception {
		int slash = function.indexOf('/');
		String name = slash < 0 ? function : function.substring(0, slash);
		String argument = slash < 0 ? "" : URLDecoder.decode(function.substring(slash + 1), "UTF-8");
		switch (name) {
		case "selectableregions":
			JSONArray regions = new JSONArray();
			for (JSONObject region : list("regions"))
				if (region.getBoolean("Selectable"))
					regions.put(new JSONObject().put("ID", region.getInt("ID")).put("Name", region.getString("Name"))
							.put("Slug", region.getString("Slug")));
			return regions;
		case "sitenavigationitems":
			return new JSONArray().put(topItem(region(argument), 1, "true")).put(topItem(nationwide(), 2, "false"));
		case "dealsearch":
			if (argument.isEmpty() || argument.matches("\\d+"))
				return search(region(argument), form, headers);
			return channelPage(channel(argument), form);
		case "user":
			return userLocation(headers);
		case "appnotification":
			JSONObject notification = region(argument).optJSONObject("Notification");
			return notification != null ? notification
					: new JSONObject().put("NotificationCounter", "0").put("PopupMessage", "").put("PopupUrl", "");
		case "nearestregion":
			return nearestRegion(form);
		case "dealsearchautocomplete":
			return suggestions(region(argument), form.getOrDefault("q", ""));
		case "nearbyDeals":
			return nearbyDeals(channel(argument), headers);
		case "leftmenuitems":
			region(argument);
			JSONArray menu = new JSONArray();
			for (JSONObject item : list("menu"))
				menu.put(new JSONObject(item.toString()).put("Icon", API + "img/" + item.getString("Icon") + ".png"));
			return menu;
		default:
			throw new ApiError(404, "unknown function " + name);
		}
	}

	// ---- regions, channels and deals of data.json

	private static List<JSONObject> list(String key) throws JSONException {
		JSONArray array = data.getJSONArray(key);
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			list.add(array.getJSONObject(i));
		return list;
	}

	/** An empty RegionID stands for the default region. */
	private static JSONObject region(String id) throws Exception {
		for (JSONObject region : list("regions"))
			if (id.isEmpty() ? region.optBoolean("Default") : id.equals(String.valueOf(region.getInt("ID"))))
				return region;
		throw new ApiError(404, "unknown region " + id);
	}

	private static JSONObject regionBySlug(String slug) throws Exception {
		for (JSONObject region : list("regions"))
			if (region.getString("Slug").equals(slug))
				return region;
		throw new ApiError(404, "unknown region " + slug);
	}

	private static JSONObject nationwide() throws Exception {
		for (JSONObject region : list("regions"))
			if (region.optBoolean("Nationwide"))
				return region;
		throw new ApiError(404, "no nationwide region");
	}

	private static JSONObject channel(String slug) throws Exception {
		for (JSONObject channel : list("channels"))
			if (channel.getString("Slug").equals(slug))
				return channel;
		throw new ApiError(404, "unknown channel " + slug);
	}

	private static List<JSONObject> dealsOfChannel(String slug) throws JSONException {
		List<JSONObject> deals = new ArrayList<>();
		for (JSONObject deal : list("deals"))
			if (deal.getString("channel").equals(slug))
				deals.add(deal);
		return deals;
	}

	/** The deals of the region and the nationwide ones. */
	private static List<JSONObject> dealsOfRegion(JSONObject region) throws Exception {
		String nationwide = nationwide().getString("Slug");
		List<JSONObject> deals = new ArrayList<>();
		for (JSONObject deal : list("deals")) {
			String dealRegion = channel(deal.getString("channel")).getString("Region");
			if (dealRegion.equals(region.getString("Slug")) || dealRegion.equals(nationwide))
				deals.add(deal);
		}
		return deals;
	}

	private static JSONObject topItem(JSONObject region, int order, String selectable) throws Exception {
		String id = String.valueOf(region.getInt("ID"));
		JSONArray subItems = new JSONArray();
		for (JSONObject channel : list("channels"))
			if (channel.getString("Region").equals(region.getString("Slug")))
				subItems.put(new JSONObject().put("ID", String.valueOf(channel.getInt("ID"))).put("Name", channel.getString("Name"))
						.put("LinkText", channel.getString("LinkText")).put("MapViewEnabled", channel.getString("MapViewEnabled"))
						.put("Region", new JSONObject().put("Slug", channel.getString("Slug"))));
		return new JSONObject().put("ID", id).put("Name", region.getString("Name")).put("RegionID", id)
				.put("DisplayOrder", String.valueOf(order))
				.put("Region", new JSONObject().put("Slug", region.getString("Slug")).put("IsSelectable", selectable))
				.put("SubNavigationItems", subItems);
	}

	private static JSONObject dealJson(JSONObject deal, boolean groupByCity) throws Exception {
		JSONObject channel = channel(deal.getString("channel"));
		JSONArray places = new JSONArray();
		JSONArray coordinates = deal.getJSONArray("places");
		for (int i = 0; i < coordinates.length(); i++)
			places.put(new JSONObject().put("lat", String.valueOf(coordinates.getJSONArray(i).getDouble(0)))
					.put("lon", String.valueOf(coordinates.getJSONArray(i).getDouble(1))));
		return new JSONObject().put("title", deal.getString("title"))
				.put("dealimg", API + "img/" + deal.getString("category") + ".png")
				.put("prcs", deal.getInt("price") + " TL").put("vals", deal.getInt("oldPrice") + " TL")
				.put("locname", label("locations", deal.getString("location"))).put("slug", deal.getString("slug"))
				.put("regionslug", channel.getString("Region")).put("deallink", WEB + "firsat/" + deal.getString("slug"))
				.put("dealmapicon", API + "img/pin.png").put("dealselectedmapicon", API + "img/pin-selected.png")
				.put("accordionregionname", groupByCity ? deal.getString("city") : "").put("places", places);
	}

	private static JSONArray dealsJson(List<JSONObject> deals, boolean groupByCity) throws Exception {
		JSONArray array = new JSONArray();
		for (JSONObject deal : deals)
			array.put(dealJson(deal, groupByCity));
		return array;
	}

	private static String label(String table, String key) throws JSONException {
		return data.getJSONObject(table).getString(key);
	}

	private static <T> List<T> page(List<T> items, Map<String, String> form) {
		int pageNumber = Integer.parseInt(form.getOrDefault("p", "1"));
		int pageSize = Integer.parseInt(form.getOrDefault("ps", "20"));
		int from = Math.min(items.size(), (pageNumber - 1) * pageSize);
		return items.subList(from, Math.min(items.size(), from + pageSize));
	}

	private static boolean contains(String text, String part) {
		return text.toLowerCase(TR).contains(part.toLowerCase(TR));
	}

	// ---- the answers

	/** The channel's deals, page by page; its nationwide channel groups them by city. */
	private static JSONObject channelPage(JSONObject channel, Map<String, String> form) throws Exception {
		return new JSONObject().put("Deals",
				dealsJson(page(dealsOfChannel(channel.getString("Slug")), form), channel.optBoolean("GroupByCity")));
	}

	private static JSONObject search(JSONObject region, Map<String, String> form, Headers headers) throws Exception {
		String q = form.getOrDefault("q", "");
		Map<String, String> chosen = new LinkedHashMap<>();
		for (String pair : form.getOrDefault("f", "").split(";"))
			if (pair.contains("~"))
				chosen.put(pair.substring(0, pair.indexOf('~')), pair.substring(pair.indexOf('~') + 1));
		String keyword = q;
		String deepLink = form.getOrDefault("dp", "");
		for (int i = 0; i < FACETS.length; i++)
			if (deepLink.startsWith(FACETS[i] + "-")) {
				String key = deepLink.substring(FACETS[i].length() + 1);
				chosen.put(FACETS[i], key);
				keyword = valueLabel(FACETS[i], key);
			}

		List<JSONObject> matches = new ArrayList<>();
		for (JSONObject deal : dealsOfRegion(region)) {
			boolean hasText = contains(deal.getString("title"), q) || contains(label("categories", deal.getString("category")), q);
			// a keyword that is a facet value's label, as "mi.sq" sends back for a deep link, finds that value's deals
			for (String facet : FACETS)
				hasText |= valueLabel(facet, facetValue(deal, facet)).toLowerCase(TR).equals(q.toLowerCase(TR));
			boolean hasChosen = true;
			for (Map.Entry<String, String> choice : chosen.entrySet())
				hasChosen &= facetValue(deal, choice.getKey()).equals(choice.getValue());
			if (hasText && hasChosen)
				matches.add(deal);
		}

		JSONArray facets = new JSONArray();
		for (int i = 0; i < FACETS.length; i++) {
			Map<String, Integer> counts = new LinkedHashMap<>();
			for (JSONObject deal : matches)
				counts.merge(facetValue(deal, FACETS[i]), 1, Integer::sum);
			JSONArray values = new JSONArray();
			for (Map.Entry<String, Integer> count : counts.entrySet())
				values.put(new JSONObject().put("key", count.getKey()).put("fname", FACETS[i])
						.put("label", valueLabel(FACETS[i], count.getKey()) + " (" + count.getValue() + ")")
						.put("selected", String.valueOf(count.getKey().equals(chosen.get(FACETS[i])))));
			facets.put(new JSONObject().put("key", FACETS[i]).put("name", FACET_NAMES[i]).put("values", values));
		}

		sort(matches, form.getOrDefault("s", "default"), headers);
		double[] centre = centre(matches, region);
		return new JSONObject().put("s", String.valueOf(matches.size())).put("Found", matches.size())
				.put("MapLatitude", String.valueOf(centre[0])).put("MapLongitude", String.valueOf(centre[1]))
				.put("MapZoomLevel", "11").put("Facets", facets)
				.put("Deals", dealsJson("m".equals(form.get("v")) ? matches : page(matches, form), false))
				.put("mi", new JSONObject().put("sq", keyword));
	}

	private static String facetValue(JSONObject deal, String facet) throws JSONException {
		if (facet.equals("categorytree"))
			return deal.getString("category");
		if (facet.equals("locationtree"))
			return deal.getString("location");
		for (JSONObject band : list("priceBands"))
			if (deal.getInt("price") >= band.getInt("min") && deal.getInt("price") < band.getInt("max"))
				return band.getString("key");
		return "";
	}

	private static String valueLabel(String facet, String key) throws Exception {
		if (facet.equals("categorytree"))
			return label("categories", key);
		if (facet.equals("locationtree"))
			return label("locations", key);
		for (JSONObject band : list("priceBands"))
			if (band.getString("key").equals(key))
				return band.getString("label");
		throw new ApiError(404, "unknown price band " + key);
	}

	private static void sort(List<JSONObject> deals, String order, Headers headers) throws Exception {
		Comparator<JSONObject> comparator;
		switch (order) {
		case "price-asc":
			comparator = Comparator.comparingInt(deal -> deal.optInt("price"));
			break;
		case "price-desc":
			comparator = Comparator.comparingInt((JSONObject deal) -> deal.optInt("price")).reversed();
			break;
		case "buyer-count":
			comparator = Comparator.comparingInt((JSONObject deal) -> deal.optInt("buyers")).reversed();
			break;
		case "pub-date-desc":
			comparator = Comparator.comparing((JSONObject deal) -> deal.optString("published")).reversed();
			break;
		case "pub-date-asc":
			comparator = Comparator.comparing((JSONObject deal) -> deal.optString("published"));
			break;
		case "distance":
			double[] from = headerPosition(headers);
			if (from == null)
				return;
			comparator = Comparator.comparingDouble(deal -> distance(deal, from));
			break;
		default:
			return;
		}
		deals.sort(comparator);
	}

	/** Squared degrees to the deal's nearest place; a deal with no place comes last. */
	private static double distance(JSONObject deal, double[] from) {
		double nearest = Double.MAX_VALUE;
		JSONArray places = deal.optJSONArray("places");
		for (int i = 0; i < places.length(); i++) {
			JSONArray place = places.optJSONArray(i);
			nearest = Math.min(nearest, Math.pow(place.optDouble(0) - from[0], 2) + Math.pow(place.optDouble(1) - from[1], 2));
		}
		return nearest;
	}

	/** The centre of the deals' places, or the region's when they have none. */
	private static double[] centre(List<JSONObject> deals, JSONObject region) throws JSONException {
		double latitude = 0, longitude = 0;
		int count = 0;
		for (JSONObject deal : deals) {
			JSONArray places = deal.getJSONArray("places");
			for (int i = 0; i < places.length(); i++, count++) {
				latitude += places.getJSONArray(i).getDouble(0);
				longitude += places.getJSONArray(i).getDouble(1);
			}
		}
		if (count == 0)
			return new double[] { region.getDouble("Lat"), region.getDouble("Lon") };
		return new double[] { latitude / count, longitude / count };
	}

	/** The Lat and Long headers, or null when they are missing or 0,0. */
	private static double[] headerPosition(Headers headers) {
		try {
			double latitude = Double.parseDouble(headers.getFirst("Lat"));
			double longitude = Double.parseDouble(headers.getFirst("Long"));
			return latitude == 0 && longitude == 0 ? null : new double[] { latitude, longitude };
		} catch (Exception e) {
			return null;
		}
	}

	private static JSONObject userLocation(Headers headers) throws Exception {
		double[] position = headerPosition(headers);
		if (position == null)
			throw new ApiError(400, "Lat and Long are missing");
		locations.put(String.valueOf(headers.getFirst("UniqueDeviceid")), position[0] + "," + position[1]);
		return new JSONObject().put("Lat", String.valueOf(position[0])).put("Long", String.valueOf(position[1]));
	}

	private static JSONObject nearestRegion(Map<String, String> form) throws Exception {
		double latitude, longitude;
		try {
			latitude = Double.parseDouble(form.get("lat"));
			longitude = Double.parseDouble(form.get("lon"));
		} catch (Exception e) {
			throw new ApiError(400, "lat and lon are missing");
		}
		if (latitude == 0 && longitude == 0)
			throw new ApiError(400, "lat and lon are missing");
		JSONObject nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (JSONObject region : list("regions")) {
			double distance = Math.pow(region.getDouble("Lat") - latitude, 2) + Math.pow(region.getDouble("Lon") - longitude, 2);
			if (region.getBoolean("Selectable") && distance < nearestDistance) {
				nearest = region;
				nearestDistance = distance;
			}
		}
		return new JSONObject().put("ID", String.valueOf(nearest.getInt("ID"))).put("Name", nearest.getString("Name"))
				.put("Slug", nearest.getString("Slug"));
	}

	private static JSONArray suggestions(JSONObject region, String q) throws Exception {
		if (q.trim().length() < 3)
			throw new ApiError(400, "at least three letters");
		Set<String> found = new LinkedHashSet<>();
		for (JSONObject deal : dealsOfRegion(region)) {
			String category = label("categories", deal.getString("category"));
			if (contains(category, q))
				found.add(category);
			if (contains(deal.getString("title"), q))
				found.add(deal.getString("title"));
		}
		return new JSONArray(new ArrayList<>(found).subList(0, Math.min(10, found.size())));
	}

	/** The channel's deals with places, centred on the device when it sent its position. */
	private static JSONObject nearbyDeals(JSONObject channel, Headers headers) throws Exception {
		List<JSONObject> deals = new ArrayList<>();
		for (JSONObject deal : dealsOfChannel(channel.getString("Slug")))
			if (deal.getJSONArray("places").length() > 0)
				deals.add(deal);
		double[] centre = headerPosition(headers);
		if (centre == null) {
			JSONObject region = regionBySlug(channel.getString("Region"));
			centre = new double[] { region.getDouble("Lat"), region.getDouble("Lon") };
		}
		return new JSONObject().put("MapLatitude", String.valueOf(centre[0])).put("MapLongitude", String.valueOf(centre[1]))
				.put("MapZoomLevel", "12").put("Deals", dealsJson(deals, false));
	}

	// ---- HTTP

	private static Map<String, String> parseForm(String encoded) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : encoded.split("&"))
			if (!pair.isEmpty()) {
				int equals = pair.indexOf('=');
				form.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
						equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		return form;
	}

	/** A pin is a circle; any other image a rectangle; each in the colour data.json gives it. */
	private static void sendImage(HttpExchange exchange, String name) throws IOException {
		JSONObject images = data.optJSONObject("images");
		if (!images.has(name)) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		boolean pin = name.startsWith("pin");
		BufferedImage image = new BufferedImage(pin ? 24 : 120, pin ? 24 : 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.decode(images.optString(name)));
		if (pin)
			graphics.fillOval(0, 0, 24, 24);
		else
			graphics.fillRect(0, 0, 120, 64);
		graphics.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
