/*
 * Stand-in for the Chicago transit agencies' web APIs, which cannot be reached here: the bus
 * tracker (predictions, vehicles, patterns), the train tracker (arrivals, follow a run, positions)
 * and the customer alerts API. stubs/hosts maps www.ctabustracker.com, lapi.transitchicago.com and
 * www.transitchicago.com to 127.0.0.1 (JVM option -Djdk.net.hosts.file=stubs/hosts).
 *
 * Alone:      java stubs/server/TransitServer.java [port, 80] [sql, src/main/assets/transit.sql]
 * In process: transit.TransitServer.start(80) (again: no-op; a port already bound, e.g. by this
 *             class in another Robolectric sandbox, counts as served), stop().
 * Properties: transit.sql = the SQL script; transit.now = an instant ("2024-05-06T17:00:00Z") to
 *             answer for instead of the clock, read on every request (a test may move it).
 *
 * Data: the app's SQL script. stops / train_stops rows, in file order, are the stops of each
 * route + dir (bus) or route + first digit of trDr (train) in travel order. Bus des = the last
 * stop; train destNm from train_directions. Service runs all day: a vehicle leaves the first stop
 * every headway, trip k at k * headway counted from the start of local time (1970-01-01 00:00,
 * America/Chicago wall clock; bus 10/12/14 min, train 8/9/10 min by the route's place in routes /
 * train_routes), so where a headway does not divide a day (route 72, 14 min) the day's trips
 * start at another minute each day; 2 min from stop to stop; every 7th trip runs 3 min late
 * (dly, isDly). Vehicles end at a direction's last stop: nothing is predicted there (a bus stop
 * only ending trips answers "No service scheduled"). Stop/station answers cover the next 45 min.
 * Ids: vid = 1000 * (bus direction's number + 1) + trip % 1000; pid = 5000 + that number;
 * rn = 100 + 50 * train direction's number + trip % 50 (numbers count from 0 in file order);
 * platform stpId = 2 * station id - 50000 (+ 1 for trDr 5): 40380 -> 30760 / 30761.
 *
 * URLs (any host; parameter names in any case; key ignored; XML unless format=json or
 * outputType=JSON). Bus times "yyyyMMdd HH:mm"; train times XML "yyyyMMdd HH:mm:ss", JSON and
 * alerts "yyyy-MM-dd'T'HH:mm:ss".
 *  /bustime/api/v{1,2,3}/getpredictions  stpid=a[,b] [rt=a[,b]] | vid=a[,b]
 *    bustime-response{prd*: tmstmp typ stpnm stpid vid dstp rt rtdir des prdtm dly(boolean);
 *    error*: stpid|vid msg ("No service scheduled" | "No data found for parameter")}
 *  /bustime/api/v2/getvehicles  vid=a[,b] | rt=a[,b]
 *    bustime-response{vehicle*: vid tmstmp lat lon hdg(int) pid rt des pdist dly; error*: msg}
 *  /bustime/api/v2/getpatterns  rt=a[,b] | pid=a[,b]
 *    bustime-response{ptr*: pid ln rtdir pt*{seq lat lon typ stpid stpnm pdist}; error*: msg}
 *  /api/1.0/ttarrivals.aspx  mapid=station | stpid=platform (or station)
 *    ctatt{tmst errCd(int) errNm eta*: staId stpId staNm stpDe rn rt destSt destNm trDr prdt arrT
 *    isApp isSch isDly isFlt flags lat lon heading}; errCd 100 no parameter, 103 unknown mapid,
 *    108 unknown stpid. isSch=1: the run has not left its first station.
 *  /api/1.0/ttfollow.aspx  runnumber=rn
 *    ctatt{tmst errCd errNm position{lat lon heading} eta*: the run's coming stations}; errCd 500
 *    no runnumber, 501 invalid run number, 502 run not in service.
 *  /api/1.0/ttpositions.aspx  rt=red[,blue] (any case)
 *    ctatt{tmst errCd errNm route*{@name (lower case) train*: each run under way as an eta of its
 *    next station (rn destNm lat lon heading(int) ..)}}; errCd 100 no rt, 106 unknown route.
 *  /api/1.0/alerts.aspx  routeid=a[,b] | stationid=s (the lines stopping there) | none (all)
 *                        [activeonly=true]
 *    CTAAlerts{TimeStamp ErrorCode(int) ErrorMessage Alert*: AlertId Headline ShortDescription
 *    FullDescription{#cdata-section} SeverityScore(int) EventStart EventEnd MajorAlert
 *    AlertURL{#cdata-section} ImpactedService{Service*: ServiceType ServiceTypeDescription
 *    ServiceName ServiceId}} (#cdata-section is CDATA in XML). Each route has a minor alert
 *    (severity 10); routes at even places (0, 2, ..) of routes / train_routes a major one (bus 25,
 *    train 35), the others a planned one (30) from tomorrow, which activeonly=true leaves out.
 */
