// Stand-in for the mining kernel (idmfdev): the outside program that OMSvrKernelRun starts as
// "idmfdev -stdin". Not the real kernel. It reads the OLAP stand-in's data files
// (OLAP_STANDIN_HOME, format in the C file of stubs/olap), finds the cells of a run definition
// (xml.vfy) that deviate most from a plain additive model, and writes the files the server reads.
// Model: the analysed cells are grouped by their select members and the depth of each included
// member; per group, expected = grand mean + each included member's marginal effect, magnitude =
// |actual - expected| / spread of the group's deviations (scaled median absolute deviation).
// Run through the sh wrapper stubs/kernel/idmfdev with Java 17's source launcher.
//
// Stand-in only: the environment variable IDMFDEV_DELAY (seconds) makes it wait before computing,
// so that a stop can reach a running kernel.

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class IdmfDev {

    // Progress ids (texts in IDMFMessages)
    static final String PRG_STARTED = "8101", PRG_LOGGED_IN = "8102", PRG_PARMS_READ = "8103",
        PRG_READING_CUBE = "8104", PRG_MODEL = "8105", PRG_WRITING = "8106",
        PRG_STOPPING = "8116", PRG_STOPPED = "8118", PRG_ABORT = "8114", PRG_COMPLETE = "8150";
    // Error ids for the error file (texts in IDMFMessages)
    static final String ERR_LOGIN = "8201", ERR_MEMBER = "8202", ERR_EMPTY = "8203", ERR_PARMFILE = "8204",
        ERR_DATABASE = "8205", ERR_ACCESS = "8206", ERR_DIMENSION = "8207", ERR_INTERNAL = "8209";

    static class Failure extends Exception {
        String id; String[] parms;
        Failure(String id, String... parms) { super(id + " " + Arrays.toString(parms)); this.id = id; this.parms = parms; }
    }

    static class Node {
        String name; int depth; char consol; String storage;
        Node parent; List<Node> children = new ArrayList<>(); Dim dim;
        boolean shared() { return storage.equals("shared"); }
    }

    static class Dim {
        String name; int category; Node top; List<Node> nodes = new ArrayList<>();
        Node find(String member) {                  // base (non-shared) member, any case
            for (Node n : nodes) if (!n.shared() && n.name.equalsIgnoreCase(member)) return n;
            return null;
        }
    }

    // One dimension of the run definition
    static class VDim {
        String name, type; int position; List<String> members = new ArrayList<>();
        Dim dim; List<Node> nodes = new ArrayList<>(); List<Integer> depths = new ArrayList<>();
    }

    static class Cell {
        Node[] members; int[] depth; double actual, expected, magnitude; String group;
    }

    Map<String, String> args = new HashMap<>();
    String progFile, errFile, resFile, logFile, cleanupFile, tmpFile;
    PrintWriter log;
    boolean finished = false;

    List<Dim> dims = new ArrayList<>();
    Map<String, Double> data = new HashMap<>();
    Map<String, Double> memo = new HashMap<>();

    public static void main(String[] argv) {
        if (argv.length != 1 || !argv[0].equals("-stdin")) {
            System.err.println("usage: idmfdev -stdin");
            System.exit(2);
        }
        System.exit(new IdmfDev().run());
    }

    int run() {
        try {
            String line = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).readLine();
            String[] t = (line == null ? "" : line).split("\t", -1);
            for (int i = 0; i + 1 < t.length; i += 2) args.put(t[i], t[i + 1]);
        } catch (IOException e) {
            System.err.println("idmfdev: cannot read standard input: " + e.getMessage());
            return 2;
        }
        for (String a : new String[]{"-userid", "-password", "-parmfile", "-resultfile", "-errfile", "-logfile", "-progfile", "-cleanupfile"}) {
            if (!args.containsKey(a)) {
                System.err.println("idmfdev: argument " + a + " missing on standard input");
                return 2;
            }
        }
        progFile = args.get("-progfile"); errFile = args.get("-errfile"); resFile = args.get("-resultfile");
        logFile = args.get("-logfile"); cleanupFile = args.get("-cleanupfile");
        String tmpDir = args.containsKey("-tmpdir") ? args.get("-tmpdir") : new File(resFile).getParent();
        long pid = ProcessHandle.current().pid();
        tmpFile = new File(tmpDir, "idmfdev-" + pid + ".tmp").getPath();
        try {
            log = new PrintWriter(new OutputStreamWriter(new FileOutputStream(logFile), StandardCharsets.UTF_8), true);
            // what idmfclup must undo: this process and the temporary files it makes
            write(cleanupFile, "# cleanup file of the mining kernel stand-in (read by idmfclup)\npid\t" + pid + "\nfile\t" + tmpFile + "\n", false);
        } catch (IOException e) {
            System.err.println("idmfdev: " + e.getMessage());
            return 2;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(this::stopped));
        try {
            mine();
            return 0;
        } catch (Failure f) {
            fail(f);
            return 1;
        } catch (Exception e) {
            fail(new Failure(ERR_INTERNAL, String.valueOf(e)));
            return 1;
        }
    }

    // Ended by a signal (idmfclup) before it finished: mark the result interrupted.
    synchronized void stopped() {
        if (finished) return;
        finished = true;
        try {
            log("stopped before the run finished");
            progress(PRG_STOPPING);
            progress(PRG_STOPPED);
            write(resFile, "4\n", false);
        } catch (IOException e) { }
        new File(tmpFile).delete();
    }

    synchronized void fail(Failure f) {
        if (finished) return;
        finished = true;
        log("failed: message " + f.id + " " + Arrays.toString(f.parms));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
        b.append("<deviation-detection-error-message message-id=\"").append(f.id).append("\">\n");
        b.append("  <parameter-list number-parameters=\"").append(f.parms.length).append("\">\n");
        for (String p : f.parms) b.append("    <parameter name=\"").append(xml(p)).append("\"/>\n");
        b.append("  </parameter-list>\n</deviation-detection-error-message>\n");
        try {
            write(errFile, b.toString(), false);
            progress(PRG_ABORT);
        } catch (IOException e) {
            System.err.println("idmfdev: " + e.getMessage());
        }
        new File(tmpFile).delete();
    }

    void mine() throws Exception {
        progress(PRG_STARTED);
        log("mining kernel stand-in, pid " + ProcessHandle.current().pid());
        String home = System.getenv("OLAP_STANDIN_HOME");
        if (home == null) throw new Failure(ERR_INTERNAL, "OLAP_STANDIN_HOME is not set");
        String user = args.get("-userid");

        // login
        boolean supervisor = false, known = false;
        for (String[] u : records(new File(home, "users"))) {
            if (u.length >= 2 && u[0].equalsIgnoreCase(user) && u[1].equals(args.get("-password"))) {
                known = true;
                supervisor = u.length > 2 && u[2].trim().equals("1");
            }
        }
        if (!known) throw new Failure(ERR_LOGIN, user);
        log("logged in as " + user + " (location " + args.get("-location") + ")");
        progress(PRG_LOGGED_IN);

        // run definition
        String parmFile = args.get("-parmfile");
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(parmFile)).getDocumentElement();
        } catch (Exception e) {
            throw new Failure(ERR_PARMFILE, parmFile, String.valueOf(e.getMessage()));
        }
        String app = root.getAttribute("subject-application"), db = root.getAttribute("subject-database");
        boolean hierarchy = root.getAttribute("hierarchy").trim().equalsIgnoreCase("on");
        int limit = 10;
        try { limit = Integer.parseInt(root.getAttribute("target-limit").trim()); } catch (NumberFormatException e) { }
        if (limit <= 0) limit = 10;
        List<VDim> vdims = new ArrayList<>();
        NodeList dl = root.getElementsByTagName("dimension");
        for (int i = 0; i < dl.getLength(); i++) {
            Element d = (Element) dl.item(i);
            VDim v = new VDim();
            v.name = d.getAttribute("name"); v.type = d.getAttribute("type");
            try { v.position = Integer.parseInt(d.getAttribute("position").trim()); } catch (NumberFormatException e) { v.position = 1000 + i; }
            NodeList ml = d.getElementsByTagName("member");
            for (int j = 0; j < ml.getLength(); j++) v.members.add(((Element) ml.item(j)).getAttribute("member-name"));
            if (!v.type.equals("ignore")) vdims.add(v);
        }
        vdims.sort(Comparator.comparingInt(v -> v.position));
        log("run definition " + parmFile + ": " + app + "/" + db + ", target-limit " + limit + ", hierarchy " + (hierarchy ? "On" : "Off"));
        progress(PRG_PARMS_READ);

        // access and cube
        File dbDir = new File(new File(home, app), db);
        if (app.isEmpty() || db.isEmpty() || !new File(dbDir, "outline").isFile()) throw new Failure(ERR_DATABASE, app, db);
        if (!supervisor) {
            int level = 0;
            for (String[] a : records(new File(home, "access")))
                if (a.length >= 4 && a[0].equalsIgnoreCase(user) && a[1].equalsIgnoreCase(app) && a[2].equalsIgnoreCase(db))
                    level = Integer.parseInt(a[3].trim());
            if (level < 1) throw new Failure(ERR_ACCESS, user, app, db);
        }
        readOutline(new File(dbDir, "outline"));
        readData(new File(dbDir, "data"));

        VDim measure = null;
        List<VDim> listed = new ArrayList<>();          // non-measure dimensions, position order
        for (VDim v : vdims) {
            for (Dim d : dims) if (d.name.equalsIgnoreCase(v.name)) v.dim = d;
            if (v.dim == null) throw new Failure(ERR_DIMENSION, v.name, app, db);
            for (String m : v.members) {
                Node n = v.dim.find(m);
                if (n == null) throw new Failure(ERR_MEMBER, m, v.name);
                if (v.type.equals("include") && hierarchy) addTree(v, n, n.depth);
                else add(v, n, n.depth);
            }
            if (v.nodes.isEmpty()) throw new Failure(ERR_EMPTY, app, db);
            if (v.type.equals("measure") && measure == null) measure = v;
            else listed.add(v);
        }
        if (measure == null) throw new Failure(ERR_EMPTY, app, db);

        delay();

        // cells and their values
        progress(PRG_READING_CUBE);
        List<Cell> cells = new ArrayList<>();
        int[] idx = new int[listed.size()];
        while (true) {
            Node[] cell = new Node[dims.size()];
            for (int i = 0; i < dims.size(); i++) cell[i] = dims.get(i).top;   // dimensions left out: their top
            cell[dims.indexOf(measure.dim)] = measure.nodes.get(0);
            Cell c = new Cell();
            c.members = new Node[listed.size()]; c.depth = new int[listed.size()];
            StringBuilder group = new StringBuilder();
            for (int k = 0; k < listed.size(); k++) {
                VDim v = listed.get(k);
                c.members[k] = v.nodes.get(idx[k]);
                c.depth[k] = v.depths.get(idx[k]);
                cell[dims.indexOf(v.dim)] = c.members[k];
                // cells are modelled in groups: the same select members, the same depth per included dimension
                group.append(v.type.equals("include") ? "d" + c.depth[k] : "s" + c.members[k].name).append('\t');
            }
            c.group = group.toString();
            Double val = value(cell);
            if (val != null) { c.actual = val; cells.add(c); }
            int k = listed.size() - 1;
            while (k >= 0 && ++idx[k] == listed.get(k).nodes.size()) idx[k--] = 0;
            if (k < 0) break;
        }
        log(cells.size() + " analysed cells with values");
        if (cells.isEmpty()) throw new Failure(ERR_EMPTY, app, db);

        // additive model: grand mean plus each included member's marginal effect, per group
        progress(PRG_MODEL);
        Map<String, List<Cell>> groups = new LinkedHashMap<>();
        for (Cell c : cells) groups.computeIfAbsent(c.group, g -> new ArrayList<>()).add(c);
        List<Cell> found = new ArrayList<>();
        for (List<Cell> g : groups.values()) {
            double mean = 0;
            for (Cell c : g) mean += c.actual;
            mean /= g.size();
            for (Cell c : g) c.expected = mean;
            for (int k = 0; k < listed.size(); k++) {
                if (!listed.get(k).type.equals("include")) continue;
                Map<Node, double[]> eff = new HashMap<>();
                for (Cell c : g) {
                    double[] s = eff.computeIfAbsent(c.members[k], n -> new double[2]);
                    s[0] += c.actual; s[1]++;
                }
                for (Cell c : g) { double[] s = eff.get(c.members[k]); c.expected += s[0] / s[1] - mean; }
            }
            // spread of the deviations: their median absolute size (scaled to a standard deviation),
            // so that the outliers themselves do not hide each other; their root mean square when that is 0
            double[] dev = new double[g.size()];
            for (int i = 0; i < dev.length; i++) dev[i] = Math.abs(g.get(i).actual - g.get(i).expected);
            Arrays.sort(dev);
            double spread = 1.4826 * dev[dev.length / 2];
            if (spread < 1e-9 * (1 + Math.abs(mean))) {
                spread = 0;
                for (double d : dev) spread += d * d;
                spread = Math.sqrt(spread / dev.length);
            }
            if (spread < 1e-9 * (1 + Math.abs(mean))) continue;   // the model fits every cell: no deviation
            for (Cell c : g) { c.magnitude = Math.abs(c.actual - c.expected) / spread; found.add(c); }
        }
        found.sort((a, b) -> Double.compare(b.magnitude, a.magnitude));
        // a cell is left out when a cell below it in the hierarchy is already listed with a larger magnitude:
        // that deviation explains it
        List<Cell> kept = new ArrayList<>();
        for (Cell c : found) {
            if (kept.size() == limit) break;
            boolean explained = false;
            for (Cell k : kept) explained |= under(k, c);
            if (!explained) kept.add(c);
        }
        found = kept;
        log(found.size() + " deviations kept of " + cells.size() + " cells in " + groups.size() + " groups");

        // result: status, header, one line per deviation
        progress(PRG_WRITING);
        StringBuilder r = new StringBuilder("3\n");
        for (VDim v : listed) r.append(token(v.dim.name)).append(' ');
        r.append(token(measure.nodes.get(0).name)).append(" @Expected @Magnitude @Bitmap\n");
        for (Cell c : found) {
            StringBuilder bits = new StringBuilder();
            for (int k = 0; k < listed.size(); k++) {
                r.append(token(c.members[k].name)).append(' ');
                bits.append(listed.get(k).type.equals("include") ? '1' : '0');
            }
            r.append(number(c.actual, 4)).append(' ').append(number(c.expected, 4)).append(' ')
             .append(number(c.magnitude, 4)).append(' ').append(bits).append('\n');
            log("deviation " + r.substring(r.lastIndexOf("\n", r.length() - 2) + 1, r.length() - 1));
        }
        write(tmpFile, r.toString(), false);
        synchronized (this) {
            if (finished) return;
            Files.move(Paths.get(tmpFile), Paths.get(resFile), StandardCopyOption.REPLACE_EXISTING);
            finished = true;
            progress(PRG_COMPLETE);
            log("result written to " + resFile);
        }
    }

    // true when every member of a equals or lies below the member of b
    static boolean under(Cell a, Cell b) {
        for (int k = 0; k < a.members.length; k++) if (!below(a.members[k], b.members[k])) return false;
        return true;
    }

    static boolean below(Node a, Node b) {
        if (a.name.equals(b.name)) return true;
        for (Node c : b.children) if (below(a, c)) return true;
        return false;
    }

    void add(VDim v, Node n, int depth) {
        for (Node m : v.nodes) if (m == n) return;
        v.nodes.add(n); v.depths.add(depth);
    }

    void addTree(VDim v, Node n, int depth) {
        add(v, n, depth);
        for (Node c : n.children) addTree(v, c.shared() ? base(c) : c, depth + 1);
    }

    Node base(Node n) {
        if (!n.shared()) return n;
        Node b = n.dim.find(n.name);
        return b == null ? n : b;
    }

    // Cube value: stored leaves summed along the outline (see olap-format.md); null is #Missing.
    Double value(Node[] cell) {
        StringBuilder key = new StringBuilder();
        for (Node n : cell) key.append(n.name).append('\t');
        String k = key.toString();
        if (memo.containsKey(k)) return memo.get(k);
        Double result = null;
        int i = 0;
        while (i < cell.length && cell[i].children.isEmpty()) i++;
        if (i == cell.length) {
            result = data.get(k);
        } else {
            double sum = 0; boolean any = false;
            for (Node c : cell[i].children) {
                if (c.consol == '~') continue;
                Node[] next = cell.clone();
                next[i] = base(c);
                Double v = value(next);
                if (v == null) continue;
                any = true;
                sum += c.consol == '-' ? -v : v;
            }
            if (any) result = sum;
        }
        memo.put(k, result);
        return result;
    }

    void readOutline(File f) throws IOException {
        Node[] stack = new Node[64];
        for (String[] r : records(f)) {
            if (r.length < 5) continue;
            Node n = new Node();
            n.depth = Integer.parseInt(r[0].trim()); n.name = r[1];
            n.consol = r[3].isEmpty() ? '+' : r[3].charAt(0); n.storage = r[4];
            if (n.depth == 0) {
                Dim d = new Dim();
                d.name = n.name; d.top = n;
                try { d.category = Integer.parseInt(r[6].trim()); } catch (Exception e) { d.category = 0; }
                dims.add(d);
            } else {
                n.parent = stack[n.depth - 1];
                n.parent.children.add(n);
            }
            n.dim = dims.get(dims.size() - 1);
            n.dim.nodes.add(n);
            stack[n.depth] = n;
        }
    }

    void readData(File f) throws IOException {
        if (!f.isFile()) return;
        List<String[]> rows = records(f);
        // data lines carry one member per dimension; attribute dimensions, if the lines leave them out, are dropped
        if (!rows.isEmpty() && rows.get(0).length - 1 != dims.size()) dims.removeIf(d -> d.category == 6 || d.category == 7);
        for (String[] r : rows) {
            if (r.length < 2) continue;
            try {
                data.put(String.join("\t", Arrays.copyOf(r, r.length - 1)) + "\t", Double.parseDouble(r[r.length - 1].trim()));
            } catch (NumberFormatException e) { }
        }
    }

    static List<String[]> records(File f) throws IOException {
        List<String[]> out = new ArrayList<>();
        if (!f.isFile()) return out;
        for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (l.isEmpty() || l.startsWith("#") || l.trim().isEmpty()) continue;
            out.add(l.split("\t", -1));
        }
        return out;
    }

    void delay() throws InterruptedException {
        String d = System.getenv("IDMFDEV_DELAY");
        if (d == null) return;
        try {
            log("waiting " + d + " s (IDMFDEV_DELAY)");
            Thread.sleep((long) (Double.parseDouble(d) * 1000));
        } catch (NumberFormatException e) { }
    }

    // A name as one token for OMComLineParser: quoted when it holds blanks, commas, quotes or backslashes.
    static String token(String s) {
        if (!s.isEmpty() && s.matches("[^\\s,'\"\\\\]+")) return s;
        return s.indexOf('"') < 0 ? "\"" + s + "\"" : "'" + s + "'";
    }

    static String number(double v, int scale) {
        return new BigDecimal(v).setScale(scale, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    void progress(String id) throws IOException {
        write(progFile, id + "\n", true);
    }

    void log(String s) {
        if (log != null) log.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + s);
    }

    static void write(String file, String text, boolean append) throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            w.write(text);
        }
    }
}
