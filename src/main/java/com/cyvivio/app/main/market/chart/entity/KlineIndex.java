/*
 * Builds an indicator from a JSON string: the name, then one line per entry of the encoded Lines
 * array, each with its style fields and a list of string points. The Lines text is first decoded
 * with one of two IndexCodec variants and parsed again before the entries are read. Lines missing
 * a color get one from a fixed palette by position. Any parse failure is logged and ends the
 * parse, keeping the lines added so far; calling parseJson again appends to the existing list.
 */
package com.cyvivio.app.main.market.chart.entity;

import android.text.TextUtils;

import app.util2.PrintUtils;

import com.cyvivio.app.index.cache.IndexCodec;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class KlineIndex extends ChartEntityBase {


    public String indexName;
    public ArrayList<KlineIndexLine> lines = new ArrayList<KlineIndex.KlineIndexLine>();

    public KlineIndex() {
        super();
    }



    public void parseJson(String jsonstring, boolean isCheckI) {
        try {
            JSONObject json = new JSONObject(jsonstring);
            this.indexName= json.getString("IndexName");
            JSONArray linesArray = json.getJSONArray("Lines");
            String [] colors = defaultColors();
            int colorsLen  = colors.length;
            try{
                // isCheckI chooses the CHECKED or DEFAULT codec; if decoding or reparsing fails,
                // the original undecoded array is used.
                String decodeString = isCheckI ? IndexCodec.CHECKED.decode(linesArray.toString()): IndexCodec.DEFAULT.decode(linesArray.toString());
                linesArray = new JSONArray(decodeString);
            }catch(Exception e){
                e.printStackTrace();
            }

            for ( int i = 0; i < linesArray.length(); ++i ) {
                // Fields read with get, getString or a String cast are required, and a missing or
                // non-string value aborts the whole parse; LTypeEx and ValueNum use optString and
                // fall back to an empty string.
                JSONObject lineJson = (JSONObject)linesArray.get(i);
                KlineIndexLine line = new KlineIndexLine();
                line.name = (String)lineJson.get("LName");
                line.type = (String)lineJson.get("LType");
                line.typeEx = lineJson.optString("LTypeEx");
                line.style = (String)lineJson.get("DStyle");
                line.color = (String)lineJson.get("LColor");
                line.thickness = (String)lineJson.get("LThick");
                line.encodedData = lineJson.getString("EData");
                line.valueNum = lineJson.optString("ValueNum");
                JSONArray pointsArray = lineJson.getJSONArray("Data");
                if (TextUtils.isEmpty(line.color)) {
                    if (i < colorsLen) {
                        line.color = colors[i];
                    } else {
                        line.color = colors[i % colorsLen];
                    }
                }

                for ( int j = 0; j < pointsArray.length(); ++j ) {
                    JSONObject pointJson = (JSONObject)pointsArray.get(j);
                    KlineIndexPoint point = new KlineIndexPoint();

                    // Missing or JSON-null values stay null on the point.
                    if (!pointJson.isNull("Value1")) {
                        point.value1 = pointJson.getString("Value1");
                    }
                    if (!pointJson.isNull("Value2")) {
                        point.value2 = pointJson.getString("Value2");
                    }
                    if (!pointJson.isNull("Value3")) {
                        point.value3 = pointJson.getString("Value3");
                    }
                    if (!pointJson.isNull("Value4")) {
                        point.value4 = pointJson.getString("Value4");
                    }
                    if (!pointJson.isNull("ValueText")) {
                        point.valueText = pointJson.getString("ValueText");
                    }
                    line.points.add(point);
                }

                lines.add(line);
            }
        } catch ( Exception e ) {
            //日志输出
            PrintUtils.debugLogger.debug("KlineIndexBean","fromJsonString exception",e);
        }
    }

    private String[] defaultColors() {
        // A new array is built on each call, so callers may not rely on sharing it.
        return new String[]{"0x555555","0x365FB3",
                "0xFF00FF","0x10D010","0x0000FF",
                "0xAAAAAA","0xD01010","0x5050D0"
        ,"0x68228B","0x365FB3","0x10D010","0xFFFF00"
        };
    }


    /**
     *线对象的类
     */
    public static class KlineIndexLine extends ChartEntityBase{

        public String name;
        public String type;
        public String typeEx;
        public String style;
        public String color;
        public String thickness;
        public String encodedData;
        public String valueNum;
        public ArrayList<KlineIndexPoint> points;

        public KlineIndexLine() {
            super();

            points = new ArrayList<KlineIndex.KlineIndexPoint>();
        }
    }


    /**
     *单个点对象
     */
    public static class KlineIndexPoint extends ChartEntityBase{
        public String value1;
        public String value2;
        public String value3;
        public String value4;
        public String valueText;

    }


}
