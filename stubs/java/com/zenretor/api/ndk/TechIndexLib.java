// Stand-in for the native technical-indicator library (JNI, libTechIndex, not in the tree and not
// served anywhere). Written in Java from its callers (TechIndexLibHelper, TechIndexJsonBuilder,
// IndicatorCalculator / KlineIndex): it takes the indicator XML, reads each indicator's parameters
// from it, and computes the standard indicators named in the app from the K-line bars of a request.
// Indicators whose formulas are not public (the proprietary ones) give no result ("").
//
// Request: {"IndexName", "Ltype", "Finance":{...}, "KLine":[{"Time","Open","High","Low","Close",
// "Vol","Amo"}]} (numbers as strings). Result: {"IndexName", "Lines":[{"LName","LType","LTypeEx",
// "DStyle","LColor","LThick","EData","ValueNum","Data":[{"Value1"}]}]}, one point per bar; a point
// with no value (before enough bars) holds 1.40737488355327E14, the marker the charts skip.
package com.zenretor.api.ndk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

public class TechIndexLib {

    /** Value of a point that has none. */
    private static final double NONE = 1.40737488355327E14;
    /** Line types (TechIndexLibHelper.EIDS*): volume bars, thin bars, plain line. */
    private static final String VOL_BAR = "1";
    private static final String BAR = "2";
    private static final String LINE = "9";

    private static String indexXml = "";
    /** Parameter values per indicator id, in the order of the XML's param elements. */
    private static final Map<String, List<Double>> xmlParams = new HashMap<>();

    private static final Map<String, Indicator> INDICATORS = new LinkedHashMap<>();

