/*
 * Names the two asset files that TemplateDataUtil reads canned responses from.
 */
package com.renvozo.openad.data.templatedata;

public class TemplateProjectKey {
    public static String GET_AD = "getad.json";
    public static String SETTING = "setting.json";
}
