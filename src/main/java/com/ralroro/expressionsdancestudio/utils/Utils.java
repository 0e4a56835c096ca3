package com.ralroro.expressionsdancestudio.utils;

public class Utils {
    // The studio API and its images; by default the stand-in of stubs/ on this machine
    public static String domain = "http://localhost:8080/";
    public static String media = domain + "media/";
}
