// Stand-in for the tracking server (sv.track.example, gps.example) that the app asks over plain HTTP; see README.
// Run: java stubs/server/TrackServer.java [data file]  (default stubs/server/fleet.txt); it listens on 127.0.0.1:80.
// It answers from the data file that it reads at start:
//   /api/device, /api/cartaxi, /api/devicegs ?name=&pw=[&id=]  the account's cars (or that one car), each with its
//                                                              newest position recorded at or before now;
//   /api/history ?name=&pw=&id=&tbegin=&tend=                  that car's positions in the range, oldest first.
// A wrong name or password is refused with 403. A position's time is given in the file as minutes before the
// server started, so that the sample fleet is live whenever it runs.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TrackServer {
    /** The names of a car's line in the data file after "car|account|", and of the JSON that the app reads. */
    static final String[] CAR_FIELDS = {"Id", "dvc", "cp", "cfc", "ts", "air", "key", "gf", "dn", "dl", "rs", "rf",
            "dt", "dtc", "st", "sc", "os", "kmc", "ef"};
    static final Set<String> DEVICE_PATHS = Set.of("/api/device", "/api/cartaxi", "/api/devicegs");

    record Position(String car, long time, String glat, String glng, String gs, String gd) {
    }

    static final Map<String, String> passwords = new HashMap<>();
    /** Each car's line: its account, then CAR_FIELDS. */
    static final List<String[]> cars = new ArrayList<>();
    /** Every position, oldest first. */
    static final List<Position> positions = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        long started = System.currentTimeMillis();
        for (String line : Files.readAllLines(Paths.get(args.length > 0 ? args[0] : "stubs/server/fleet.txt"))) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("account")) {
                passwords.put(f[1], f[2]);
            } else if (f[0].equals("car")) {
                cars.add(Arrays.copyOfRange(f, 1, f.length));
            } else if (f[0].equals("pos")) {
                long time = started - (long) (Double.parseDouble(f[2]) * 60000);
                positions.add(new Position(f[1], time, f[3], f[4], f[5], f[6]));
            }
        }
        positions.sort(Comparator.comparingLong(Position::time));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/api/", TrackServer::answer);
        server.start();
        System.out.println("TrackServer: " + cars.size() + " cars on 127.0.0.1:80");
    }

    static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String name = query.get("name");
        int status = 200;
        String body;
        try {
            if (name == null || !passwords.containsKey(name) || !passwords.get(name).equals(query.get("pw"))) {
                status = 403;
                body = "wrong name or password";
            } else if (DEVICE_PATHS.contains(path)) {
                body = devices(name, query.get("id"));
            } else if (path.equals("/api/history")) {
                body = history(name, query.get("id"), query.get("tbegin"), query.get("tend"));
            } else {
                status = 404;
                body = "no such request";
            }
        } catch (ParseException | NullPointerException e) {
            status = 400;
            body = "tbegin and tend are yyyy-MM-dd HH:mm:ss";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The account's cars (only the one with that id, if given) that have a position by now, as a JSON array. */
    static String devices(String account, String id) {
        long now = System.currentTimeMillis();
        List<String> items = new ArrayList<>();
        for (String[] car : cars) {
            if (!car[0].equals(account) || (id != null && !car[1].equals(id))) {
                continue;
            }
            Position newest = null;
            for (Position p : positions) {
                if (p.car().equals(car[1]) && p.time() <= now) {
                    newest = p;
                }
            }
            if (newest != null) {
                StringBuilder item = new StringBuilder();
                for (int i = 0; i < CAR_FIELDS.length; i++) {
                    item.append(field(CAR_FIELDS[i], car[i + 1])).append(',');
                }
                items.add("{" + item + json(newest) + "}");
            }
        }
        return "[" + String.join(",", items) + "]";
    }

    /** The positions of the account's car with that id between begin and end, and not after now, oldest first. */
    static String history(String account, String id, String begin, String end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long from = format.parse(begin).getTime();
        long to = Math.min(format.parse(end).getTime(), System.currentTimeMillis());
        boolean owned = false;
        for (String[] car : cars) {
            owned |= car[0].equals(account) && car[1].equals(id);
        }
        List<String> items = new ArrayList<>();
        for (Position p : positions) {
            if (owned && p.car().equals(id) && p.time() >= from && p.time() <= to) {
                items.add("{" + json(p) + "}");
            }
        }
        return "[" + String.join(",", items) + "]";
    }

    static String json(Position p) {
        String ut = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(p.time());
        return field("glat", p.glat()) + "," + field("glng", p.glng()) + "," + field("gs", p.gs()) + ","
                + field("gd", p.gd()) + "," + field("ut", ut);
    }

    static String field(String name, String value) {
        return "\"" + name + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
