package com.tmall.wireless.address.core;

import com.google.gson.Gson;
import com.tmall.wireless.address.bean.Division;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Tmall address library's division store. It reads the divisions from the
 * classpath file address/divisions.json: "provinces" (mainland provinces with their cities and
 * districts, with their real 6-digit codes). Nothing is held until load() runs.
 */
public final class AddressDataManager {

    private static final String DATA_FILE = "address/divisions.json";

    private static List<Division> provinces = Collections.emptyList();

    private AddressDataManager() {
    }

    /**
     * Reads the data file (again, when called again).
     *
     * @throws IllegalStateException when the file is missing or unreadable
     */
    public static synchronized void load() {
        InputStream in = AddressDataManager.class.getClassLoader().getResourceAsStream(DATA_FILE);
        if (in == null) {
            throw new IllegalStateException("missing " + DATA_FILE);
        }
        try {
            Reader reader = new InputStreamReader(in, "UTF-8");
            Data data = new Gson().fromJson(reader, Data.class);
            provinces = data.provinces == null ? Collections.<Division>emptyList() : data.provinces;
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("unreadable " + DATA_FILE, e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static synchronized List<Division> getProvinces() {
        return new ArrayList<Division>(provinces);
    }

    /**
     * @return the divisions from the province down to the one with this code (e.g. province, city
     *         for a city's code); empty when the code is empty or unknown
     */
    public static synchronized List<Division> findPath(String code) {
        List<Division> path = new ArrayList<Division>();
        if (code != null && code.length() > 0) {
            find(provinces, code, path);
        }
        return path;
    }

    private static boolean find(List<Division> divisions, String code, List<Division> path) {
        for (Division division : divisions) {
            path.add(division);
            if (code.equals(division.divisionCode) || find(division.getChildren(), code, path)) {
                return true;
            }
            path.remove(path.size() - 1);
        }
        return false;
    }

    private static class Data {
        List<Division> provinces;
    }
}