package transit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

/**
 * All state is static and shared by every request: load fills busNames, trainNames and the line
 * lists, handle only reads them, and start calls load only while server is null.
 */
public final class TransitServer {
    static final ZoneId CHICAGO = ZoneId.of("America/Chicago");
    static final DateTimeFormatter BUS = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm"),
            TRAIN = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss"),
            ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * All in seconds: WINDOW is the look-ahead of stop and station answers, STEP the run between
     * two stops, LATE the delay of a late trip, DAY one day.
     */
    static final int WINDOW = 45 * 60, STEP = 120, LATE = 180, DAY = 86400;
    static final String NO_DATA = "No data found for parameter";

    record Stop(String id, String name, double lat, double lon) { }

    /** One direction of one route: its stops in travel order and its timetable. */
    static final class Line {
        /**
         * no is the line's index in buses or trains (not in all), from which vid, rn, pid and late
         * derive; headway is in seconds.
         */
        int no, headway;
        /**
         * trDr is null for bus lines, which is how load and alerts tell buses from trains.
         */
        String rt, dir, trDr, des;
        final List<Stop> stops = new ArrayList<>();
        /**
         * cum[0] stays 0 and the last entry is the whole pattern's length, reported as ln.
         */
        double[] cum; // feet along the line to each stop
    }

    /** An element of an answer, written as XML or JSON. */
    static final class Node extends LinkedHashMap<String, Object> { }

    /**
     * Route id to name in file order; a route's index here is its place, which sets headway, alert
     * ids and which alerts it gets.
     */
    static final Map<String, String> busNames = new LinkedHashMap<>(), trainNames = new LinkedHashMap<>();
    /**
     * buses and trains are indexed by Line.no; all holds both kinds in load order and is what
     * alerts searches.
     */
    static final List<Line> buses = new ArrayList<>(), trains = new ArrayList<>(), all = new ArrayList<>();
    static HttpServer server;

    public static synchronized void start(int port) throws IOException {
        start(port, Paths.get(System.getProperty("transit.sql", "src/main/assets/transit.sql")));
    }

