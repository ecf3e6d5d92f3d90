// Stand-in for the adapter's ad server (it can't be had here): a plain OpenRTB bid server on 127.0.0.1.
// Single-file program, run with org.json on the class path (see example/run):
//   java -cp <json classes> stubs/adserver/AdServer.java <port>
// POST /openrtb2/bid answers one bid for each imp whose banner size it has inventory for, a response
// without bids when nothing fills, and 400 for a body it can't read.
// GET /impression/<d>/<g>/<p>/<m>/<source> prints the report and answers 200. Other paths: 404.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {

    private static final Set<String> INVENTORY = Set.of("320x50", "300x250", "728x90");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", AdServer::handle);
        server.start();
        System.out.println("Ad server listening on http://127.0.0.1:" + args[0]);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String[] impression = path.split("/");
        if (method.equals("POST") && path.equals("/openrtb2/bid")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            try {
                respond(exchange, 200, bid(new JSONObject(body)).toString());
            } catch (JSONException e) {
                respond(exchange, 400, "Bid request could not be read: " + e.getMessage());
            }
        } else if (method.equals("GET") && path.startsWith("/impression/") && impression.length == 7) {
            System.out.println("Impression report: d=" + impression[2] + " g=" + impression[3] + " p=" + impression[4]
                    + " m=" + impression[5] + " source=" + impression[6]);
            respond(exchange, 200, "");
        } else {
            respond(exchange, 404, "Not found");
        }
    }

    private static JSONObject bid(JSONObject request) throws JSONException {
        JSONArray bids = new JSONArray();
        JSONArray imps = request.getJSONArray("imp");
        for (int i = 0; i < imps.length(); i++) {
            JSONObject imp = imps.getJSONObject(i);
            JSONArray formats = imp.getJSONObject("banner").getJSONArray("format");
            for (int f = 0; f < formats.length(); f++) {
                int w = formats.getJSONObject(f).getInt("w");
                int h = formats.getJSONObject(f).getInt("h");
                if (INVENTORY.contains(w + "x" + h)) {
                    String cacheId = UUID.randomUUID().toString();
                    bids.put(new JSONObject()
                            .put("id", cacheId)
                            .put("impid", imp.getString("id"))
                            .put("price", 0.5)
                            .put("adm", "<html><body><div>Ad " + w + "x" + h + "</div></body></html>")
                            .put("crid", "stub-" + w + "x" + h)
                            .put("w", w)
                            .put("h", h)
                            .put("ext", new JSONObject()
                                    .put("prebid", new JSONObject()
                                            .put("type", "banner")
                                            .put("targeting", new JSONObject()
                                                    .put("hb_pb", "0.50")
                                                    .put("hb_bidder", "r2b2")
                                                    .put("hb_cache_id", cacheId)))
                                    .put("r2b2", new JSONObject().put("source", "stub"))));
                    break;
                }
            }
        }
        JSONObject response = new JSONObject().put("id", request.optString("id"));
        return bids.length() == 0 ? response : response.put("seatbid", new JSONArray().put(new JSONObject().put("bid", bids)));
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", code == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
