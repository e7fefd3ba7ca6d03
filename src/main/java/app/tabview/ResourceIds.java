/*
 * Holds int ids, one per name, that are looked up as views, tags and layout options;
 * TabOpenListener passes tab_cl and tab_open to findViewById on the tab view's root view. The
 * values rise strictly in declaration order, and that order follows the names' character order. So
 * no two names share a value, and no id can be worked out from a neighbour's. The fields need no
 * calls in any order: class initialization fills them, including the seven tab_* fields that the
 * static block assigns.
 */
package app.tabview;

// Resource ids used by the tab view
public final class ResourceIds {
    /**
     * Ids are matched by value, so each one must equal the id the looked-up view actually carries;
     * if they differ, findViewById returns null and the caller's next use of the view fails.
     */
    public static final int accessibility_action_clickable_span = 2131361816;
    /**
     * The custom action ids follow the names as text, not as numbers. For example _0 is
     * 2131361817, _1 is 2131361818 and _10 is 2131361819, while _2 only comes at 2131361829. So
     * action n is not action 0 plus n.
     */
    public static final int accessibility_custom_action_0 = 2131361817;
    public static final int accessibility_custom_action_1 = 2131361818;
    public static final int accessibility_custom_action_10 = 2131361819;
    public static final int accessibility_custom_action_11 = 2131361820;
    public static final int accessibility_custom_action_12 = 2131361821;
    public static final int accessibility_custom_action_13 = 2131361822;
    public static final int accessibility_custom_action_14 = 2131361823;
    public static final int accessibility_custom_action_15 = 2131361824;
    public static final int accessibility_custom_action_16 = 2131361825;
    public static final int accessibility_custom_action_17 = 2131361826;
    public static final int accessibility_custom_action_18 = 2131361827;
    public static final int accessibility_custom_action_19 = 2131361828;
    public static final int accessibility_custom_action_2 = 2131361829;
    public static final int accessibility_custom_action_20 = 2131361830;
    public static final int accessibility_custom_action_21 = 2131361831;
    public static final int accessibility_custom_action_22 = 2131361832;
    public static final int accessibility_custom_action_23 = 2131361833;
    public static final int accessibility_custom_action_24 = 2131361834;
    public static final int accessibility_custom_action_25 = 2131361835;
    public static final int accessibility_custom_action_26 = 2131361836;
    public static final int accessibility_custom_action_27 = 2131361837;
    public static final int accessibility_custom_action_28 = 2131361838;
    public static final int accessibility_custom_action_29 = 2131361839;
    public static final int accessibility_custom_action_3 = 2131361840;
    public static final int accessibility_custom_action_30 = 2131361841;
    public static final int accessibility_custom_action_31 = 2131361842;
    public static final int accessibility_custom_action_4 = 2131361843;
    public static final int accessibility_custom_action_5 = 2131361844;
    public static final int accessibility_custom_action_6 = 2131361845;
    public static final int accessibility_custom_action_7 = 2131361846;
    public static final int accessibility_custom_action_8 = 2131361847;
    public static final int accessibility_custom_action_9 = 2131361848;
    /**
     * The values skip numbers in places, for example from 2131361848 to 2131361850, so the table
     * can't be treated as a dense range or indexed by offset.
     */
    public static final int action_bar = 2131361850;
    public static final int action_bar_activity_content = 2131361851;
    public static final int action_bar_container = 2131361852;
    public static final int action_bar_root = 2131361853;
    public static final int action_bar_spinner = 2131361854;
    public static final int action_bar_subtitle = 2131361855;
    public static final int action_bar_title = 2131361856;
    public static final int action_container = 2131361857;
    public static final int action_context_bar = 2131361858;
    public static final int action_divider = 2131361859;
    public static final int action_image = 2131361860;
    public static final int action_menu_divider = 2131361861;
    public static final int action_menu_presenter = 2131361862;
    public static final int action_mode_bar = 2131361863;
    public static final int action_mode_bar_stub = 2131361864;
    public static final int action_mode_close_button = 2131361865;
    public static final int action_text = 2131361868;
    public static final int actions = 2131361870;
    public static final int activity_chooser_view_content = 2131361871;
    public static final int add = 2131361872;
    public static final int alertTitle = 2131361874;
    public static final int async = 2131361881;
    public static final int blocking = 2131361890;
    public static final int bottom = 2131361891;
    public static final int buttonPanel = 2131361893;
    public static final int checkbox = 2131361901;
    public static final int checked = 2131361902;
    public static final int chronometer = 2131361908;
    public static final int content = 2131361915;
    public static final int contentPanel = 2131361916;
    public static final int custom = 2131361930;
    public static final int customPanel = 2131361931;
    public static final int decor_content_parent = 2131361936;
    public static final int default_activity_button = 2131361937;
    public static final int dialog_button = 2131361944;
    public static final int edit_query = 2131361961;
    public static final int end = 2131361962;
    public static final int expand_activities_button = 2131361967;
    public static final int expanded_menu = 2131361968;
    public static final int forever = 2131361978;
    public static final int gone = 2131361982;
    public static final int group_divider = 2131361985;
    public static final int home = 2131361988;
    public static final int icon = 2131361991;
    public static final int icon_group = 2131361993;
    public static final int image = 2131361997;
    public static final int info = 2131361998;
    public static final int invisible = 2131361999;
    public static final int italic = 2131362000;
    public static final int left = 2131362007;
    /**
     * line1 is followed directly by line3, which is one higher, so no line2 id exists in this
     * table.
     */
    public static final int line1 = 2131362012;
    public static final int line3 = 2131362013;
    public static final int listMode = 2131362015;
    public static final int list_item = 2131362016;
    public static final int message = 2131362041;
    public static final int multiply = 2131362072;
    public static final int none = 2131362076;
    public static final int normal = 2131362077;
    public static final int notification_background = 2131362078;
    public static final int notification_main_column = 2131362079;
    public static final int notification_main_column_container = 2131362080;
    public static final int off = 2131362081;
    public static final int on = 2131362082;
    public static final int packed = 2131362084;
    public static final int parent = 2131362086;
    public static final int parentPanel = 2131362087;
    public static final int percent = 2131362094;
    public static final int progress_circular = 2131362098;
    public static final int progress_horizontal = 2131362099;
    public static final int radio = 2131362102;
    public static final int right = 2131362107;
    public static final int right_icon = 2131362108;
    public static final int right_side = 2131362109;
    public static final int screen = 2131362143;
    public static final int scrollIndicatorDown = 2131362145;
    public static final int scrollIndicatorUp = 2131362146;
    public static final int scrollView = 2131362147;
    public static final int search_badge = 2131362149;
    public static final int search_bar = 2131362150;
    public static final int search_button = 2131362151;
    public static final int search_close_btn = 2131362153;
    public static final int search_edit_frame = 2131362154;
    public static final int search_go_btn = 2131362155;
    public static final int search_mag_icon = 2131362156;
    public static final int search_plate = 2131362157;
    public static final int search_src_text = 2131362158;
    public static final int search_voice_btn = 2131362159;
    public static final int select_dialog_listview = 2131362162;
    public static final int shortcut = 2131362168;
    public static final int spacer = 2131362180;
    public static final int split_action_bar = 2131362183;
    public static final int spread = 2131362184;
    public static final int spread_inside = 2131362185;
    public static final int src_atop = 2131362187;
    public static final int src_in = 2131362188;
    public static final int src_over = 2131362189;
    public static final int start = 2131362191;
    public static final int submenuarrow = 2131362199;
    public static final int submit_area = 2131362200;
    public static final int tabMode = 2131362202;
    /**
     * The tab_* fields with no initializer are blank finals, and Java requires each one to be
     * assigned exactly once, which the static block does. Because their values come from a static
     * initializer, they are not compile-time constants. They can't be case labels in a switch, and
     * other classes read them at run time instead of copying the number in.
     */
    public static final int tab_body_ll;
    public static final int tab_cl;
    public static final int tab_close;
    /**
     * tab_gap and tab_main are ordinary constants, yet their values still fit the run from
     * 2131362203 to 2131362211 that the blank tab_* fields complete, so the name order holds.
     */
    public static final int tab_gap = 2131362206;
    public static final int tab_inner_group;
    public static final int tab_inner_ll;
    public static final int tab_main = 2131362209;
    public static final int tab_open;
    public static final int tab_select_anim;
    public static final int tag_accessibility_actions = 2131362212;
    public static final int tag_accessibility_clickable_spans = 2131362213;
    public static final int tag_accessibility_heading = 2131362214;
    public static final int tag_accessibility_pane_title = 2131362215;
    public static final int tag_screen_reader_focusable = 2131362216;
    public static final int tag_transition_group = 2131362217;
    public static final int tag_unhandled_key_event_manager = 2131362218;
    public static final int tag_unhandled_key_listeners = 2131362219;
    public static final int text = 2131362229;
    public static final int text2 = 2131362230;
    public static final int textSpacerNoButtons = 2131362232;
    public static final int textSpacerNoTitle = 2131362233;
    public static final int time = 2131362243;
    public static final int title = 2131362244;
    public static final int titleDividerNoCustom = 2131362245;
    public static final int title_template = 2131362246;
    public static final int top = 2131362259;
    public static final int topPanel = 2131362260;
    public static final int unchecked = 2131362270;
    public static final int uniform = 2131362271;
    public static final int up = 2131362273;
    public static final int wrap = 2131362288;
    public static final int wrap_content = 2131362289;

    static {
        // Runs once when the class is first initialized, before any code can read these fields.
        // Dropping one of these assignments is a compile error, because each blank final must be
        // definitely assigned.
        tab_body_ll = 2131362203;
        tab_cl = 2131362204;
        tab_close = 2131362205;
        tab_inner_group = 2131362207;
        tab_inner_ll = 2131362208;
        // tab_open and tab_cl are the ids TabOpenListener looks up: the ImageView it hides and the
        // ConstraintLayout it reveals.
        tab_open = 2131362210;
        tab_select_anim = 2131362211;
    }
}
