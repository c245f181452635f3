package com.syradex.travoved;

import java.util.ArrayList;
import java.util.Arrays;

public class Utils {

    /**
     * System languages that get the "ru" articles. Every other language gets "en".
     */
    public static ArrayList<String> getRuLangArrayList() {
        return new ArrayList<>(Arrays.asList("ru", "uk", "be", "kk"));
    }
}