    public static synchronized void start(int port, Path sql) throws IOException {
        // While serving, a second start neither reloads nor moves to another port.
        if (server != null) return;
        // Data is loaded before binding, so it is filled even when the port is taken; server then
        // stays null, so the next start loads again and retries the bind.
        load(sql);
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (BindException e) {
            return; // served already, e.g. by this class loaded in another Robolectric sandbox
        }
        // Every path reaches handle, which answers 404 for paths it does not know.
        server.createContext("/", TransitServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        // Setting null lets a later start load and bind again.
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        // A non-numeric port throws NumberFormatException before anything is loaded.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        // The path argument wins over the transit.sql property, which wins over the default.
        start(port, Paths.get(args.length > 1 ? args[1] : System.getProperty("transit.sql", "src/main/assets/transit.sql")));
        System.out.println("Transit server on port " + port);
    }

    // ---- data ----

    static void load(Path sql) throws IOException {
        // Clearing first lets a repeated load replace the data instead of appending to it;
        // clearing a keySet empties its map.
        for (Collection<?> c : List.of(busNames.keySet(), trainNames.keySet(), buses, trains, all)) c.clear();
        // Keyed by route, slash and first character of the direction code; the value becomes des
        // for that train line.
        Map<String, String> dest = new HashMap<>();
        // Keeps first-seen order, which becomes each Line.no; bus keys join route and dir, train
        // keys route and trDr's first digit, so train_stops rows sharing that digit form one line.
        Map<String, Line> lines = new LinkedHashMap<>();
        for (String s : Files.readAllLines(sql, StandardCharsets.UTF_8)) {
            s = s.trim();
            // Only a whole single-row INSERT on one line is read; any other line is skipped.
            int at = s.indexOf(" VALUES (");
            if (!s.startsWith("INSERT INTO ") || at < 0) continue;
            // at + 9 skips " VALUES (", and lastIndexOf drops the closing parenthesis and whatever
            // follows it.
            List<String> v = values(s.substring(at + 9, s.lastIndexOf(')')));
            boolean train = false;
            // 12 is the length of "INSERT INTO ", so this takes the table name up to the next
            // space.
            switch (s.substring(12, s.indexOf(' ', 12))) {
                case "routes" -> busNames.put(v.get(1), v.get(2));
                case "train_routes" -> trainNames.put(v.get(1), v.get(2));
                case "train_directions" -> dest.put(v.get(1) + "/" + v.get(3).charAt(0), v.get(2));
                case "train_stops" -> train = true;
                // stops rows fall through to the stop handling below; default skips tables this
                // server does not use.
                case "stops" -> { }
                default -> { continue; }
            }
            // Rows of routes, train_routes and train_directions end here once stored.
            if (!s.startsWith("INSERT INTO stops ") && !train) continue;
            // train_stops rows carry one more column before the stop fields, so id, name, lat and
            // lon sit one place later.
            int o = train ? 1 : 0;
            String trDr = train ? v.get(3).substring(0, 1) : null;
            Line l = lines.computeIfAbsent(v.get(1) + "/" + (train ? "T" + trDr : "B" + v.get(2)), k -> new Line());
            // Rows of one key set these fields to the same values again; each row appends its
            // stop, so file order is travel order.
            l.rt = v.get(1); l.dir = v.get(2); l.trDr = trDr;
            l.stops.add(new Stop(v.get(3 + o), v.get(4 + o), Double.parseDouble(v.get(5 + o)), Double.parseDouble(v.get(6 + o))));
        }
        for (Line l : lines.values()) {
            int n = l.stops.size();
            // Directions with fewer than two stops get no number and are never served, since pos
            // needs a segment between two stops.
            if (n < 2) continue;
            boolean train = l.trDr != null;
            List<Line> list = train ? trains : buses;
            l.no = list.size();
            list.add(l);
            all.add(l);
            // Place is the route's index in its name map, 0 when absent, modulo 3: a bus route at
            // index 5 has place 2 and headway 600 + 240 = 840 s; a train route at index 4 gets 540
            // s.
            int place = Math.max(0, new ArrayList<>((train ? trainNames : busNames).keySet()).indexOf(l.rt)) % 3;
            l.headway = train ? 480 + 60 * place : 600 + 120 * place;
            // A train direction missing from train_directions falls back, like buses, to its last
            // stop's name.
            l.des = train ? dest.getOrDefault(l.rt + "/" + l.trDr, l.stops.get(n - 1).name) : l.stops.get(n - 1).name;
            l.cum = new double[n];
            // Each entry adds the straight-line length of the segment before stop i.
            for (int i = 1; i < n; i++) l.cum[i] = l.cum[i - 1] + feet(l.stops.get(i - 1), l.stops.get(i));
        }
    }

    /** The values of an SQL VALUES list: quoted strings ('' escapes) and bare words. */
    static List<String> values(String s) {
        List<String> out = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        // Commas between an opening quote and its closing one do not split.
        boolean quoted = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quoted) {
                // Inside quotes a doubled quote yields one quote and skips the second, so 'it''s'
                // gives it's; a single quote ends the string.
                if (c != '\'') b.append(c);
                else if (i + 1 < s.length() && s.charAt(i + 1) == '\'') b.append(s.charAt(i++));
                else quoted = false;
            } else if (c == '\'') quoted = true;
            else if (c == ',') { out.add(b.toString().trim()); b.setLength(0); }
            else b.append(c);
        }
        // The last value has no trailing comma; quotes are dropped, so 'x' and x come out alike,
        // and an empty input still gives one empty value.
        out.add(b.toString().trim());
        return out;
    }

    /**
     * Haversine great-circle distance with the Earth's mean radius in feet, so the result is in
     * feet.
     */
    static double feet(Stop a, Stop b) {
        double la = Math.toRadians(a.lat), lb = Math.toRadians(b.lat), dl = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 20902231 * Math.asin(Math.sqrt(h));
    }

    static boolean hasStop(List<Line> lines, String id) {
        for (Line l : lines) for (Stop s : l.stops) if (s.id.equals(id)) return true;
        return false;
    }

    // ---- timetable: times are local wall-clock seconds; trip k leaves at k * headway ----

    static long now() {
        String s = System.getProperty("transit.now");
        // An unset or empty transit.now means the real clock; an unparsable one throws, which
        // handle turns into a 500 answer.
        Instant t = s == null || s.isEmpty() ? Instant.now() : Instant.parse(s);
        // Adding Chicago's offset at that instant makes the number read as UTC give the local wall
        // clock: 17:00 UTC under a -5 h offset becomes 12:00.
        return t.getEpochSecond() + CHICAGO.getRules().getOffset(t).getTotalSeconds();
    }

    /**
     * Formats the seconds as UTC, which prints the local wall clock that now() produced.
     */
    static String fmt(long t, DateTimeFormatter f) { return LocalDateTime.ofEpochSecond(t, 0, ZoneOffset.UTC).format(f); }

    static boolean late(Line l, long k) { return Math.floorMod(k + l.no, 7) == 3; }

    /**
     * Example: headway 600, trip 5 not late, stop 2 gives 3000 + 240 = 3240 s after local-time
     * zero.
     */
    static long at(Line l, long k, int i) { return k * l.headway + (late(l, k) ? LATE : 0) + (long) i * STEP; }

    static long end(Line l, long k) { return at(l, k, l.stops.size() - 1); }

    /**
     * Lowest trip that may still run at t, with end(l, 0) as the run's length and LATE covering a
     * late trip: headway 600, 10 stops and t = 10000 give floorDiv(8740, 600) = 14; callers test
     * each trip from there.
     */
    static long first(Line l, long t) { return Math.floorDiv(t - end(l, 0) - LATE, l.headway); }

    /** Trips under way at t. */
    static List<Long> active(Line l, long t) {
        List<Long> out = new ArrayList<>();
        // Trips past floorDiv(t, headway) have not started; both a trip's first and last instants
        // count as under way.
        for (long k = first(l, t); k <= Math.floorDiv(t, l.headway); k++) if (at(l, k, 0) <= t && t <= end(l, k)) out.add(k);
        return out;
    }

    /** Trips reaching stop i (not the last) in the coming WINDOW. */
    static List<Long> arriving(Line l, int i, long t) {
        List<Long> out = new ArrayList<>();
        // The loop test also excludes the last stop, and no trip numbered past floorDiv(t +
        // WINDOW, headway) reaches any stop within the window.
        for (long k = first(l, t); i < l.stops.size() - 1 && k <= Math.floorDiv(t + WINDOW, l.headway); k++)
            if (t <= at(l, k, i) && at(l, k, i) <= t + WINDOW) out.add(k);
        return out;
    }

    /** The trip under way or leaving within WINDOW whose number % mod is m, or null. */
    static Long trip(Line l, long t, int mod, int m) {
        // Returns the lowest matching k; counting trips due within WINDOW lets a vid or run number
        // answer before the vehicle sets out.
        for (long k = first(l, t); k <= Math.floorDiv(t + WINDOW, l.headway); k++)
            if (Math.floorMod(k, mod) == m && at(l, k, 0) - WINDOW <= t && t <= end(l, k)) return k;
        return null;
    }

    /** Where trip k is at t: lat, lon, heading, feet along the line. */
    static double[] pos(Line l, long k, long t) {
        int n = l.stops.size();
        // Seconds since the trip left, clamped to 0 before departure and to the run's length after
        // arrival, so the position then sits at the first or last stop.
        long e = Math.max(0, Math.min(t - at(l, k, 0), (long) (n - 1) * STEP));
        // Capping j at n - 2 keeps j + 1 a stop, with f = 1 at the end; 300 s after departure
        // gives j = 2 and f = 0.5, halfway from stop 2 to stop 3.
        int j = (int) Math.min(e / STEP, n - 2);
        double f = (e - (double) j * STEP) / STEP;
        Stop a = l.stops.get(j), b = l.stops.get(j + 1);
        // Compass heading of the segment, degrees clockwise from north, with the east difference
        // scaled by cos(latitude); due west gives -90, which floorMod turns into 270.
        double hd = Math.toDegrees(Math.atan2((b.lon - a.lon) * Math.cos(Math.toRadians(a.lat)), b.lat - a.lat));
        return new double[] { round(a.lat + f * (b.lat - a.lat)), round(a.lon + f * (b.lon - a.lon)),
                Math.floorMod(Math.round(hd), 360), l.cum[j] + f * (l.cum[j + 1] - l.cum[j]) };
    }

    static double round(double d) { return Math.round(d * 1e6) / 1e6; }

    /**
     * Example: bus direction 2, trip 1234 gives 3000 + 234 = 3234; a vid repeats every 1000 trips.
     */
    static String vid(Line l, long k) { return String.valueOf(1000 * (l.no + 1) + Math.floorMod(k, 1000)); }

    /**
     * Example: train direction 1, trip 73 gives 100 + 50 + 23 = 173, which follow splits back into
     * direction 1 and 73 mod 50.
     */
    static String rn(Line l, long k) { return String.valueOf(100 + 50 * l.no + Math.floorMod(k, 50)); }

    static String platform(String station, String trDr) {
        // Non-numeric ids pass unchanged; 40000 becomes 30000, or 30001 for trDr 5, and arrivals
        // decodes this by parity.
        return station.matches("\\d{1,9}") ? String.valueOf(2 * Long.parseLong(station) - 50000 + ("5".equals(trDr) ? 1 : 0)) : station;
    }

    // ---- bus tracker ----

    /** The bus direction and trip a vid names, or null. */
    static Object[] byVid(String vid, long t) {
        // A non-numeric vid becomes 0, whose direction -1 finds nothing; 3234 gives direction 2
        // and trip remainder 234.
        int v = vid.matches("\\d{1,9}") ? Integer.parseInt(vid) : 0, no = v / 1000 - 1;
        Long k = no >= 0 && no < buses.size() ? trip(buses.get(no), t, 1000, v % 1000) : null;
        return k == null ? null : new Object[] { buses.get(no), k };
    }

    static Node prd(Line l, long k, int i, long t) {
        Stop s = l.stops.get(i);
        // dstp is the stop's distance along the line less the vehicle's, never negative; a trip
        // not yet left counts from the first stop.
        return m("tmstmp", fmt(t, BUS), "typ", "A", "stpnm", s.name, "stpid", s.id, "vid", vid(l, k),
                "dstp", Math.round(Math.max(0, l.cum[i] - pos(l, k, t)[3])), "rt", l.rt, "rtdir", l.dir,
                "des", l.des, "prdtm", fmt(at(l, k, i), BUS), "dly", late(l, k));
    }

    static Node busPredictions(Map<String, String> q, long t) {
        List<Node> prd = new ArrayList<>(), err = new ArrayList<>();
        // For a vid, every stop but the last that the trip reaches from now on is predicted.
        for (String vid : split(q.get("vid"))) {
            int before = prd.size();
            Object[] v = byVid(vid, t);
            for (int i = 0; v != null && i < ((Line) v[0]).stops.size() - 1; i++)
                if (at((Line) v[0], (Long) v[1], i) >= t) prd.add(prd((Line) v[0], (Long) v[1], i, t));
            // A vid with no trip, or whose trip has passed all predictable stops, gets one error.
            if (prd.size() == before) err.add(m("vid", vid, "msg", NO_DATA));
        }
        // stpid, and with it rt, is ignored whenever vid is present.
        for (String id : q.containsKey("vid") ? List.<String>of() : split(q.get("stpid"))) {
            int before = prd.size();
            // A stop served by several directions is answered for each that rt lets through.
            for (Line l : buses)
                for (int i = 0; i < l.stops.size(); i++)
                    if (l.stops.get(i).id.equals(id) && (!q.containsKey("rt") || split(q.get("rt")).contains(l.rt)))
                        for (long k : arriving(l, i, t)) prd.add(prd(l, k, i, t));
            // The message tells a known bus stop with nothing coming within the window from an
            // unknown id.
            if (prd.size() == before) err.add(m("stpid", id, "msg", hasStop(buses, id) ? "No service scheduled" : NO_DATA));
        }
        if (!q.containsKey("vid") && !q.containsKey("stpid")) err.add(m("msg", "Either stpid or vid parameter must be specified"));
        // The bus time format sorts as text in time order; List.sort is stable, so equal minutes
        // keep the order found.
        prd.sort(Comparator.comparing(p -> (String) p.get("prdtm")));
        return bus(err, "prd", prd);
    }

    static Node vehicle(Line l, long k, long t) {
        double[] p = pos(l, k, t);
        // pid matches the one getpatterns gives this direction; pdist is rounded to whole feet.
        return m("vid", vid(l, k), "tmstmp", fmt(t, BUS), "lat", p[0], "lon", p[1], "hdg", (int) p[2],
                "pid", String.valueOf(5000 + l.no), "rt", l.rt, "des", l.des, "pdist", Math.round(p[3]), "dly", late(l, k));
    }

    static Node busVehicles(Map<String, String> q, long t) {
        List<Node> out = new ArrayList<>(), err = new ArrayList<>();
        for (String vid : split(q.get("vid"))) {
            Object[] v = byVid(vid, t);
            // Errors go into out for now so they keep their place among the answers.
            out.add(v != null ? vehicle((Line) v[0], (Long) v[1], t) : m("vid", vid, "msg", NO_DATA));
        }
        for (String rt : q.containsKey("vid") ? List.<String>of() : split(q.get("rt"))) {
            int before = out.size();
            // Every direction of the route adds its running trips.
            for (Line l : buses) if (l.rt.equals(rt)) for (long k : active(l, t)) out.add(vehicle(l, k, t));
            if (out.size() == before) out.add(m("rt", rt, "msg", NO_DATA));
        }
        // Moves the error nodes to err in order: err.add returns true, so the predicate removes
        // exactly what it copies.
        out.removeIf(n -> n.containsKey("msg") && err.add(n));
        if (!q.containsKey("vid") && !q.containsKey("rt")) err.add(m("msg", "Either rt or vid parameter must be specified"));
        return bus(err, "vehicle", out);
    }

    static Node busPatterns(Map<String, String> q) {
        List<Node> out = new ArrayList<>(), err = new ArrayList<>();
        // pid wins over rt when both are given.
        String by = q.containsKey("pid") ? "pid" : "rt";
        for (String id : split(q.get(by))) {
            int before = out.size();
            for (Line l : buses) {
                if (!(by.equals("pid") ? String.valueOf(5000 + l.no) : l.rt).equals(id)) continue;
                List<Node> pt = new ArrayList<>();
                for (int i = 0; i < l.stops.size(); i++) {
                    Stop s = l.stops.get(i);
                    pt.add(m("seq", i + 1, "lat", s.lat, "lon", s.lon, "typ", "S", "stpid", s.id, "stpnm", s.name,
                            "pdist", Math.round(l.cum[i])));
                }
                // ln is the length in feet as a double, so JSON shows it with a .0.
                out.add(m("pid", String.valueOf(5000 + l.no), "ln", (double) Math.round(l.cum[l.stops.size() - 1]),
                        "rtdir", l.dir, "pt", pt));
            }
            if (out.size() == before) err.add(m(by, id, "msg", NO_DATA));
        }
        // by is rt when pid is absent, so this fires only when neither is given.
        if (!q.containsKey(by)) err.add(m("msg", "Either rt or pid parameter must be specified"));
        return bus(err, "ptr", out);
    }

    /** A bustime-response body: its error and item lists, each left out when empty. */
    static Node bus(List<Node> err, String key, List<Node> items) {
        Node out = new Node();
        if (!err.isEmpty()) out.put("error", err);
        if (!items.isEmpty()) out.put(key, items);
        return out;
    }

    // ---- train tracker ----

    /** Trip k's arrival at station i, as ttarrivals and ttfollow give it (ttpositions: its next station). */
    static Node eta(Line l, long k, int i, long t, DateTimeFormatter f) {
        Stop s = l.stops.get(i);
        long st = at(l, k, 0), arr = at(l, k, i);
        // A trip not yet left has no position: lat, lon and heading come out as 0.
        double[] p = st > t ? new double[4] : pos(l, k, t);
        // isApp marks a departed train due within 60 s; isSch one still to leave its first
        // station; flags null is an empty XML element and JSON null.
        return m("staId", s.id, "stpId", platform(s.id, l.trDr), "staNm", s.name, "stpDe", "Service toward " + l.des,
                "rn", rn(l, k), "rt", l.rt, "destSt", platform(l.stops.get(l.stops.size() - 1).id, l.trDr),
                "destNm", l.des, "trDr", l.trDr, "prdt", fmt(t, f),
                "arrT", fmt(arr, f), "isApp", st <= t && arr - t <= 60 ? "1" : "0", "isSch", st > t ? "1" : "0",
                "isDly", late(l, k) ? "1" : "0", "isFlt", "0", "flags", null, "lat", p[0], "lon", p[1], "heading", (int) p[2]);
    }

    static Node ctatt(long t, DateTimeFormatter f, int code, String msg) { return m("tmst", fmt(t, f), "errCd", code, "errNm", msg); }

    static Node arrivals(Map<String, String> q, long t, DateTimeFormatter f) {
        String station = q.get("mapid"), stpid = q.get("stpid"), trDr = null;
        if (station == null && stpid == null) return ctatt(t, f, 100, "Required parameter 'mapid' or 'stpid' is missing.");
        // mapid is checked first and, when given, stpid is ignored.
        if (station != null && !hasStop(trains, station)) return ctatt(t, f, 103, "Invalid mapid specified");
        // stpid is first tried as a station id, answering both directions; otherwise it is decoded
        // as a platform: odd means trDr 5, so 30001 gives station 40000, trDr 5.
        if (station == null && !hasStop(trains, station = stpid)) {
            long p = stpid.matches("\\d{1,9}") ? Long.parseLong(stpid) : 0;
            trDr = p % 2 == 1 ? "5" : "1";
            station = String.valueOf((p + 50000) / 2);
            if (!hasStop(trains, station)) return ctatt(t, f, 108, "Invalid stpid specified");
        }
        List<Node> etas = new ArrayList<>();
        for (Line l : trains)
            for (int i = 0; i < l.stops.size(); i++)
                if (l.stops.get(i).id.equals(station) && (trDr == null || trDr.equals(l.trDr)))
                    for (long k : arriving(l, i, t)) etas.add(eta(l, k, i, t, f));
        // Both train time formats sort as text in time order.
        etas.sort(Comparator.comparing(e -> (String) e.get("arrT")));
        Node out = ctatt(t, f, 0, null);
        out.put("eta", etas);
        return out;
    }

    static Node follow(Map<String, String> q, long t, DateTimeFormatter f) {
        String rn = q.get("runnumber");
        if (rn == null) return ctatt(t, f, 500, "Required parameter 'runnumber' is missing.");
        // Non-numeric run numbers become -1 and fail the range check.
        int r = rn.matches("\\d{1,9}") ? Integer.parseInt(rn) - 100 : -1;
        if (r < 0 || r / 50 >= trains.size()) return ctatt(t, f, 501, "Invalid run number: " + rn);
        Line l = trains.get(r / 50);
        Long k = trip(l, t, 50, r % 50);
        if (k == null) return ctatt(t, f, 502, "No trains with runnumber " + rn + " were found.");
        // Unlike eta, pos places a trip that has not left at its first station.
        double[] p = pos(l, k, t);
        List<Node> etas = new ArrayList<>();
        // Stations not yet reached, leaving out the last, where nothing is predicted.
        for (int i = 0; i < l.stops.size() - 1; i++) if (at(l, k, i) >= t) etas.add(eta(l, k, i, t, f));
        Node out = ctatt(t, f, 0, null);
        out.put("position", m("lat", p[0], "lon", p[1], "heading", (int) p[2]));
        out.put("eta", etas);
        return out;
    }

    static Node positions(Map<String, String> q, long t, DateTimeFormatter f) {
        if (split(q.get("rt")).isEmpty()) return ctatt(t, f, 100, "Required parameter 'rt' is missing.");
        List<Node> routes = new ArrayList<>();
        for (String rt : split(q.get("rt"))) {
            // One unknown route turns the whole answer into error 106, even after valid ones.
            if (trains.stream().noneMatch(l -> l.rt.equalsIgnoreCase(rt))) return ctatt(t, f, 106, "Invalid route identifier: " + rt);
            List<Node> list = new ArrayList<>();
            for (Line l : trains) {
                if (!l.rt.equalsIgnoreCase(rt)) continue;
                // The next station is elapsed time over STEP rounded up, capped at the last: 130 s
                // after departure gives (130 + 119) / 120 = 2, and exactly 240 s also 2.
                for (long k : active(l, t))
                    list.add(eta(l, k, (int) Math.min(l.stops.size() - 1, (t - at(l, k, 0) + STEP - 1) / STEP), t, f));
            }
            routes.add(m("@name", rt.toLowerCase(Locale.ROOT), "train", list));
        }
        Node out = ctatt(t, f, 0, null);
        out.put("route", routes);
        return out;
    }

    // ---- alerts ----

    static Node alerts(Map<String, String> q, long t) {
        // When routeid is given, stationid is ignored.
        Set<String> rts = new LinkedHashSet<>(split(q.get("routeid")));
        String station = q.get("stationid");
        // Without routeid: the train lines stopping at stationid, or every line when it is absent;
        // the set keeps one entry per route though each direction is a line.
        if (rts.isEmpty()) for (Line l : station == null ? all : trains) if (station == null || hasStop(List.of(l), station)) rts.add(l.rt);
        // Local midnight today, since t is wall-clock seconds.
        long day = t - Math.floorMod(t, DAY);
        List<Node> out = new ArrayList<>();
        for (String rt : rts) {
            Line first = all.stream().filter(l -> l.rt.equals(rt)).findFirst().orElse(null);
            // Unknown route ids give no alert.
            if (first == null) continue;
            boolean train = first.trDr != null;
            Map<String, String> names = train ? trainNames : busNames;
            // Ids are 10000 (bus) or 20000 (train) plus 10 per place: the train route at index 2
            // gets 20020, and its major alert 20021.
            int place = Math.max(0, new ArrayList<>(names.keySet()).indexOf(rt)), id = (train ? 20000 : 10000) + 10 * place;
            Stop s = first.stops.get(0);
            String name = names.getOrDefault(rt, rt), label = train ? name : "#" + rt + " " + name;
            Node line = m("ServiceType", train ? "R" : "B", "ServiceTypeDescription", train ? "Train Route" : "Bus Route",
                    "ServiceName", name, "ServiceId", rt);
            // Every route gets this severity-10 alert from 05:00 yesterday; a train one also lists
            // its first station as an affected service.
            out.add(alert(id, train ? "Elevator at " + s.name + " Temporarily Out-of-Service" : label + " Bus Stop Relocation",
                    train ? "The elevator at " + s.name + " is temporarily out of service."
                            : "The " + s.name + " stop is temporarily relocated.", 10, day - DAY + 5 * 3600,
                    train ? List.of(m("ServiceType", "T", "ServiceTypeDescription", "Train Station", "ServiceName", s.name,
                            "ServiceId", s.id), line) : List.of(line)));
            // Major alerts start two hours before the current hour began; planned ones start 22:00
            // tomorrow and are the only kind activeonly removes.
            if (place % 2 == 0)
                out.add(alert(id + 1, label + (train ? " Significant Delays" : " Reroute"), (train ? name + " trains are delayed"
                        : "#" + rt + " buses are rerouted") + " near " + s.name + ".", train ? 35 : 25, t - t % 3600 - 7200, List.of(line)));
            else if (!"true".equalsIgnoreCase(q.get("activeonly")))
                out.add(alert(id + 2, label + " Planned Work", "Service changes near " + s.name + " from tomorrow 10 pm.", 30,
                        day + DAY + 22 * 3600, List.of(line)));
        }
        return m("TimeStamp", fmt(t, ISO), "ErrorCode", 0, "ErrorMessage", null, "Alert", out);
    }

    static Node alert(int id, String headline, String text, int severity, long start, List<Node> services) {
        // MajorAlert is 1 from severity 20 up, so planned alerts (30) count too; EventEnd is
        // always null.
        return m("AlertId", String.valueOf(id), "Headline", headline, "ShortDescription", text,
                "FullDescription", m("#cdata-section", text), "SeverityScore", severity, "EventStart", fmt(start, ISO),
                "EventEnd", null, "MajorAlert", severity >= 20 ? "1" : "0",
                "AlertURL", m("#cdata-section", "http://www.transitchicago.com/travel_information/alert_detail.aspx?AlertId=" + id),
                "ImpactedService", m("Service", services));
    }

    // ---- HTTP, XML and JSON ----

    static void handle(HttpExchange x) throws IOException {
        int code = 200;
        String text, type = "text/plain";
        try {
            Map<String, String> q = new HashMap<>();
            String raw = x.getRequestURI().getRawQuery();
            // Names are decoded and lower-cased so they match in any case; pairs without = or with
            // an empty name are dropped, and a repeated name keeps its last value.
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            boolean json = "json".equalsIgnoreCase(q.get("format")) || "json".equalsIgnoreCase(q.get("outputtype"));
            // root stays ctatt for train paths and changes below for bus and alert paths.
            String path = x.getRequestURI().getPath().toLowerCase(Locale.ROOT), root = "ctatt";
            // now() is read per request, so a test may move transit.now between requests.
            long t = now();
            DateTimeFormatter f = json ? ISO : TRAIN;
            Node body = null;
            // Bus paths must match whole, with any version number; train and alert paths match by
            // ending, so any prefix works.
            if (path.matches("/bustime/api/v\\d+/getpredictions")) body = busPredictions(q, t);
            else if (path.matches("/bustime/api/v\\d+/getvehicles")) body = busVehicles(q, t);
            else if (path.matches("/bustime/api/v\\d+/getpatterns")) body = busPatterns(q);
            else if (path.endsWith("/ttarrivals.aspx")) body = arrivals(q, t, f);
            else if (path.endsWith("/ttfollow.aspx")) body = follow(q, t, f);
            else if (path.endsWith("/ttpositions.aspx")) body = positions(q, t, f);
            else if (path.endsWith("/alerts.aspx")) body = alerts(q, t);
            if (path.startsWith("/bustime/")) root = "bustime-response";
            if (path.endsWith("/alerts.aspx")) root = "CTAAlerts";
            StringBuilder b = new StringBuilder();
            // JSON wraps the body under one key named after the root; XML uses the root as the
            // outer tag.
            if (body == null) { code = 404; b.append("Not found"); }
            else if (json) { type = "application/json"; json(b, m(root, body)); }
            else { type = "text/xml"; xml(b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"), root, body); }
            text = b.toString();
        } catch (RuntimeException e) {
            // Runtime errors, such as a bad transit.now, answer 500 with the exception's text; I/O
            // errors while sending propagate.
            code = 500;
            text = String.valueOf(e);
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        x.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Lists repeat their element; "@x" keys are attributes, "#cdata-section" CDATA; null is empty. */
    static void xml(StringBuilder b, String tag, Object v) {
        // A list writes one element per item under the same tag; an empty list writes nothing.
        if (v instanceof List<?> list) {
            for (Object o : list) xml(b, tag, o);
            return;
        }
        b.append('<').append(tag);
        if (v instanceof Node n) {
            // Attributes go first, with the @ dropped from the name.
            n.forEach((k, o) -> { if (k.startsWith("@")) b.append(' ').append(k.substring(1)).append("=\"").append(esc(o)).append('"'); });
            b.append('>');
            // CDATA text is written as is, not escaped.
            if (n.containsKey("#cdata-section")) b.append("<![CDATA[").append(n.get("#cdata-section")).append("]]>");
            // Other # keys are skipped; children follow in insertion order.
            n.forEach((k, o) -> { if (!k.startsWith("@") && !k.startsWith("#")) xml(b, k, o); });
            b.append("</").append(tag).append(">\n");
        } else if (v == null) b.append(" />\n");
        else b.append('>').append(esc(v)).append("</").append(tag).append(">\n");
    }

    static String esc(Object s) {
        // & is replaced first so the entities added afterwards are not escaped again; double
        // quotes are escaped because the same text fills attributes.
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void json(StringBuilder b, Object v) {
        if (v instanceof Node n) {
            b.append('{');
            n.forEach((k, o) -> {
                // A comma goes before every entry but the first, found by checking whether the
                // last character is still the opening brace; lists below do the same.
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                json(b, k);
                json(b.append(':'), o);
            });
            b.append('}');
        } else if (v instanceof List<?> list) {
            b.append('[');
            for (Object o : list) json(b.charAt(b.length() - 1) == '[' ? b : b.append(','), o);
            b.append(']');
        } else if (v == null || v instanceof Number || v instanceof Boolean) {
            // Numbers print by toString, so a whole double shows as 12345.0; null prints as null.
            b.append(v);
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray())
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            b.append('"');
        }
    }

    static Node m(Object... kv) {
        Node n = new Node();
        // Arguments alternate key and value; a repeated key replaces the value but keeps its first
        // position.
        for (int i = 0; i < kv.length; i += 2) n.put((String) kv[i], kv[i + 1]);
        return n;
    }

    static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        // null gives an empty list; parts are trimmed and blank ones dropped, so " 22, ,36" gives
        // 22 and 36.
        for (String p : s == null ? new String[0] : s.split(",")) if (!p.trim().isEmpty()) out.add(p.trim());
        return out;
    }
}
