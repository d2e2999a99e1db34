package com.ixletra.virtualblackboard.customclass;

import android.graphics.Point;

import com.ixletra.virtualblackboard.CommonFunctions;
import com.ixletra.virtualblackboard.DrawingView;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Collects the points of one stroke and writes the lecture file while it is recorded: each stroke
 * is a path of the svg's g, each background a bgImg, each undo a del outside g.
 */
public class PointCordinateContainer {
    public int shape;
    private ArrayList<int[]> points = new ArrayList<int[]>();

    /** Keeps one point as x, y, x2, y2, time (in DrawingView's 100 ms ticks) and the current shape. */
    public void addPointCordinate(Point point, Point point2, int time) {
        points.add(new int[] {point.x, point.y, point2.x, point2.y, time, shape});
    }

    public void clearCoordinates() {
        points.clear();
    }

    /** Appends the stroke to the file's g: d is "M" p1 ",L" p2 "," p3 ..., style DrawingView's pen. */
    public void saveCoordinates(String file) {
        if (points.isEmpty()) {
            return;
        }
        StringBuilder d = new StringBuilder();
        for (int i = 0; i < points.size(); i++) {
            d.append(i == 0 ? "M" : i == 1 ? ",L" : ",");
            int[] point = points.get(i);
            for (int j = 0; j < point.length; j++) {
                d.append(j == 0 ? "" : ",").append(point[j]);
            }
        }
        try {
            Document document = open(file);
            Element path = document.createElement("path");
            path.setAttribute("d", d.toString());
            path.setAttribute("style", "fill:none;stroke:" + String.format("#%06X", 0xFFFFFF & DrawingView.pencil_color)
                    + ";stroke-width:" + DrawingView.pencil_width + ";stroke-opacity:" + DrawingView.stOpacity);
            document.getElementsByTagName("g").item(0).appendChild(path);
            CommonFunctions.saveXML(file, document);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Appends a background: the canvas size, the current time and what it shows. */
    public void create_bgImg_node(String file, String xlink, String bgColor, String bgSvg) throws Exception {
        Document document = open(file);
        Element bgImg = document.createElement("bgImg");
        bgImg.setAttribute("width", String.valueOf(CommonFunctions.width));
        bgImg.setAttribute("height", String.valueOf(CommonFunctions.height));
        bgImg.setAttribute("xlink", xlink);
        bgImg.setAttribute("timer", String.valueOf(DrawingView.nTime));
        bgImg.setAttribute("bgColor", bgColor);
        bgImg.setAttribute("bgSVG", bgSvg);
        document.getDocumentElement().appendChild(bgImg);
        CommonFunctions.saveXML(file, document);
    }

    /** Records an undo of the stroke at index, outside g. */
    public void create_del_node(String file, int index, String action, int time) throws Exception {
        Document document = open(file);
        Element del = document.createElement("del");
        del.setAttribute("index", String.valueOf(index));
        del.setAttribute("action", action);
        del.setAttribute("timer", String.valueOf(time));
        document.getDocumentElement().appendChild(del);
        CommonFunctions.saveXML(file, document);
    }

    private Document open(String file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file));
    }
}