    static {
        add("MA", new double[]{5, 10, 20, 60, 120}, (b, p) -> {
            // Line names stay MA5..MA120 whatever the periods; the chart title puts the real ones in.
            String[] names = {"MA5", "MA10", "MA20", "MA60", "MA120"};
            List<Line> lines = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                lines.add(line(i < names.length ? names[i] : "MA" + (int) p[i], ma(b.close, p[i])));
            }
            return lines;
        });
        add("EMA", new double[]{5, 10, 20}, (b, p) -> {
            List<Line> lines = new ArrayList<>();
            for (double n : p) {
                lines.add(line("EMA" + (int) n, ema(b.close, n)));
            }
            return lines;
        });
        add("SMA", new double[]{5, 10, 20, 1}, (b, p) -> {
            List<Line> lines = new ArrayList<>();
            for (int i = 0; i < p.length - 1; i++) {
                lines.add(line("SMA" + (i + 1), sma(b.close, p[i], p[p.length - 1])));
            }
            return lines;
        });
        add("PBX", new double[]{4, 6, 9}, (b, p) -> {
            List<Line> lines = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                double[] e = ema(b.close, p[i]), m2 = ma(b.close, 2 * p[i]), m4 = ma(b.close, 4 * p[i]);
                double[] v = new double[b.size];
                for (int j = 0; j < b.size; j++) {
                    v[j] = (e[j] + m2[j] + m4[j]) / 3;
                }
                lines.add(line("PBX" + (i + 1), v));
            }
            return lines;
        });
        add("BOLL", new double[]{20, 2}, (b, p) -> {
            double[] mid = ma(b.close, p[0]), sd = std(b.close, p[0]);
            double[] up = new double[b.size], low = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                up[i] = mid[i] + p[1] * sd[i];
                low[i] = mid[i] - p[1] * sd[i];
            }
            return list(line("BOLL", mid), line("UB", up), line("LB", low));
        });
        add("SAR", new double[]{10, 2, 20}, (b, p) -> list(line("SAR", sar(b, (int) p[0], p[1] / 100, p[2] / 100))));
        add("MIKE", new double[]{10}, (b, p) -> {
            double[] hh = hhv(b.high, p[0]), ll = llv(b.low, p[0]);
            double[][] v = new double[6][b.size];
            for (int i = 0; i < b.size; i++) {
                double typ = (b.high[i] + b.low[i] + b.close[i]) / 3;
                v[0][i] = typ + (typ - ll[i]);
                v[1][i] = typ + (hh[i] - ll[i]);
                v[2][i] = 2 * hh[i] - ll[i];
                v[3][i] = typ - (hh[i] - typ);
                v[4][i] = typ - (hh[i] - ll[i]);
                v[5][i] = 2 * ll[i] - hh[i];
            }
            return list(line("WR", v[0]), line("MR", v[1]), line("SR", v[2]),
                    line("WS", v[3]), line("MS", v[4]), line("SS", v[5]));
        });
        add("ICHI", new double[]{9, 26, 52}, (b, p) -> {
            int shift = (int) p[1];
            double[] tenkan = midRange(b, p[0]), kijun = midRange(b, p[1]), far = midRange(b, p[2]);
            double[] a = new double[b.size], lag = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                a[i] = (tenkan[i] + kijun[i]) / 2;
                lag[i] = i + shift < b.size ? b.close[i + shift] : Double.NaN;
            }
            return list(line("TENKAN", tenkan), line("KIJUN", kijun), line("CHIKOU", lag),
                    line("SENKOUA", ref(a, shift)), line("SENKOUB", ref(far, shift)));
        });
        Formula volume = (b, p) -> list(line("VOLUME", b.vol, VOL_BAR),
                line("MAVOL1", ma(b.vol, p[0])), line("MAVOL2", ma(b.vol, p[1])));
        add("成交量", new double[]{5, 10}, volume);
        add("VOL", new double[]{5, 10}, volume);
        add("MACD", new double[]{12, 26, 9}, (b, p) -> {
            double[] s = ema(b.close, p[0]), l = ema(b.close, p[1]);
            double[] dif = new double[b.size], bar = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                dif[i] = s[i] - l[i];
            }
            double[] dea = ema(dif, p[2]);
            for (int i = 0; i < b.size; i++) {
                bar[i] = (dif[i] - dea[i]) * 2;
            }
            return list(line("DIF", dif), line("DEA", dea), line("MACD", bar, BAR));
        });
        add("KDJ", new double[]{9, 3, 3}, (b, p) -> {
            double[][] kd = kd(b, p);
            double[] j = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                j[i] = 3 * kd[0][i] - 2 * kd[1][i];
            }
            return list(line("K", kd[0]), line("D", kd[1]), line("J", j));
        });
        add("KD", new double[]{9, 3, 3}, (b, p) -> {
            double[][] kd = kd(b, p);
            return list(line("K", kd[0]), line("D", kd[1]));
        });
        add("RSI", new double[]{6, 12, 24}, (b, p) -> {
            double[] up = new double[b.size], move = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                double d = i == 0 ? Double.NaN : b.close[i] - b.close[i - 1];
                up[i] = Double.isNaN(d) ? d : Math.max(d, 0);
                move[i] = Math.abs(d);
            }
            List<Line> lines = new ArrayList<>();
            for (int k = 0; k < p.length; k++) {
                double[] u = sma(up, p[k], 1), m = sma(move, p[k], 1), r = new double[b.size];
                for (int i = 0; i < b.size; i++) {
                    r[i] = u[i] / m[i] * 100;
                }
                lines.add(line("RSI" + (k + 1), r));
            }
            return lines;
        });
        add("DMI", new double[]{14, 6}, (b, p) -> {
            double[] tr = new double[b.size], dmp = new double[b.size], dmm = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                if (i == 0) {
                    tr[i] = dmp[i] = dmm[i] = Double.NaN;
                    continue;
                }
                tr[i] = Math.max(Math.max(b.high[i] - b.low[i], Math.abs(b.high[i] - b.close[i - 1])),
                        Math.abs(b.close[i - 1] - b.low[i]));
                double hd = b.high[i] - b.high[i - 1], ld = b.low[i - 1] - b.low[i];
                dmp[i] = hd > 0 && hd > ld ? hd : 0;
                dmm[i] = ld > 0 && ld > hd ? ld : 0;
            }
            double[] mtr = sum(tr, p[0]), sp = sum(dmp, p[0]), sm = sum(dmm, p[0]);
            double[] pdi = new double[b.size], mdi = new double[b.size], dx = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                pdi[i] = sp[i] * 100 / mtr[i];
                mdi[i] = sm[i] * 100 / mtr[i];
                dx[i] = Math.abs(mdi[i] - pdi[i]) / (mdi[i] + pdi[i]) * 100;
            }
            double[] adx = ma(dx, p[1]), prev = ref(adx, (int) p[1]), adxr = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                adxr[i] = (adx[i] + prev[i]) / 2;
            }
            return list(line("PDI", pdi), line("MDI", mdi), line("ADX", adx), line("ADXR", adxr));
        });
        add("ASI", new double[]{26, 10}, (b, p) -> {
            double[] si = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                if (i == 0) {
                    si[i] = Double.NaN;
                    continue;
                }
                double lc = b.close[i - 1];
                double aa = Math.abs(b.high[i] - lc), bb = Math.abs(b.low[i] - lc);
                double cc = Math.abs(b.high[i] - b.low[i - 1]), dd = Math.abs(lc - b.open[i - 1]);
                double r = aa > bb && aa > cc ? aa + bb / 2 + dd / 4
                        : bb > cc && bb > aa ? bb + aa / 2 + dd / 4 : cc + dd / 4;
                double x = b.close[i] - lc + (b.close[i] - b.open[i]) / 2 + lc - b.open[i - 1];
                si[i] = 16 * x / r * Math.max(aa, bb);
            }
            double[] asi = sum(si, p[0]);
            return list(line("ASI", asi), line("ASIT", ma(asi, p[1])));
        });
        add("PSY", new double[]{12, 6}, (b, p) -> {
            double[] rise = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                rise[i] = i == 0 ? Double.NaN : b.close[i] > b.close[i - 1] ? 1 : 0;
            }
            double[] psy = sum(rise, p[0]);
            for (int i = 0; i < b.size; i++) {
                psy[i] = psy[i] / p[0] * 100;
            }
            return list(line("PSY", psy), line("PSYMA", ma(psy, p[1])));
        });
        add("CR", new double[]{26, 10, 20, 40}, (b, p) -> {
            double[] up = new double[b.size], down = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                double mid = i == 0 ? Double.NaN : (b.high[i - 1] + b.low[i - 1]) / 2;
                up[i] = Double.isNaN(mid) ? mid : Math.max(0, b.high[i] - mid);
                down[i] = Double.isNaN(mid) ? mid : Math.max(0, mid - b.low[i]);
            }
            double[] su = sum(up, p[0]), sd = sum(down, p[0]), cr = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                cr[i] = su[i] / sd[i] * 100;
            }
            List<Line> lines = list(line("CR", cr));
            for (int k = 1; k < p.length; k++) {
                lines.add(line("MA" + k, ref(ma(cr, p[k]), (int) (p[k] / 2.5 + 1))));
            }
            return lines;
        });
        add("VR", new double[]{26, 6}, (b, p) -> {
            double[] th = new double[b.size], tl = new double[b.size], tq = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                if (i == 0) {
                    th[i] = tl[i] = tq[i] = Double.NaN;
                    continue;
                }
                double d = b.close[i] - b.close[i - 1];
                th[i] = d > 0 ? b.vol[i] : 0;
                tl[i] = d < 0 ? b.vol[i] : 0;
                tq[i] = d == 0 ? b.vol[i] : 0;
            }
            double[] sh = sum(th, p[0]), sl = sum(tl, p[0]), sq = sum(tq, p[0]), vr = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                vr[i] = 100 * (sh[i] * 2 + sq[i]) / (sl[i] * 2 + sq[i]);
            }
            return list(line("VR", vr), line("MAVR", ma(vr, p[1])));
        });
        add("BRAR", new double[]{26}, (b, p) -> {
            double[] bu = new double[b.size], bd = new double[b.size], au = new double[b.size], ad = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                double lc = i == 0 ? Double.NaN : b.close[i - 1];
                bu[i] = Double.isNaN(lc) ? lc : Math.max(0, b.high[i] - lc);
                bd[i] = Double.isNaN(lc) ? lc : Math.max(0, lc - b.low[i]);
                au[i] = b.high[i] - b.open[i];
                ad[i] = b.open[i] - b.low[i];
            }
            double[] sbu = sum(bu, p[0]), sbd = sum(bd, p[0]), sau = sum(au, p[0]), sad = sum(ad, p[0]);
            double[] br = new double[b.size], ar = new double[b.size];
            for (int i = 0; i < b.size; i++) {
                br[i] = sbu[i] / sbd[i] * 100;
                ar[i] = sau[i] / sad[i] * 100;
            }
            return list(line("BR", br), line("AR", ar));
        });
    }

    /**
     * Takes the indicator XML (XMLDATA / group1 / group2 / index with param children) and keeps
     * each indicator's parameter values (attribute "default") for computeTechIndex.
     *
     * @param mode not used by this stand-in
     * @return the number of indicators read from the XML
     */
    public static synchronized int createTechIndex(String xml, String mode) {
        final Map<String, List<Double>> read = new HashMap<>();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)),
                    new DefaultHandler() {
                        private List<Double> current;

                        @Override
                        public void startElement(String uri, String localName, String qName, Attributes attributes) {
                            String name = (qName != null && !qName.isEmpty() ? qName : localName).toLowerCase();
                            if ("index".equals(name)) {
                                current = new ArrayList<>();
                                String id = attributes.getValue("id");
                                if (id != null) {
                                    read.put(id, current);
                                }
                            } else if ("param".equals(name) && current != null) {
                                current.add(parse(attributes.getValue("default")));
                            }
                        }

                        @Override
                        public void endElement(String uri, String localName, String qName) {
                            String name = (qName != null && !qName.isEmpty() ? qName : localName).toLowerCase();
                            if ("index".equals(name)) {
                                current = null;
                            }
                        }
                    });
        } catch (Exception e) {
            throw new IllegalArgumentException("indicator XML cannot be read", e);
        }
        indexXml = xml;
        xmlParams.clear();
        xmlParams.putAll(read);
        return read.size();
    }

    /** The indicator XML last given to createTechIndex ("" before any). */
    public static synchronized String getTechIndexXml() {
        return indexXml;
    }

    /** The names of the indicators this library computes, as a JSON array. */
    public static synchronized String getTechIndexList() {
        return new JSONArray(INDICATORS.keySet()).toString();
    }

    /** {"IndexName", "Params":[...]} for a computable indicator, else "". */
    public static synchronized String getTechIndexInfo(String name) {
        Indicator indicator = INDICATORS.get(name);
        if (indicator == null) {
            return "";
        }
        double[] params = params(name, indicator.defaults);
        JSONObject info = new JSONObject();
        try {
            info.put("IndexName", name);
            JSONArray p = new JSONArray();
            for (double v : params) {
                p.put(v);
            }
            info.put("Params", p);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return info.toString();
    }

    /** Computes the request's indicator over its bars; "" when the indicator is not known here. */
    public static synchronized String computeTechIndex(String request) {
        try {
            JSONObject in = new JSONObject(request);
            String name = in.optString("IndexName");
            Indicator indicator = INDICATORS.get(name);
            if (indicator == null) {
                return "";
            }
            JSONArray kline = in.optJSONArray("KLine");
            Bars bars = new Bars(kline != null ? kline.length() : 0);
            for (int i = 0; i < bars.size; i++) {
                JSONObject bar = kline.getJSONObject(i);
                bars.open[i] = parse(bar.optString("Open"));
                bars.high[i] = parse(bar.optString("High"));
                bars.low[i] = parse(bar.optString("Low"));
                bars.close[i] = parse(bar.optString("Close"));
                bars.vol[i] = parse(bar.optString("Vol"));
            }
            JSONArray lines = new JSONArray();
            for (Line line : indicator.formula.compute(bars, params(name, indicator.defaults))) {
                lines.put(line.toJson());
            }
            JSONObject out = new JSONObject();
            out.put("IndexName", name);
            out.put("Lines", lines);
            return out.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad indicator request", e);
        }
    }

    // ---- parameters and output

    private interface Formula {
        List<Line> compute(Bars bars, double[] params);
    }

    private static final class Indicator {
        final double[] defaults;
        final Formula formula;

        Indicator(double[] defaults, Formula formula) {
            this.defaults = defaults;
            this.formula = formula;
        }
    }

    private static void add(String name, double[] defaults, Formula formula) {
        INDICATORS.put(name, new Indicator(defaults, formula));
    }

    /** The XML's values where it gives them, the usual values for the rest. */
    private static double[] params(String name, double[] defaults) {
        double[] p = defaults.clone();
        List<Double> given = xmlParams.get(name);
        if (given != null) {
            for (int i = 0; i < p.length && i < given.size(); i++) {
                if (!Double.isNaN(given.get(i)) && given.get(i) > 0) {
                    p[i] = given.get(i);
                }
            }
        }
        return p;
    }

    private static double parse(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    private static final class Bars {
        final int size;
        final double[] open, high, low, close, vol;

        Bars(int size) {
            this.size = size;
            open = new double[size];
            high = new double[size];
            low = new double[size];
            close = new double[size];
            vol = new double[size];
        }
    }

    private static final class Line {
        final String name;
        final String type;
        final double[] values;

        Line(String name, String type, double[] values) {
            this.name = name;
            this.type = type;
            this.values = values;
        }

        JSONObject toJson() throws JSONException {
            JSONObject line = new JSONObject();
            line.put("LName", name);
            line.put("LType", type);
            line.put("LTypeEx", "");
            line.put("DStyle", "0");
            // Empty: the app gives each line its default colour by position.
            line.put("LColor", "");
            line.put("LThick", "1");
            line.put("EData", "");
            line.put("ValueNum", "1");
            JSONArray data = new JSONArray();
            for (double v : values) {
                boolean none = Double.isNaN(v) || Double.isInfinite(v);
                data.put(new JSONObject().put("Value1", String.valueOf(none ? NONE : v)));
            }
            line.put("Data", data);
            return line;
        }
    }

    private static Line line(String name, double[] values) {
        return new Line(name, LINE, values);
    }

    private static Line line(String name, double[] values, String type) {
        return new Line(name, type, values);
    }

    private static List<Line> list(Line... lines) {
        List<Line> list = new ArrayList<>(lines.length);
        for (Line line : lines) {
            list.add(line);
        }
        return list;
    }

    // ---- series functions; NaN marks "no value"

    /** Mean of the last n values; none until n values are there. */
    private static double[] ma(double[] x, double period) {
        int n = Math.max(1, (int) period);
        double[] out = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            if (i + 1 < n) {
                out[i] = Double.NaN;
                continue;
            }
            double s = 0;
            for (int j = i - n + 1; j <= i; j++) {
                s += x[j];
            }
            out[i] = s / n;
        }
        return out;
    }

    /** Exponential mean with weight 2/(n+1), from the first value on. */
    private static double[] ema(double[] x, double n) {
        return smooth(x, 2, n + 1);
    }

    /** Weighted mean Y = (m*X + (n-m)*Y') / n, from the first value on. */
    private static double[] sma(double[] x, double n, double m) {
        return smooth(x, m, n);
    }

    private static double[] smooth(double[] x, double weight, double total) {
        double[] out = new double[x.length];
        double y = Double.NaN;
        for (int i = 0; i < x.length; i++) {
            if (!Double.isNaN(x[i])) {
                y = Double.isNaN(y) ? x[i] : (weight * x[i] + (total - weight) * y) / total;
            }
            out[i] = y;
        }
        return out;
    }

    /** Sample standard deviation of the last n values. */
    private static double[] std(double[] x, double period) {
        int n = Math.max(2, (int) period);
        double[] mean = ma(x, n);
        double[] out = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            if (Double.isNaN(mean[i])) {
                out[i] = Double.NaN;
                continue;
            }
            double s = 0;
            for (int j = i - n + 1; j <= i; j++) {
                s += (x[j] - mean[i]) * (x[j] - mean[i]);
            }
            out[i] = Math.sqrt(s / (n - 1));
        }
        return out;
    }

    /** Sum of the last n values (none until n are there); n of 0 sums everything so far. */
    private static double[] sum(double[] x, double period) {
        int n = (int) period;
        double[] out = new double[x.length];
        double total = Double.NaN;
        for (int i = 0; i < x.length; i++) {
            if (n <= 0) {
                if (!Double.isNaN(x[i])) {
                    total = Double.isNaN(total) ? x[i] : total + x[i];
                }
                out[i] = total;
                continue;
            }
            if (i + 1 < n) {
                out[i] = Double.NaN;
                continue;
            }
            double s = 0;
            for (int j = i - n + 1; j <= i; j++) {
                s += x[j];
            }
            out[i] = s;
        }
        return out;
    }

    /** Highest of the last n values (of all so far while fewer are there). */
    private static double[] hhv(double[] x, double period) {
        return extreme(x, (int) period, true);
    }

    /** Lowest of the last n values (of all so far while fewer are there). */
    private static double[] llv(double[] x, double period) {
        return extreme(x, (int) period, false);
    }

    private static double[] extreme(double[] x, int n, boolean highest) {
        double[] out = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            double e = x[i];
            for (int j = Math.max(0, i - Math.max(1, n) + 1); j <= i; j++) {
                e = highest ? Math.max(e, x[j]) : Math.min(e, x[j]);
            }
            out[i] = e;
        }
        return out;
    }

    /** The value k bars back. */
    private static double[] ref(double[] x, int k) {
        double[] out = new double[x.length];
        for (int i = 0; i < x.length; i++) {
            out[i] = i - k >= 0 ? x[i - k] : Double.NaN;
        }
        return out;
    }

    /** (highest high + lowest low) / 2 over n bars. */
    private static double[] midRange(Bars b, double n) {
        double[] h = hhv(b.high, n), l = llv(b.low, n), out = new double[b.size];
        for (int i = 0; i < b.size; i++) {
            out[i] = (h[i] + l[i]) / 2;
        }
        return out;
    }

    /** K and D: RSV over p[0] bars, smoothed by p[1] and then p[2]. */
    private static double[][] kd(Bars b, double[] p) {
        double[] hh = hhv(b.high, p[0]), ll = llv(b.low, p[0]), rsv = new double[b.size];
        for (int i = 0; i < b.size; i++) {
            double range = hh[i] - ll[i];
            // A bar range of nothing (all prices equal) counts as the middle.
            rsv[i] = range == 0 ? 50 : (b.close[i] - ll[i]) / range * 100;
        }
        double[] k = sma(rsv, p[1], 1);
        return new double[][]{k, sma(k, p[2], 1)};
    }

    /**
     * Parabolic stop and reverse: starts after n bars in the direction of their move, steps the
     * acceleration by step at each new extreme up to max, and flips when price crosses the stop.
     */
    private static double[] sar(Bars b, int n, double step, double max) {
        double[] out = new double[b.size];
        java.util.Arrays.fill(out, Double.NaN);
        n = Math.max(2, n);
        if (b.size < n) {
            return out;
        }
        double hh = b.high[0], ll = b.low[0];
        for (int i = 1; i < n; i++) {
            hh = Math.max(hh, b.high[i]);
            ll = Math.min(ll, b.low[i]);
        }
        boolean up = b.close[n - 1] >= b.close[0];
        double stop = up ? ll : hh;
        double extreme = up ? hh : ll;
        double af = step;
        out[n - 1] = stop;
        for (int i = n; i < b.size; i++) {
            stop = stop + af * (extreme - stop);
            if (up) {
                stop = Math.min(stop, Math.min(b.low[i - 1], b.low[i - 2]));
                if (b.low[i] < stop) {
                    up = false;
                    stop = extreme;
                    extreme = b.low[i];
                    af = step;
                } else if (b.high[i] > extreme) {
                    extreme = b.high[i];
                    af = Math.min(af + step, max);
                }
            } else {
                stop = Math.max(stop, Math.max(b.high[i - 1], b.high[i - 2]));
                if (b.high[i] > stop) {
                    up = true;
                    stop = extreme;
                    extreme = b.high[i];
                    af = step;
                } else if (b.low[i] < extreme) {
                    extreme = b.low[i];
                    af = Math.min(af + step, max);
                }
            }
            out[i] = stop;
        }
        return out;
    }
}
