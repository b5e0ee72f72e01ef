/*
 * Holds string constants that name operations, each equal to its own field name, grouped by the
 * Chinese comments into commands and actions, module-related, direction and in-module actions. The
 * private constructor blocks instantiation, so the values are only reached statically, as
 * Operator.ACT_OPEN. Being compile-time constant strings, they are inlined into code that uses
 * them, so a changed value takes effect there only after that code is recompiled.
 */
package com.altemex.sdk.service.utils.nlu;

public final class Operator {

    /**
     * Empty private constructor: there is no instance state, only the static constants below.
     */
    private Operator() { }

    /**
     * The only constant without the ACT_ prefix, so a check such as startsWith("ACT_") leaves it
     * out.
     */
    public static final String CANCEL = "CANCEL";
    
    // 命令，动作
    public static final String ACT_GOTO = "ACT_GOTO";
    /**
     * Values are compared as exact, case-sensitive strings: Operator.ACT_GOTO.equals("act_goto")
     * is false, and ACT_GOTO does not equal ACT_NUM_GOTO or ACT_GEAR_GOTO despite the shared
     * ending.
     */
    public static final String ACT_NUM_GOTO = "ACT_NUM_GOTO";
    public static final String ACT_GEAR_GOTO = "ACT_GEAR_GOTO";
    public static final String ACT_OPEN = "ACT_OPEN";
    public static final String ACT_CLOSE = "ACT_CLOSE";
    public static final String ACT_TIMING = "ACT_TIMING";
    public static final String ACT_SWITCH = "ACT_SWITCH";
    public static final String ACT_SET = "ACT_SET";
    public static final String ACT_UNSET = "ACT_UNSET";
    public static final String ACT_SUBSCRIBE_PLAY = "ACT_SUBSCRIBE_PLAY";
    public static final String ACT_SUBSCRIBE_RECORD = "ACT_SUBSCRIBE_RECORD";
    public static final String ACT_COLLECT = "ACT_COLLECT";
    public static final String ACT_BOOKMARK = "ACT_BOOKMARK";
    public static final String ACT_UNBOOKMARK = "ACT_UNBOOKMARK";
    public static final String ACT_FEEDBACK = "ACT_FEEDBACK";
    public static final String ACT_LOGIN = "ACT_LOGIN";
    public static final String ACT_LOGOUT = "ACT_LOGOUT";
    public static final String ACT_REGISTER = "ACT_REGISTER";
    public static final String ACT_HIBERATE = "ACT_HIBERATE";
    public static final String ACT_CHARGE = "ACT_CHARGE";
    /**
     * ACT_STOP is a prefix of ACT_STOP_FASTF and ACT_STOP_FASTB, so an equals test keeps them
     * apart while a startsWith(ACT_STOP) test would match all three.
     */
    public static final String ACT_STOP = "ACT_STOP";
    public static final String ACT_PAUSE = "ACT_PAUSE";
    public static final String ACT_STOP_FASTF = "ACT_STOP_FASTF";
    public static final String ACT_STOP_FASTB = "ACT_STOP_FASTB";
    public static final String ACT_PLAY = "ACT_PLAY";
    public static final String ACT_CREATE = "ACT_CREATE";
    public static final String ACT_DELETE = "ACT_DELETE";
    public static final String ACT_REMOVE = "ACT_REMOVE";
    /**
     * Distinct from ACT_REMOVE, so equals(ACT_REMOVE) is false for this value.
     */
    public static final String ACT_REMOVE_ALL = "ACT_REMOVE_ALL";
    public static final String ACT_QUERY = "ACT_QUERY";
    public static final String ACT_LOOKUP = "ACT_LOOKUP";
    public static final String ACT_CHANGE = "ACT_CHANGE";
    public static final String ACT_INCREASE = "ACT_INCREASE";
    public static final String ACT_DECREASE = "ACT_DECREASE";
    public static final String ACT_MAX = "ACT_MAX";
    public static final String ACT_MIN = "ACT_MIN";
    public static final String ACT_RESUME = "ACT_RESUME";
    public static final String ACT_START = "ACT_START";
    public static final String ACT_FINISH = "ACT_FINISH";
    public static final String ACT_STANDBY = "ACT_STANDBY";
    public static final String ACT_LAST = "ACT_LAST";
    public static final String ACT_FASTF = "ACT_FASTF";
    public static final String ACT_FASTB = "ACT_FASTB";
    public static final String ACT_PREV = "ACT_PREV";
    public static final String ACT_NEXT = "ACT_NEXT";
    public static final String ACT_INSTALL = "ACT_INSTALL";
    public static final String ACT_DOWNLOAD = "ACT_DOWNLOAD";
    public static final String ACT_UPLOAD = "ACT_UPLOAD";
    public static final String ACT_MEDIUM = "ACT_MEDIUM";
    public static final String ACT_REPLAY = "ACT_REPLAY";
    public static final String ACT_NEAREST = "ACT_NEAREST";
    public static final String ACT_LAUNCH_KAOLA = "ACT_LAUNCH_KAOLA";

    // 模块相关
    public static final String ACT_PERCEIVE = "ACT_PERCEIVE";
    /**
     * Module-related values share the ACT_ prefix with plain commands, so the group cannot be told
     * from the string alone.
     */
    public static final String ACT_VIDEO_UPDATE_ALERT = "ACT_VIDEO_UPDATE_ALERT";

    // 方向
    public static final String ACT_ARROW_UP = "ACT_ARROW_UP";
    /**
     * Direction values all carry ACT_ARROW_, so startsWith("ACT_ARROW_") selects exactly the six
     * of them.
     */
    public static final String ACT_ARROW_DOWN = "ACT_ARROW_DOWN";
    public static final String ACT_ARROW_LEFT = "ACT_ARROW_LEFT";
    public static final String ACT_ARROW_RIGHT = "ACT_ARROW_RIGHT";
    public static final String ACT_ARROW_FORWARD = "ACT_ARROW_FORWARD";
    public static final String ACT_ARROW_BACKWARD = "ACT_ARROW_BACKWARD";

    public static final String ACT_NORMAL = "ACT_NORMAL";    
    /**
     * Separate from ACT_ARROW_BACKWARD and ACT_ARROW_FORWARD, and the two pairs never compare
     * equal.
     */
    public static final String ACT_BACK = "ACT_BACK";
    public static final String ACT_FORWARD = "ACT_FORWARD";    
    public static final String ACT_PAGE_UP = "ACT_PAGE_UP";
    public static final String ACT_PAGE_DOWN = "ACT_PAGE_DOWN";
    public static final String ACT_SCREEN_SHOT = "ACT_SCREEN_SHOT";
    public static final String ACT_SCREEN_SPLIT = "ACT_SCREEN_SPLIT";    
    public static final String ACT_LATEST_TASK = "ACT_LATEST_TASK";    
    public static final String ACT_CLEAR = "ACT_CLEAR";    
    public static final String ACT_ZOOM_IN = "ACT_ZOOM_IN";
    public static final String ACT_ZOOM_OUT = "ACT_ZOOM_OUT";    
    // 模块内的
    public static final String ACT_RESTART = "ACT_RESTART";    
    /**
     * In-module values, like every group here, are plain strings with no enum type, so the
     * compiler does not restrict callers to this set.
     */
    public static final String ACT_SKIP_OPENING = "ACT_SKIP_OPENING";
    public static final String ACT_MORE = "ACT_MORE";
    public static final String ACT_EXIT_KAOLA = "ACT_EXIT_KAOLA";

}
