/*
 * Stand-in for UETool (me.ele.uetool, not served): only showUETMenu(), called by TrialActivity when
 * the debug UI inspector is switched on. No inspector menu is shown; it reports that none was shown.
 */
package me.ele.uetool;

public class UETool {

    public static boolean showUETMenu() {
        return false;
    }
}
